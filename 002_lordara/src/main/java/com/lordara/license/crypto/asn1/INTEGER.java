/*
 * Holds an ASN.1 INTEGER as a BigInteger and converts it to and from its content bytes as
 * big-endian two's complement; the no-argument constructor leaves the value null until decode or
 * setValue fills it.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/*********************************************************************
 * ASN1 INTEGER Type.
 *   
 *********************************************************************/
public class INTEGER extends ASN1 {
	private BigInteger integer;
	
	protected INTEGER() {
		super();
		TYPE = ASN1Type.Integer;
	}
    public INTEGER(int value) {
        this();
        integer = BigInteger.valueOf(value);
    }
	public INTEGER(BigInteger v) {
		this();
		integer = v;
	}
	/**
	 * Reads exactly len content bytes and treats them as signed two's complement, so the single
	 * byte 0xFF decodes to -1 and 0x00 0xFF decodes to 255; len 0 makes the BigInteger constructor
	 * throw NumberFormatException.
	 */
	protected void decode(InputStream is, int len) throws IOException {
		byte[] value = new byte[len];
		ASN1Util.fillArray(value, is);
		integer = new BigInteger(value);
	}
	/**
	 * toByteArray gives the shortest two's-complement form, with a sign byte kept when needed: 255
	 * is written as 0x00 0xFF.
	 */
	protected void encode(OutputStream os) throws IOException {
		byte[] value = integer.toByteArray();
		os.write(value);
	}
	public Object getValue() {
		return integer;
	}
	public void setValue(Object v) {
		integer = (BigInteger) v;
	}
	public String toString() {
		return super.toString() + integer;
	}
}
