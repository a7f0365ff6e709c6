/*
 * Stand-in for the maker's com.lordara.x509.extensions.InhibitAnyPolicy (INISAFE X.509 library, not available):
 * InhibitAnyPolicy ::= SkipCerts (INTEGER).
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1Integer;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class InhibitAnyPolicy extends Extension {

	private int skipCerts;

	public InhibitAnyPolicy(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		skipCerts = ASN1Integer.getInstance(parse(extVal)).intValueExact();
	}

	public int getSkipCerts() {
		return skipCerts;
	}
}
