package com.lordara.cpv.crl;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.extensions.DistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * CRL 이 인증서에 대해 쓸 수 있는지 검증한다.<p>
 * CRL 발급자는 인증서의 발급자이거나, 배포 지점(DistPoint)의 cRLIssuer 중 하나여야 하고,
 * CRL 의 서명은 TrustManager 가 찾아 준 CRL 발급자 인증서의 공개키로 검증된다.
 *
 * @see CRLChecker
 */
public class CRLVerifier
{
	private X509CRL crl;
	private DistPoint dp;
	private X509Certificate cert;
	private TrustManager crlIssuerManager;

	/**
	 * @param crl 검증할 CRL
	 * @param dp CRL 을 가져온 배포 지점 (없으면 null)
	 * @param cert 상태를 확인할 인증서
	 * @param crlIssuerManager CRL 발급자 인증서를 찾을 TrustManager
	 */
	public CRLVerifier(X509CRL crl, DistPoint dp, X509Certificate cert, TrustManager crlIssuerManager)
	{
		this.crl = crl;
		this.dp = dp;
		this.cert = cert;
		this.crlIssuerManager = crlIssuerManager;
	}

	public void verify() throws CRLVerifyException
	{
		Name crlIssuer = new Name(crl.getIssuerDN().getName());
		if (!isAuthorizedIssuer(crlIssuer))
			throw new CRLVerifyException("CRL issuer [" + crlIssuer + "] is not the issuer of the certificate.");

		if (crlIssuerManager == null)
			throw new CRLVerifyException("No trust manager to find the CRL issuer certificate.");
		X509Certificate issuerCert = crlIssuerManager.findIssuerCert(crl);
		if (issuerCert == null)
			throw new CRLVerifyException("CRL issuer certificate cannot be found. [" + crlIssuer + "]");

		try
		{
			crl.verify(issuerCert.getPublicKey());
		}
		catch (Exception e)
		{
			throw new CRLVerifyException("CRL signature verification failed.", e);
		}
	}

	/** CRL 발급자가 인증서 발급자이거나 배포 지점의 cRLIssuer 에 있는지 여부 */
	private boolean isAuthorizedIssuer(Name crlIssuer)
	{
		GeneralNames issuers = (dp == null) ? null : dp.getIssuer();
		if (issuers == null || issuers.size() == 0)
			return crlIssuer.equals(new Name(cert.getIssuerDN().getName()));

		for (Enumeration e = issuers.elements(); e.hasMoreElements();)
		{
			GeneralName gn = (GeneralName) e.nextElement();
			if (gn.getType() == 4 && crlIssuer.equals(gn.getGeneralNameInterface()))
				return true;
		}
		return false;
	}
}
