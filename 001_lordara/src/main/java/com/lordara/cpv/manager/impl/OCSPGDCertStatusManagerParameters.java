package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OCSP GD 엔진의 parameter class
 * 
 */
public class OCSPGDCertStatusManagerParameters implements CertStatusManagerParameters {

	/**
	 * OCSPGD 설정 파일의 위치
	 */
	public String propertiesPath = null;

	/**
	 * OCSPGD 버전 정보 바인딩 변수
	 */
	public static int version = -1;

	/**
	 * OCSPGD IP Addr 정보 바인딩 변수
	 */
	public static String ipAddr = null;

	/**
	 * OCSPGD Port 정보 바인딩 변수
	 */
	public static int port = 0;

	/**
	 * OCSPGD DB 참조 여부
	 */
	public static boolean dbQuery = false;

	/**
	 * OCSPGD 인증서 등록 URL 정보 바인딩 변수
	 */
	public static String certRegURL = null;

	/**
	 * OCSPGD RA 코드 정보 바인딩 변수
	 */
	public static String raCode = null;

	/**
	 * OCSPGD Issuer 정보 바인딩 변수
	 */
	public static String[] issuers = null;

	/**
	 * 설정 파일의 위치로 parameter 생성
	 * 
	 * @param propertiesPath
	 *            OCSPGD 설정 파일의 위치
	 */
	public OCSPGDCertStatusManagerParameters(String propertiesPath) {
		// Only the path belongs to the instance. The other fields are static and shared by every
		// instance, and they keep their initial values until something assigns them.
		this.propertiesPath = propertiesPath;
	}

}
