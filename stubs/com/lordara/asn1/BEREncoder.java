/*
 * Stand-in for the maker's com.lordara.asn1.BEREncoder (INISAFE ASN.1 library, not available):
 * the cursor encoder of ASN1Encoder writing to the stream given (definite lengths, valid BER).
 */
package com.lordara.asn1;

import java.io.OutputStream;

public class BEREncoder extends ASN1Encoder {

	public BEREncoder(OutputStream out) {
		super(out);
	}
}
