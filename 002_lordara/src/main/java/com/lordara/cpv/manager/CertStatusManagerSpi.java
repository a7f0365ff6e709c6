package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * CertStatusManager 가 일을 넘기는 인증서 상태 확인 구현의 상위 클래스.
 * 확인할 인증서와 클라이언트 정보는 CertStatusManager 가 설정하고, 구현은 결과를
 * errorMessage, inefficacy(효력정지), resultInfo 에 남긴다.
 *
 * @see CertStatusManager
 */
public abstract class CertStatusManagerSpi {

	/** 상태를 확인할 인증서 */
	protected X509Certificate cert;

	/** 클라이언트 정보 (IP, 사용자 식별정보) */
	protected String clientInfo;

	/** 요청 URI */
	protected String req_URI;

	/** 마지막 확인의 오류 메시지 (없으면 null) */
	protected String errorMessage;

	/** 마지막으로 확인한 인증서가 효력정지 상태인지 여부 */
	protected boolean inefficacy;

	/** 확인 중에 얻은 부가 정보 */
	protected HashMap resultInfo = new HashMap();

	/**
	 * @param params 구현이 받아들이는 파라미터 (구현이 형을 확인하고 보관한다)
	 */
	public CertStatusManagerSpi(CertStatusManagerParameters params) {
	}

	/** 설정된 인증서가 유효한지(폐지되지 않았는지) 확인한다. */
	protected abstract boolean engineIsValid() throws UndeterminedCertStatusException;

	/** 주어진 인증서가 유효한지(폐지되지 않았는지) 확인한다. */
	protected abstract boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException;

	/** 설정된 인증서의 상태를 이 구현으로 확인할 수 있는지 여부 */
	protected abstract boolean engineIsUsable();
}
