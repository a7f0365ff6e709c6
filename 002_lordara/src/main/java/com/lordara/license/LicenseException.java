/*
 * Defines the checked exception thrown when a license check fails. Each instance carries a numeric
 * error code, and its message is built from a static text table indexed by that code.
 */
package com.lordara.license;

/**
 * 라이센스 유효성 실패 시 발생하는 Exception 입니다
 */

public class LicenseException extends Exception {
	private static final long serialVersionUID = -7531133894289209943L;
	
	/**
	 * Counter shared by the constants below. Each pre-increment hands out the next code, so
	 * UNKNOWN_ERROR is 21 and INVALID_LICENSEFILE is 29, and CNT_HELPER ends at 29.
	 */
	static int CNT_HELPER = 20 ;
	
	public static final int UNKNOWN_ERROR = ++CNT_HELPER; 
	public static final int NOT_EXIST_FILE = ++CNT_HELPER; 
	public static final int INVALID_SIGN = ++CNT_HELPER; 
	public static final int NOT_GRATED_HOST = ++CNT_HELPER; 
	public static final int NOT_VALID_DATE = ++CNT_HELPER; 
	public static final int NOT_GRANTED_ACCESS = ++CNT_HELPER; 
	public static final int INVALID_JAR_SIGN = ++CNT_HELPER; 
	public static final int INVALID_PRODUCT = ++CNT_HELPER;
	public static final int INVALID_LICENSEFILE = ++CNT_HELPER;
	
	int errCode = 0 ;
	static String[] errMsg = null  ;
	
	static {
		// Static initializers run in textual order, so by this point CNT_HELPER has reached 29 and
		// the table is sized 30.
		msgInit();
	}
	
	private static final void msgInit() {
		errMsg = new String[CNT_HELPER + 1 ];
		errMsg[UNKNOWN_ERROR] = "Unexpected error" ;
		errMsg[NOT_EXIST_FILE] = "라이센스 파일이 존재하지 않습니다";
		errMsg[INVALID_SIGN] = "라이센스 파일의 전저서명이 올바르지 않습니다";
		errMsg[NOT_GRATED_HOST] = "라이센스 정책에 포함된 호스트가 아닙니다";
		errMsg[NOT_VALID_DATE] = "라이센스 정책의 유효기간이 만료되었습니다";
		errMsg[NOT_GRANTED_ACCESS] = "라이센스 정책에 허가된 접근이 아닙니다";
		errMsg[INVALID_JAR_SIGN] = "제품의 전자서명이 올바르지 않습니다";
		errMsg[INVALID_PRODUCT] = "라이센스 정책에 포함된 제품이 아닙니다";
		errMsg[INVALID_LICENSEFILE] = "잘못된 라이센스 파일입니다";
	}

	public LicenseException(int code) {
		// The message reads "[code] text", for example "[22] ..." for NOT_EXIST_FILE. The code
		// must index errMsg, so any value above 29 throws ArrayIndexOutOfBoundsException, and
		// codes 0 to 20 print "null".
		super("["+code+"] " + errMsg[code]);
		this.errCode = code ;
	}	
	
	public LicenseException(int code, String msg) {
		super("["+code+"] " + errMsg[code] + " (" + msg + ")");
		this.errCode = code ;
	}	

	public int getErrorCode() {
		return errCode;
	}
	
}
