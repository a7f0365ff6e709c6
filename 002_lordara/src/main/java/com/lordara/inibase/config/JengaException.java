/*
 * Exception carrying an optional error code, a free-text message and a separately stored cause;
 * getErrorMessage turns the code into text through a resource bundle that is loaded once for the
 * class.
 */
package com.lordara.inibase.config;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JengaException extends Exception {

	private String errorCode = null;
	private String errorMessage = null;
	private Throwable exception = null;
	private String errorType = null;
	private String programID = null;
	
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.lordara.jenga.Message", Locale.getDefault());	
	
	public JengaException(){
		super();
	}
	
	public JengaException(String message){
		super(message);
	}
	
	/**
	 * The wrapped exception's message becomes this exception's message, and the cause is kept in
	 * the exception field that causeException returns.
	 */
	public JengaException(Exception ex){
		this(ex.getMessage());
		exception = ex;
	}
	
	public JengaException(String msg, Exception ex){
		this(msg);
		this.exception = ex;
	}

	public Throwable causeException(){
		return exception;
	}
	
	public String causeExceptionInfo(){
		return null;
	}
	
	public void setErrorCode(String errorCode){
		this.errorCode = errorCode;
	}

	public String getErrorCode(){
		return errorCode;
	}
	
	public void setErrorMessage(String errorMessage){
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage(){
		
		if (bundle == null) {
			return "Jenga Message is empty";
		} else {
			// With no error code, an explicitly set message wins; otherwise the message given to
			// the constructor is returned.
			if (getErrorCode() == null) {
				return (errorMessage != null) ? errorMessage : getMessage();
			}
			try {
				String msg = bundle.getString(getErrorCode());

				if (msg != null) {
					return msg;
				}else{
					if( (getErrorMessage() == null) || (getErrorMessage().equals("")) ){
						return "JengaException : "+getErrorCode()+" : No text available";
					}else{
						return getErrorMessage();
					}
				}
			}catch(MissingResourceException ignore){
				// A code absent from the bundle prints the stack trace and yields the code itself,
				// so code E100 with no entry returns "E100".
				ignore.printStackTrace();
				return getErrorCode();
			}
		}
	}	
}
