package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.cpv.crl.fetcher.impl.LoopbackSocketFactory;
import com.lordara.stub.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * LDAPUtil connects to the server it is given, else to ldap://woodstock.yessign.or.kr:6020. This test runs in a JVM of its
 * own (pom.xml) whose jdk.net.hosts.file points that name at a loopback address picked at random, where the directory
 * stand-in listens on port 6020 (the port is fixed by the code; the random address keeps builds running side by side apart).
 */
class LDAPUtilTest {

	static final String CN = "홍길동(Hong gil dong)0000000000000000";
	static InMemoryDirectoryServer server, ds;
	static byte[] userCert, caCert, dsCert;

	static byte[] certificate(String dn) throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
		long now = System.currentTimeMillis();
		X500Name name = new X500Name(dn);
		return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3600000), new Date(now + 86400000), name,
				kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
	}

	static Path ldif(String name, String entries) throws Exception {
		return Files.writeString(Path.of(name), "dn: c=kr\nobjectClass: country\nc: kr\n\n" + entries);
	}

	@BeforeAll
	static void startDirectory() throws Exception {
		// the directory main names (ldap://ds.yessign.or.kr:389), on a port of 127.0.0.1 that its run's socket factory connects to
		dsCert = certificate("CN=Hong gil dong,OU=ds,O=yessign,C=KR");
		ds = DirectoryServer.start("127.0.0.1", 0, ldif("ds.ldif", "dn: o=yessign,c=kr\nobjectClass: organization\no: yessign\n\n"
				+ "dn: cn=" + CN + ",o=yessign,c=kr\nobjectClass: inetOrgPerson\ncn: " + CN + "\nsn: Hong\n"
				+ "userCertificate;binary:: " + Base64.getEncoder().encodeToString(dsCert) + "\n").toString());
		userCert = certificate("CN=Hong gil dong,O=yessign,C=KR");
		caCert = certificate("CN=yessignCA,O=yessign,C=KR");
		Path ldif = ldif("yessign.ldif", "dn: o=yessign,c=kr\nobjectClass: organization\no: yessign\n"
				+ "cACertificate;binary:: " + Base64.getEncoder().encodeToString(caCert) + "\n\n"
				+ "dn: cn=" + CN + ",o=yessign,c=kr\nobjectClass: inetOrgPerson\ncn: " + CN + "\nsn: Hong\nuid: hong\nmail: hong@example.com\n"
				+ "userCertificate;binary:: " + Base64.getEncoder().encodeToString(userCert) + "\n");
		Random r = new Random();
		for (int i = 0; server == null; i++) {
			String address = "127." + (1 + r.nextInt(254)) + "." + r.nextInt(256) + "." + (1 + r.nextInt(254));
			Files.writeString(Path.of(System.getProperty("jdk.net.hosts.file")), address + " woodstock.yessign.or.kr\n127.0.0.1 ds.yessign.or.kr\n");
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
		server.shutDown(true);
		ds.shutDown(true);
	}

	/** main in a JVM of its own whose JNDI settings (jndi.properties) send LDAP connections to the ds stand-in */
	static String[] runMain() throws Exception {
		File settings = Files.createTempDirectory("jndi").toFile();
		Files.writeString(new File(settings, "jndi.properties").toPath(), "java.naming.ldap.factory.socket=" + LoopbackSocketFactory.class.getName() + "\n");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtest.ldap.port=" + ds.getListenPort(),
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Dfile.encoding=UTF-8",
				"-cp", settings.getPath() + File.pathSeparator + System.getProperty("java.class.path"), LDAPUtil.class.getName()).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out.split("\\R", 2);
	}

	@Test
	void mainSearchesItsFixedEntry() throws Exception {
		String[] lines = runMain();
		assertEquals("filter: (cn=홍길동\\28Hong gil dong\\290000000000000000)", lines[0]);
		assertEquals(2, lines.length);
	}

	/** the server and base DN given to the constructor are the ones searched */
	@Test
	void searchesTheServerItIsGiven() throws Exception {
		LDAPUtil ldap = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", "ldap://127.0.0.1:" + ds.getListenPort(), "c=kr");
		assertArrayEquals(dsCert, ldap.getbyteCertificate("o=yessign,c=kr", ldap.searchCN(CN)));
	}

	@Test
	void certificateBytesByUidMailAndCaEntry() throws Exception {
		LDAPUtil ldap = new LDAPUtil();
		assertArrayEquals(userCert, ldap.getbyteCertificate("o=yessign,c=kr", ldap.searchuserid("hong")));
		assertArrayEquals(userCert, ldap.getbyteCertificate("c=kr", ldap.searchByEmail2("example.com")));
		// the CA certificate attribute is asked for first
		assertArrayEquals(caCert, ldap.getbyteCertificate("c=kr", "(o=yessign)"));
		assertNull(ldap.getbyteCertificate("c=kr", ldap.searchuserid("nobody")));
		assertNull(ldap.getbyteCertificate("c=kr", "(objectClass=country)"));
		assertEquals("(cn=a\\2ab\\28c\\29\\5c)", ldap.searchCN("a*b(c)\\"));
	}

	@Test
	void certificateIsParsedByTheLordaraProvider() throws Exception {
		LDAPUtil ldap = new LDAPUtil(); // registers the Lordara provider
		assumeTrue(Security.getProvider("Lordara").getService("CertificateFactory", "X.509") != null,
				"the Lordara provider has no X.509 CertificateFactory yet");
		assertArrayEquals(userCert, ldap.getCertificate("o=yessign,c=kr", ldap.searchCN(CN)).getEncoded());
		assertTrue(runMain()[1].contains("OU=ds"));
	}
}
