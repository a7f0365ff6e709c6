package com.lordara.cpv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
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
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.crl.manager.CRLManager;
import com.sun.net.httpserver.HttpServer;
import com.lordara.stub.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/** Makes the test PKI: keys, a root CA, a sub CA, end-entity certificates and CRLs; and the servers they name. */
public final class TestPKI {

	public static final String KOREAN_POLICY = "1.2.410.200004.5.1.1.7";
	public static final String ANY_POLICY = "2.5.29.32.0";
	public static final int DAY = 24 * 3600 * 1000;

	public static final KeyPair ROOT_KEY = keyPair(), SUB_KEY = keyPair(), EE_KEY = keyPair();
	private static long serial = System.currentTimeMillis();
	private static File crlStoreConfig;

	private TestPKI() {
	}

	static {
		INISAFECore.getProviderName(); // registers the "Lordara" provider
	}

	private static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** C=KR, O=Test[, OU=ou], CN=cn (in that DER order) */
	public static X500Name dn(String cn, String ou) {
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR").addRDN(BCStyle.O, "Test");
		if (ou != null)
			b.addRDN(BCStyle.OU, ou);
		return b.addRDN(BCStyle.CN, cn).build();
	}

	public static final X500Name ROOT_DN = dn("Test Root CA", null), SUB_DN = dn("Test Sub CA", null);

	/** A certificate to make; the setters add extensions. */
	public static final class Cert {
		final X500Name subject, issuer;
		final PublicKey key;
		final PrivateKey signer;
		final PublicKey issuerKey;
		Date from = new Date(System.currentTimeMillis() - DAY), to = new Date(System.currentTimeMillis() + 365L * DAY);
		final List<Extension> exts = new ArrayList<Extension>();
		/** the serial number the certificate gets */
		public final BigInteger serial = BigInteger.valueOf(TestPKI.serial++);

		Cert(X500Name subject, PublicKey key, X500Name issuer, PrivateKey signer, PublicKey issuerKey) {
			this.subject = subject;
			this.key = key;
			this.issuer = issuer;
			this.signer = signer;
			this.issuerKey = issuerKey;
		}

		public Cert ext(ASN1ObjectIdentifier oid, ASN1Encodable value) {
			try {
				exts.add(new Extension(oid, false, value.toASN1Primitive().getEncoded()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		/** BasicConstraints cA (pathLen null: no limit) */
		public Cert ca(Integer pathLen) {
			return ext(Extension.basicConstraints, pathLen == null ? new BasicConstraints(true) : new BasicConstraints(pathLen));
		}

		public Cert notCA() {
			return ext(Extension.basicConstraints, new BasicConstraints(false));
		}

		public Cert keyUsage(int bits) {
			return ext(Extension.keyUsage, new KeyUsage(bits));
		}

		public Cert policies(String... oids) {
			PolicyInformation[] p = new PolicyInformation[oids.length];
			for (int i = 0; i < oids.length; i++)
				p[i] = new PolicyInformation(new ASN1ObjectIdentifier(oids[i]));
			return ext(Extension.certificatePolicies, new CertificatePolicies(p));
		}

		/** CRL distribution points, one per URI (or directory name "dn:...") */
		public Cert crlDP(String... uris) {
			DistributionPoint[] dps = new DistributionPoint[uris.length];
			for (int i = 0; i < uris.length; i++) {
				GeneralName gn = uris[i].startsWith("dn:") ? new GeneralName(new X500Name(uris[i].substring(3)))
						: new GeneralName(GeneralName.uniformResourceIdentifier, uris[i]);
				dps[i] = new DistributionPoint(new DistributionPointName(new GeneralNames(gn)), null, null);
			}
			return ext(Extension.cRLDistributionPoints, new CRLDistPoint(dps));
		}

		/** NameConstraints permitting only the directory subtree given */
		public Cert permitted(X500Name subtree) {
			return ext(Extension.nameConstraints,
					new NameConstraints(new GeneralSubtree[] { new GeneralSubtree(new GeneralName(subtree)) }, null));
		}

		public Cert validity(Date from, Date to) {
			this.from = from;
			this.to = to;
			return this;
		}

		public X509Certificate build() {
			try {
				X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial, from, to, subject, key);
				JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
				b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(key));
				b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(issuerKey));
				for (Extension e : exts)
					b.addExtension(e);
				byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded();
				return load(der);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** a certificate read by the "Lordara" provider, as the library reads one */
	public static X509Certificate load(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "Lordara").generateCertificate(new ByteArrayInputStream(der));
	}

	/** the root CA: no KeyUsage, cA without a path length (CertChainEntry's root rules), anyPolicy */
	public static Cert root() {
		return new Cert(ROOT_DN, ROOT_KEY.getPublic(), ROOT_DN, ROOT_KEY.getPrivate(), ROOT_KEY.getPublic()).ca(null).policies(ANY_POLICY);
	}

	/** the sub CA under the root: keyCertSign, cRLSign, anyPolicy */
	public static Cert sub() {
		return new Cert(SUB_DN, SUB_KEY.getPublic(), ROOT_DN, ROOT_KEY.getPrivate(), ROOT_KEY.getPublic())
				.ca(null).keyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).policies(ANY_POLICY);
	}

	/** an end entity under the sub CA: digitalSignature, nonRepudiation, the Korean policy */
	public static Cert ee(String cn) {
		return new Cert(dn(cn, "People"), EE_KEY.getPublic(), SUB_DN, SUB_KEY.getPrivate(), SUB_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).policies(KOREAN_POLICY);
	}

	/** the sub CA's certificate for a new key, issued by itself (a key rollover): self-issued, not self-signed */
	public static Cert selfIssued() {
		return new Cert(SUB_DN, EE_KEY.getPublic(), SUB_DN, SUB_KEY.getPrivate(), SUB_KEY.getPublic()).ca(null);
	}

	/** an end entity claiming the sub CA as its issuer, signed with the root's key */
	public static Cert forged(String cn) {
		return new Cert(dn(cn, "People"), EE_KEY.getPublic(), SUB_DN, ROOT_KEY.getPrivate(), SUB_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.digitalSignature);
	}

	/** a CRL of the sub CA revoking each serial given with keyCompromise (1), dated a day ago */
	public static X509CRL crl(BigInteger... revoked) throws Exception {
		return crl(SUB_DN, SUB_KEY, revoked);
	}

	public static X509CRL crl(X500Name issuer, KeyPair key, BigInteger... revoked) throws Exception {
		return crl(issuer, key, 1, 0, revoked);
	}

	/** a CRL numbered number; with deltaBase &gt; 0 a delta CRL on the complete CRL of that number */
	public static X509CRL crl(X500Name issuer, KeyPair key, int number, int deltaBase, BigInteger... revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(issuer, now);
		b.setNextUpdate(new Date(now.getTime() + 7L * DAY));
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(number)));
		if (deltaBase > 0)
			b.addExtension(Extension.deltaCRLIndicator, true, new CRLNumber(BigInteger.valueOf(deltaBase)));
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(key.getPublic()));
		for (BigInteger s : revoked)
			b.addCRLEntry(s, new Date(now.getTime() - DAY), CRLReason.keyCompromise);
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
		return (X509CRL) CertificateFactory.getInstance("X.509", "Lordara").generateCRL(new ByteArrayInputStream(der));
	}

	public static File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * The CRLStoreManager configuration of this test run (a store in a temporary folder), set on CRLManager. The
	 * store manager is one per process and reads its configuration once, so every test uses this one.
	 */
	public static synchronized String crlStoreConfig() throws Exception {
		if (crlStoreConfig == null) {
			File dir = Files.createTempDirectory("crlstore").toFile();
			crlStoreConfig = write(dir, "crlstore.properties",
					("crl.store.path=" + new File(dir, "crls").getPath().replace('\\', '/') + "\n").getBytes());
		}
		CRLManager.setStoreManagerConfigPath(crlStoreConfig.getPath());
		return crlStoreConfig.getPath();
	}

	/** the CRL store folder of crlStoreConfig() */
	public static File crlStore() throws Exception {
		return new File(new File(crlStoreConfig()).getParentFile(), "crls");
	}

	/** an HTTP server on 127.0.0.1 serving the data at the path */
	public static HttpServer http(String path, byte[] data) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		server.start();
		return server;
	}

	/** a line "attribute:: Base64" of an LDIF entry */
	public static String ldifValue(String attribute, byte[] value) {
		return attribute + ":: " + Base64.getEncoder().encodeToString(value) + "\n";
	}

	/** the directory stand-in on 127.0.0.1 holding c=KR, o=Test,c=KR and the entries given (LDIF text) */
	public static InMemoryDirectoryServer ldap(String entries) throws Exception {
		File ldif = write(Files.createTempDirectory("ldap").toFile(), "test.ldif", ("dn: c=KR\nobjectClass: country\nc: KR\n\n"
				+ "dn: o=Test,c=KR\nobjectClass: organization\no: Test\n\n" + entries).getBytes("UTF-8"));
		return DirectoryServer.start("127.0.0.1", 0, ldif.getPath());
	}
}
