// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see com.lordara.pkcs.pkcs11.Device): a SEED secret key (16 bytes; the
 * code gives it the vendor key type 0xDE4369A5), or a template to find one.
 */
public class SEEDKey extends Key {
	public SEEDKey() {
		super(null);
	}

	public SEEDKey(SecretKey key) throws InvalidKeyException {
		super(secret(key, 16, "SEED"));
	}
}
