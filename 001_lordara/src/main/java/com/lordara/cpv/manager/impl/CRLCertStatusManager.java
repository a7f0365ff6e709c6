/*
 * Decides whether an X.509 certificate is treated as unrevoked: it applies the configured
 * exemptions first and then asks a CRLChecker. Construction requires CRL-specific parameters, and
 * both validation paths read them. Both engineIsValid variants follow the same order. They parse
 * the BasicConstraints and CRL distribution point extensions, apply the old-version, CA and
 * self-signed exemptions, then build the checker, add user CRLs if that option is set, and map its
 * status code to true, false or UndeterminedCertStatusException. The no-argument variant works on
 * the inherited cert field and also writes level-1 messages to INISAFECore.CoreLogger.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class CRLCertStatusManager extends CertStatusManagerSpi {

	private CRLCertStatusManagerParameters managerParameters;

	private boolean initialized = false;

	public CRLCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);
		// This check is what lets the cast below succeed; any other parameter type is rejected
		// before the field is set.
		if (!(params instanceof CRLCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException("Parameters must be CRLCertStatusCheckerParameters.");
		}
		managerParameters = (CRLCertStatusManagerParameters) params;
	}

	protected boolean engineIsValid(X509Certificate certificate) throws UndeterminedCertStatusException {

		/* Check Extensions - BasicConstraints & CDP */
		BasicConstraints bc = null;
		byte[] octets = certificate.getExtensionValue("2.5.29.19");
		// A malformed extension is handled like a missing one: the ASN1Exception goes to Debug and
		// bc stays null.
		try {
			if (octets != null) {
				bc = new BasicConstraints(octets);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		if (bc == null) {
			// When old-version certificates are ignored, a missing extension is not an error and
			// checking continues with bc or cdp null.
			if (!managerParameters.isIgnoreOldVersionCert()) {
				throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension." + "(Maybe old version certificate.)");
			}		
		}
		
		CRLDistPoints cdp = null;
		octets = certificate.getExtensionValue("2.5.29.31");
		try {
			if (octets != null) {
				cdp = new CRLDistPoints(octets);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		if (cdp == null) {
			if (!managerParameters.isIgnoreOldVersionCert()) {
				throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension." + "(Maybe old version certificate.)");
			}
		}

		/* Check ignore policy */
		int certVersion = certificate.getVersion();
		// Version 1 and 2 certificates are exempt only when no user-defined CRLs are configured.
		// With user CRLs they still reach the checker.
		if (managerParameters.isIgnoreOldVersionCert()) {
			if (certVersion == 1 || certVersion == 2) {
				if (!managerParameters.isUseUserDefinedCRL()) {
					return true;
				}
			}
		}
		
		/* 
		 * BasicConstraint 폐지 여부 검사에서 제외 옵션
		 * */
		if (bc != null) {
			// Only certificates with a parsed BasicConstraints can take the CA exemption. A
			// certificate without one always goes on to the CRL check.
			if (managerParameters.isIgnoreCACert()) {
				if (bc.isCA()) {
					return true;
				}
			}
		}
		
		/* 
		 * TA 인증서 폐지 여부 검사에서 제외 옵션
		 * */
		if (certificate.getIssuerDN().toString().equals(certificate.getSubjectDN().toString()) && isSelfSigned(certificate)) {
			return true;
		}

		CRLChecker crlChecker = new CRLChecker(certificate, managerParameters.getCrlIssuerManager(), managerParameters.isVerifyCRL(), managerParameters.isUseDeltaCRL());

		/* Set user defined CRLs */
		if (managerParameters.isUseUserDefinedCRL()) {
			crlChecker.setUserCRLs(managerParameters.getUserDefinedCompleteCRLs());
			crlChecker.setUserDeltaCRLs(managerParameters.getUserDefinedDeltaCRLs());
		} 
		
		try {
			// A status of -1 returns true and 255 throws. Any other code returns false, so 0, for
			// example, yields false.
			int CDPstatus = crlChecker.getCertStatus();
			if (CDPstatus == -1) {
				return true;
			}
			// ## Determine certificate status as follows ##		
			if (CDPstatus == -1 || CDPstatus == 255) {
				throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
			}
			return false;
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}

	/**
	 * Reports the manager as usable regardless of its parameters.
	 */
	protected boolean engineIsUsable() {
		return true;
	}

	/**
	 * Runs the same sequence as the argument form, but on the inherited cert field, and logs each
	 * undetermined case before throwing.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {

		/* Check Extensions - BasicConstraints & CDP */
		BasicConstraints bc = null;
		byte[] octets = cert.getExtensionValue("2.5.29.19");
		try {
			if (octets != null) {
				bc = new BasicConstraints(octets);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		if (bc == null) {
			if (!managerParameters.isIgnoreOldVersionCert()) {
				INISAFECore.CoreLogger(1, "X.509 인증서 확장 필드에 BasicConstraints 가 존재하지 않습니다." + "(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다");
				throw new UndeterminedCertStatusException("there is not BasicConstraints in extension field of X509 certificate " + "(certificate under version 3 does not support CRL)");
			}		
		}
		
		CRLDistPoints cdp = null;
		octets = cert.getExtensionValue("2.5.29.31");
		try {
			if (octets != null) {
				cdp = new CRLDistPoints(octets);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		if (cdp == null) {
			if (!managerParameters.isIgnoreOldVersionCert()) {
				INISAFECore.CoreLogger(1, "X.509 인증서 확장 필드에 CRLDistributionPoint 가 존재하지 않습니다." + "(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다.");
				throw new UndeterminedCertStatusException("there is not CRLDistributionPoint in extension field of X509 certificate. " + "(certificate under version 3 does not support CRL)");
			}
		}

		/* Check ignore policy */
		int certVersion = cert.getVersion();
		if (managerParameters.isIgnoreOldVersionCert()) {
			if (certVersion == 1 || certVersion == 2) {
				if (!managerParameters.isUseUserDefinedCRL()) {
					return true;
				}
			}
		}

		/* 
		 * BasicConstraint 폐지 여부 검사에서 제외 옵션
		 * */
		if (bc != null) {
			if (managerParameters.isIgnoreCACert()) {
				if (bc.isCA()) {
					return true;
				}
			}
		}
		
		/* 
		 * TA 인증서 폐지 여부 검사에서 제외 옵션
		 * */
		if (cert.getIssuerDN().toString().equals(cert.getSubjectDN().toString()) && isSelfSigned(cert)) {
			return true;
		}
		
		// The checker receives the CRL issuer manager and the verify and delta options, which are
		// read unchanged from the parameters.
		CRLChecker crlChecker = new CRLChecker(cert, managerParameters.getCrlIssuerManager(), managerParameters.isVerifyCRL(), managerParameters.isUseDeltaCRL());

		/* Set user defined CRLs */
		if (managerParameters.isUseUserDefinedCRL()) {
			crlChecker.setUserCRLs(managerParameters.getUserDefinedCompleteCRLs());
			crlChecker.setUserDeltaCRLs(managerParameters.getUserDefinedDeltaCRLs());
		} 
		
		try {
			// Status mapping is the same as in the argument form: -1 gives true, 255 throws after
			// a network-check log message, and anything else gives false.
			int CDPstatus = crlChecker.getCertStatus();
			if (CDPstatus == -1) {
				return true;
			}
			// ## Determine certificate status as follows ##		
			if (CDPstatus == -1 || CDPstatus == 255) {
				INISAFECore.CoreLogger(1, "인증서의 상태를 검증할 수 없습니다. 네트워크 상태를 점검하세요.");
				throw new UndeterminedCertStatusException("cannot verify certificate status, check network state.");
			}
			return false;
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}

	/** 자기 자신의 공개키로 서명이 검증되는(자체 서명) 인증서인지 확인한다. */
	private static boolean isSelfSigned(X509Certificate cert) {
		// Any exception from verify, whether a signature mismatch or a key or provider failure,
		// makes the result false instead of propagating.
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
