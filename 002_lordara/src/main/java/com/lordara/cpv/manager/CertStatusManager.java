package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.CRLCertStatusManager;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * 인증서의 상태(폐지 여부)를 확인한다. 이름으로 고른 구현(CertStatusManagerSpi)에 일을 넘긴다.
 * <pre>
 *  CertStatusManager csm = CertStatusManager.getInstance("CRL", new CRLCertStatusManagerParameters());
 *  csm.setCertificate(cert);
 *  if(csm.isUsable() &amp;&amp; !csm.isValid()) ... // 폐지됨
 * </pre>
 */
public class CertStatusManager {
	private CertStatusManagerSpi managerSpi;

	public CertStatusManager(CertStatusManagerSpi spi) {
		this.managerSpi = spi;
	}

	/**
	 * @param alg "CRL" (CRLCertStatusManager), "EnhancedCRL" (EnhancedCRLCertStatusManager)
	 * @param params 구현의 파라미터
	 */
	public static CertStatusManager getInstance(String alg, CertStatusManagerParameters params)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return getInstance(alg, null, params);
	}

	/**
	 * @param alg 구현 이름 (getInstance(String, CertStatusManagerParameters) 참고)
	 * @param policy 인증서 정책 코드 (이를 쓰는 구현에 넘긴다)
	 * @param params 구현의 파라미터
	 */
	public static CertStatusManager getInstance(String alg, String policy, CertStatusManagerParameters params)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		if("CRL".equals(alg)) {
			return new CertStatusManager(new CRLCertStatusManager(params));
		} else if("EnhancedCRL".equals(alg)) {
			return new CertStatusManager(new EnhancedCRLCertStatusManager(params));
		} else {
			throw new NoSuchAlgorithmException("CertStatusManager : Algorithm "+ alg +" does not exist.");
		}
	}

	/** 클라이언트 정보(IP, 사용자 식별정보)와 요청 URI 를 설정한다. */
	public void setClientInfo(String clientInfo, String reqURI) {
		managerSpi.clientInfo = clientInfo;
		managerSpi.req_URI = reqURI;
	}

	/** 상태를 확인할 인증서를 설정한다. */
	public void setCertificate(X509Certificate cert) {
		managerSpi.cert = cert;
	}

	/** 설정된 인증서의 상태를 이 매니저로 확인할 수 있는지 여부 */
	public boolean isUsable() {
		return managerSpi.engineIsUsable();
	}

	/**
	 * 설정된 인증서가 유효한지(폐지되지 않았는지) 확인한다.
	 *
	 * @throws UndeterminedCertStatusException 상태를 결정할 수 없는 경우
	 */
	public boolean isValid() throws UndeterminedCertStatusException {
		return managerSpi.engineIsValid();
	}

	/** 마지막 확인에서 얻은 부가 정보 */
	public HashMap getResultInfo() {
		return managerSpi.resultInfo;
	}

	/** 마지막 확인의 오류 메시지 (없으면 null) */
	public String getErrorMessage() {
		return managerSpi.errorMessage;
	}

	/** 마지막으로 확인한 인증서가 효력정지 상태인지 여부 */
	public boolean isInefficacy() {
		return managerSpi.inefficacy;
	}
}
