package com.lordara.core.wrapper.pkcs.pkcs7;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

/**
 * A signer for the PKCS#7 tests: an RSA key pair, a certificate for it (valid 2020-2040) and the private key as
 * an encrypted PKCS#8 key (optionally carrying a VID random R) as the program writes it, as objects, bytes and files.
 */
final class Pkcs7TestKeys {

	/**
	 * The provider instance is passed explicitly wherever it is needed rather than registered.
	 */
	static final Provider BC = new BouncyCastleProvider();
	static final String PASSWORD = "test1234!";
	/** the signTime argument: Base64 of the seconds since 1970, 2023-11-14 22:13:20 UTC */
	static final String SIGN_TIME = "MTcwMDAwMDAwMA==";
	/**
	 * The same instant as SIGN_TIME, in milliseconds: 1700000000 s × 1000.
	 */
	static final Date SIGN_DATE = new Date(1700000000000L);

	final KeyPair keyPair;
	final X509Certificate cert;
	final byte[] certDer;
	final byte[] encryptedKey;
	final String certPath;
	final String keyPath;

	Pkcs7TestKeys(String cn, long serial, byte[] vidRandom, File dir) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// 2048 bits gives 256-byte signatures, which the tests' tamper offsets and PSS salt length
		// rely on.
		g.initialize(2048);
		keyPair = g.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn + ",O=Lordara Test,C=KR");
		// The certificate is self-signed: issuer and subject share the name, and the key's own
		// private half signs it.
		X509CertificateHolder h = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial),
				new Date(1577836800000L), new Date(2208988800000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
		certDer = h.getEncoded();
		// It is loaded through the program's own loader so equality checks against certificates
		// the manager returns compare like with like.
		cert = x509CertificateInfo.loadCertificate(certDer);

		PrivateKey key = keyPair.getPrivate();
		// R goes in only when given, as a BIT STRING attribute inside the PKCS#8 PrivateKeyInfo.
		if (vidRandom != null) {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstance(key.getEncoded());
			key = new RSAPrivateCrtKeyImpl(new PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey(),
					new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"),
							new DERSet(new DERBitString(vidRandom))))).getEncoded());
		}
		// the program's own key file: PKCS#8 under pbeWithSHA1AndSEED-CBC
		encryptedKey = INIHandlerKeyPair.getEncryptedPrivateKey(key, PASSWORD);

		File c = new File(dir, cn + ".der");
		File k = new File(dir, cn + ".key");
		Files.write(c.toPath(), certDer);
		Files.write(k.toPath(), encryptedKey);
		certPath = c.getPath();
		keyPath = k.getPath();
	}

	/** whether BouncyCastle's CMS verifies every signer (against the data given, for a detached SignedData) */
	static boolean bcVerifies(byte[] p7, byte[] detached) throws Exception {
		// Detached data is supplied as the content beside the SignedData.
		CMSSignedData s = detached == null ? new CMSSignedData(p7) : new CMSSignedData(new CMSProcessableByteArray(detached), p7);
		for (SignerInformation si : s.getSignerInfos().getSigners()) {
			// Uses the first matching certificate. A signer whose certificate is absent makes
			// next() throw.
			X509CertificateHolder h = (X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next();
			if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(h)))
				return false;
		}
		// A SignedData with no signers does not count as verified.
		return s.getSignerInfos().size() > 0;
	}
}
