/*
 * Stand-in for the maker's com.lordara.x509.extensions.CertificateIssuer (INISAFE X.509 library, not available):
 * the CRL entry's certificateIssuer extension, GeneralNames like SubjectAltName.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

public class CertificateIssuer extends SubjectAltName {

	public CertificateIssuer(byte[] value) throws ASN1Exception {
		super(value);
	}
}
