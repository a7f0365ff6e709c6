/*
 * Stand-in for the maker's com.lordara.asn1.useful.Extensions (INISAFE ASN.1 library, not available):
 * Extensions ::= SEQUENCE OF Extension. Decoded entries are plain Extension objects holding extVal.
 */
package com.lordara.asn1.useful;

import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Extensions extends ASN1Object {

	private final Vector<Extension> list = new Vector<Extension>();

	public Extensions() {
	}

	/** adds an extension, replacing one with the same OID */
	public void add(Extension e) {
		remove(e.getExtensionID());
		list.addElement(e);
		modified = true;
	}

	public void remove(String oid) {
		Extension e = getExtension(oid);
		if (e != null)
			list.removeElement(e);
		modified = true;
	}

	public void clear() {
		list.clear();
		modified = true;
	}

	public Extension getExtension(String oid) {
		for (int i = 0; i < list.size(); i++)
			if (list.elementAt(i).getExtensionID().equals(oid))
				return list.elementAt(i);
		return null;
	}

	public int size() {
		return list.size();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < list.size(); i++)
			if (!list.elementAt(i).shouldOmitted())
				list.elementAt(i).encode(enc);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		list.clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			Extension e = new Extension();
			e.decode(dec);
			list.addElement(e);
		}
		modified = true;
	}
}
