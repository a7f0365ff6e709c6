/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): its checked exception.
 */
package com.lordara.pkcs.pkcs7;

public class PKCS7Exception extends Exception {

	public PKCS7Exception(String message) {
		super(message);
	}
}
