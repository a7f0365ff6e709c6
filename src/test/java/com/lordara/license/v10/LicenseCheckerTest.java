/*
 * Builds self-signed licence certificates on the fly and checks that LicenseChecker grants only
 * those whose SubjectAltName URIs match an address LocalSystem reports for this host. The
 * certificate may be given in Base64 or as an object. LicenseManager_v10 turns a refusal into
 * NOT_GRATED_HOST from doVerify. Exact addresses and a trailing "*" both match. A certificate with
 * no SubjectAltName extension throws rather than returning false.
 */
package com.lordara.license.v10;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;

/**
 * v1.0 licences: a certificate whose SubjectAltName URIs name the hosts it may run on. The manager takes the
 * certificate (Base64) as getVerifier hands it on once the file's signature is good.
 */
class LicenseCheckerTest {

	/**
	 * An address from the range reserved for documentation, so it never belongs to this host.
	 */
	static final String OTHER_HOST = "203.0.113.77";

	static KeyPair kp;

	/** a licence certificate (made here, self-signed) with these SubjectAltName URIs; none: no extension */
	static X509Certificate licence(String... hosts) throws Exception {
		// One key pair is generated on first use and signs every certificate, so later calls skip
		// RSA key generation.
		if (kp == null) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(1024);
			kp = kpg.generateKeyPair();
		}
		X500Name dn = new X500Name("CN=Licence, O=Lordara Test, C=KR");
		long now = System.currentTimeMillis();
		// The serial is the current time, and validity starts a minute in the past and ends
		// 86400000 ms, one day, ahead.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000L), dn, kp.getPublic());
		if (hosts.length > 0) {
			GeneralName[] names = new GeneralName[hosts.length];
			for (int i = 0; i < hosts.length; i++)
				names[i] = new GeneralName(GeneralName.uniformResourceIdentifier, hosts[i]);
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
		}
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
	}

	/** an address of this host as LocalSystem lists it (an IPv4 one if there is one) */
	static String thisHost() {
		String[] all = LocalSystem.getLocalHostAddress();
		assertTrue(all != null && all.length > 0, "this host has no address but 127.0.0.1");
		// An IPv6 address contains ':', so the first address without one is IPv4; if there is
		// none, the first address of any kind is used.
		for (String a : all)
			if (a.indexOf(':') < 0)
				return a;
		return all[0];
	}

	static String b64(X509Certificate cert) throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	@Test
	void aCertificateNamingThisHostPassesOthersAreRefused() throws Exception {
		LicenseChecker lc = new LicenseChecker();
		// mine names the other host as well as this one, so one matching entry among several is
		// enough.
		String mine = b64(licence(OTHER_HOST, thisHost())), other = b64(licence(OTHER_HOST));
		assertTrue(lc.checkSystemLicenseB64(mine));
		assertFalse(lc.checkSystemLicenseB64(other));

		new LicenseManager_v10(mine).createVerifier("INISAFECore").doVerify();
		LicenseException e = assertThrows(LicenseException.class,
				() -> new LicenseManager_v10(other).createVerifier("INISAFECore").doVerify());
		assertEquals(LicenseException.NOT_GRATED_HOST, e.getErrorCode());
	}

	@Test
	void checkSystemLicenseTakesWildcardsAndNeedsTheExtension() throws Exception {
		LicenseChecker lc = new LicenseChecker();
		String host = thisHost();
		String wild = host.substring(0, host.lastIndexOf(host.indexOf(':') < 0 ? '.' : ':') + 1) + "*";
		assertTrue(lc.checkSystemLicense(licence(wild)));
		assertFalse(lc.checkSystemLicense(licence("127.0.0.1")), "the loopback address is not a host address");
		LicenseException e = assertThrows(LicenseException.class, () -> lc.checkSystemLicense(licence()));
		assertEquals(LicenseException.INVALID_LICENSEFILE, e.getErrorCode());
	}
}
