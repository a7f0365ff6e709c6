/*
 * Stand-in for the maker's com.lordara.x509.extensions.SubjectAltName (INISAFE X.509 library, not available):
 * the SubjectAltName extension (GeneralNames), from X509Extension.getExtensionValue() bytes.
 */
package com.lordara.x509.extensions;

import java.util.Enumeration;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;

public class SubjectAltName extends Extension {

	private GeneralNames names;

	public SubjectAltName(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		names = new GeneralNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(parse(extVal)));
	}

	/** the GeneralName entries */
	public Enumeration elements() {
		return names.elements();
	}

	public String toString() {
		return "SubjectAltName : " + names;
	}
}
