/*
 * Base64 decoding error; because it extends IOException, methods that declare IOException can
 * throw it.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;

/**
 * Base64 복호화 오류
 */
public class Base64Exception extends IOException {
	private static final long serialVersionUID = 1L;

	public Base64Exception(String msg) {
		super(msg);
	}
}
