/*
 * Writes a signed license document. writeTo loads a head block once per instance from the <head>
 * section of the "predefine" jar resource, using an empty head if that section cannot be read. It
 * then signs the content bytes with CryptoService, using the challenge and secret, and writes the
 * head, the version, the content and the signature, each inside its own tags.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class LicenseDataWriter
{
	String head = null;
	String content = null;
	String signValue = null;

	LicenseDataWriter(String content) {
		this.content = content;
	}

	/**
	 * Returns the text between exact-match tag lines, without the final line feed, or null when a
	 * tag is missing.
	 */
	private StringBuffer getData(BufferedReader br, String startTag, String endTag, String lineFeed) throws IOException
	{
		StringBuffer data = new StringBuffer();

		while(true)
		{
			String line = br.readLine();
			if(line == null)
				return null;
			else if(line.equals(startTag))
				break;
		}

		while(true)
		{
			String line = br.readLine();
			if(line == null)
				return null;
			else if(line.equals(endTag))
				break;
			data.append(line + lineFeed);
		}

		if(data.length() > lineFeed.length())
			data.delete(data.length() - lineFeed.length(), data.length());

		return data;
	}

	void writeTo(long chal, String secret, OutputStream out) throws CryptoException, IOException {
		// head is kept on the instance, so later calls skip reading the resource.
		if(head == null) {
			InputStream ins = LocalSystem.getLocalJarInputStream("predefine");
			try {
				if(ins != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(ins));
					StringBuffer sb = getData(br, "<head>","</head>","\n");
					if(sb == null) throw new IOException();
					String data = sb.toString();
					if(data == null) throw new IOException();
					head = data;
				}
			} catch(Exception e) {
			} finally {
				try {
					if(ins != null) ins.close();
				} catch(Exception _e) {
				}
			}

			if(head == null)
				head = "";
		}

		// The signature covers only the content bytes, in the platform default encoding, and not
		// the head or the version.
		signValue = CryptoService.getSignature(chal, secret, content.getBytes());

		out.write(head.getBytes());
		out.write("\n".getBytes());
		out.write("<version>\n".getBytes());
		out.write(LicenseManager_v20.detailVersion.getBytes());
		out.write("\n".getBytes());
		out.write("</version>\n".getBytes());
		out.write("<licensed-products>\n".getBytes());
		// Content is written as it is, so the closing tag starts its own line only when the
		// content ends with a line break.
		out.write(content.getBytes());
		out.write("</licensed-products>\n".getBytes());
		out.write("<signature>\n".getBytes());
		out.write(signValue.getBytes());
		out.write("\n".getBytes());
		out.write("</signature>".getBytes());
	}
}
