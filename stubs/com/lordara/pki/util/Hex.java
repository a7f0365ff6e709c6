/*
 * Stand-in for the maker's hex utility (INISAFE PKI, com.lordara.pki.util.Hex), the parent of the project's
 * core.wrapper.util.Hex: the members its callers use, handing on to java.util.HexFormat. Hex text is upper case.
 */
package com.lordara.pki.util;

import java.util.HexFormat;

public class Hex
{
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	public static String dumpHex(byte[] data)
	{
		return data == null ? "null" : HEX.formatHex(data);
	}

	public static String dumpHex(byte[] data, char separator)
	{
		return data == null ? "null" : HEX.withDelimiter(String.valueOf(separator)).formatHex(data);
	}

	public static String dumpHex(byte b)
	{
		return HEX.toHexDigits(b);
	}

	public static String prettyDump(byte[] data)
	{
		return prettyDump(data, 16, ' ');
	}

	/** One line of bytesPerLine bytes each, the bytes of a line apart by separator. */
	public static String prettyDump(byte[] data, int bytesPerLine, char separator)
	{
		if(data == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.length; i += bytesPerLine) {
			if(i > 0)
				sb.append('\n');
			sb.append(dumpHex(java.util.Arrays.copyOfRange(data, i, Math.min(i + bytesPerLine, data.length)), separator));
		}
		return sb.toString();
	}

	public static byte[] parseHexaString(String hex)
	{
		return HEX.parseHex(hex);
	}
}
