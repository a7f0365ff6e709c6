/*
 * Stand-in for the maker's com.lordara.x509.X509CertImpl (INISAFE X.509 library, not available):
 * an X509Certificate that hands the work to the JDK's certificate (SUN provider) and gives its
 * subject and issuer as com.lordara.asn1.useful.Name. getExtensionValue keeps the JDK form
 * (the OCTET STRING wrapping extnValue) and getSigAlgName the JDK names ("SHA256withRSA").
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
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

public class X509CertImpl extends X509Certificate {

	private final X509Certificate cert;

	public X509CertImpl(byte[] encoded) throws CertificateException {
		this(new ByteArrayInputStream(encoded));
	}

	public X509CertImpl(InputStream in) throws CertificateException {
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(in);
		} catch (NoSuchProviderException e) {
			throw new CertificateException(e);
		}
	}

	static Name toName(X500Principal p) {
		Name n = new Name();
		try {
			n.decode(new DERDecoder(p.getEncoded()));
		} catch (ASN1Exception e) {
			n.set(p.getName());
		}
		return n;
	}

	/** issuer equals subject and the certificate's own key verifies its signature */
	public boolean isSelfSigned() {
		if (!cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			return false;
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** the SubjectAltName extension, or null if there is none */
	public SubjectAltName getSubjectAltName() {
		byte[] v = cert.getExtensionValue("2.5.29.17");
		try {
			return v == null ? null : new SubjectAltName(v);
		} catch (ASN1Exception e) {
			return null;
		}
	}

	public byte[] getExtensionValue(ASN1OID oid) {
		return cert.getExtensionValue(oid.get());
	}

	public Principal getSubjectDN() {
		return toName(cert.getSubjectX500Principal());
	}

	public Principal getIssuerDN() {
		return toName(cert.getIssuerX500Principal());
	}

	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public void verify(PublicKey key, Provider sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public String toString() {
		return cert.toString();
	}
}
