/*
 * Stand-in for the maker's com.lordara.x509.extensions.IssuingDistPoint (INISAFE X.509 library, not available):
 * the CRL's IssuingDistributionPoint extension. containReason(i) reads bit i of onlySomeReasons and is true for every i when that field is absent.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class IssuingDistPoint extends Extension {

	private byte[] reasons;

	public IssuingDistPoint(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		org.bouncycastle.asn1.x509.IssuingDistributionPoint idp = org.bouncycastle.asn1.x509.IssuingDistributionPoint
				.getInstance(parse(extVal));
		reasons = idp.getOnlySomeReasons() == null ? null : idp.getOnlySomeReasons().getBytes();
	}

	public boolean containReason(int i) {
		return DistPoint.bit(reasons, i);
	}
}
