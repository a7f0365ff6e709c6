package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.stub.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * LDAPUtil always connects to ldap://woodstock.yessign.or.kr:6020. This test runs in a JVM of its own (pom.xml) whose
 * jdk.net.hosts.file points that name at a loopback address picked at random, where the directory stand-in listens on
 * port 6020 (the port is fixed by the code; the random address keeps builds running side by side apart).
 */
class LDAPUtilTest {

	/**
	 * The parentheses in this CN have to be escaped as \28 and \29 in the search filter.
	 */
	static final String CN = "홍길동(Hong gil dong)0000000000000000";
	static InMemoryDirectoryServer server;
	static byte[] userCert, caCert;

	static byte[] certificate(String dn) throws Exception {
		// Self-signed: the same name is issuer and subject, and the serial is the current time in
		// milliseconds.
		KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
		long now = System.currentTimeMillis();
		X500Name name = new X500Name(dn);
		// Valid from an hour before to a day after now, so a small clock difference cannot make it
		// not yet valid.
		return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3600000), new Date(now + 86400000), name,
				kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
	}

	@BeforeAll
	static void startDirectory() throws Exception {
		userCert = certificate("CN=Hong gil dong,O=yessign,C=KR");
		caCert = certificate("CN=yessignCA,O=yessign,C=KR");
		// Written to the working directory. In LDIF, "::" marks a Base64 value, which the binary
		// certificates need.
		Path ldif = Files.writeString(Path.of("yessign.ldif"), "dn: c=kr\nobjectClass: country\nc: kr\n\n"
				+ "dn: o=yessign,c=kr\nobjectClass: organization\no: yessign\n"
				+ "cACertificate;binary:: " + Base64.getEncoder().encodeToString(caCert) + "\n\n"
				+ "dn: cn=" + CN + ",o=yessign,c=kr\nobjectClass: inetOrgPerson\ncn: " + CN + "\nsn: Hong\nuid: hong\nmail: hong@example.com\n"
				+ "userCertificate;binary:: " + Base64.getEncoder().encodeToString(userCert) + "\n");
		Random r = new Random();
		// Each try picks a new loopback address and points the host name at it. Failures are
		// retried, and the sixth one (i == 5) is thrown.
		for (int i = 0; server == null; i++) {
			// All of 127/8 is loopback. The first and last octets stay within 1..254, avoiding 0
			// and 255.
			String address = "127." + (1 + r.nextInt(254)) + "." + r.nextInt(256) + "." + (1 + r.nextInt(254));
			// Rewritten before every start, so the name always resolves to the address being
			// tried.
			Files.writeString(Path.of(System.getProperty("jdk.net.hosts.file")), address + " woodstock.yessign.or.kr\n");
			try {
				server = DirectoryServer.start(address, 6020, ldif.toString());
			} catch (Exception e) {
				if (i == 5)
					throw e;
			}
		}
	}

	@AfterAll
	static void stopDirectory() {
		// true also closes connections that are still open.
		server.shutDown(true);
	}

	static String[] runMain() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush on, and UTF-8 here and when decoding below, so the Korean text in the output
		// survives.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			LDAPUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// A limit of 2 gives the first line and everything after it as a single element.
		return out.toString("UTF-8").split("\\R", 2);
	}

	@Test
	void mainSearchesItsFixedEntry() throws Exception {
		String[] lines = runMain();
		assertEquals("filter: (cn=홍길동\\28Hong gil dong\\290000000000000000)", lines[0]);
		// There is something after the filter line, the printed result.
		assertEquals(2, lines.length);
	}

	@Test
	void certificateBytesByUidMailAndCaEntry() throws Exception {
		LDAPUtil ldap = new LDAPUtil();
		// searchuserid and searchByEmail2 return filters; the same entry is found under either
		// base.
		assertArrayEquals(userCert, ldap.getbyteCertificate("o=yessign,c=kr", ldap.searchuserid("hong")));
		assertArrayEquals(userCert, ldap.getbyteCertificate("c=kr", ldap.searchByEmail2("example.com")));
		// the CA certificate attribute is asked for first
		assertArrayEquals(caCert, ldap.getbyteCertificate("c=kr", "(o=yessign)"));
		// No matching entry gives null, and so does an entry without a certificate attribute (next
		// line).
		assertNull(ldap.getbyteCertificate("c=kr", ldap.searchuserid("nobody")));
		assertNull(ldap.getbyteCertificate("c=kr", "(objectClass=country)"));
		// Per the LDAP filter escaping rules, '*', '(', ')' and '\' become \2a, \28, \29 and \5c.
		assertEquals("(cn=a\\2ab\\28c\\29\\5c)", ldap.searchCN("a*b(c)\\"));
	}

	@Test
	void certificateIsParsedByTheLordaraProvider() throws Exception {
		LDAPUtil ldap = new LDAPUtil(); // registers the Lordara provider
		// Skips the test rather than failing it while the provider lacks an X.509
		// CertificateFactory.
		assumeTrue(Security.getProvider("Lordara").getService("CertificateFactory", "X.509") != null,
				"the Lordara provider has no X.509 CertificateFactory yet");
		assertArrayEquals(userCert, ldap.getCertificate("o=yessign,c=kr", ldap.searchCN(CN)).getEncoded());
		assertTrue(runMain()[1].contains("Hong gil dong"));
	}
}
