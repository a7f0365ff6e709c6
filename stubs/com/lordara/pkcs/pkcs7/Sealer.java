/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): one recipient of EnvelopedData.seal, its
 * certificate and key encryption algorithm: RSA PKCS#1 v1.5 (rsaEncryption) or RSAES-OAEP
 * (1.2.840.113549.1.1.7, MGF1 over the seal's hash), by BouncyCastle's CMS recipient generator.
 */
package com.lordara.pkcs.pkcs7;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import com.lordara.asn1.useful.AlgorithmID;

public class Sealer {

	private AlgorithmID keyEncryptionAlgorithm = new AlgorithmID("RSA");
	private X509Certificate cert;

	public Sealer() {
	}

	public void setKeyEncryptionAlgorithm(AlgorithmID alg) {
		keyEncryptionAlgorithm = alg;
	}

	public void setCertificate(X509Certificate cert) {
		this.cert = cert;
	}

	/** the recipient generator; hash is the OAEP hash ("SHA1" when empty) */
	RecipientInfoGenerator generator(String hash) throws CertificateEncodingException {
		if (!keyEncryptionAlgorithm.getAlg().equals(PKCSObjectIdentifiers.id_RSAES_OAEP.getId()))
			return new JceKeyTransRecipientInfoGenerator(cert).setProvider(PKCS7Type.BC);
		AlgorithmIdentifier h = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
				new AlgorithmID(hash == null || hash.length() == 0 ? "SHA1" : hash).getAlg()), DERNull.INSTANCE);
		AlgorithmIdentifier oaep = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, new RSAESOAEPparams(h,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, h), RSAESOAEPparams.DEFAULT_P_SOURCE_ALGORITHM));
		return new JceKeyTransRecipientInfoGenerator(cert, oaep).setProvider(PKCS7Type.BC);
	}
}
