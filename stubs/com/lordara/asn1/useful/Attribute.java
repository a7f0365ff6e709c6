/*
 * Stand-in for the maker's com.lordara.asn1.useful.Attribute (INISAFE ASN.1 library, not available):
 * Attribute { type, values SET OF ANY } (BouncyCastle's cms Attribute). attributeAt(i) is the DER of
 * value i.
 */
package com.lordara.asn1.useful;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Attribute extends ASN1Object {

	private org.bouncycastle.asn1.cms.Attribute attr;

	public Attribute() {
	}

	Attribute(org.bouncycastle.asn1.cms.Attribute attr) {
		this.attr = attr;
	}

	public int size() {
		return attr.getAttrValues().size();
	}

	public byte[] attributeAt(int i) {
		try {
			return attr.getAttrValues().getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		try {
			enc.encodeAny(attr.getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		try {
			attr = org.bouncycastle.asn1.cms.Attribute.getInstance(Extension.parse(dec.decodeAnyAsByteArray()));
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("not an Attribute: " + e);
		}
		modified = true;
	}
}
