/*
 * Signals that a certificate was found revoked, carrying a text message.
 */
package com.lordara.cpv.exception;

/**
 * 인증서가 폐지된 경우.
 */
public class CertRevokedException extends PathValidateException {

	public CertRevokedException(String msg) {
		super(msg);
	}
}
