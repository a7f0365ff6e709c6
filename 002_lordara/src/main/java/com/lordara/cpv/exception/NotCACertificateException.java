package com.lordara.cpv.exception;

/**
 * 상위 인증서가 CA 인증서가 아닌 경우.
 */
public class NotCACertificateException extends PathValidateException {

	public NotCACertificateException(String msg) {
		super(msg);
	}
}
