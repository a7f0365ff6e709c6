package com.lordara.core.x509;

/**
 * <p>OCSP 처리시 발생할 수 있는 예외를 처리한다.
 */
public class OCSPException extends Exception {
	private String errorCode = null;

	public OCSPException() {}

	public OCSPException(String message) { super(message); }

	/**
	 * The first argument becomes the error code and the second the message, so swapping them
	 * changes what getErrorCode returns.
	 */
	public OCSPException(String contextNo, String messageNo) {
		super(messageNo);
		this.errorCode = contextNo;
	}

	public OCSPException(Exception e) {
		super(e.toString());
	}
	
	/**
	 * 예외 발생시 예외 맥락 번호를 반환받는다.
	 */
	public String getErrorCode()
	{
		return errorCode;
	}
}
