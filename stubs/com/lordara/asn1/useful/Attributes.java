/*
 * Stand-in for the maker's com.lordara.asn1.useful.Attributes (INISAFE ASN.1 library, not available):
 * SET OF Attribute, read from a SET, a SEQUENCE or an implicitly tagged [n] SET (as in a SignerInfo).
 */
package com.lordara.asn1.useful;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSet;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Attributes extends ASN1Object {

	private final Vector<Attribute> list = new Vector<Attribute>();

	public Attributes() {
	}

	public Enumeration elements() {
		return list.elements();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < list.size(); i++)
			v.add(Extension.parse(list.elementAt(i).getEncoded()));
		try {
			enc.encodeAny(new DERSet(v).getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		ASN1Primitive p = Extension.parse(dec.decodeAnyAsByteArray());
		list.clear();
		try {
			Enumeration e = (p instanceof ASN1TaggedObject) ? ASN1Set.getInstance((ASN1TaggedObject) p, false).getObjects()
					: (p instanceof ASN1Sequence) ? ((ASN1Sequence) p).getObjects() : ASN1Set.getInstance(p).getObjects();
			while (e.hasMoreElements())
				list.addElement(new Attribute(org.bouncycastle.asn1.cms.Attribute.getInstance(e.nextElement())));
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("not a SET OF Attribute: " + e);
		}
		modified = true;
	}
}
