package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OPPRA engine을 위한 parameter class
 * 
 */
public class OPPRACertStatusManagerParameters implements CertStatusManagerParameters {

	/**
	 * OPPRA 설정 파일의 위치
	 */
	public String propertiesPath = null;

	/**
	 * OPPRA Server 들의 버전 정보 바인딩 변수
	 */
	public static int[] versions = null;

	/**
	 * OPPRA Server 들의 IP 정보 바인딩 변수
	 */
	public static String[] ipAddrs = null;

	/**
	 * OPPRA Server 들의 Port 정보 바인딩 변수
	 */
	public static int[] ports = null;

	/**
	 * OPPRA 사용 인증서 발급자 정보 바인딩 변수
	 */
	public static String[] issuers = null;

	/**
	 * OPPRA 사용 인증서 피발급자 정보 바인딩 변수
	 */
	public static String[] subjects = null;

	/**
	 * OPPRA Server RA코드 정보 바인딩 변수
	 */
	public static String raCode = null;

	/**
	 * OPPRA Advanced option 정보 바인딩 변수
	 */
	public static String[] advanced = null;

	/**
	 * 설정 파일의 위치로 parameter 생성
	 * 
	 * @param propertiesPath
	 *            OPPRA 설정 파일의 위치
	 */
	public OPPRACertStatusManagerParameters(String propertiesPath) {
		// Only the path belongs to the instance. The static arrays and strings are shared by all
		// instances and stay null until assigned elsewhere.
		this.propertiesPath = propertiesPath;
	}

}
