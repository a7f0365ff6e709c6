/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): one signer of SignedData.sign, its key and
 * certificate, signing time and the SignerInfo it fills (attributes set on getSignerInfo() beforehand stay).
 */
package com.lordara.pkcs.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import com.lordara.asn1.useful.AlgorithmID;

public class SigningSigner {

	private final SignerInfo signerInfo = new SignerInfo();
	private PrivateKey key;
	private X509Certificate cert;
	private Date signingTime;

	public SigningSigner() {
	}

	public void setVersion(int version) {
		signerInfo.setVersion(version);
	}

	public void setSigningKey(PrivateKey key, X509Certificate cert) {
		this.key = key;
		this.cert = cert;
		signerInfo.getIssuerAndSerialNumber().set(cert);
	}

	public void setDigestAlgorithm(AlgorithmID digestAlgorithm) {
		signerInfo.setDigestAlgorithm(digestAlgorithm);
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	/** the signing time is now */
	public void setSigningTime() {
		signingTime = new Date();
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}

	PrivateKey getKey() {
		return key;
	}

	X509Certificate getCertificate() {
		return cert;
	}

	Date getSigningTime() {
		return signingTime;
	}
}
