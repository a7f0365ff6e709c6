/*
 * Stand-in for the maker's com.lordara.x509.X509CRLImpl (INISAFE X.509 library, not available):
 * an X509CRL that hands the work to the JDK's CRL (SUN provider) and gives its issuer as
 * com.lordara.asn1.useful.Name.
 */
package com.lordara.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509CRLImpl extends X509CRL {

	private final X509CRL crl;

	public X509CRLImpl(byte[] encoded) throws CRLException {
		this(new ByteArrayInputStream(encoded));
	}

	public X509CRLImpl(InputStream in) throws CRLException {
		try {
			crl = (X509CRL) CertificateFactory.getInstance("X.509", "SUN").generateCRL(in);
		} catch (CertificateException | NoSuchProviderException e) {
			throw new CRLException(e);
		}
	}

	public Principal getIssuerDN() {
		return X509CertImpl.toName(crl.getIssuerX500Principal());
	}

	public X500Principal getIssuerX500Principal() {
		return crl.getIssuerX500Principal();
	}

	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
	}

	public void verify(PublicKey key, Provider sigProvider) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, SignatureException {
		crl.verify(key, sigProvider);
	}

	public int getVersion() {
		return crl.getVersion();
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	public X509CRLEntry getRevokedCertificate(X509Certificate certificate) {
		return crl.getRevokedCertificate(certificate);
	}

	public Set<? extends X509CRLEntry> getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	public byte[] getSignature() {
		return crl.getSignature();
	}

	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	public String toString() {
		return crl.toString();
	}
}
