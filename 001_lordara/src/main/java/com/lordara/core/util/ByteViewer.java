package com.lordara.core.util;

/**
 * Byte 스트림을 Hex,Binary 형식으로 변환하는 클래스 
 */
public class ByteViewer {
	/**
	 * Appended after every byte, including the last one, whenever a method is called with
	 * withSeparator true.
	 */
	private String separator = ":";

	/**
	 * 바이트 스트림을 2진수 문자열로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @return 2진수 문자열
	 */
	public String getBin(byte[] b) {
		return getBin(b, false);
	}

	/**
	 * 바이트 스트림을 2진수 문자열로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @param withSeparator 2진수 문자열에 Separator를 포함할 지 여부
	 * @return 2진수 문자열
	 */
	public String getBin(byte[] b, boolean withSeparator) {
		int size = b.length;
		StringBuffer temp = new StringBuffer();

		for (int i = 0; i < size; i++) {
			// Bits come out most significant first. Masking before the shift keeps a negative
			// byte's sign extension out of each digit, so (byte)0xA5 gives "10100101".
			temp.append(Integer.toString((b[i] & 0x80) >>> 7));
			temp.append(Integer.toString((b[i] & 0x40) >>> 6));
			temp.append(Integer.toString((b[i] & 0x20) >>> 5));
			temp.append(Integer.toString((b[i] & 0x10) >>> 4));
			temp.append(Integer.toString((b[i] & 0x08) >>> 3));
			temp.append(Integer.toString((b[i] & 0x04) >>> 2));
			temp.append(Integer.toString((b[i] & 0x02) >>> 1));
			temp.append(Integer.toString((b[i] & 0x01)));
			if (withSeparator) {
				// The separator follows every byte, so {0x01, 0x02} gives "00000001:00000010:".
				temp.append(separator);
			}
		}
		return temp.toString();
	}

	/**
	 * 바이트 스트림을 16진수 문자열로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @return 16진수 문자열
	 */
	public String getHex(byte[] b) {
		return getHex(b, false);
	}

	/**
	 * 바이트 스트림을 16진수 문자열로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @param withSeparator 16진수 문자열에 Separator를 포함할 지 여부
	 * @return 16진수 문자열
	 */
	public String getHex(byte[] b, boolean withSeparator) {
		int size = b.length;
		StringBuffer temp = new StringBuffer();

		for (int i = 0; i < size; i++) {
			// Each nibble gives exactly one lowercase digit, and masking with 0xf0 stops negative
			// bytes from sign-extending, so (byte)0xFF gives "ff" and 0x0A gives "0a".
			temp.append(Integer.toString((b[i] & 0xf0) >>> 4, 16));
			temp.append(Integer.toString((b[i] & 0x0f), 16));
			if (withSeparator) {
				temp.append(separator);
			}
		}
		return temp.toString();
	}

	/**
	 * Hex 값을 Char(String)으로 변환한다
	 * @param strHex 16진수 문자열
	 * @return 변환된 문자열, 길이가 홀수이면 null
	 */
	public String convertHex(String strHex) {
		// A null strHex throws NullPointerException. An odd length returns null and an empty
		// string returns "".
		int byteLength = strHex.length();
		int size = byteLength / 2;
		int isEven = byteLength % 2;
		StringBuffer temp = new StringBuffer();
		String strVal = "";
		String strVal1 = "";

		if (isEven != 0) { // 짝수인지 Check
			return null;
		}

		for (int i = 0; i < size; i++) {
			strVal = strHex.substring(i << 1, (i << 1) + 1);
			strVal1 = strHex.substring((i << 1) + 1, (i << 1) + 2);
			// Each digit pair becomes one char in 0..255, so "4142" gives "AB". A non-hex digit
			// throws NumberFormatException.
			temp.append((char) ((Integer.parseInt(strVal, 16) << 4) | Integer
					.parseInt(strVal1, 16)));
		}
		return temp.toString();
	}

	/**
	 * 바이트 스트림을 String으로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @return String 값
	 */
	public String getChar(byte[] b) {
		return getChar(b, false);
	}

	/**
	 * 바이트 스트림을 String으로 변환한다. 
	 * @param b 변환하고자 하는 바이트 스트림 
	 * @param withSeparator String에 Separator를 포함할 지 여부
	 * @return String 값
	 */
	public String getChar(byte[] b, boolean withSeparator) {
		int size = b.length;
		StringBuffer temp = new StringBuffer();

		for (int i = 0; i < size; i++) {
			temp.append((char) b[i]);
			if (withSeparator) {
				temp.append(separator);
			}
		}
		return temp.toString();
	}

	/**
	 * 바이트 스트림을 32비트 Int 값으로 변환한다. 
	 * @param b 변환 하고자 하는 32비트 바이트 스트림 
	 * @return int 값
	 */
	public int byteToInt(byte[] b) {
		// Big-endian: byte 0 is the most significant. Bytes past the fourth are ignored, a shorter
		// array fills the high bytes first ({0x01, 0x02} gives 0x01020000), and an empty array
		// gives 0.
		int intRet = 0;
		int size = b.length;

		for (int i = 0; i < size; i++) {
			int reval = b[i];

			// Converts a negative byte to its unsigned value, e.g. -1 becomes 0x7f + 0x80 = 255.
			if (reval < 0) {
				reval &= 0x7f;
				reval += 0x80;
			}
			switch (i) {
			case 0:
				// A first byte of 0x80 or more sets the sign bit, e.g. 0x80 gives
				// Integer.MIN_VALUE.
				intRet += (reval << 24);
				break;
			case 1:
				// The double product is narrowed back to int by the compound assignment. At most
				// 255 * 65536 it is exact.
				intRet += (reval * Math.pow(2, 16));
				break;
			case 2:
				intRet += (reval * Math.pow(2, 8));
				break;
			case 3:
				intRet += reval;
				break;
			}
		}
		return intRet;
	}

	/**
	 * 32비트 Integer 값을 바이트 스트림으로 변환한다. 
	 * @param value 변환 하고자 하는 Int 값 
	 * @return 32비트 바이트 스트림 
	 */
	public byte[] intToByte(int value) {
		byte[] temp = new byte[4];
		// toBinaryString omits leading zeros, so padding to 32 digits gives big-endian bytes, e.g.
		// 258 gives {0, 0, 1, 2}. A negative value already has 32 digits.
		String binValue = Integer.toBinaryString(value);
		int strLen = binValue.length();
		int nBits = 32;

		for (int i = 0; i < (nBits - strLen); i++) {
			binValue = "0" + binValue;
		}

		int size = temp.length;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < 8; j++) {
				String strVal = binValue.substring((i << 3) + j, (i << 3) + j
						+ 1);

				if (strVal.equals("1")) {
					// j counts from the most significant bit, so j = 0 sets 0x80.
					switch (j) {
					case 0:
						temp[i] |= 0x80;
						break;
					case 1:
						temp[i] |= 0x40;
						break;
					case 2:
						temp[i] |= 0x20;
						break;
					case 3:
						temp[i] |= 0x10;
						break;
					case 4:
						temp[i] |= 0x08;
						break;
					case 5:
						temp[i] |= 0x04;
						break;
					case 6:
						temp[i] |= 0x02;
						break;
					case 7:
						temp[i] |= 0x01;
						break;
					}
				}
			}
		}
		return temp;
	}
}
