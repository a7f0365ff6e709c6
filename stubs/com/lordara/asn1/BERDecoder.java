/*
 * Stand-in for the maker's com.lordara.asn1.BERDecoder (INISAFE ASN.1 library, not available):
 * the cursor decoder of ASN1Decoder (indefinite lengths included).
 */
package com.lordara.asn1;

import java.io.InputStream;

public class BERDecoder extends ASN1Decoder {

	public BERDecoder(byte[] data) {
		super(data);
	}

	public BERDecoder(InputStream in) throws ASN1Exception {
		super(in);
	}
}
