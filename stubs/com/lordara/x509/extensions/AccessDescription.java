/*
 * Stand-in for the maker's com.lordara.x509.extensions.AccessDescription (INISAFE X.509 library, not available):
 * one AccessDescription { accessMethod, accessLocation } of an AuthorityInfoAccess (BouncyCastle's).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;

public class AccessDescription {

	private final org.bouncycastle.asn1.x509.AccessDescription ad;

	AccessDescription(org.bouncycastle.asn1.x509.AccessDescription ad) {
		this.ad = ad;
	}

	org.bouncycastle.asn1.x509.AccessDescription toBC() {
		return ad;
	}

	public ASN1OID getMethod() {
		return new ASN1OID(ad.getAccessMethod().getId());
	}

	public GeneralName getName() {
		return new GeneralName(ad.getAccessLocation());
	}

	public String toString() {
		String m = getMethod().get();
		if (m.equals("1.3.6.1.5.5.7.48.1"))
			m = "OCSP";
		else if (m.equals("1.3.6.1.5.5.7.48.2"))
			m = "caIssuers";
		return m + "=" + getName();
	}
}
