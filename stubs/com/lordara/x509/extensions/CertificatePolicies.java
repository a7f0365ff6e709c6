/*
 * Stand-in for the maker's com.lordara.x509.extensions.CertificatePolicies (INISAFE X.509 library, not available):
 * CertificatePolicies ::= SEQUENCE OF PolicyInformation, from X509Extension.getExtensionValue() bytes (which carry no criticality: isCritical() is false).
 */
package com.lordara.x509.extensions;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.x509.PolicyInformation;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

public class CertificatePolicies extends Extension {

	public static PolicyInfo anyPolicy = new PolicyInfo(PolicyInfo.anyPolicy);

	private final Vector<PolicyInfo> policies = new Vector<PolicyInfo>();

	public CertificatePolicies(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		PolicyInformation[] pis = org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(parse(extVal)).getPolicyInformation();
		policies.clear();
		for (int i = 0; i < pis.length; i++)
			policies.addElement(new PolicyInfo(pis[i]));
	}

	/** the PolicyInfo entries */
	public Enumeration elements() {
		return policies.elements();
	}

	public ASN1OID[] getPolicyIDs() {
		ASN1OID[] ids = new ASN1OID[policies.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = policies.elementAt(i).getPolicyID();
		return ids;
	}

	/** the policy with that identifier, or null */
	public PolicyInfo getPolicy(ASN1OID id) {
		for (int i = 0; i < policies.size(); i++)
			if (policies.elementAt(i).getPolicyID().equals(id))
				return policies.elementAt(i);
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("CertificatePolicies : ");
		for (int i = 0; i < policies.size(); i++)
			sb.append(i > 0 ? ", " : "").append(policies.elementAt(i));
		return sb.toString();
	}
}
