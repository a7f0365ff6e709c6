package com.lordara.license.crypto;

/**
 * 라이센스 암호 모듈의 오류
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String msg) {
		super(msg);
	}
}
