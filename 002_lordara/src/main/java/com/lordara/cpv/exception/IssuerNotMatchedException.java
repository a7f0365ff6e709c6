package com.lordara.cpv.exception;

/**
 * 인증서의 발급자 이름이 상위 인증서의 주체 이름과 다른 경우.
 */
public class IssuerNotMatchedException extends PathValidateException {

	public IssuerNotMatchedException(String msg) {
		super(msg);
	}
}
