package com.lordara.cpv.wrapper;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.paccel.INISAFEPaccelClient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 설정 파일(Properties)의 한 category 에 적힌 대로 인증 경로를 검증한다.<p>
 * 대상 인증서에서 TrustManager 로 상위 인증서를 찾아 자체 서명 인증서까지 인증서 체인을 만들고,
 * CertPathBuilder("Default") 로 만든 CertPathContext 를 CertPathValidator 로 검증한다.
 * <p>설정 키 (category 가 "SERVER" 이면 "SERVER.TrustManager" 등):
 * <ul>
 * <li>TrustManager : "Default"(기본, TrustCert.N 의 인증서 파일들) 또는 "LDAP"(LDAP.URL.N 의 디렉토리 서버들)
 * <li>TrustCert.1, TrustCert.2, ... : 신뢰하는 CA 인증서 파일 (PEM 또는 DER)
 * <li>LDAP.URL.1, LDAP.URL.2, ... : CA 인증서를 가진 디렉토리 서버 (ldap://host:port)
 * <li>CertStatusManager : "CRL", "EnhancedCRL" 또는 없음(폐지 확인 안 함)
 * <li>CRLStoreConfig : CRL 저장소(CRLStoreManager) 설정 파일
 * <li>VerifyCRL : CRL 서명을 TrustManager 의 인증서로 검증할지 (기본 false)
 * <li>IgnoreUndeterminedCertStatus : 상태를 알 수 없는 인증서를 통과시킬지 (기본 false)
 * <li>InitialPolicySet : 받아들이는 인증서 정책 OID 들, 쉼표로 구분 (기본 anyPolicy 2.5.29.32.0)
 * </ul>
 *
 * @see CPVWrapperManager
 */
public class CPVWrapper {

	private Properties props;
	private String category;

	private TrustManager trustManager;
	private CertStatusManager statusManager;
	private boolean ignoreUndeterminedCertStatus;
	private String[] initialPolicies;

	/**
	 * 설정 파일 경로와 category 의 CPVWrapper 를 돌려준다. 파일이 바뀌면 다시 읽는다.
	 */
	public static CPVWrapper getInstance(String configFilePath, String category) throws Exception {
		return CPVWrapperManager.getInstance().getCPVWrapper(configFilePath, category);
	}

	public CPVWrapper(Properties props, String category) throws Exception {
		this.props = props;
		this.category = category;
		init();
	}

	/** 설정이 바뀐 뒤 (CPVWrapperManager) 다시 초기화한다. */
	synchronized void reInit() throws Exception {
		init();
	}

	private String get(String key) {
		String value = props.getProperty(category + "." + key);
		return value == null ? null : value.trim();
	}

	private void init() throws Exception {
		// trust manager
		String trustType = get("TrustManager");
		TrustManagerParameters trustParams;
		if (trustType != null && trustType.equals("LDAP")) {
			LdapTrustManagerParameters ldap = new LdapTrustManagerParameters();
			for (int i = 1; get("LDAP.URL." + i) != null; i++)
				ldap.addServerUrl(get("LDAP.URL." + i));
			trustParams = ldap;
		} else {
			DefaultTrustManagerParameters certs = new DefaultTrustManagerParameters();
			CertificateFactory cf = CertificateFactory.getInstance("X.509", INISAFECore.getProviderName());
			for (int i = 1; get("TrustCert." + i) != null; i++) {
				InputStream in = new FileInputStream(get("TrustCert." + i));
				try {
					certs.addTrustCert((X509Certificate) cf.generateCertificate(in));
				} finally {
					in.close();
				}
			}
			trustParams = certs;
		}
		TrustManager tm = TrustManager.getInstance(trustType, trustParams);

		// status manager
		String statusType = get("CertStatusManager");
		boolean verifyCRL = PropertyUtil.getBoolean(props, category + ".VerifyCRL", false);
		if (get("CRLStoreConfig") != null)
			CRLManager.setStoreManagerConfigPath(get("CRLStoreConfig"));
		CertStatusManager csm = null;
		if ("CRL".equals(statusType)) {
			CRLCertStatusManagerParameters crlParams = new CRLCertStatusManagerParameters();
			crlParams.setVerifyCRL(verifyCRL);
			crlParams.setCrlIssuerManager(tm);
			csm = CertStatusManager.getInstance(statusType, crlParams);
		} else if ("EnhancedCRL".equals(statusType)) {
			EnhancedCRLCertStatusManagerParameters crlParams = new EnhancedCRLCertStatusManagerParameters();
			crlParams.setVerifyCRL(verifyCRL);
			crlParams.setCrlIssuerManager(tm);
			csm = CertStatusManager.getInstance(statusType, crlParams);
		} else if (statusType != null) {
			throw new Exception("CPVWrapper : CertStatusManager " + statusType + " is not supported.");
		}

		ArrayList policies = new ArrayList();
		StringTokenizer st = new StringTokenizer(props.getProperty(category + ".InitialPolicySet", "2.5.29.32.0"), ", ");
		while (st.hasMoreTokens())
			policies.add(st.nextToken());

		this.trustManager = tm;
		this.statusManager = csm;
		this.ignoreUndeterminedCertStatus = PropertyUtil.getBoolean(props, category + ".IgnoreUndeterminedCertStatus", false);
		this.initialPolicies = (String[]) policies.toArray(new String[0]);
	}

	public CertPathValidateResult validate(X509Certificate cert) throws PathValidateException {
		return validate(cert, "0", null);
	}

	/**
	 * @param hsm 서명 검증에 쓸 HSM : "0" 소프트웨어, "1" nCipher (nCipherKM provider), "2" INISAFE Paccel
	 */
	public CertPathValidateResult validate(X509Certificate cert, String hsm) throws PathValidateException {
		return validate(cert, hsm, null);
	}

	/**
	 * @param hsm 서명 검증에 쓸 HSM : "0" 소프트웨어, "1" nCipher (nCipherKM provider), "2" INISAFE Paccel
	 * @param paccel hsm 이 "2" 일 때 쓰는 Paccel 클라이언트
	 */
	public synchronized CertPathValidateResult validate(X509Certificate cert, String hsm, INISAFEPaccelClient paccel)
			throws PathValidateException {
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setCertChain(buildChain(cert));
		params.setTrustManager(trustManager);
		params.setCertStatusChecker(statusManager);
		params.setCheckCertStatus(statusManager != null);
		params.setIgnoreUndeterminedCertStatus(ignoreUndeterminedCertStatus);
		for (int i = 0; i < initialPolicies.length; i++)
			params.addUserInitialPolicy(initialPolicies[i]);
		params.setHSMUseable(hsm);
		params.setPaccelInitial(paccel);

		CertPathContext context;
		try {
			context = CertPathBuilder.getInstance("Default").build(params);
		} catch (Exception e) {
			throw new PathValidateException(e);
		}
		return new CertPathValidator(context).validate();
	}

	/**
	 * 인증서에서 시작해 TrustManager 가 찾아 주는 상위 인증서를 자체 서명 인증서(또는 더 찾을 수 없을 때)까지
	 * 이은 체인 (대상 인증서가 처음).
	 */
	private X509Certificate[] buildChain(X509Certificate cert) {
		ArrayList chain = new ArrayList();
		chain.add(cert);
		X509Certificate current = cert;
		while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
			X509Certificate issuer = trustManager.findIssuerCert(current);
			if (issuer == null || chain.contains(issuer))
				break;
			chain.add(issuer);
			current = issuer;
		}
		return (X509Certificate[]) chain.toArray(new X509Certificate[0]);
	}
}
