/*
 * Stand-in for the maker's com.lordara.x509.extensions.FreshestCRL (INISAFE X.509 library, not available):
 * FreshestCRL (delta CRL distribution points), the same syntax as CRLDistributionPoints.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

public class FreshestCRL extends CRLDistPoints {

	public FreshestCRL(byte[] value) throws ASN1Exception {
		super(value);
	}
}
