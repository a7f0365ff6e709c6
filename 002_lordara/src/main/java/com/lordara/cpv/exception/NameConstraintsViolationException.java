package com.lordara.cpv.exception;

/**
 * 인증서 이름이 이름 제한(NameConstraints)을 어긴 경우.
 */
public class NameConstraintsViolationException extends PathValidateException {

	public NameConstraintsViolationException(String msg) {
		super(msg);
	}
}
