/*
 * Decides whether an X.509 certificate is unrevoked by consulting CRLs through a CRLChecker
 * configured from the CRLCertStatusManagerParameters given at construction. Both engineIsValid
 * variants run the same sequence. They parse the BasicConstraints and CRL distribution point
 * extensions, then apply the old-version, CA and self-signed shortcuts that return true without
 * any CRL lookup. Finally they map the checker's integer status to valid, revoked or undetermined.
 * The no-argument variant reads the certificate from the inherited cert field and also writes
 * failures to the core logger.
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

/**
 * CRL 을 조회하여 인증서의 폐지 여부를 확인한다.
 */
public class CRLCertStatusManager extends CertStatusManagerSpi {
	/**
	 * Holds the object also passed to the superclass, narrowed to the CRL-specific type so its
	 * getters can be called without casting.
	 */
	private CRLCertStatusManagerParameters params;
	/**
	 * Set to false here and never changed in this class, so the root CA console output stays off.
	 */
	private boolean isDebug = false;

	public CRLCertStatusManager(CertStatusManagerParameters parameters)
	throws InvalidAlgorithmParameterException{
		super(parameters);
		// A null argument also fails this test, since instanceof is false for null, and so raises
		// the same exception.
		if(!(parameters instanceof CRLCertStatusManagerParameters)){
			throw new InvalidAlgorithmParameterException("Parameters must be CRLCertStatusCheckerParameters.");
		} else {
			this.params = (CRLCertStatusManagerParameters)parameters;
		}
	}

	@Override
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		boolean isValid = false;
		byte[] v = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		try{
			if(v != null){
				bc = new BasicConstraints(v);
			}
		}
		catch(ASN1Exception e){
			// A malformed extension is only reported, leaving bc null, so the check below treats
			// it exactly like a missing one.
			Debug.handleException(e);
		}

		// Missing extensions abort only when old-version certificates are not ignored; with the
		// flag on, a v3 certificate lacking them still goes on to the CRL lookup.
		if(bc == null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}

		// X.509 v1, v2 인증서는 CRL 을 지원하지 않음
		v = cert.getExtensionValue("2.5.29.31");
		CRLDistPoints cdp = null;
		try{
			if(v!=null){
				cdp = new CRLDistPoints(v);
			}
		}
		catch(ASN1Exception e){
			Debug.handleException(e);
		}
		if(  cdp == null && !params.isIgnoreOldVersionCert() ){
			throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
  		}

		// V1, V2 인증서의 CRL 조회를 하지 않는 경우
		int version = cert.getVersion();
		// Example: flag on, version 2, no user CRLs gives true with no lookup; with user-defined
		// CRLs enabled, the same certificate falls through and is checked against them.
		if ( params.isIgnoreOldVersionCert()&&
			 (version == 1 || version == 2) && !params.isUseUserDefinedCRL()){
			return true;
		}

		// This CA shortcut runs before the self-signed test, so with isIgnoreCACert on, any
		// certificate marked CA passes, self-signed or not.
		if (bc != null && params.isIgnoreCACert() && bc.isCA()) {
	    	if(isDebug)	System.out.println("ROOT CA 인증서 : ["+cert+"]");	    	
			return true;
		}
		
		// for ROOT CA
        if (cert.getIssuerDN().toString().equals(
            cert.getSubjectDN().toString()) && isSelfSigned(cert)) {
        	if(isDebug)	System.out.println("ROOT CA 인증서 : ["+cert+"]");        	
            return true;
        }

	    // The checker gets the CRL issuer manager and the verify and delta flags, and user CRLs
	    // are attached before getCertStatus is called.
	    CRLChecker checker = new CRLChecker(cert,params.getCrlIssuerManager(),params.isVerifyCRL(),params.isUseDeltaCRL());

		// for UserDefindeCRL
		if(params.isUseUserDefinedCRL()){
			checker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}

		try{
			if(checker != null){
				// Only -1 counts as valid and only 255 as undetermined; any other value, for
				// example 0, makes the method return false.
				int status = checker.getCertStatus();
				if(status == -1){
					isValid = true;
				}
				else if(status == 255)
					throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
				else
					isValid = false;
			}
			else
				throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
		}catch (CRLException e) {
			Debug.handleException(e);
			// Wrapping means callers see a lookup failure as UndeterminedCertStatusException,
			// never as a false result.
			throw new UndeterminedCertStatusException(e);
		}
		return isValid;

	}

    @Override
    protected boolean engineIsUsable() {
          // Reports the manager as usable whatever the parameters hold.
          return true;
    }

	/**
	 * Same checks as the single-argument version, but on the inherited cert field, with each
	 * failure also sent to CoreLogger at level 1 before throwing.
	 */
	@Override
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		boolean isValid = false;
		byte[] v = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		try{
			if(v!=null){
				bc = new BasicConstraints(v);
			}
		}
		catch(ASN1Exception e){
			Debug.handleException(e);
		}

		if(bc == null && !params.isIgnoreOldVersionCert()){
			INISAFECore.CoreLogger( 1, "X.509 인증서 확장 필드에 BasicConstraints 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다" );
			throw new UndeterminedCertStatusException("there is not BasicConstraints in extension field of X509 certificate (certificate under version 3 does not support CRL)");
		}

		// X.509 v1, v2 인증서는 CRL 을 지원하지 않음
		v = cert.getExtensionValue("2.5.29.31");
		CRLDistPoints cdp = null;
		try{
			if(v!=null){
				cdp = new CRLDistPoints(v);
			}
		}
		catch(ASN1Exception e){
			Debug.handleException(e);
		}
		
		if(  cdp == null &&
				!params.isIgnoreOldVersionCert() ){
			INISAFECore.CoreLogger( 1, "X.509 인증서 확장 필드에 CRLDistributionPoint 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다.");
			throw new UndeterminedCertStatusException("there is not CRLDistributionPoint in extension field of X509 certificate. (certificate under version 3 does not support CRL)");
		}

		// V1, V2 인증서의 CRL 조회를 하지 않는 경우
		int version = cert.getVersion();
		if ( params.isIgnoreOldVersionCert()&&
			 (version == 1 || version == 2) && !params.isUseUserDefinedCRL() ){
			return true;
		}

		// Unlike the other variant, this CA branch prints nothing.
		if (bc != null && params.isIgnoreCACert() && bc.isCA()) {
	    	
			return true;
		}

		// for ROOT CA
        if (cert.getIssuerDN().toString().equals(cert.getSubjectDN().toString()) && isSelfSigned(cert)) {
        	if(isDebug)	System.out.println("Root Ca인증서 : [ "+cert+" ]");
            return true;
        }

		CRLChecker checker = new CRLChecker(cert,params.getCrlIssuerManager(),params.isVerifyCRL(),params.isUseDeltaCRL());

		// for UserDefindeCRL
		if(params.isUseUserDefinedCRL()){
			checker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}

		try{
			if(checker != null){
				int status = checker.getCertStatus();
				if(status == -1){
					isValid = true;
				}
				else if(status == 255) {
					INISAFECore.CoreLogger( 1, "인증서의 상태를 검증할 수 없습니다. 네트워크 상태를 점검하세요.");
					throw new UndeterminedCertStatusException("cannot verify certificate status, check network state.");
				}
				else
					isValid = false;
			}
			else
			{
				INISAFECore.CoreLogger( 1, "an error occurred during making object of CRLChecker");
				throw new UndeterminedCertStatusException("CRLCheck 객체 생성 중 에러가 발생했습니다.");
			}
		}
		catch (CRLException e)
		{
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
		
		return isValid;

	}

	/** 자기 자신의 공개키로 서명이 검증되는(자체 서명) 인증서인지 확인한다. */
	private static boolean isSelfSigned(X509Certificate cert) {
		try {
			// Any exception from verify, such as a signature mismatch, yields false, so matching
			// issuer and subject names alone never mark a certificate as a root.
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
