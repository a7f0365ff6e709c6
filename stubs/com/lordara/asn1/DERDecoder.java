/*
 * Stand-in for the maker's com.lordara.asn1.DERDecoder (INISAFE ASN.1 library, not available):
 * the cursor decoder of ASN1Decoder.
 */
package com.lordara.asn1;

import java.io.InputStream;

public class DERDecoder extends ASN1Decoder {

	public DERDecoder(byte[] data) {
		super(data);
	}

	public DERDecoder(InputStream in) throws ASN1Exception {
		super(in);
	}
}
