/*
 * Background loader for the product catalogue. run first lets a <products-url> section in the
 * bundled predefine resource replace LicenseValidator.PRODUCTS_URL. It then opens that URL and
 * stores the parsed result in LicenseValidator.cachedProducts. Both are static fields shared with
 * LicenseValidator and written from this thread. Any failure ends the thread quietly, leaving
 * cachedProducts as it was.
 */
package com.lordara.license.verifier;

import com.lordara.license.LocalSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

final class ProductsLoader extends Thread
{
	ProductsLoader() throws IOException
	{
	}
	
	// Returns the lines between startTag and endTag joined by lineSep, or null if the section is incomplete
	private static StringBuffer readSection(BufferedReader reader, String startTag, String endTag,String lineSep) throws IOException 
	{
		StringBuffer buf=new StringBuffer();
		String line=null;
		while(true)
		{
			line=reader.readLine();
			if(line==null)
			{
				return null;
			}
			if(line.equals(startTag)==false)
			{
				continue;
			}
			while(true)
			{
				line=reader.readLine();
				if(line==null)
				{
					return null;
				}
				else if(line.equals(endTag))
				{
					break;
				}
				buf.append(line+lineSep);
			}
			// Removes only the separator after the last collected line.
			if(buf.length()>lineSep.length())
			{
				buf.delete(buf.length()-lineSep.length(),buf.length());
			}
			return buf;
		}
	}
	
	@Override
	public final void run()
	{
		try
		{
			InputStream input=null;
			
			if((input=LocalSystem.getLocalJarInputStream("predefine"))!=null)
			{
				BufferedReader reader=new BufferedReader(new InputStreamReader(input));
				try
				{
					StringBuffer buf=null;
					// Without the section, or if reading it fails, the URL already held by
					// LicenseValidator is kept.
					if((buf=readSection(reader,"<products-url>","</products-url>","\n"))!=null)
					{
						LicenseValidator.PRODUCTS_URL=buf.toString(); 						
					}			
				}
				catch(Exception e)
				{
				}
				finally
				{
					try
					{
						if(input!=null)
						{
							input.close();
						}
					}
					catch(Exception ex)
					{				
					}
				}						
			}
			
			// Reached whether or not the resource existed. A bad URL, a network error or a parse
			// failure goes to the catch, and cachedProducts is not replaced.
			LicenseValidator.cachedProducts=LicenseValidator.parseProducts((new URL(LicenseValidator.PRODUCTS_URL)).openStream());
		}
		catch(Exception e)
		{
			return;
		}
	}
}
