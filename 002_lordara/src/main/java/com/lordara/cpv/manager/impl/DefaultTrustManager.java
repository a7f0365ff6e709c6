/*
 * Answers trust queries from the certificates in DefaultTrustManagerParameters. The trusted list
 * is returned as is, and issuer lookups scan params.elements() for a match. A certificate's issuer
 * must have the same subject name and, when both key identifiers exist, the same key ID. A CRL's
 * issuer is matched by key ID where both identifiers exist, otherwise by name. An unmatched
 * certificate yields itself, and an unmatched CRL yields null.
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
	DefaultTrustManagerParameters params;

	public DefaultTrustManager(TrustManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof DefaultTrustManagerParameters)) {
			throw new InvalidAlgorithmParameterException("Parameters must be DefaultTrustManagerParameters.");
		}
		this.params = (DefaultTrustManagerParameters) params;
	}

	@Override
	protected List engineGetTurstedCertificate() {
		return params.getTrustCertList();
	}

	@Override
	protected X509Certificate engineFindIssuerCert(X509Certificate cert){
		AuthorityKeyIdentifier aki    = getAKI(cert);
		// Names are compared as Name objects built from the DN strings.
		Name issuerName = new Name(cert.getIssuerDN().getName());

		Iterator itr = params.elements();
		while (itr.hasNext()) {
			X509Certificate issuerCert = (X509Certificate) itr.next();

			SubjectKeyIdentifier ski = getSKI(issuerCert);
			Name subjectName = new Name(issuerCert.getSubjectDN().getName());

			// The first candidate in iteration order that passes both tests wins.
			if ( compareKeyIdentifier( aki, ski ) && issuerName.equals( subjectName ) ) {
				return issuerCert;
			}
		}
		// 발급자를 찾지 못하면 인증서 자신을 돌려준다
		return cert;
	}

	private boolean compareKeyIdentifier( AuthorityKeyIdentifier aki, SubjectKeyIdentifier ski ) {
		// A missing or unparsable identifier on either side lets the name alone decide. For
		// example, a candidate without an SKI matches on name only.
		if (ski == null || aki == null)
			return true;
		else
			return Arrays.equals( ski.getKID(), aki.getKID() );
	}

	private AuthorityKeyIdentifier getAKI( X509Certificate cert ) {
		AuthorityKeyIdentifier aki = null;

		try {
			byte[] aki_data = cert.getExtensionValue( "2.5.29.35" );
			if ( aki_data != null )
				aki = new AuthorityKeyIdentifier( aki_data );
		} catch (ASN1Exception e) {
			System.out.println("AKI IS NULL - " + cert.getSubjectDN() );
		}

		return aki;
	}

	private SubjectKeyIdentifier getSKI( X509Certificate cert ) {
		SubjectKeyIdentifier ski = null;

		try {
			byte[] ski_data = cert.getExtensionValue( "2.5.29.14" );
			if ( ski_data != null )
				ski = new SubjectKeyIdentifier( ski_data );
		} catch (ASN1Exception e) {
			System.out.println("SKI IS NULL - " + cert.getSubjectDN() );
		}

		return ski;
	}

	@Override
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
    	Name		issuerName		= new Name(crl.getIssuerDN().getName());
    	X509Certificate	issuerCert 		= null;

    	for (Iterator itr = params.elements(); itr.hasNext(); ) {
    		X509Certificate	tempCert = (X509Certificate) itr.next();
    		// The CRL's AKI is read again for each candidate. It is the same value on every pass.
    		byte[] subjectBytes = tempCert.getExtensionValue("2.5.29.14");
    		byte[] issuerBytes	= crl.getExtensionValue("2.5.29.35");

    		if (issuerBytes != null && subjectBytes != null) {
    			try {
	    			SubjectKeyIdentifier	ski = new SubjectKeyIdentifier(subjectBytes);
		    		AuthorityKeyIdentifier	aki = new AuthorityKeyIdentifier(issuerBytes);

		    		// A key-ID match stops the scan. A parse exception skips this candidate
		    		// entirely, with no name fallback.
		    		if (Arrays.equals(ski.getKID(), aki.getKID())) {
		    			issuerCert = tempCert;
		    			break;
		    		}
	    		} catch (Exception e) {
	    			continue;
	    		}
    		} else {
	    		// A name match does not stop the scan, so a later name match overwrites an earlier
	    		// one. A later key-ID match still replaces both. Example: A matches by name, then
	    		// B matches by key ID, and B is returned.
	    		Name 		subjectName = new Name(tempCert.getSubjectDN().getName());

    			if (subjectName.equals(issuerName)) {
    				issuerCert = tempCert;
    			}
    		}
    	}

    	// Either branch returns issuerCert unchanged, which is null when nothing matched.
    	if (issuerCert != null)
    		return issuerCert;
    	else
    		return null;
	}
}
