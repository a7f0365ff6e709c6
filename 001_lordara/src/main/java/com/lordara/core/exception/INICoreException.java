package com.lordara.core.exception;

/**
 *  <code>INICoreException</code>은 INI 보안 제품의 핵심 예외 클래스입니다.
 *  INI 보안 제품의 예외처리를 위해 이 클래스를 사용합니다.
 * 
 */
public class INICoreException extends Exception {

	/**
	 * Defaults to "CE_1100" until setErrorCode is called. No constructor sets it.
	 */
	private String errorCode = "CE_1100";
	/**
	 * Kept apart from getMessage(). No constructor fills it, so it stays null until
	 * setErrorMessage is called.
	 */
	private String errorMessage = null;   

	/**
	 * 생성자
	 */
	public INICoreException() {
		super();
	}
	
	/**
	 * 생성자
	 * @param message 생성할 예외 메시지
	 */
	public INICoreException(String message) {
        super(message);
    }
    
    /**
     * 생성자
     * @param cause 생성할 예외의 원인이 되는 예외
     */
    public INICoreException (Exception cause) {
        super(cause);
    }

    /**
     * 에러 코드를 설정합니다.
     * 
     * @param errorCode 설정할 에러 코드
     */
    public void setErrorCode(String errorCode) 
    {
    	this.errorCode = errorCode;
    }

    /**
     * 에러 코드를 반환합니다.
     * 
     * @return 에러 코드
     */
    public String getErrorCode() 
    {
    	return this.errorCode; 
    }
    
    /**
     * 에러 메시지를 설정합니다.
     * 
     * @param errorMessage 설정할 에러 메시지
     */
    public void setErrorMessage(String errorMessage) 
    {
    	this.errorMessage = errorMessage;
    }

    /**
     * 에러 메시지를 반환합니다.
     * 
     * @return 에러 메시지
     */
    public String getErrorMessage() 
    {
    	return this.errorMessage;
    }
}
