package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * VFSVR engine parameters
 * 
 */
public class VFSVRCertStatusManagerParameters implements CertStatusManagerParameters {

	/**
	 * VFSVR engine 설정 파일의 위치
	 */
	public String propertiesPath = null;

	/**
	 * VFSVR engine 버전 정보 바인딩 변수
	 */
	public static int version = 2;

	/**
	 * VFSVR engine Server IP 정보 바인딩 변수
	 */
	public static String host = "127.0.0.1";

	/**
	 * VFSVR engine Server Port 정보 바인딩 변수
	 */
	public static int port = 4200;

	/**
	 * 설정 파일의 위치로 parameter 생성
	 * 
	 * @param propertiesPath
	 *            VFSVR engine 설정 Properties 파일의 위치
	 */
	public VFSVRCertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}

}
