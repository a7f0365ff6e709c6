/*
 * An ASN.1 GeneralizedTime value, held as its raw text and typed through ASN1Type.GeneralizedTime.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralizedTime extends ASN1
{

	private String time;

	protected GeneralizedTime()
	{
		TYPE = ASN1Type.GeneralizedTime;
	}

	public GeneralizedTime(String s)
	{
		this();
		time = s;
	}

	protected void decode(InputStream inputstream, int i)
		throws IOException
	{
		// Reads exactly i content bytes in pieces of up to 8192, and throws EOFException if input
		// ends early. Indefinite length (-1) is rejected. The bytes become text in the platform
		// default charset, and encode converts back the same way.
		if (i < 0)
			throw new IOException("GeneralizedTime의 길이가 잘못되었습니다. 현재 길이 = " + i);
		byte abyte0[] = new byte[Math.min(i, 8192)];
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(abyte0.length);
		while (i > 0)
		{
			int k = inputstream.read(abyte0, 0, Math.min(abyte0.length, i));
			if (k < 0)
				throw new EOFException();
			bytearrayoutputstream.write(abyte0, 0, k);
			i -= k;
		}
		time = new String(bytearrayoutputstream.toByteArray());
	}

	protected void encode(OutputStream outputstream)
		throws IOException
	{
		outputstream.write(time.getBytes());
	}

	public Object getValue()
	{
		return time;
	}

	public void setValue(Object obj)
	{
		// A non-String value throws ClassCastException.
		time = (String)obj;
	}

	public String toString()
	{
		return super.toString() + time;
	}
}
