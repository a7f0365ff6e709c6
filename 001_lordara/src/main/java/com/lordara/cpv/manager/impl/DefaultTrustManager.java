/*
 * Finds, among the trust certificates held in DefaultTrustManagerParameters, the CA certificate
 * that issued a given certificate or CRL. Matching compares the issuer DN with each candidate's
 * subject DN, both parsed into Name objects. It also compares the authority key identifier of the
 * certificate or CRL with the candidate's subject key identifier. The two lookups resolve ties and
 * misses differently, as noted on each method.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManager extends TrustManagerSpi {

	private DefaultTrustManagerParameters trustParameters;
	
	public DefaultTrustManager(TrustManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof DefaultTrustManagerParameters)) {
			throw new InvalidAlgorithmParameterException("Parameters must be DefaultTrustManagerParameters.");
		}
		trustParameters = (DefaultTrustManagerParameters)params;
	}
	
	/**
	 * 파라미터에 등록된 신뢰 인증서 목록을 반환한다.
	 */
	protected List engineGetTurstedCertificate() {
		return trustParameters.getTrustCertList();
	}
	
	/**
	 * Returns the first trust certificate, in list order, whose subject DN equals the cert's
	 * issuer DN. When both key identifiers are present, its SKI bytes must also equal the AKI
	 * bytes. With no match it returns cert itself, not null.
	 */
	protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
		AuthorityKeyIdentifier aki = getAuthorityKeyIdentifier(cert);
		
		Name certIssuerDN = new Name(cert.getIssuerDN().getName());
		
		Iterator it = trustParameters.elements();
		
		while(it.hasNext()) {
			X509Certificate c = (X509Certificate)it.next();

			SubjectKeyIdentifier ski = getSubjectKeyIdentifier(c);
			
			Name caCertSubjectDN = new Name(c.getSubjectDN().getName());
			
			// Defaults to true, so a missing or unparseable identifier on either side leaves the
			// decision to the DN alone.
			boolean kiFlag = true;
			
			if (ski != null && aki != null) {
				kiFlag = Arrays.equals(ski.getKID(), aki.getKID());
			}
			
			if (kiFlag && certIssuerDN.equals(caCertSubjectDN)) {
				return c;
			}
		}
		
		return cert;
	}
	
	private static AuthorityKeyIdentifier getAuthorityKeyIdentifier(X509Certificate cert){
		AuthorityKeyIdentifier aki = null;
		try{
			byte[] akiAsByte = cert.getExtensionValue("2.5.29.35");
			
			if(akiAsByte != null){
				aki = new AuthorityKeyIdentifier(akiAsByte);
			}
		}catch(ASN1Exception ae){
			System.out.println("AKI IS NULL - " + cert.getSubjectDN());
		}
		
		return aki;
	}
	
	private static SubjectKeyIdentifier getSubjectKeyIdentifier(X509Certificate cert){
		SubjectKeyIdentifier ski = null;
		try{
			byte[] skiAsByte = cert.getExtensionValue("2.5.29.14");
			
			if(skiAsByte != null){
				ski = new SubjectKeyIdentifier(skiAsByte);
			}
		}catch(ASN1Exception ae){
			System.out.println("SKI IS NULL - " + cert.getSubjectDN()); 
		}
		
		return ski;
	}	
	
	/**
	 * When the CRL has an AKI and the candidate an SKI, a key-identifier match is taken at once,
	 * and a parse error skips that candidate with no DN check. Otherwise a DN match is recorded
	 * but the loop continues, so a later match replaces it. Returns null when nothing matches.
	 */
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
		Name certIssuerDN = new Name(crl.getIssuerDN().getName());
		
		X509Certificate matchedCaCert = null;
		
		Iterator it = trustParameters.elements();
		
		while(it.hasNext()) {
			X509Certificate caCert = (X509Certificate)it.next();
			boolean kiFlag = false;
			
			byte[] skiAsByte = caCert.getExtensionValue("2.5.29.14");
			byte[] akiAsByte = crl.getExtensionValue("2.5.29.35");
			
			if(akiAsByte != null && skiAsByte != null){
				try{
					SubjectKeyIdentifier ski = new SubjectKeyIdentifier(skiAsByte);
					AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiAsByte);
	
					if(Arrays.equals(ski.getKID(), aki.getKID())){
						kiFlag = true;
					}else{
						kiFlag = false;
					}
					
					if(kiFlag){
						matchedCaCert = caCert;
						break;
					}
				}catch(Exception e){
					continue;
				}
			} else {
				Name caCertSubjectDN = new Name(caCert.getSubjectDN().getName());
				
				if (certIssuerDN.equals(caCertSubjectDN)) {
					matchedCaCert = caCert;
				}
			}
		}		
		
		return matchedCaCert != null ? matchedCaCert : null;
	}	
}
