// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see com.lordara.pkcs.pkcs11.Device): a key object, holding its key
 * value for the token's mechanisms.
 */
public class Key extends PKCS11Object {
	private final java.security.Key value;

	Key(java.security.Key value) {
		this.value = value;
	}

	/** A secret key value of the given length (CKA_VALUE). */
	static java.security.Key secret(SecretKey key, int length, String algorithm) throws InvalidKeyException {
		byte[] bytes = key.getEncoded();
		if (bytes == null || bytes.length != length) {
			throw new InvalidKeyException(algorithm + " key of " + length + " bytes expected");
		}
		return new SecretKeySpec(bytes, algorithm);
	}

	public void setEncrypt(boolean encrypt) {
		setAttribute("CKA_ENCRYPT", encrypt);
	}

	public void setDecrypt(boolean decrypt) {
		setAttribute("CKA_DECRYPT", decrypt);
	}

	public void setKeyType(long keyType) {
		setAttribute("CKA_KEY_TYPE", keyType);
	}

	public java.security.Key getValue() {
		return value;
	}
}
