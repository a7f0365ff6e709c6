/*
 * Stand-in for the maker's com.lordara.pki.pkcs12.LordaraPKCS12Provider (INISAFE PKI): the provider named
 * "InitechPKCS12Provider" (the name INIHandlerKeyPair asks for) whose KeyStore "PKCS12" is the JDK's.
 */
package com.lordara.pki.pkcs12;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class LordaraPKCS12Provider extends Provider {

	static final String NAME = "InitechPKCS12Provider";

	public LordaraPKCS12Provider() {
		super(NAME, "1.0", "PKCS#12 key store (stand-in handing on to the JDK)");
		final Service jdk = Security.getProvider("SUN").getService("KeyStore", "PKCS12");
		putService(new Service(this, "KeyStore", "PKCS12", jdk.getClassName(), null, null) {
			public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
				return jdk.newInstance(parameter);
			}
		});
	}

	/** registers the provider (once) */
	public static synchronized void addAsProvider() {
		if (Security.getProvider(NAME) == null)
			Security.addProvider(new LordaraPKCS12Provider());
	}
}
