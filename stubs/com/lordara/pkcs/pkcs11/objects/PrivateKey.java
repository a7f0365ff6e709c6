// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11.objects;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see com.lordara.pkcs.pkcs11.Device): a private key, or a template to
 * find one.
 */
public class PrivateKey extends Key {
	public PrivateKey() {
		super(null);
	}

	/** A private key to put on the token with Session.createObject, as an HSM's key import does. */
	public PrivateKey(java.security.PrivateKey key) {
		super(key);
	}
}
