/*
 * Buffers output that is written back to front. Each array write is reversed before it is
 * appended, and toByteArray reverses the whole buffer, so each chunk keeps its own order while
 * later chunks come first: writing [A,B] then [C] yields C, A, B.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;

public class DEREncodeOutputStream extends ByteArrayOutputStream
{

	public DEREncodeOutputStream(int i)
	{
		super(i);
	}

	private static byte[] reverse(byte abyte0[])
	{
		int i = abyte0.length - 1;
		for (int j = 0; j < i; j++)
		{
			byte byte0 = abyte0[j];
			abyte0[j] = abyte0[i];
			abyte0[i--] = byte0;
		}

		return abyte0;
	}

	public synchronized byte[] toByteArray()
	{
		return reverse(super.toByteArray());
	}

	public void write(byte abyte0[])
	{
		// Cloned so the caller's array is not reversed in place.
		abyte0 = (byte[])abyte0.clone();
		super.write(reverse(abyte0), 0, abyte0.length);
	}

	public void write(byte abyte0[], int i, int j)
	{
		byte abyte1[] = new byte[j];
		for (int k = 0; k < j; k++)
			abyte1[k + 0] = abyte0[i + k];

		super.write(reverse(abyte1), 0, j);
	}

	public void write(int i)
	{
		super.write(i);
	}
}
