/*
 * Reads the TestPki CRL through the Lordara factory and verifies it with the CA key. It checks the
 * issuer, the update dates, the two entries and their reason codes, and that the user certificate
 * counts as revoked while the CA certificate does not.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;

import org.junit.jupiter.api.Test;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.TestPki;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.CRLReason;

/** Reading a CRL through the "Lordara" CertificateFactory that X509CRLInfo's provider registration offers. */
class X509CRLInfoTest {

	@Test
	void readsEntriesDatesAndReasons() throws Exception {
		// The instance is created only for its side effect; without it, the Lordara provider
		// lookup on the next line would fail.
		new X509CRLInfo();
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
		X509CRLImpl crl = (X509CRLImpl) cf.generateCRL(new ByteArrayInputStream(TestPki.get().crl));
		crl.verify(TestPki.get().caKey.getPublic());
		assertEquals(new Name(TestPki.CA_DN), crl.getIssuerDN());
		assertEquals(TestPki.NOW, crl.getThisUpdate());
		// Seven days later: 7 × 86,400,000 = 604,800,000 ms after thisUpdate.
		assertEquals(TestPki.NOW.getTime() + 7L * 86400000, crl.getNextUpdate().getTime());
		assertEquals(2, crl.getRevokedCertificates().size());

		X509CertImpl user = (X509CertImpl) cf.generateCertificate(new ByteArrayInputStream(TestPki.get().user.getEncoded()));
		assertTrue(crl.isRevoked(user));
		X509CRLEntry entry = crl.getRevokedCertificate(user.getSerialNumber());
		// The certificate was revoked one hour (3,600,000 ms) before thisUpdate.
		assertEquals(TestPki.NOW.getTime() - 3600000, entry.getRevocationDate().getTime());
		assertEquals(1, new CRLReason(entry.getExtensionValue("2.5.29.21")).getCRLReason());
		// 0x99 is serial 153, the second revoked entry.
		entry = crl.getRevokedCertificate(BigInteger.valueOf(0x99));
		assertEquals(5, new CRLReason(entry.getExtensionValue("2.5.29.21")).getCRLReason());
		assertFalse(crl.isRevoked(TestPki.get().ca));
	}
}
