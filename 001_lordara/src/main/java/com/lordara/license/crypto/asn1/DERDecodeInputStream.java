/*
 * Wraps a stream with a one-byte pushback buffer and counts the bytes consumed, so
 * DERCoder.decodeObject can measure how many bytes an element took.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class DERDecodeInputStream extends PushbackInputStream
{

	private int position;

	public DERDecodeInputStream(InputStream inputstream)
	{
		super(inputstream);
		position = 0;
	}

	public int getPos()
	{
		return position;
	}

	public int read()
		throws IOException
	{
		int i = super.read();
		if (i != -1)
			position++;
		return i;
	}

	public int read(byte abyte0[])
		throws IOException
	{
		return read(abyte0, 0, abyte0.length);
	}

	public int read(byte abyte0[], int i, int j)
		throws IOException
	{
		int k = super.read(abyte0, i, j);
		// End of stream (-1) and zero-length reads leave the count unchanged.
		if (k > 0)
			position += k;
		return k;
	}

	public void unread(int i)
		throws IOException
	{
		super.unread(i);
		// Pushing a byte back undoes its count.
		position--;
	}
}
