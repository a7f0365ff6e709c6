/*
 * Stand-in for the maker's com.lordara.x509.extensions.PolicyConstraints (INISAFE X.509 library, not available):
 * PolicyConstraints { requireExplicitPolicy [0], inhibitPolicyMapping [1] }; a field that is absent reads -1.
 */
package com.lordara.x509.extensions;

import java.math.BigInteger;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class PolicyConstraints extends Extension {

	private int requireExplicitPolicy;
	private int inhibitPolicyMapping;

	public PolicyConstraints(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		org.bouncycastle.asn1.x509.PolicyConstraints pc = org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(parse(extVal));
		requireExplicitPolicy = value(pc.getRequireExplicitPolicyMapping());
		inhibitPolicyMapping = value(pc.getInhibitPolicyMapping());
	}

	private static int value(BigInteger v) {
		return v == null ? -1 : v.intValue();
	}

	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}
}
