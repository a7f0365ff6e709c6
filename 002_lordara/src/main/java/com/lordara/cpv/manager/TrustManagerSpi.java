package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * TrustManager 가 일을 넘기는 구현의 상위 클래스.
 *
 * @see TrustManager
 */
public abstract class TrustManagerSpi {

	/**
	 * @param params 구현이 받아들이는 파라미터 (구현이 형을 확인하고 보관한다)
	 */
	public TrustManagerSpi(TrustManagerParameters params) {
	}

	/** 신뢰하는 인증서(또는 서버) 목록 */
	protected abstract List engineGetTurstedCertificate();

	/** 인증서의 발급자 인증서 */
	protected abstract X509Certificate engineFindIssuerCert(X509Certificate cert);

	/** CRL 발급자의 인증서 */
	protected abstract X509Certificate engineFindIssuerCert(X509CRL crl);
}
