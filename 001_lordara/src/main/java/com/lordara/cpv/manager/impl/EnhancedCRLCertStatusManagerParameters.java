package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * EnhancedCRLCertStatusManager 를 위한 parameter class
 * 
 */
public class EnhancedCRLCertStatusManagerParameters implements CertStatusManagerParameters {

	/**
	 * CRL 의 signature 에 대한 verify 시행 여부를 지시한다.
	 */
	private boolean verifyCRL = false;

	/** 델타 CRL 의 사용 여부를 지시한다. */
	private boolean useDeltaCRL = false;

	/**
	 * 사용자 입력 CRL 을 사용할 것을 지정한다. 이 값이 ture 이면‚ LDAP 상의 CRL 에 대한 조회는 수행되지 않고
	 * 사용자가 입력한 {@link #userDefinedCompleteCRLs} 와 {@link #userDefinedDeltaCRLs}
	 * 만 사용한다.
	 */
	private boolean useUserDefinedCRL;

	/**
	 * 사용자가 직접 정의한 Complete CRL 들을 지정한다.
	 * 
	 * key - 인증서 value - CRLs 객체에 CRL 들을 담아둔다.
	 * 
	 */
	private HashMap userDefinedCompleteCRLs;

	/**
	 * 사용자가 직접 정의한 Delta CRL 들을 지정한다.
	 * 
	 * key - 인증서 value - CRLs 객체에 CRL 들을 담아둔다.
	 * 
	 */
	private HashMap userDefinedDeltaCRLs;

	/**
	 * DP 에 IssuerName 만 있는경우 CRL 의 Issuer DN 이 받은 Issuer DN 이랑 같은지
	 * Trust Manager 에서 체크할 수 있게 하는 변수.
	 * */
	private TrustManager crlIssuerManager;

	/**
	 * 예전 x509 인증서는 CRLDP extension 을 가지지 못할 수 있으므로, CRLDP extension 이 없는
	 * 인증서가 입력되더라도 오류를 발생시키지 않고 인증서를 VALID 로 취급할지를 지시하는 flag. 이 값이 true 이면, 낮은
	 * 버전의‚인증서에 대해 확인을 시도조차 하지 않고 VALID 를 return 한다.
	 */
	private boolean ignoreOldVersionCert = true;

	/**
	 * CRLDP 가 있으나 그 값이 CA 의 인증서를 가리킬 경우의 처리를 지시하는 flag. 이 값이 true 이면, PRL 을
	 * 얻을 수 없기 때문에 ERROR 를 발생시키지 않고 인증서는 VALID 로 취급한다.
	 */
	private boolean ignoreCACert = true;

	/**
	 * DP 가 없는 인증서에 대해서 DP 에 지정된 디렉토리 서비에서 CRL 조회를 시도할 것을 지시한다.
	 * 
	 */
	private boolean lookUpCRLWithNoDP;

	/**
	 * CA 등록이 되지 않은 사설 CA 에서 DP 를 제공하지 않거나 ldap://localhost 로 설정된 DP 에 대한
	 * CRL 조회를 위한 디렉토리‚ 서버. "host:port" 의 형태로 지정한다.
	 */
	private String defaultDirectoryServerUrl;

	/**
	 * 처리할 대상 폐지 사유 값들.
	 */
	private int[] concernedReason;

	/**
	 * Constructor 대부분의 파라미터는 기본 값을 사용하며, 이 constructor 를 통해서는 그 기본 값을 지정할
	 * 수 없다. 따라서, 이 constructor 로 parameter 를 생성한 경우 set 메소드 등을 이용해 적절한 값을 지정해야
	 * 한다.
	 */
	public EnhancedCRLCertStatusManagerParameters() {
		// Both maps start empty so the add methods can insert without a null check. Keys are
		// certificates, and X509Certificate equality compares encoded forms, so an equal copy of a
		// certificate finds the same entry.
		userDefinedCompleteCRLs = new HashMap();
		userDefinedDeltaCRLs = new HashMap();
	}

	/**
	 * Crl Issuer Manager 얻어오기
	 * 
	 * @return Issuer Manager
	 */
	public TrustManager getCrlIssuerManager() {
		return crlIssuerManager;
	}

	/**
	 * crlIssuerManager 값 설정하기
	 * 
	 * @param crlIssuerManager
	 *            넣고자하는 값
	 */
	public void setCrlIssuerManager(TrustManager crlIssuerManager) {
		// Null is accepted here without a check.
		this.crlIssuerManager = crlIssuerManager;
	}

	/**
	 * CA 인증서 무시하는 여부 반환. 이 플래그의 설정 변경 시 신중하게 결정. 무시가 설정되면 CA 인증서가 들어가도 유효한
	 * 인증서로 판단
	 * 
	 * @return ignoreCACert 의 값
	 */
	public boolean isIgnoreCACert() {
		return this.ignoreCACert;
	}

	/**
	 * CA 인증서를 확인할 여부를 설정
	 * 
	 * @param ignoreCACert
	 *            CA 인증서 무시여부
	 */
	public void setIgnoreCACert(boolean ignoreCACert) {
		this.ignoreCACert = ignoreCACert;
	}

	/**
	 * 이전 버전의 인증서를 무시할 것인지 여부를 반환.
	 * 
	 * @return 인증서 무시 여부
	 */
	public boolean isIgnoreOldVersionCert() {
		return this.ignoreOldVersionCert;
	}

	/**
	 * 이전 버전 인증서를 무시할 것인지 여부를 설정.
	 * 
	 * @param ignoreOldVersionCert
	 *            이전버전 인증서 무시 여부
	 */
	public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert) {
		this.ignoreOldVersionCert = ignoreOldVersionCert;
	}

	/**
	 * 델타 CRL 의 사용 여부를 반환한다. 반환 값이 ture 이면 델타 CRL 사용을 지시한다.
	 * 
	 * @return 델타 CRL 의 사용 여부
	 */
	public boolean isUseDeltaCRL() {
		return this.useDeltaCRL;
	}

	/**
	 * 델타 CRL 의 사용 여부를 설정한다. 인자 값이 ture 이면 델타 CRL 사용을 지시한다.
	 * 
	 * @param useDeltaCRL
	 *            델타 CRL 의 사용 여부
	 */
	public void setUseDeltaCRL(boolean useDeltaCRL) {
		this.useDeltaCRL = useDeltaCRL;
	}

	/**
	 * 특정 인증서의 사용자 설정 Complete CRL 들을 반환한다.
	 * 
	 * @param cert
	 *            대응하는 인증서
	 * @return 대응하는 사용자 설정 Complete CRL들이 담긴 {@link CRLs} 객체
	 */
	public CRLs getUserDefinedCompleteCRLs(X509Certificate cert) {
		CRLs crls;

		// On a hit this returns the instance held in the map, not a copy, so CRLs added to it
		// later are seen by every caller.
		crls = (CRLs) userDefinedCompleteCRLs.get(cert);

		if (crls != null)
			return crls;

		// On a miss a new empty CRLs is returned but not stored, so adding to it registers
		// nothing. Use addUserDefinedCompleteCRL instead.
		return new CRLs();
	}

	/**
	 * 사용자 정의 complete CRL 들을 설정
	 * 
	 * @param map
	 *            Complete CRL 들
	 */
	public void setUserDefinedCompleteCRLs(HashMap map) {
		// Replaces the whole map, dropping anything added before. A null map makes later get and
		// add calls throw NullPointerException. Values that are not CRLs fail the cast with
		// ClassCastException.
		this.userDefinedCompleteCRLs = map;
	}

	/**
	 * 사용자가 정의한 Complete CRL 을 추가한다.
	 * 
	 * @param subject
	 *            CRL Issuer 에 대응하는 Subject 의 인증서
	 * @param crl
	 *            추가할 CRL
	 */
	public void addUserDefinedCompleteCRL(X509Certificate subject, X509CRL crl) {
		CRLs crls;

		// The first CRL for a certificate creates its bucket. Later ones accumulate in the same
		// bucket, and duplicates are not filtered here.
		crls = (CRLs) userDefinedCompleteCRLs.get(subject);

		if (crls == null) {
			crls = new CRLs();
			userDefinedCompleteCRLs.put(subject, crls);
		}

		crls.add(crl);
	}

	/**
	 * 특정 인증서의 사용자 설정 Delta CRL 들을 반환한다.
	 * 
	 * @param cert
	 *            대응하는 인증서
	 * @return 대응하는‚사용자 설정 Delta CRL들이 담긴 {@link CRLs} 객체
	 */
	public CRLs getUserDefinedDeltaCRLs(X509Certificate cert) {
		CRLs crls;

		// As with complete CRLs, a miss gives an unstored empty CRLs.
		crls = (CRLs) userDefinedDeltaCRLs.get(cert);

		if (crls != null)
			return crls;

		return new CRLs();
	}

	/**
	 * Delta CRL 설정
	 * 
	 * @param map
	 *            Delta CRL 들
	 */
	public void setUserDefinedDeltaCRLs(HashMap map) {
		// Same rules as setUserDefinedCompleteCRLs: the map is replaced, must not be null, and its
		// values must be CRLs.
		this.userDefinedDeltaCRLs = map;
	}

	/**
	 * delta CRL 추가하기
	 * 
	 * @param subject
	 *            Delta CRL을 추가할 인증서
	 * @param crl
	 *            추가할 delta CRL
	 */
	public void addUserDefinedDeltaCRLs(X509Certificate subject, X509CRL crl) {
		CRLs crls;

		// Creates the bucket on first use; several delta CRLs per certificate accumulate.
		crls = (CRLs) userDefinedDeltaCRLs.get(subject);

		if (crls == null) {
			crls = new CRLs();
			userDefinedDeltaCRLs.put(subject, crls);
		}

		crls.add(crl);
	}

	/**
	 * 사용자 입력 CRL의 사용을 지정한다. 이 값이 ture 이면‚ LDAP 상의 CRL 에 대한 조회는 수행되지 않고‚ 사용자가 입력한
	 * {@link #userDefinedCompleteCRLs} 와 {@link #userDefinedDeltaCRLs} 만
	 * 사용한다.
	 * 
	 * @return 사용자 입력 CRL 에 대한 사용 여부
	 */
	public boolean isUseUserDefinedCRL() {
		return useUserDefinedCRL;
	}

	/**
	 * 사용자 입력 CRLs 사용여부 설정
	 * 
	 * @param useCRL
	 *            사용여부 (ture / false)
	 */
	public void setUseUserDefinedCRL(boolean useCRL) {
		this.useUserDefinedCRL = useCRL;
	}

	/**
	 * CRL 들에 대한 signature 검증 여부를 반환
	 * 
	 * @return 검증 여부
	 */
	public boolean isVerifyCRL() {
		return verifyCRL;
	}

	/**
	 * CRL 들에 대한 signature 검증 여부를 설정
	 * 
	 * @param verifyCRL
	 *            검증 여부 (true / false)
	 */
	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}

	/*
	 * DP 가 없을 경우 등 기본 URL 을 제공하지 못하는 경우, 사용자가 기본 URL (디렉토리 서버)을 지정할 수 있다. 사용자가 설정한
	 * URL 이 사용될 경우에는 반드시 이 경로를 사용함을 참고할 수 있도록 해야한다.
	 */
	/**
	 * CA 등록이 되지 않은 사설 CA에서 DP를 제공하지 않거나 ldap://localhost 로 설정된 DP에 대한 CRL 조회를
	 * 위한 디렉토리 서버를 지정한다.
	 * 
	 * @return 기본 URL
	 */
	public String getDefaultDirectoryServerUrl() {
		return defaultDirectoryServerUrl;
	}

	/**
	 * CA 등록이 되지 않은 사설 CA에서 DP를 제공하지 않거나 ldap://localhost 로 설정된 DP에 대한 CRL 조회를
	 * 위한 디렉토리 서버를 지정한다. 여기서 설정하는 URL 이 사용될 경우에는 반드시 이 경로를 사용함을 참고할 수 있도록 해야한다.
	 * 
	 * @param url
	 *            기본 해당 url
	 */
	public void setDefaultDirectoryServerUrl(String url) {
		this.defaultDirectoryServerUrl = url;
	}

	/**
	 * CRL DP 에 URL 정보가 없는 경우 지정된 LDAP 에서 CRL 조회를 수행하는 수행 여부
	 * 
	 * @return lookUpCRLWithNoDP 의 값
	 */
	public boolean isLookUpCRLWithNoDP() {
		return lookUpCRLWithNoDP;
	}

	/**
	 * CRL DP 에 URL 정보가 없는 경우 CRL 조회를 수행할지 설정
	 * 
	 * @param lookUpCRLWithNoDP
	 *            실행 여부
	 */
	public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
		this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
	}

	/**
	 * 처리할 대상 폐지 사유들을 반환
	 * 
	 * @return 처리할 대상 폐지 사유들
	 */
	public int[] getConcernedReason() {
		// Null until setConcernedReason is called. Returns the stored array itself.
		return concernedReason;
	}

	/**
	 * 처리할 대상 폐지 사유들을 설정 <p>
	 * <p>
	 * 0 : unspecified(0) 1 : keyCompromise(1) 2 : CACompromise(2) 3 : affiliationChanged(3) 4 : superseded(4) 5 : cessationOfOperation(5) 6 : certificateHold(6) 8 : removeFromCRL(8) 9 : privilegeWithdrawn(9) 10 :
	 * aaCompromise(10)
	 * 
	 * @param reason
	 *            처리할 대상 폐지 사유들
	 */
	public void setConcernedReason(int[] reason) {
		// The array is kept without a copy, so later changes by the caller show through.
		this.concernedReason = reason;
	}

}
