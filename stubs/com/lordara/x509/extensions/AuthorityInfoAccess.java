/*
 * Stand-in for the maker's com.lordara.x509.extensions.AuthorityInfoAccess (INISAFE X.509 library, not available):
 * AuthorityInfoAccess ::= SEQUENCE OF AccessDescription. The (byte[]) constructor takes X509Extension.getExtensionValue() bytes. It keeps the Extension hooks: the OCSP ServiceLocator extends it and reuses them on a bare extVal.
 */
package com.lordara.x509.extensions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

public class AuthorityInfoAccess extends Extension {

	private final Vector<AccessDescription> descriptions = new Vector<AccessDescription>();

	public AuthorityInfoAccess() {
		setExtensionID("1.3.6.1.5.5.7.1.1");
	}

	public AuthorityInfoAccess(byte[] value) throws ASN1Exception {
		this();
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < descriptions.size(); i++)
			v.add(descriptions.elementAt(i).toBC());
		try {
			extVal = new DERSequence(v).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	protected void decodeExtValue() throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(parse(extVal));
		descriptions.clear();
		for (int i = 0; i < seq.size(); i++)
			descriptions.addElement(new AccessDescription(org.bouncycastle.asn1.x509.AccessDescription.getInstance(seq.getObjectAt(i))));
	}

	protected boolean shouldOmitted() {
		return descriptions.isEmpty();
	}

	/** the AccessDescription entries */
	public Enumeration elements() {
		return descriptions.elements();
	}

	/** the locations of one access method (e.g. 1.3.6.1.5.5.7.48.1, OCSP) */
	public GeneralName[] get(ASN1OID method) {
		Vector<GeneralName> names = new Vector<GeneralName>();
		for (int i = 0; i < descriptions.size(); i++)
			if (descriptions.elementAt(i).getMethod().equals(method))
				names.addElement(descriptions.elementAt(i).getName());
		return names.toArray(new GeneralName[0]);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("AuthorityInfoAccess : ");
		for (int i = 0; i < descriptions.size(); i++)
			sb.append(i > 0 ? ", " : "").append(descriptions.elementAt(i));
		return sb.toString();
	}
}
