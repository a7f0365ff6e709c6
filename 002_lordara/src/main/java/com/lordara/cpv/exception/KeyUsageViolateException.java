package com.lordara.cpv.exception;

/**
 * 인증서의 키 용도(KeyUsage)가 맞지 않는 경우.
 */
public class KeyUsageViolateException extends PathValidateException {

	public KeyUsageViolateException(String msg) {
		super(msg);
	}
}
