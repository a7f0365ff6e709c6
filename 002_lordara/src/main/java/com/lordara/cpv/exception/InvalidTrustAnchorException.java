package com.lordara.cpv.exception;

/**
 * 최상위 신뢰점(trust anchor)을 찾을 수 없는 경우.
 */
public class InvalidTrustAnchorException extends PathValidateException {

	public InvalidTrustAnchorException(String msg) {
		super(msg);
	}
}
