package com.lordara.cpv.exception;

/**
 * 정책 매핑에 anyPolicy 가 사용된 경우.
 */
public class InvalidPolicyMappingException extends PathValidateException {

	public InvalidPolicyMappingException(String msg) {
		super(msg);
	}
}
