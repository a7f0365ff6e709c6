package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * 인증서 유효성 검증 결과를 클라이언트에게 전달하기 위해 사용되는 클래스이다.
 */
public class CertPathValidateResult {

	/**
	 * All three fields stay null after the default constructor until the setters fill them.
	 * policyTree stays null when no valid policy remains.
	 */
	private PolicyNode policyTree; // 유효한 정책 트리
	/**
	 * Taken from the working key of the last chain entry.
	 */
	private PublicKey publicKey; // 인증서 체인의 마지막 인증서에서 얻어진 유효한 공개키
	private X509Certificate trustAnchorCert; // 신뢰점으로 사용된 인증서

	/**
	 * 기본 생성자
	 */
	public CertPathValidateResult() {
	}

	/**
	 * 생성자
	 *
	 * @param policyTree
	 *            유효한 인증서 체인의 정책 트리 객체
	 * @param publicKey
	 *            인증서 체인의 마지막 인증서에서 얻어진 유효한 공개키
	 * @param trustAnchorCert
	 *            신뢰점으로 사용된 인증서
	 */
	public CertPathValidateResult(PolicyNode policyTree, PublicKey publicKey, X509Certificate trustAnchorCert) {
		this.policyTree = policyTree;
		this.publicKey = publicKey;
		this.trustAnchorCert = trustAnchorCert;
	}

	/**
	 * 공개키를 반환한다.
	 *
	 * @return 공개키
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 정책트리 객체를 반환한다.
	 *
	 * @return 정책트리 객체
	 */
	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	/**
	 * 신뢰점으로 사용된 인증서를 반환한다.
	 *
	 * @return 신뢰점 인증서
	 */
	public X509Certificate getTrustAnchorCert() {
		return trustAnchorCert;
	}

	/**
	 * clone 구현
	 */
	@Override
	public Object clone() {
		return null;
	}

	/**
	 * toString 구현
	 */
	@Override
	public String toString() {
		return null;
	}

	// ////////////////////////////////////////////////////////////
	//
	// implementation methods
	//
	// ////////////////////////////////////////////////////////////
	/**
	 * 공개키 설정
	 */
	protected void setPublicKey(PublicKey publicKey) {
		// The setters are protected, so only this package or subclasses can fill a result.
		this.publicKey = publicKey;
	}

	/**
	 * 정책 트리 설정
	 */
	protected void setPolicyTree(PolicyNode policyTree) {
		this.policyTree = policyTree;
	}

	/**
	 * 신뢰점 인증서 설정
	 */
	protected void setTrustAnchorCert(X509Certificate trustAnchorCert) {
		this.trustAnchorCert = trustAnchorCert;
	}

}
