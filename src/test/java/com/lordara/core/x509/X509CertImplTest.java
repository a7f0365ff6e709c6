/*
 * Parses the TestPki user certificate with X509CertImpl and compares each getter with what the JDK
 * certificate or TestPki expects. It then checks that toString lists the same values as
 * CRLF-separated lines.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.lordara.x509.TestPki;

/** Reading a certificate: core.x509.X509CertImpl(byte[]) reports each field through its getters and toString. */
class X509CertImplTest {

	@Test
	void reportsTheFieldsOfTheCertificate() throws Exception {
		X509Certificate user = TestPki.get().user;
		X509CertImpl c = new X509CertImpl(user.getEncoded());
		// The version is reported one-based, so an X.509 v3 certificate reads 3.
		assertEquals(3, c.getVersion());
		assertEquals(TestPki.USER_SERIAL, c.getSerialNumber());
		assertEquals(TestPki.USER_DN, c.getSubjectDn());
		assertEquals(TestPki.CA_DN, c.getIssuerDn());
		assertEquals("SHA256withRSA", c.getSigAlgName());
		assertEquals(user.getNotAfter(), c.getNotAfter());
		assertEquals("RSA(1024 bits)", c.getPublicKeyAlgInfo());
		assertArrayEquals(user.getPublicKey().getEncoded(), c.getPublicKeyByte());

		// The extension value is an OCTET STRING wrapped around an OCTET STRING. Skipping the two
		// 2-byte headers leaves the 20-byte key id in bytes 4 to 24, which is 40 upper-case hex
		// digits.
		String ski = Hex.toHexString(java.util.Arrays.copyOfRange(user.getExtensionValue("2.5.29.14"), 4, 24)).toUpperCase();
		assertEquals("SubjectKeyIdentifier : " + ski, c.getSubjectKeyIndent());
		assertTrue(c.getAuthorityKey().startsWith("AuthorityKeyIdentifier : KeyID="), c.getAuthorityKey());
		// Each usage name ends in CRLF, the last one included.
		assertEquals("Digital Signature\r\nNon-Repudiation\r\n", c.getKeyUsages());
		assertTrue(c.getSubjectAltNames().contains("hong@example.com"), c.getSubjectAltNames());
		assertTrue(c.getCrlDistPoint().contains(TestPki.CRL_URL), c.getCrlDistPoint());
		assertTrue(c.getAia().contains("OCSP=" + TestPki.OCSP_URL), c.getAia());
		assertTrue(c.getPolicy().contains(TestPki.POLICY + " (CPS=http://127.0.0.1/cps.html)"), c.getPolicy());
		// The thumbprint is SHA-1 over the whole DER encoding, so it is 20 bytes.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(user.getEncoded()), c.getThumbPrint());
		assertArrayEquals(TestPki.vid(TestPki.IDN, TestPki.RANDOM), c.getVid());

		String text = c.toString();
		assertTrue(text.startsWith("Version : 3\r\nSerialNumber : " + TestPki.USER_SERIAL + "\r\nSubjectDN : " + TestPki.USER_DN), text);
		assertTrue(text.contains("VID : " + Hex.toHexString(c.getVid()).toUpperCase()), text);
	}
}
