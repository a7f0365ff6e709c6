/*
 * Stand-in for the maker's com.lordara.asn1.ASN1Exception (INISAFE ASN.1 library, not available):
 * the checked exception of the ASN.1 encoders, decoders and the classes built on them.
 */
package com.lordara.asn1;

public class ASN1Exception extends Exception {

	public ASN1Exception(String message) {
		super(message);
	}
}
