/*
 * Stand-in for the maker's com.lordara.x509.extensions.PolicyMappings (INISAFE X.509 library, not available):
 * PolicyMappings ::= SEQUENCE OF SEQUENCE { issuerDomainPolicy, subjectDomainPolicy }.
 */
package com.lordara.x509.extensions;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

public class PolicyMappings extends Extension {

	public static class PolicyMapping {

		private final ASN1OID issuerPolicy;
		private final ASN1OID subjectPolicy;

		PolicyMapping(ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
			this.issuerPolicy = issuerPolicy;
			this.subjectPolicy = subjectPolicy;
		}

		public ASN1OID getIssuerPolicy() {
			return issuerPolicy;
		}

		public ASN1OID getSubjectPolicy() {
			return subjectPolicy;
		}
	}

	private final Vector<PolicyMapping> mappings = new Vector<PolicyMapping>();

	public PolicyMappings(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(parse(extVal));
		mappings.clear();
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence m = ASN1Sequence.getInstance(seq.getObjectAt(i));
			mappings.addElement(new PolicyMapping(new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(0)).getId()),
					new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(1)).getId())));
		}
	}

	/** the PolicyMapping entries */
	public Enumeration elements() {
		return mappings.elements();
	}
}
