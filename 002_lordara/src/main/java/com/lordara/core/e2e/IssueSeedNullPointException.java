package com.lordara.core.e2e;

/**
 * Seed를 생성/계산하는 도중 발생되는 Exception 
 * 
 */
public class IssueSeedNullPointException extends Exception {

	/** Default Constructor	 * */
	public IssueSeedNullPointException() {
		super("IssueSeedNullPointException");
	}
	
	/**
	 * Msg 값을 받는 Constructor
	 * 
	 * @param msg 사용자 메세지 값
	 */
	public IssueSeedNullPointException(String msg) {
		// The class name is always prefixed, so the message names this exception even when msg is
		// blank.
		super("IssueSeedNullPointException: " + msg);
	}
}
