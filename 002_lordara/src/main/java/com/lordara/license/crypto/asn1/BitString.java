package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BitString ASN.1 클래스<br>
 * 비트열은 byte 배열에 상위 비트부터 채워지며, 마지막 byte의 남는 하위 비트는 패딩이다.
 *
 */
public class BitString extends ASN1 {
	/**
	 * BitString 명확하게 8bit로 나눠지지 않을 경우 처리를 위함
	 */
	private int padLength;

	/** BitString 값. */
	private byte[] value;

	/** 빈 BitString을 생성한다.*/
	public BitString() {
		TYPE = ASN1Type.BitString;
		value = null;
	}

	/**Byte배열을 이용하여 생성한다. */
	public BitString(byte[] value) {
		this();
		this.value = value;
		padLength = 0;
	}

	/**Byte배열, padding의 bit 수로 생성한다. */
	public BitString(byte[] value, int padLength) {
		this();
		this.value = value;
		this.padLength = padLength;
	}

	/**Boolean을 이용하여 생성한다. */
	public BitString(boolean[] binary) {
		this();

		int bSize = binary.length;
		// padLength is the count of unused low bits in the last byte, from 0 to 7. Example: 10
		// bits need 2 bytes with 6 padding bits.
		padLength = (8 - (bSize % 8)) % 8;
		value = new byte[(bSize + 7) / 8];

		int i;
		for (i = 0; i < bSize; i++) {
			// Bits enter at the bottom and move up, so the first bit ends up as the most
			// significant.
			value[i / 8] <<= 1;
			if (binary[i])
				value[i / 8]++;
		}

		// Left-aligns the last partial byte so that its padding sits in the low bits. Here i
		// equals bSize.
		if (padLength > 0)
			value[i / 8] <<= padLength;
	}

	/**String을 이용하여 생성한다.*/
	public BitString(String binary) {
		this();

		int bSize = binary.length();
		padLength = (8 - (bSize % 8)) % 8;
		int size = (bSize + 7) / 8;
		value = new byte[size];

		int i;
		for (i = 0; i < bSize; i++) {
			value[i / 8] <<= 1;
			if (binary.charAt(i) == '1')
				value[i / 8]++;
		}

		if (padLength > 0)
			value[i / 8] <<= padLength;
	}

	public void decode(InputStream decodeStream,
			   int length)
	    throws IOException {
		// -1: padding bit
		padLength = decodeStream.read();

		value = new byte[length - 1];
		ASN1Util.fillArray(value, decodeStream);
	}

	protected void encode(OutputStream encodeStream)
	    throws IOException {
		encodeStream.write(value);
		encodeStream.write(padLength);
	}

	public String getBinaryString() {
		StringBuffer s = new StringBuffer();

		int i;
		for (i = 0; i < value.length - 1; i++) {
			for (int j = 7; j >= 0; j--) {
				if ((value[i] & (1 << j)) != 0) {
					s.append('1');
				} else {
					s.append('0');
				}
			}
		}
		// The last byte yields only 8 - padLength bits.
		for (int j = 7; j >= padLength; j--) {
			if ((value[i] & (1 << j)) != 0) {
				s.append('1');
			} else {
				s.append('0');
			}
		}

		return s.toString();
	}

	public int getPaddingBitSize() {
		return padLength;
	}

	/**
	 * BitString을 byte배열로 반환한다.
	 */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = (byte[]) value;
	}

	public String toString() {
		return super.toString() + value.length + " 바이트" +
		    "(" + padLength + " 비트 패딩 포함)";
	}
}
