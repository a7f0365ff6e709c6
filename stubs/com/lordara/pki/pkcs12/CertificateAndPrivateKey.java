/*
 * Stand-in for the maker's com.lordara.pki.pkcs12.CertificateAndPrivateKey (INISAFE PKI): a certificate and its
 * private key, one key entry of a PKCS12.
 */
package com.lordara.pki.pkcs12;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class CertificateAndPrivateKey {

	private final Certificate certificate;
	private final PrivateKey privateKey;

	CertificateAndPrivateKey(Certificate certificate, PrivateKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
