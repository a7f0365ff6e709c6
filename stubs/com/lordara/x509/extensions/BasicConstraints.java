/*
 * Stand-in for the maker's com.lordara.x509.extensions.BasicConstraints (INISAFE X.509 library, not available):
 * the BasicConstraints extension. getPathLen() follows X509Certificate.getBasicConstraints(): Integer.MAX_VALUE for a CA without a limit, -1 for an end entity.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class BasicConstraints extends Extension {

	private org.bouncycastle.asn1.x509.BasicConstraints bc;

	public BasicConstraints(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		bc = org.bouncycastle.asn1.x509.BasicConstraints.getInstance(parse(extVal));
	}

	public boolean isCA() {
		return bc.isCA();
	}

	public int getPathLen() {
		if (!bc.isCA())
			return -1;
		return bc.getPathLenConstraint() == null ? Integer.MAX_VALUE : bc.getPathLenConstraint().intValue();
	}

	public String toString() {
		return "BasicConstraints : CA=" + isCA() + (isCA() ? ", PathLen=" + getPathLen() : "");
	}
}
