package com.lordara.license.v15;

/**
 * v1.5 라이센스 검사(LicenseChecker) 실패 시 발생하는 Exception
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseException(String msg) {
		super(msg);
	}
}
