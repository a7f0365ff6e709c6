package com.lordara.inibase.config;

/**
 * 설정 파일을 읽거나 설정 값을 변환하는 중에 발생하는 예외
 */
public class ConfigException extends JengaException {

	/**
	 * Message-only form, for failures that have no underlying exception.
	 */
	public ConfigException(String message){
		super(message);
	}
	
	public ConfigException(String msg, Exception ex){
		super(msg, ex);
	}
}
