/*
 * Builds, once per JVM, a small PKI with BouncyCastle: a self-signed RSA root, a user certificate
 * it issues carrying the extensions the tests parse, and a CRL from the same root listing the
 * user's serial. get() creates the single instance lazily under synchronization. The constructor
 * generates both key pairs, then builds the root, the user certificate and the CRL in that order,
 * each signed by the root's private key with SHA256withRSA. The public constants are the values
 * put into these objects, so tests can compare decoded fields with them.
 */
package com.lordara.x509;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Certificates and a CRL made with BouncyCastle for the tests: a root CA, and a user certificate with
 * a SubjectAltName (e-mail and the Korean VID otherName), policies, CRL distribution points and AIA;
 * a CRL that revokes the user certificate.
 */
public final class TestPki {

	public static final String CA_DN = "CN=Test Root CA, O=Lordara Test, C=KR";
	public static final String USER_DN = "CN=홍길동, OU=People, O=Lordara Test, C=KR";
	/**
	 * Used both as the user certificate's serial and as the first CRL entry, which is what makes
	 * the CRL revoke that certificate.
	 */
	public static final BigInteger USER_SERIAL = BigInteger.valueOf(0xA1B2C);
	/**
	 * IDN and RANDOM are the inputs to vid(); a test can recompute the VID from them and compare
	 * it with the one inside the SubjectAltName.
	 */
	public static final String IDN = "8001011234567";
	public static final byte[] RANDOM = "0123456789abcdefghij".getBytes();
	public static final String POLICY = "1.2.410.200004.5.2.1.2";
	public static final String OCSP_URL = "http://127.0.0.1:8080/ocsp";
	public static final String CRL_URL = "http://127.0.0.1/crl/ca.crl";

	/**
	 * Truncated to whole seconds because certificate and CRL times carry no milliseconds, so dates
	 * read back equal NOW exactly: 1700000000123 ms becomes 1700000000000.
	 */
	public static final Date NOW = new Date((System.currentTimeMillis() / 1000) * 1000);

	private static TestPki instance;

	public final KeyPair caKey;
	public final X509Certificate ca;
	public final X509Certificate user;
	public final byte[] crl;

	/**
	 * The first call pays for two RSA key generations; every later call returns the same object,
	 * so all tests share one set of keys and certificates.
	 */
	public static synchronized TestPki get() throws Exception {
		if (instance == null)
			instance = new TestPki();
		return instance;
	}

	private TestPki() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// Both key pairs come from this one 1024-bit generator.
		g.initialize(1024);
		caKey = g.generateKeyPair();
		KeyPair userKey = g.generateKeyPair();
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		X500Name caName = name(CA_DN), userName = name(USER_DN);
		// 365 days is 31,536,000,000 ms, beyond int range, hence the long literal.
		Date end = new Date(NOW.getTime() + 365L * 86400000);

		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, NOW, end, caName, caKey.getPublic());
		// The critical CA flag and keyCertSign plus cRLSign let this key sign the user certificate
		// and the CRL.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(caKey.getPublic()));
		ca = cert(b, caKey.getPrivate());

		b = new JcaX509v3CertificateBuilder(caName, USER_SERIAL, NOW, end, userName, userKey.getPublic());
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(userKey.getPublic()));
		// The authority key identifier is derived from the same public key as the root's subject
		// key identifier, linking the two certificates.
		b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(caKey.getPublic()));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// Two alternative names: an rfc822 e-mail and an otherName whose value is built by
		// identifyData from the constants.
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.rfc822Name, "hong@example.com"),
				new GeneralName(GeneralName.otherName, new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"),
						identifyData("홍길동", IDN, RANDOM))) }));
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
				new ASN1ObjectIdentifier(POLICY), new DERSequence(new PolicyQualifierInfo("http://127.0.0.1/cps.html")))));
		// The first distribution point is a URI covering all reasons; the second names the CA's
		// directory name and is limited to keyCompromise.
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null),
				new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(caName))),
						new ReasonFlags(ReasonFlags.keyCompromise), null) }));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
				new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, OCSP_URL)),
				new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.der")) }));
		user = cert(b, caKey.getPrivate());

		// The CRL is issued at NOW with its next update 7 days later (604,800,000 ms).
		X509v2CRLBuilder c = new X509v2CRLBuilder(caName, NOW);
		c.setNextUpdate(new Date(NOW.getTime() + 7L * 86400000));
		// The user's entry is revoked one hour before NOW; the second, for serial 0x99, two hours
		// before, so the CRL also holds an entry that matches no certificate made here.
		c.addCRLEntry(USER_SERIAL, new Date(NOW.getTime() - 3600000), CRLReason.keyCompromise);
		c.addCRLEntry(BigInteger.valueOf(0x99), new Date(NOW.getTime() - 7200000), CRLReason.cessationOfOperation);
		c.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(5)));
		c.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(caKey.getPublic()));
		// Critical, with only the reason set (keyCompromise and cACompromise) given; no
		// distribution point name, and every boolean flag is false.
		c.addExtension(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(null, false, false,
				new ReasonFlags(ReasonFlags.keyCompromise | ReasonFlags.cACompromise), false, false));
		X509CRLHolder h = c.build(signer(caKey.getPrivate()));
		// The CRL is kept only as its DER bytes, to be parsed by the code under test.
		crl = h.getEncoded();
	}

	/** an X500Name from a DN string of the JDK's order (most specific first) */
	public static X500Name name(String dn) {
		// Going through X500Principal's DER makes the name read the string the way the JDK does,
		// so X500Principal forms of CA_DN and USER_DN compare equal to the encoded names.
		return X500Name.getInstance(new javax.security.auth.x500.X500Principal(dn).getEncoded());
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static X509Certificate cert(X509v3CertificateBuilder b, PrivateKey key) throws Exception {
		// build signs the certificate; the converter turns the resulting holder into a JDK
		// X509Certificate.
		return new JcaX509CertificateConverter().getCertificate(b.build(signer(key)));
	}

	/** the VID: SHA-256 applied twice to DER SEQUENCE { PrintableString idn, BIT STRING random } */
	public static byte[] vid(String idn, byte[] random) throws Exception {
		// DER SEQUENCE of the PrintableString and the BIT STRING; this byte form is what gets
		// hashed.
		byte[] v = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) }).getEncoded();
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// digest resets the MessageDigest, so the inner 32-byte result is hashed again by the same
		// object, giving a 32-byte VID.
		return md.digest(md.digest(v));
	}

	/** IdentifyData { realName, SEQUENCE OF SEQUENCE { id-VID, VID { hashAlg, [0] EXPLICIT OCTET STRING } } } */
	private static ASN1Encodable identifyData(String realName, String idn, byte[] random) throws Exception {
		// The VID part: the SHA-256 AlgorithmIdentifier followed by the digest in an explicit [0]
		// OCTET STRING.
		ASN1EncodableVector vid = new ASN1EncodableVector();
		vid.add(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		vid.add(new DERTaggedObject(true, 0, new DEROctetString(vid(idn, random))));
		ASN1Encodable userInfo = new DERSequence(new ASN1Encodable[] {
				new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), new DERSequence(vid) });
		// The outer SEQUENCE holds the real name as UTF8String and a SEQUENCE with the single
		// userInfo entry.
		return new DERSequence(new ASN1Encodable[] { new DERUTF8String(realName), new DERSequence(userInfo) });
	}
}
