package com.lordara.cpv.exception;

/**
 * 인증서 상태(폐지 여부)를 결정할 수 없는 경우.
 */
public class UndeterminedCertStatusException extends PathValidateException {

	public UndeterminedCertStatusException(String msg) {
		super(msg);
	}

	public UndeterminedCertStatusException(Exception e) {
		super(e);
	}
}
