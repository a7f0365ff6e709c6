// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): an error of the in-memory token, named by its PKCS#11
 * return value (CKR_...).
 */
public class PKCS11Exception extends Exception {
	public PKCS11Exception(String message) {
		super(message);
	}
}
