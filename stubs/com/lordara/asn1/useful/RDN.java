/*
 * Stand-in for the maker's com.lordara.asn1.useful.RDN (INISAFE ASN.1 library, not available):
 * a relative distinguished name (BouncyCastle's RDN), e.g. a CRL distribution point's
 * nameRelativeToCRLIssuer.
 */
package com.lordara.asn1.useful;

import org.bouncycastle.asn1.x500.X500Name;

public class RDN {

	private final org.bouncycastle.asn1.x500.RDN rdn;

	public RDN(org.bouncycastle.asn1.x500.RDN rdn) {
		this.rdn = rdn;
	}

	org.bouncycastle.asn1.x500.RDN toBC() {
		return rdn;
	}

	public boolean isNull() {
		return rdn.size() == 0;
	}

	public String toString() {
		return new Name(new X500Name(new org.bouncycastle.asn1.x500.RDN[] { rdn })).toString();
	}
}
