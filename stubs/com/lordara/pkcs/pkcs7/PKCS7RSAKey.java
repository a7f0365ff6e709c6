/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): the RSA key manager, holding a private key
 * and its certificate for EnvelopedData.open. Made without keys, it lets SignedData.verify take the signer
 * certificates the SignedData carries.
 */
package com.lordara.pkcs.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class PKCS7RSAKey implements PKCS7KeyManager {

	private PrivateKey key;
	private X509Certificate cert;

	public PKCS7RSAKey() {
	}

	public PKCS7RSAKey(PrivateKey key, X509Certificate cert) {
		this.key = key;
		this.cert = cert;
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	public X509Certificate getCertificate() {
		return cert;
	}
}
