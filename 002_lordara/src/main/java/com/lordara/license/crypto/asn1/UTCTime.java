package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTCTime에 대한 ASN.1 인코더/디코더
 */
public class UTCTime extends ASN1 {

	String utcTime;

	protected UTCTime() {
		TYPE = ASN1Type.UTCTime;
	}

	/**
	 * 지정된 데이터를 이용해 UTCTime 부호화/복호화 객체를 생성한다.
	 * 
	 * @param value UTCTime 문자열
	 */
	public UTCTime(String value) {
		this();
		utcTime = value;
	}

	protected void decode(InputStream in, int length) throws IOException {
		// Exactly length bytes are taken as the time text.
		byte[] barr = new byte[length];
		ASN1Util.fillArray(barr, in);

		// Decoding uses the platform default charset. UTCTime content is ASCII digits and letters.
		utcTime = new String(barr);
	}

	protected void encode(OutputStream out) throws IOException {
		// Encoding uses the platform default charset. A null utcTime throws NullPointerException.
		out.write(utcTime.getBytes());
	}

	public Object getValue() {
		return utcTime;
	}

	/**
	 * UTCTime 데이터를 설정한다.
	 * 
	 * @param value String 객체
	 * @see #getValue
	 */
	public void setValue(Object value) {
		// A non-String value throws ClassCastException.
		utcTime = (String)value;
	}

	/**
	 * 부호화/복호화 객체를 문자열로 변환한다.
	 */
	public String toString() {
		return super.toString() + utcTime;
	}
}
