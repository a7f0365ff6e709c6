package com.lordara.cpv.exception;

/**
 * 인증서 서명 검증에 실패한 경우.
 */
public class CertSigVerifyFailException extends PathValidateException {

	public CertSigVerifyFailException(Exception e) {
		super(e);
	}
}
