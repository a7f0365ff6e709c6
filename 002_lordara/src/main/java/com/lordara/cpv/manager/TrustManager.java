/*
 * Wraps a TrustManagerSpi and forwards to it the trusted-certificate listing and both issuer
 * lookups. getInstance chooses the implementation by algorithm name.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.LdapTrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 자신이 아는 신뢰하는 인증서 리스트를 제공한다.
 */
public class TrustManager {
	private TrustManagerSpi managerSpi;

	public TrustManager(TrustManagerSpi spi){
		this.managerSpi = spi;
	}

	/**
	 * DefaultTrustManager throws InvalidAlgorithmParameterException when params is not a
	 * DefaultTrustManagerParameters.
	 */
	public static TrustManager getInstance(String alg,TrustManagerParameters params)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException{
		// Null or "Default" selects DefaultTrustManager, and only the exact string "LDAP" selects
		// LdapTrustManager. Matching is case-sensitive, so "default" ends in
		// NoSuchAlgorithmException.
		if((alg==null)||(alg.equals("Default"))){
			return new TrustManager(new DefaultTrustManager(params));
		} else if((alg==null)||(alg.equals("LDAP"))){
			return new TrustManager(new LdapTrustManager(params));
		} else {
			throw new NoSuchAlgorithmException("TrustManager : Algorithm "+ alg +" does not exist.");
		}
	}

	public List getTurstedCertificate(){
		return managerSpi.engineGetTurstedCertificate();
	}

	/**
	 * Results come straight from the SPI. With DefaultTrustManager, an issuer that is not found
	 * gives back cert itself, while the CRL overload gives null.
	 */
	public X509Certificate findIssuerCert(X509Certificate cert){
		return managerSpi.engineFindIssuerCert(cert);
	}

	public X509Certificate findIssuerCert(X509CRL crl){
		return managerSpi.engineFindIssuerCert(crl);
	}

	
}
