package com.lordara.cpv.exception;

/**
 * 공개키 정보를 처리하지 못한 경우.
 */
public class PublicKeyInfoFailException extends PathValidateException {

	public PublicKeyInfoFailException(String msg) {
		super(msg);
	}
}
