/*
 * Stand-in for the maker's com.lordara.asn1.DEREncoder (INISAFE ASN.1 library, not available):
 * the cursor encoder of ASN1Encoder writing DER into its own buffer.
 */
package com.lordara.asn1;

import java.io.ByteArrayOutputStream;

public class DEREncoder extends ASN1Encoder {

	public DEREncoder() {
		super(new ByteArrayOutputStream());
	}

	/** the elements encoded so far at the top level */
	public byte[] toByteArray() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
