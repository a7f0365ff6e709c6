package com.lordara.cpv.exception;

/**
 * 경로 길이 제한(pathLenConstraint)을 넘은 경우.
 */
public class MaxPathLengthLimitException extends PathValidateException {

	public MaxPathLengthLimitException(String msg) {
		super(msg);
	}
}
