/*
 * Stand-in for the maker's com.lordara.asn1.useful.ASN1Object (INISAFE ASN.1 library, not available):
 * the base of the encodable structures. getEncoded() encodes with DER when the object was modified
 * (or never encoded) and keeps the result.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DEREncoder;

public abstract class ASN1Object {

	protected boolean modified = true;
	protected byte[] encoded;

	public abstract void encode(ASN1Encoder enc) throws ASN1Exception;

	public abstract void decode(ASN1Decoder dec) throws ASN1Exception;

	public byte[] getEncoded() throws ASN1Exception {
		if (modified || encoded == null) {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			encoded = enc.toByteArray();
			modified = false;
		}
		return encoded;
	}
}
