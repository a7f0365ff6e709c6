/*
 * Checks an X.509 certificate against CRLs to decide whether it is valid, passing more lookup
 * settings to the CRLChecker. These are lookup of CRLs with no distribution point, a default
 * directory server URL, revocation reasons of interest, and user-defined CRLs chosen per
 * certificate. Both engineIsValid overloads run the same sequence on a passed certificate or on
 * the inherited cert field. That sequence is extension checks, old-version and CA shortcuts,
 * checker setup, then mapping the checker's status code to a result. A certificate whose issuer
 * and subject match gets no shortcut here and goes to the CRL lookup.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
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

public class EnhancedCRLCertStatusManager extends CertStatusManagerSpi {

	/**
	 * The constructor's params under their concrete type; the source of every flag read below.
	 */
	private EnhancedCRLCertStatusManagerParameters managerParameters;

	/**
	 * Throws InvalidAlgorithmParameterException for any parameters that are not
	 * EnhancedCRLCertStatusManagerParameters.
	 */
	public EnhancedCRLCertStatusManager(CertStatusManagerParameters params)
			throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof EnhancedCRLCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
					"Parameters must be CRLCertStatusCheckerParameters.");
		}
		managerParameters = (EnhancedCRLCertStatusManagerParameters) params;
	}

	protected boolean engineIsValid(X509Certificate certificate)
			throws UndeterminedCertStatusException {

		/* Check Extensions - BasicConstraints & CDP */
		BasicConstraints bc = null;
		// A BasicConstraints value that fails to parse is logged and treated as absent, which
		// throws unless the ignore-old-version flag is on.
		byte[] octets = certificate.getExtensionValue("2.5.29.19");
		try {
			if (octets != null) {
				bc = new BasicConstraints(octets);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		if (bc == null) {
			if (!managerParameters.isIgnoreOldVersionCert()) {
				throw new UndeterminedCertStatusException(
						"Certificate does not have BasicConstraints extension."
								+ "(Maybe old version certificate.)");
			}	
		}
		
		CRLDistPoints cdp = null;
		// The distribution points extension only needs to be present; its parsed value is not
		// handed to the checker.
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
				throw new UndeterminedCertStatusException(
						"Certificate does not have CRLDistributionPoint extension."
								+ "(Maybe old version certificate.)");
			}
		}

		/* Check ignore policy */
		int certVersion = certificate.getVersion();
		// Example: flag on, version 2 and no user CRLs returns true with no lookup; with user CRLs
		// a version 1 or 2 certificate still goes through the checker.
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
			// Skips CA certificates only when BasicConstraints parsed and the ignore-CA flag is
			// set.
			if (managerParameters.isIgnoreCACert()) {
				if (bc.isCA()) {
					return true;
				}
			}
		}
		
		// The setters that follow must run before getCertStatus for the lookup to use them.
		CRLChecker crlChecker = new CRLChecker(certificate, managerParameters
				.getCrlIssuerManager(),
				managerParameters.isVerifyCRL(),
				managerParameters.isUseDeltaCRL());
		
		/* 
		 * NoDP CRL 룩업 여부 설정
		 * */
	 	crlChecker.setLookUpCRLWithNoDP(managerParameters.isLookUpCRLWithNoDP());

	 	crlChecker.setDefaultDirectoryServerUrl(managerParameters.getDefaultDirectoryServerUrl());
	 	
	 	// Each concerned reason is passed in a separate setConcernedReason call; a null array
	 	// makes no call at all.
	 	if (managerParameters.getConcernedReason() != null) {
	 		for (int i = 0; i < managerParameters.getConcernedReason().length; i++) {
				crlChecker.setConcernedReason(managerParameters.getConcernedReason()[i]);
			}
	 	}

		/* Set user defined CRLs */
		if (managerParameters.isUseUserDefinedCRL()) {
			// The user CRL sets are picked from the parameters by the certificate being checked.
			crlChecker.setUserCRLs(managerParameters
					.getUserDefinedCompleteCRLs(certificate));
			crlChecker.setUserDeltaCRLs(managerParameters
					.getUserDefinedDeltaCRLs(certificate));
		} 
		
		try {
			// -1 gives true, 255 throws UndeterminedCertStatusException, and any other value gives
			// false; a CRLException is logged and rewrapped.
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

	protected boolean engineIsUsable() {
		return true;
	}

	/**
	 * Same checks on the inherited cert field, with no extra logging.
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
				throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension." + "(Maybe old version certificate.)");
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
				throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension." + "(Maybe old version certificate.)");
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
		
		CRLChecker crlChecker = new CRLChecker(cert, managerParameters.getCrlIssuerManager(), managerParameters.isVerifyCRL(), managerParameters.isUseDeltaCRL());
		
		/* 
		 * NoDP CRL 룩업 여부 설정
		 * */
	 	crlChecker.setLookUpCRLWithNoDP(managerParameters.isLookUpCRLWithNoDP());
	 	crlChecker.setDefaultDirectoryServerUrl(managerParameters.getDefaultDirectoryServerUrl());
	 	if (managerParameters.getConcernedReason() != null) {
	 		for (int i = 0; i < managerParameters.getConcernedReason().length; i++) {
				crlChecker.setConcernedReason(managerParameters.getConcernedReason()[i]);
			}
	 	}

		/* Set user defined CRLs */
		if (managerParameters.isUseUserDefinedCRL()) {
			// User CRLs are selected for cert, the certificate being checked.
			crlChecker.setUserCRLs(managerParameters.getUserDefinedCompleteCRLs(cert));
			crlChecker.setUserDeltaCRLs(managerParameters.getUserDefinedDeltaCRLs(cert));
		} 
		
		try {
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
}
