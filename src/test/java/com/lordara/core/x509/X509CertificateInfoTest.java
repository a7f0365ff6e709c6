/*
 * Exercises x509CertificateInfo's static helpers with certificates from the cpv TestPKI builders:
 * a root, a sub CA and the end entities it signs. For policy and VID it uses the TestPki user
 * certificate. Loading is checked from PEM, DER, a file, an HTTP URL and a CRL stream. Signatures
 * are checked against the right and the wrong issuer, and a server check finds the issuer by a
 * hashed file name. Status goes through a CRL manager that uses a local CRL file as the
 * distribution point, and validation is driven by a properties file or a Properties object.
 */
package com.lordara.core.x509;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.HexFormat;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.lordara.core.exception.INICoreException;
import com.lordara.x509.TestPki;
import com.sun.net.httpserver.HttpServer;

class X509CertificateInfoTest {

	/**
	 * These are built once and shared by all tests; ee() certificates are issued by SUB, not ROOT.
	 */
	static final X509Certificate ROOT = root().build(), SUB = sub().build();

	@Test
	void loadsAndConvertsCertificatesAndCRLs() throws Exception {
		X509Certificate cert = ee("Load").build();
		String pem = x509CertificateInfo.X509CertificateToPem(cert);
		assertTrue(pem.startsWith(x509CertificateInfo.PEM_BEGIN_CERTIFICATE));
		assertEquals(cert, x509CertificateInfo.loadCertificate(pem));
		assertEquals(cert, x509CertificateInfo.loadCertificate(cert.getEncoded()));
		// binraryCert of the PEM gives the same text as X509CertificateToStr once surrounding
		// whitespace is trimmed.
		assertEquals(x509CertificateInfo.X509CertificateToStr(cert), x509CertificateInfo.binraryCert(pem).trim());

		File dir = Files.createTempDirectory("certinfo").toFile();
		assertEquals(cert, x509CertificateInfo.loadCertificateFromFile(write(dir, "ee.der", cert.getEncoded()).getPath()));
		HttpServer http = http("/ee.pem", pem.getBytes());
		try {
			assertEquals(cert, x509CertificateInfo.loadCertFromURL("http://127.0.0.1:" + http.getAddress().getPort() + "/ee.pem"));
		} finally {
			http.stop(0);
		}

		// This is a CRL that revokes this certificate's serial, read back from a file stream.
		File crlFile = write(dir, "sub.crl", crl(cert.getSerialNumber()).getEncoded());
		try (FileInputStream in = new FileInputStream(crlFile)) {
			X509CRL crl = x509CertificateInfo.loadCertCRL(in);
			assertNotNull(crl.getRevokedCertificate(cert.getSerialNumber()));
		}
	}

	@Test
	void verifiesSignaturesAndServerCertificates() throws Exception {
		X509Certificate ee = ee("Verify").build();
		assertTrue(x509CertificateInfo.verifyCert(SUB, ee));
		// ee carries SUB's signature, so ROOT's key cannot verify it.
		assertFalse(x509CertificateInfo.verifyCert(ROOT, ee));

		// <dir>/CACert/<first four bytes of MD5(issuer DN), reversed, in hex>.0 holds the issuer
		File dir = Files.createTempDirectory("servercert").toFile();
		byte[] md5 = MessageDigest.getInstance("MD5").digest(ee.getIssuerX500Principal().getEncoded());
		// For example, MD5 bytes 0a 1b 2c 3d … give the name "3d2c1b0a", so the file is
		// CACert/3d2c1b0a.0.
		String name = HexFormat.of().formatHex(new byte[] { md5[3], md5[2], md5[1], md5[0] });
		File caDir = new File(dir, "CACert");
		caDir.mkdirs();
		write(caDir, name + ".0", SUB.getEncoded());
		assertTrue(x509CertificateInfo.verifyServerCert(ee, dir.getPath()));
		Date past = new Date(System.currentTimeMillis() - 30L * DAY);
		// This certificate was valid for one day that ended 30 days ago, so it is refused even
		// though its issuer file is found.
		assertFalse(x509CertificateInfo.verifyServerCert(ee("Old").validity(new Date(past.getTime() - DAY), past).build(), dir.getPath()));
		assertThrows(Exception.class, () -> x509CertificateInfo.verifyServerCert(SUB, dir.getPath())); // no file for the root
	}

	@Test
	void checksTheStatusThroughTheCRLProvider() throws Exception {
		File dir = Files.createTempDirectory("status").toFile();
		Cert revokedCert = ee("Status revoked");
		// The CRL file's path is the distribution point that the certificates below carry through
		// crlDP.
		String dp = write(dir, "sub.crl", crl(revokedCert.serial).getEncoded()).getPath();
		String[] crl = { "CRL" }, params = { crlStoreConfig() };

		Hashtable good = x509CertificateInfo.checkCertStatus("CRL", crl, params, null, ee("Status good").crlDP(dp).build(),
				"127.0.0.1", "/login", null);
		// A good certificate gives RETURN_CODE "000", and SCS names the manager that answered.
		assertEquals("000", good.get("RETURN_CODE"));
		assertEquals("CRL", good.get("SCS"));
		// The same CRL lists this serial, so the code is "938".
		assertEquals("938", x509CertificateInfo.checkCertStatus("CRL", crl, params, null, revokedCert.crlDP(dp).build(),
				"127.0.0.1", "/login", null).get("RETURN_CODE"));
		// no CRL to be found, and a provider with no manager
		assertEquals("940", x509CertificateInfo.checkCertStatus("CRL", crl, params, null, ee("No DP").build(),
				"127.0.0.1", "/login", null).get("RETURN_CODE"));
		assertEquals("940", x509CertificateInfo.checkCertStatus("OCSPCD", new String[] { "OCSPCD" }, params, null,
				ee("OCSPCD").build(), "127.0.0.1", "/login", null).get("RETURN_CODE"));
	}

	@Test
	void checksThePolicyOIDAndTheVID() throws Exception {
		TestPki pki = TestPki.get();
		x509CertificateInfo info = new x509CertificateInfo();
		Properties oids = new Properties();
		oids.setProperty("yessign personal", TestPki.POLICY);
		// checkOID succeeds when the certificate's policy is among the property values, and
		// afterwards the no-argument getCertOID returns that policy.
		assertTrue(info.checkOID(pki.user, oids));
		assertEquals(TestPki.POLICY, info.getCertOID());
		assertFalse(info.checkOID(ee("Other policy").build(), oids));
		assertEquals(TestPki.POLICY, x509CertificateInfo.getCertOID(pki.user));

		// checkVID takes the random value Base64-encoded, unlike the raw bytes that VIDTest
		// hashes.
		byte[] random = Base64.getEncoder().encode(TestPki.RANDOM);
		assertTrue(info.checkVID(pki.user, TestPki.IDN, random));
		assertFalse(info.checkVID(pki.user, "8001011234568", random));
	}

	@Test
	void validatesFromAPropertyFileOrProperties() throws Exception {
		File dir = Files.createTempDirectory("validate").toFile();
		Cert revokedCert = ee("Validate revoked");
		String dp = write(dir, "sub.crl", crl(revokedCert.serial).getEncoded()).getPath();
		Properties props = new Properties();
		// Each trusted certificate is a DER file set under the category prefix and numbered from
		// 1.
		props.setProperty("WEB.TrustCert.1", write(dir, "root.der", ROOT.getEncoded()).getPath());
		props.setProperty("WEB.TrustCert.2", write(dir, "sub.der", SUB.getEncoded()).getPath());
		props.setProperty("WEB.CertStatusManager", "CRL");
		props.setProperty("WEB.CRLStoreConfig", crlStoreConfig());
		File file = new File(dir, "cpv.properties");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			props.store(out, null);
		}
		X509Certificate good = ee("Validate good").crlDP(dp).build(), revoked = revokedCert.crlDP(dp).build();

		// the settings' statuses and HSMs are CPVWrapperTest's; here the file or Properties goes to the wrapper
		assertTrue(x509CertificateInfo.validate(good, file.getPath(), "WEB"));
		// The category selects the WEB.* keys; a category with no keys throws INICoreException.
		assertThrows(INICoreException.class, () -> x509CertificateInfo.validate(good, file.getPath(), "NONE.CATEGORY"));
		assertTrue(x509CertificateInfo.validate(good, props, "WEB"));
		// The same Properties with a fourth argument "0" gives false for the revoked certificate.
		assertFalse(x509CertificateInfo.validate(revoked, props, "WEB", "0"));
	}
}
