/*
 * Checks that a trust manager, built by TrustManager.getInstance from a type name and a parameter
 * object, returns the issuing CA certificate of an end-entity certificate, of a CA certificate and
 * of a CRL. The default variant looks issuers up among certificates added to its parameters, while
 * the LDAP variant reads them from pkiCA entries in an in-memory directory. Both tests share the
 * ROOT and SUB certificates built once in static fields.
 */
package com.lordara.cpv.manager;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

class TrustManagerTest {

	/**
	 * Built once, so every assertEquals compares against the same certificate objects that were
	 * handed to the managers.
	 */
	static final X509Certificate ROOT = root().build(), SUB = sub().build();

	@Test
	void defaultTrustManagerFindsTheIssuerOfACertificateAndOfACRL() throws Exception {
		DefaultTrustManagerParameters params = new DefaultTrustManagerParameters();
		params.addTrustCert(ROOT);
		params.addTrustCert(SUB);
		TrustManager tm = TrustManager.getInstance("Default", params);

		X509Certificate ee = ee("Trust").build();
		assertEquals(SUB, tm.findIssuerCert(ee));
		assertEquals(ROOT, tm.findIssuerCert(SUB));
		assertEquals(SUB, tm.findIssuerCert(crl()));
		assertEquals(2, tm.getTurstedCertificate().size());

		// no issuer known: the certificate itself (certificate), null (CRL)
		DefaultTrustManagerParameters rootOnly = new DefaultTrustManagerParameters();
		rootOnly.addTrustCert(ROOT);
		// A null type name with default parameters still yields a manager that searches the added
		// certificates, here only ROOT.
		TrustManager tm2 = TrustManager.getInstance(null, rootOnly);
		// ee was issued by SUB, which rootOnly lacks, so the lookup falls back to returning ee
		// itself.
		assertEquals(ee, tm2.findIssuerCert(ee));
		assertNull(tm2.findIssuerCert(crl()));
	}

	@Test
	void ldapTrustManagerFindsTheIssuerInTheDirectory() throws Exception {
		X509CRL crl = crl();
		// Each entry stores a DER certificate under cACertificate;binary, and ldifValue turns the
		// encoded bytes into an attribute line.
		InMemoryDirectoryServer ldap = ldap("dn: cn=Test Sub CA,o=Test,c=KR\nobjectClass: top\nobjectClass: pkiCA\ncn: Test Sub CA\n"
				+ ldifValue("cACertificate;binary", SUB.getEncoded()) + "\n"
				+ "dn: cn=Test Root CA,o=Test,c=KR\nobjectClass: top\nobjectClass: pkiCA\ncn: Test Root CA\n"
				+ ldifValue("cACertificate;binary", ROOT.getEncoded()));
		try {
			LdapTrustManagerParameters params = new LdapTrustManagerParameters();
			// The port is read from the running server, so the test does not depend on a fixed
			// port.
			params.addServerUrl("ldap://127.0.0.1:" + ldap.getListenPort());
			TrustManager tm = TrustManager.getInstance("LDAP", params);

			X509Certificate ee = ee("Ldap").build();
			assertEquals(SUB, tm.findIssuerCert(ee));
			assertEquals(ROOT, tm.findIssuerCert(SUB));
			assertEquals(SUB, tm.findIssuerCert(crl));
			// an issuer the directory does not hold
			X509CRL other = crl(dn("Other CA", null), EE_KEY);
			assertNull(tm.findIssuerCert(other));
		} finally {
			// Shutting down in finally, closing open connections, frees the listener even when an
			// assertion fails.
			ldap.shutDown(true);
		}
	}
}
