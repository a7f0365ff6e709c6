/*
 * Console prompt helpers plus a parser for license text. The static methods all use the shared
 * input and output handles, which must be assigned before any of them is called. An I/O failure in
 * them is printed and rethrown as a RuntimeException carrying the original message. parseLicenses
 * turns the text into a list of LicenseInfo objects, one per bracketed product section.
 */
package com.lordara.license.verifier;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

class ConsoleHelper
{
	/**
	 * Shared by every static helper; nothing in this class assigns them.
	 */
	static InputHandle input=null;
	static OutputHandle output=null;

	public static boolean confirmYesNo(String message)
	{
		try
		{
			String value="";
			String info=message+"(Y/N):";
			// Any answer other than a trimmed Y or N in either case, including an empty one,
			// prompts again.
			while(true)
			{
				output.print(info);
				value=input.readLine();
				if(value.trim().toUpperCase().equals(("Y")))
				{
					return true;
				}
				if(value.trim().toUpperCase().equals(("N")))
				{
					return false;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	// Prints the message (with a line end when newLine is set); an output error ends the screen
	public static void safeOutputnChkResult(String message, boolean newLine)
	{
		try
		{
			if(newLine)
			{
				output.println(message);
			}
			else
			{
				output.print(message);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	public static void pressEnter(String string)
	{
		try
		{
			// A null message falls back to a default prompt; the line read is discarded.
			if(string==null)
			{
				output.print("Enter 키를 누르십시오.");
			}
			else
			{
				output.print(string);
			}
			input.readLine();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	public static String promptLine(String string)
	{
		try
		{
			// Appends " : " to the label, so a label X shows "X : ".
			output.print(string+" : ");
			return input.readLine();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	// Returns the zero-based index of the chosen option, or -1 for an invalid choice
	public static int chooseOption(String[] list)
	{
		for(int i = 0; i < list.length; i++)
		{
			try
			{
				output.println("	 -> ("+(i+1)+") "+list[i]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException(e.toString());
			}
		}

		String input=promptLine("선택");
		int selected=-1;
		try
		{
			// Typed numbers are 1-based, so "1" with three options gives index 0. With three
			// options, "0" or "4" falls outside the array and a non-number fails to parse. In all
			// of these cases -1 is returned, as it is for a null entry caught by the substring
			// call.
			selected = Integer.parseInt(input)-1;
			String selectedOption=list[selected];
			selectedOption.substring(0);

		}
		catch (Exception e)
		{
			selected = -1;
		}

		return selected;
	}

	public ConsoleHelper()
	{
	}

	ArrayList parseLicenses(String licensedata) throws LicenseException
	{
		ArrayList licenses=new ArrayList();
		// Expected layout: a "[name]" line opens a product, key=value lines follow, and a "!" line
		// or the end of the text closes it.
		LineNumberReader in = new LineNumberReader(new StringReader(licensedata));
		String line;

		try
		{
			while((line = in.readLine()) != null)
			{
				// Lines before a section opener, and between sections, are skipped.
				if(line.startsWith("[")==false)
				{
					continue;
				}

				// Strips the first and last characters, so "[Server]" gives the product name
				// "Server".
				line=line.substring(1,line.length()-1);
				LicenseInfo licenseInfo=new LicenseInfo(line);
				while(true)
				{
					line=in.readLine();
					if(line==null || line.equals("!"))
					{
						break;
					}

					// Splits on the first "=" only, so a value may itself contain "="; a line
					// without one rejects the whole text.
					int pos=line.indexOf("=");
					if(pos==-1)
					{
						throw new LicenseException(LicenseException.INVALID_LICENSEFILE, line);
					}

					String key=line.substring(0,pos);
					String value=line.substring(pos+1, line.length());
					key=key.trim();
					value=value.trim();

					if(key.equals("issue.date"))
					{
						KSDateFormat df=new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
						// A single date sets only the start; "start|end" sets both, each in the
						// yyyy.MM.dd_HH:mm:ss pattern.
						pos=value.indexOf("|");
						if(pos==-1)
						{
							try
							{
								licenseInfo.setIssueStartDate(df.parse(value));
								continue;
							}
							catch(Exception ex)
							{
								throw new LicenseException(LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct()+".issue.date의 포맷이 잘못되었습니다.");
							}
						}

						try
						{
							licenseInfo.setIssueStartDate(df.parse(value.substring(0,pos)));
							licenseInfo.setIssueEndDate(df.parse(value.substring(pos+1,value.length())));
						}
						catch(Exception ex)
						{
							throw new LicenseException(LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct()+".issue.date의 포맷이 잘못되었습니다."+ex.getMessage());
						}
					}
					else if(key.equals("grant.domain"))
					{
						licenseInfo.setGrantDomain(value);
					}
					else if(key.equals("grant.service"))
					{
						licenseInfo.setGrantService(value);
					}
					else if(key.equals("grant.text"))
					{
						licenseInfo.setGrantText(value);
					}
					else if(key.equals("grant.info"))
					{
						licenseInfo.setGrantInfo(value);
					}
					else if(key.equals("check.period"))
					{
						licenseInfo.setCheckPeriod(value);
					}
					else if(key.equals("check.ip.level"))
					{
						licenseInfo.setCheckIpLevel(LicenseInfo.parseLevel(value));
					}
					else if(key.equals("check.validdate.level"))
					{
						licenseInfo.setCheckValidDateLevel(LicenseInfo.parseLevel(value));
					}
					else if(key.equals("check.access.level"))
					{
						licenseInfo.setCheckAccessLevel(LicenseInfo.parseLevel(value));
					}
					else if(key.equals("block.access.level"))
					{
						licenseInfo.setBlockAccessLevel(LicenseInfo.parseLevel(value));
					}
					else if(key.equals("grant.ipaddress"))
					{
						// This key and the two after it may repeat, and each occurrence is added,
						// while the set keys above keep only their last value.
						licenseInfo.addGrantIpAddress(value);
					}
					else if(key.equals("grant.access"))
					{
						licenseInfo.addGrantAccess(value);
					}
					else if(key.equals("block.access"))
					{
						licenseInfo.addBlockAccess(value);
					}
					else if(key.equals("validdate.begin"))
					{
						KSDateFormat df=new KSDateFormat("yyyy-MM-dd");
						try
						{
							licenseInfo.setValidBegin(df.parse(value));
						}
						catch(Exception ex)
						{
							throw new LicenseException(LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct()+".validdate.begin의 포맷이 잘못되었습니다.");
						}
					}
					else if(key.equals("validdate.end"))
					{
						KSDateFormat df=new KSDateFormat("yyyy-MM-dd");
						try
						{
							licenseInfo.setValidEnd(df.parse(value));
						}
						catch(Exception ex)
						{
							throw new LicenseException(LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct()+".validdate.end의 포맷이 잘못되었습니다.");
						}
					}
				}
				// Unknown keys fall through every branch and are ignored; the product is added
				// once its section closes, even if it had no keys.
				licenses.add(licenseInfo);
			}
		}
		catch(IOException e)
		{
			// The source is a StringReader, and any I/O failure is reported as an invalid license
			// file.
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,"정상적인 v20 라이센스 파일이 아닙니다");
		}
		return licenses;
	}

}
