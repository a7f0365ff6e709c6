/*
 * Stand-in for the maker's Base64 utility (INISAFE PKI, com.lordara.pki.util.Base64Util), the parent of the project's
 * core.util.Base64Util: the members its callers use, handing on to java.util.Base64. Encoded text is broken into
 * lines of 64 characters unless asked otherwise; decoding skips line breaks.
 */
package com.lordara.pki.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class Base64Util
{
	private static final Base64.Encoder LINES = Base64.getMimeEncoder(64, new byte[] { '\n' });

	public static byte[] encode(byte[] data) throws IOException
	{
		return encode(data, true);
	}

	/** @param lineBreaks false: one line */
	public static byte[] encode(byte[] data, boolean lineBreaks)
	{
		return (lineBreaks ? LINES : Base64.getEncoder()).encode(data);
	}

	public static byte[] decode(byte[] data) throws IOException
	{
		return Base64.getMimeDecoder().decode(data);
	}

	/** Encodes the stream into lines of 64 characters, each ended by a line break. */
	public static void encode(InputStream in, OutputStream out) throws IOException
	{
		byte[] enc = Base64.getEncoder().encode(in.readAllBytes());
		for(int i = 0; i < enc.length; i += 64) {
			out.write(enc, i, Math.min(64, enc.length - i));
			out.write('\n');
		}
	}

	public static void decode(InputStream in, OutputStream out) throws IOException
	{
		Base64.getMimeDecoder().wrap(in).transferTo(out);
	}

	/** Encodes the first n bytes of in (a full block of 3 when n is 3 or more) into the 4 characters of out. */
	public static void encodeBlock(byte[] in, int n, byte[] out)
	{
		byte[] enc = Base64.getEncoder().encode(java.util.Arrays.copyOf(in, Math.min(n, 3)));
		System.arraycopy(enc, 0, out, 0, 4);
	}
}
