/*
 * Exception pairing a result code with a message; the two-argument constructor folds both into
 * getMessage(), e.g. code "999", msg "x" gives "ErrorCode(999): x".
 */
package com.lordara.cpv.vfsvf;

/**
 * OCSP 사용시 발생하는 예외
 * 
 */
public class VFSVRException extends Exception {

	String code = "000";
	String msg = "";
	
	/** 생성자 */
	public VFSVRException(){
		super();
	}
	
	/** 생성자 */
	public VFSVRException(String msg){
		// Code stays "000", which requestRAW treats as success, and getErrMsg() returns "".
		super(msg);
	}
	
	/** 생성자 */
	public VFSVRException(String code, String msg){
		super("ErrorCode(" + code + "): " + msg);
		this.code = code;
		this.msg = msg;
	}
	
	public String getErrCode(){
		return this.code;
	}
	
	public String getErrMsg(){
		return this.msg;
	}
}
