package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

import java.security.cert.X509CRL;

/**
 * CRLCertStatusManager 의 파라미터.<p>
 * CRL 은 인증서의 CRL 배포 지점(CRLDP)에서 CRLManager 를 통해 가져오며 (CRLManager.setStoreManagerConfigPath 로
 * 저장소 설정), 사용자가 준 CRL 을 쓰도록 할 수도 있다. 사용자 CRL 은 모든 인증서에 같이 쓰인다.
 *
 * @see CRLCertStatusManager
 * @see EnhancedCRLCertStatusManagerParameters
 */
public class CRLCertStatusManagerParameters implements CertStatusManagerParameters {

	private boolean verifyCRL = false;
	private boolean useDeltaCRL = false;
	private boolean useUserDefinedCRL = false;
	private CRLs userDefinedCompleteCRLs = new CRLs();
	private CRLs userDefinedDeltaCRLs = new CRLs();
	private TrustManager crlIssuerManager;
	private boolean ignoreOldVersionCert = true;
	private boolean ignoreCACert = true;

	/** CRL 서명 검증에 쓸 CRL 발급자 인증서를 가진 TrustManager */
	public TrustManager getCrlIssuerManager() {
		return crlIssuerManager;
	}

	public void setCrlIssuerManager(TrustManager crlIssuerManager) {
		this.crlIssuerManager = crlIssuerManager;
	}

	/** CA 인증서의 상태 확인을 생략하는지 여부 (기본 true) */
	public boolean isIgnoreCACert() {
		return ignoreCACert;
	}

	public void setIgnoreCACert(boolean ignoreCACert) {
		this.ignoreCACert = ignoreCACert;
	}

	/** BasicConstraints, CRLDP 가 없는 예전 버전 인증서를 유효하게 보는지 여부 (기본 true) */
	public boolean isIgnoreOldVersionCert() {
		return ignoreOldVersionCert;
	}

	public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert) {
		this.ignoreOldVersionCert = ignoreOldVersionCert;
	}

	/** Delta CRL 사용 여부 (기본 false) */
	public boolean isUseDeltaCRL() {
		return useDeltaCRL;
	}

	public void setUseDeltaCRL(boolean useDeltaCRL) {
		this.useDeltaCRL = useDeltaCRL;
	}

	/** CRL 서명 검증 여부 (기본 false) */
	public boolean isVerifyCRL() {
		return verifyCRL;
	}

	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}

	/** 사용자가 준 CRL 사용 여부 (기본 false) */
	public boolean isUseUserDefinedCRL() {
		return useUserDefinedCRL;
	}

	public void setUseUserDefinedCRL(boolean useCRL) {
		this.useUserDefinedCRL = useCRL;
	}

	public CRLs getUserDefinedCompleteCRLs() {
		return userDefinedCompleteCRLs;
	}

	public void addUserDefinedCompleteCRL(X509CRL crl) {
		userDefinedCompleteCRLs.add(crl);
	}

	public CRLs getUserDefinedDeltaCRLs() {
		return userDefinedDeltaCRLs;
	}

	public void addUserDefinedDeltaCRL(X509CRL crl) {
		userDefinedDeltaCRLs.add(crl);
	}
}
