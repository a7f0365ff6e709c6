/*
 * Stand-in for the maker's com.lordara.x509.extensions.PolicyQualifier (INISAFE X.509 library, not available):
 * one PolicyQualifierInfo of a policy (a CPS URI or a user notice).
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

public class PolicyQualifier {

	private final PolicyQualifierInfo pq;

	PolicyQualifier(PolicyQualifierInfo pq) {
		this.pq = pq;
	}

	public String toString() {
		if (pq.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_cps))
			return "CPS=" + ((ASN1String) pq.getQualifier()).getString();
		if (pq.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)) {
			UserNotice n = UserNotice.getInstance(pq.getQualifier());
			return "UserNotice=" + (n.getExplicitText() == null ? "" : n.getExplicitText().getString());
		}
		return pq.getPolicyQualifierId().getId() + "=" + pq.getQualifier();
	}
}
