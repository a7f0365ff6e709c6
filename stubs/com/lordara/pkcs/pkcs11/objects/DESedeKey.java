// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see com.lordara.pkcs.pkcs11.Device): a triple-DES secret key (CKK_DES3,
 * 24 bytes), or a template to find one.
 */
public class DESedeKey extends Key {
	public DESedeKey() {
		super(null);
	}

	public DESedeKey(SecretKey key) throws InvalidKeyException {
		super(secret(key, 24, "DESede"));
	}
}
