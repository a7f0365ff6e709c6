/*
 * Stand-in for the maker's com.lordara.asn1.useful.PublicKeyInfo (INISAFE ASN.1 library, not available):
 * a SubjectPublicKeyInfo (BouncyCastle's). getAlgorithm() is the JCA key algorithm ("RSA"),
 * getPublicKeyAsByteArray() the subjectPublicKey bits (hashed for an OCSP issuerKeyHash), and
 * getPublicKey() rebuilds the key with the algorithm parameters set (JDK KeyFactory).
 */
package com.lordara.asn1.useful;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class PublicKeyInfo {

	private final SubjectPublicKeyInfo spki;
	private byte[] param;

	public PublicKeyInfo(byte[] der) throws ASN1Exception {
		this(read(der));
	}

	public PublicKeyInfo(PublicKey key) {
		this(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
	}

	private PublicKeyInfo(SubjectPublicKeyInfo spki) {
		this.spki = spki;
		ASN1Encodable p = spki.getAlgorithm().getParameters();
		try {
			param = (p == null || p instanceof ASN1Null) ? null : p.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			param = null;
		}
	}

	private static SubjectPublicKeyInfo read(byte[] der) throws ASN1Exception {
		try {
			return SubjectPublicKeyInfo.getInstance(Extension.parse(der));
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("not a SubjectPublicKeyInfo: " + e);
		}
	}

	public String getAlgorithm() {
		return new ASN1OID(spki.getAlgorithm().getAlgorithm().getId()).getName();
	}

	/** the DER of the algorithm parameters, or null when absent (or NULL) */
	public byte[] getAlgParameter() {
		return param;
	}

	public void setAlgParameter(byte[] der) {
		param = der;
	}

	public byte[] getPublicKeyAsByteArray() {
		return spki.getPublicKeyData().getBytes();
	}

	public PublicKey getPublicKey() throws GeneralSecurityException {
		try {
			AlgorithmIdentifier alg = new AlgorithmIdentifier(spki.getAlgorithm().getAlgorithm(),
					param == null ? spki.getAlgorithm().getParameters() : Extension.parse(param));
			byte[] der = new SubjectPublicKeyInfo(alg, spki.getPublicKeyData().getBytes()).getEncoded(ASN1Encoding.DER);
			return KeyFactory.getInstance(getAlgorithm()).generatePublic(new X509EncodedKeySpec(der));
		} catch (IOException | ASN1Exception e) {
			throw new GeneralSecurityException(e.toString());
		}
	}
}
