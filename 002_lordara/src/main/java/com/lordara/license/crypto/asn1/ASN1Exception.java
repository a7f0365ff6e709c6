/*
 * Checked exception with only a message, raised on ASN.1 encoding or decoding errors.
 */
package com.lordara.license.crypto.asn1;

/**
 * ASN.1 부호화/복호화 오류
 */
public class ASN1Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public ASN1Exception(String msg) {
		super(msg);
	}
}
