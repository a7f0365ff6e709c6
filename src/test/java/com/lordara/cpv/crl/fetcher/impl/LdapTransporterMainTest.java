package com.lordara.cpv.crl.fetcher.impl;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * LdapTransporter.main is launched in a child JVM, so the socket factory set through
 * jndi.properties affects only that run and not this test's JVM.
 */
class LdapTransporterMainTest {

	/**
	 * LdapTransporter.main reads the CRL of ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr from its fixed address
	 * ldap://203.0.113.35:389. It runs in a JVM of its own whose JNDI settings (jndi.properties) give LDAP
	 * connections a socket factory that connects to the directory stand-in on 127.0.0.1 instead.
	 */
	@Test
	void mainFetchesTheCRLFromTheDirectory() throws Exception {
		InMemoryDirectoryServer ldap = ldap("dn: o=yessign,c=KR\nobjectClass: top\nobjectClass: organization\no: yessign\n\n"
				+ "dn: ou=LicensedCA,o=yessign,c=KR\nobjectClass: top\nobjectClass: organizationalUnit\nou: LicensedCA\n\n"
				+ "dn: ou=dp2p12438,ou=LicensedCA,o=yessign,c=KR\nobjectClass: top\nobjectClass: organizationalUnit\nou: dp2p12438\n"
				+ ldifValue("certificateRevocationList;binary", crl().getEncoded()));
		// JNDI reads jndi.properties from the class path. This folder is put ahead of the test
		// class path so the child JVM finds this file.
		File settings = Files.createTempDirectory("jndi").toFile();
		write(settings, "jndi.properties", ("java.naming.ldap.factory.socket=" + LoopbackSocketFactory.class.getName() + "\n").getBytes());
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtest.ldap.port=" + ldap.getListenPort(),
					"-cp", settings.getPath() + File.pathSeparator + System.getProperty("java.class.path"), LdapTransporter.class.getName())
					.redirectErrorStream(true).start();
			// waitFor returns false on timeout, so a child that hangs fails the test instead of
			// blocking the build.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			assertTrue(out.startsWith("X.509 CRL"), out); // the CRL read (X509CRLImpl.toString), no stack trace
		} finally {
			// shutDown(true) also closes open connections, so the port is freed even when an
			// assertion failed.
			ldap.shutDown(true);
		}
	}
}
