/*
 * Stand-in for the maker's com.lordara.x509.extensions.PolicyInfo (INISAFE X.509 library, not available):
 * one PolicyInformation { policyIdentifier, policyQualifiers }. anyPolicy is 2.5.29.32.0.
 */
package com.lordara.x509.extensions;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

import com.lordara.asn1.ASN1OID;

public class PolicyInfo {

	public static ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");

	private final ASN1OID policyID;
	private final Vector<PolicyQualifier> qualifiers = new Vector<PolicyQualifier>();

	public PolicyInfo(ASN1OID policyID) {
		this.policyID = policyID;
	}

	PolicyInfo(PolicyInformation pi) {
		policyID = new ASN1OID(pi.getPolicyIdentifier().getId());
		ASN1Sequence q = pi.getPolicyQualifiers();
		for (int i = 0; q != null && i < q.size(); i++)
			qualifiers.addElement(new PolicyQualifier(PolicyQualifierInfo.getInstance(q.getObjectAt(i))));
	}

	public ASN1OID getPolicyID() {
		return policyID;
	}

	public boolean isAnyPolicy() {
		return policyID.equals(anyPolicy);
	}

	public void addQualifier(PolicyQualifier pq) {
		qualifiers.addElement(pq);
	}

	/** the PolicyQualifier entries */
	public Enumeration elementsQualifiers() {
		return qualifiers.elements();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(policyID.getName());
		for (int i = 0; i < qualifiers.size(); i++)
			sb.append(i == 0 ? " (" : ", ").append(qualifiers.elementAt(i)).append(i == qualifiers.size() - 1 ? ")" : "");
		return sb.toString();
	}
}
