/*
 * Stand-in for the maker's com.lordara.asn1.ASN1BitString (INISAFE ASN.1 library, not available):
 * a BIT STRING whose bits fill whole bytes.
 */
package com.lordara.asn1;

public class ASN1BitString {

	private byte[] bytes = new byte[0];

	public ASN1BitString() {
	}

	public void setByteArray(byte[] b) {
		bytes = (b == null) ? new byte[0] : b.clone();
	}

	public byte[] getAsByteArray() {
		return bytes.clone();
	}
}
