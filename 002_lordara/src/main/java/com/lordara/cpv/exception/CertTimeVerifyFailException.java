package com.lordara.cpv.exception;

/**
 * 인증서 유효기간이 지났거나 아직 시작되지 않은 경우.
 */
public class CertTimeVerifyFailException extends PathValidateException {

	public CertTimeVerifyFailException(String msg) {
		super(msg);
	}
}
