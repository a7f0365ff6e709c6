package com.lordara.core.e2e;

/** 
 * This class extends the existing Exception class. 
 */
public class ExtE2EValueParsingException extends Exception {
    /** 
     * Default exception
     */
	public ExtE2EValueParsingException() {
		super("ExtE2EValueParsingException");
	}

    /** 
     * Parameterized constructor
     * @param ErrMsg error message
     */
	public ExtE2EValueParsingException(String ErrMsg) {
		// Both constructors prefix the class name, so the message identifies the exception on its
		// own.
		super("ExtE2EValueParsingException: " + ErrMsg);
	}
}
