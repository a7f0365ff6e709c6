/*
 * Writes a signed license document made of four parts. First comes a header text read once from
 * the <head> section of the bundled predefine resource, then a fixed version block, then the
 * product text given at construction. Last is a signature that CryptoService computes over those
 * product bytes. The header is cached in the instance, so later writes skip reading the resource.
 */
package com.lordara.license.verifier;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

final class LicenseWriter
{
	private String head=null;
	private String products=null;
	private String signature=null;
	
	LicenseWriter(String products)
	{
		this.products=products;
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
			// Drops the separator after the last line: lines "a" and "b" build "a\nb\n" and become
			// "a\nb". A buffer no longer than one separator, such as a single blank line giving
			// "\n", is kept as is.
			if(buf.length()>lineSep.length())
			{
				buf.delete(buf.length()-lineSep.length(),buf.length());
			}
			return buf;
		}
	}
	final void writeLicense(long signTime,String keyName,OutputStream output) throws CryptoException,IOException
	{
		if(this.head==null)
		{
			InputStream input=null;
			
			// A missing resource, a missing section or any read error leaves head null, which
			// becomes an empty header below.
			if((input=LocalSystem.getLocalJarInputStream("predefine"))!=null)
			{
				BufferedReader reader=new BufferedReader(new InputStreamReader(input));
				try
				{
					StringBuffer buf=null;

					if((buf=readSection(reader,"<head>","</head>","\n"))==null)
					{
						throw new IOException();
					}
										
					if((this.head=buf.toString())==null)
					{
						throw new IOException();					
					}
				}
				catch(Exception e)
				{
				}
				finally
				{
					try
					{
						input.close();
					}
					catch(Exception ex)
					{				
					}
				}	
			}
					
			if(this.head==null)
			{
				this.head="";
			}
		}
		
		// Signs the same default-charset bytes that are written below, so the signed and written
		// products match byte for byte.
		this.signature=CryptoService.getSignature(signTime,keyName,this.products.getBytes());

		output.write(this.head.getBytes());
		output.write("\n".getBytes());
		output.write("<version>\n".getBytes());
		output.write("2.0.6".getBytes());
		output.write("\n".getBytes());
		output.write("</version>\n".getBytes());
		output.write("<licensed-products>\n".getBytes());
		// No newline is added after the products, so the closing tag starts its own line only if
		// the products text ends with one.
		output.write(this.products.getBytes());
		output.write("</licensed-products>\n".getBytes());
		output.write("<signature>\n".getBytes());
		output.write(this.signature.getBytes());
		output.write("\n".getBytes());
		output.write("</signature>".getBytes());
	}
}
