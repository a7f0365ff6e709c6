package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LDAP 기반의 Trust Manager 의 parameter 를 표현하는 클래스
 * 
 */
public class LdapTrustManagerParameters implements TrustManagerParameters {

	/**
	 * Trust Manager 파라미터에 정의된 각 Trust Service의 정보를 보관한다.
	 */
	private ArrayList trustCertList;

	/**
	 * 생성자
	 */
	public LdapTrustManagerParameters() {
		trustCertList = new ArrayList();
	}

	/**
	 * 디렉토리 서버 리스트 조회하기
	 * 
	 * @return 서버 리스트
	 */
	public List getTrustCertList() {
		// Returns the live internal list, so changes made by the caller alter these parameters.
		return trustCertList;
	}

	/**
	 * 디렉토리 서버 리스트 추가하기
	 * 
	 * @param locater
	 *            추가할 서버 주소. ("ldap://host:port")
	 */
	public void addServerUrl(String locater) {
		// No format or duplicate check is made; insertion order is kept.
		trustCertList.add(locater);
	}

	/**
	 * 서버 리스트 반환
	 * 
	 * @return 서버 리스트
	 */
	protected Iterator elements() {
		return trustCertList.iterator();
	}

}
