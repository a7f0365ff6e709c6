/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): the RSA key manager, holding a private key
 * and its certificate for EnvelopedData.open, given as objects or as files (an encrypted PKCS#8 key, DER or PEM,
 * and a DER or PEM certificate). Made without keys, it lets SignedData.verify take the signer certificates the
 * SignedData carries.
 */
package com.lordara.pkcs.pkcs7;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

public class PKCS7RSAKey implements PKCS7KeyManager {

	private PrivateKey key;
	private X509Certificate cert;

	public PKCS7RSAKey() {
	}

	public PKCS7RSAKey(PrivateKey key, X509Certificate cert) {
		this.key = key;
		this.cert = cert;
	}

	public PKCS7RSAKey(String keyPath, String password, String certPath)
			throws IOException, GeneralSecurityException, ASN1Exception {
		byte[] k = Files.readAllBytes(Paths.get(keyPath));
		String text = new String(k, "ISO-8859-1");
		if (text.startsWith("-----BEGIN"))
			k = Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""));
		key = new EncryptedPrivateKeyInfo(k).decrypt(new PBEKeySpec(password.toCharArray()));
		InputStream in = new FileInputStream(certPath);
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	public X509Certificate getCertificate() {
		return cert;
	}
}
