package com.lordara.cpv.exception;

/**
 * CRL 로 인증서 상태를 확인하지 못한 경우.
 */
public class CRLException extends PathValidateException {

	public CRLException(Exception e) {
		super(e);
	}
}
