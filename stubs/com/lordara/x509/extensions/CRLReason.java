/*
 * Stand-in for the maker's com.lordara.x509.extensions.CRLReason (INISAFE X.509 library, not available):
 * the CRL entry's reasonCode extension (0 unspecified, 1 keyCompromise, .. 10 aACompromise).
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1Enumerated;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class CRLReason extends Extension {

	private int reason;

	public CRLReason(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		reason = ASN1Enumerated.getInstance(parse(extVal)).intValueExact();
	}

	public int getCRLReason() {
		return reason;
	}

	public String toString() {
		return "CRLReason : " + org.bouncycastle.asn1.x509.CRLReason.lookup(reason);
	}
}
