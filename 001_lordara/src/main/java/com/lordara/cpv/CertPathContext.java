package com.lordara.cpv;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * 인증서 경로 검증을 위해 필요한 정보를 포함하는 컨텍스트 클래스이다.
 *
 * @see com.lordara.cpv.CertPathValidator
 */
public class CertPathContext {
    /**
     * The chain is expected leaf first, with the last element issued by a trust anchor. The
     * validator reverses it and looks up the issuer of that last element. It must hold at least
     * one certificate. The array is kept by reference, not copied, so later changes by the caller
     * are seen.
     */
    private X509Certificate[] certChain;
    private Date currentTime;
    /**
     * Raw map kept by reference; it is null unless set.
     */
    private HashMap userInitialPolicySet;
    /**
     * These three flags default to false. The validator turns true into a counter of 0 and false
     * into chain length + 1.
     */
    private boolean initialPolicyMappingInhibit;
    private boolean initialExplicitPolicy;
    private boolean initialAnyPolicyInhibit;
    /**
     * These flags default to false unless set.
     */
    private boolean checkCertStatus;
    private boolean verifyCertSign;
    private boolean ignoreUndeterminedCertStatus;
    /**
     * Null unless set.
     */
    private CertStatusManager certStatusChecker; // 폐지체크매니저 객체
    /**
     * validate() throws InvalidTrustAnchorException when this is null.
     */
    private TrustManager trustManager;
    /**
     * Null until setHSMUseable is called. The name is stored as given, with no check.
     */
    private String hsmSelected;

    /**
     * Null until setPaccelInitial is called.
     */
    private INISAFEPaccelClient paccelInitial; // HSM "2" (INISAFE Paccel) 클라이언트

    /**
     * 생성자
     *
     * @param certChain
     *            유효성을 검증할 인증서 체인
     */
    public CertPathContext(X509Certificate[] certChain) {
        this.certChain = certChain;
    }

    /**
     * 인증서 체인을 반환한다.
     *
     * @return 인증서 체인
     */
    public X509Certificate[] getCertChain() {
        return certChain;
    }

    /**
     * 검증할 인증서 체인을 설정한다.
     *
     * @param certChain
     *            검증할 인증서 체인
     */
    public void setCertChain(X509Certificate[] certChain) {
        this.certChain = certChain;
    }

    /**
     * 현재시간을 반환한다.
     *
     * @return 현재시간
     */
    public Date getCurrentTime() {
        return currentTime;
    }

    /**
     * 시간검증시 사용될 기준이되는 현재시간을 설정한다.
     *
     * @param currentTime
     *            현재시간
     */
    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * 사용자 초기 정책 중 anyPolicy 사용이 금지되는지 여부를 반환한다.
     *
     * @return anyPolicy 사용 금지여부 결과
     */
    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    /**
     * 사용자 초기 정책 중 anyPolicy 사용 금지여부를 설정한다.
     *
     * @param initialAnyPolicyInhibit
     *            anyPolicy 사용 금지여부 결과
     */
    public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
        this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
    }

    /*
     * 사용자 초기 정책 중 명시적 정책 설정여부를 반환한다.
     *
     * @return 명시적 정책 설정여부
     */
    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    /**
     * 사용자 초기 정책 중 명시적 정책 설정여부를 설정한다.
     *
     * @param initialExplicitPolicy
     *            명시적 정책 설정여부 결과
     */
    public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
        this.initialExplicitPolicy = initialExplicitPolicy;
    }

    /**
     * 사용자 초기 정책 중 정책 매핑 사용금지 여부를 반환한다.
     *
     * @return 정책 매핑 사용금지 여부
     */
    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    /**
     * 사용자 초기 정책 중 정책 매핑 사용금지 여부를 설정한다.
     *
     * @param initialPolicyMappingInhibit
     *            정책 매핑 사용금지 여부 결과
     */
    public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
        this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
    }

    /**
     * 사용자 초기 정책 컬렉션을 반환한다.
     *
     * @return 사용자 초기 정책 컬렉션
     */
    public HashMap getUserInitialPolicySet() {
        return userInitialPolicySet;
    }

    /**
     * 사용자가 정의한 초기 정책 컬렉션을 설정한다.
     *
     * @param userInitialPolicySet
     *            사용자 초기 정책 컬렉션
     */
    public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
        this.userInitialPolicySet = userInitialPolicySet;
    }

    /**
     * 폐지체크여부를 반환한다.
     *
     * @return 폐지체크여부
     */
    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }

    /**
     * 폐지체크여부를 설정한다.
     *
     * @param checkCertStatus
     *            폐지체크여부
     */
    public void setCheckCertStatus(boolean checkCertStatus) {
        this.checkCertStatus = checkCertStatus;
    }

    /**
     * 폐지정보 체크가 가능한 인증서 상태 검증객체를 반환한다.
     *
     * @return 인증서 상태 검증객체
     */
    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    /**
     * 폐지정보 체크가 가능한 인증서 상태 검증객체를 설정한다.
     *
     * @param certStatusChecker
     *            인증서 상태 검증객체
     */
    public void setCertStatusChecker(CertStatusManager certStatusChecker) {
        this.certStatusChecker = certStatusChecker;
    }

    /**
     * 최고신뢰점 체크를 위한 최고신뢰점 컨테이너 객체를 반환한다.
     *
     * @return 최고신뢰점 컨테이너
     */
    public TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * 최고신뢰점 체크를 위한 최고신뢰점 컨테이너를 설정한다.
     *
     * @param trustManager
     *            최고신뢰점 컨테이너
     */
    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * 인증서 상태를 결정할 수 없는 경우의 처리방법에 대한 설정값을 반환한다.
     *
     * @return 설정값
     */
    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    /**
     * 인증서 상태를 결정할 수 없는 경우의 처리방법을 설정한다.
     *
     * @param ignoreUndeterminedCertStatus
     */
    public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
        this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
    }

    /**
     * 인증서 서명값 검증 여부를 반환한다.
     *
     * @return verifyCertSign value
     */
    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }

    /**
     * 인증서 서명값 검증 여부를 설정한다.
     *
     * @param verifyCertSign
     */
    public void setVerifyCertSign(boolean verifyCertSign) {
        this.verifyCertSign = verifyCertSign;
    }

    /**
     * Stores the name as given; no value is rejected.
     */
    public void setHSMUseable(String hsmName) {
        this.hsmSelected = hsmName;
    }

    public String getHSMSelecte() {
        return this.hsmSelected;
    }

    /**
     * HSM "2" 로 서명을 검증할 때 쓰는 INISAFE Paccel 클라이언트를 반환한다.
     *
     * @return Paccel 클라이언트
     */
    public INISAFEPaccelClient getPaccelInitial() {
        return paccelInitial;
    }

    /**
     * HSM "2" 로 서명을 검증할 때 쓰는 INISAFE Paccel 클라이언트를 설정한다.
     *
     * @param paccel Paccel 클라이언트
     */
    public void setPaccelInitial(INISAFEPaccelClient paccel) {
        this.paccelInitial = paccel;
    }
}
