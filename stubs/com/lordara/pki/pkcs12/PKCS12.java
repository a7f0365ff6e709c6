/*
 * Stand-in for the maker's com.lordara.pki.pkcs12.PKCS12 (INISAFE PKI): a PFX of key pairs (certificate and private
 * key), stored and loaded by the KeyStore "PKCS12" of LordaraPKCS12Provider (the JDK's), every entry under the one
 * password of store/load. load gives false when the password does not open the file (its MAC or its contents).
 */
package com.lordara.pki.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class PKCS12 {

	private final Map<String, CertificateAndPrivateKey> keyPairs = new LinkedHashMap<String, CertificateAndPrivateKey>();

	public void addKeyPair(String alias, PrivateKey privateKey, Certificate certificate) {
		keyPairs.put(alias, new CertificateAndPrivateKey(certificate, privateKey));
	}

	/** Enumeration of CertificateAndPrivateKey */
	public Enumeration getKeyPairs() {
		return Collections.enumeration(keyPairs.values());
	}

	public void store(char[] password, OutputStream out) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12", new LordaraPKCS12Provider());
		ks.load(null, null);
		for (Map.Entry<String, CertificateAndPrivateKey> e : keyPairs.entrySet())
			ks.setKeyEntry(e.getKey(), e.getValue().getPrivateKey(), password, new Certificate[] { e.getValue().getCertificate() });
		ks.store(out, password);
	}

	public boolean load(char[] password, InputStream in) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12", new LordaraPKCS12Provider());
		try {
			ks.load(in, password);
		} catch (IOException e) {
			if (e.getCause() instanceof UnrecoverableKeyException)
				return false;
			throw e;
		}
		keyPairs.clear();
		for (String alias : Collections.list(ks.aliases()))
			if (ks.isKeyEntry(alias))
				addKeyPair(alias, (PrivateKey) ks.getKey(alias, password), ks.getCertificate(alias));
		return true;
	}
}
