/*
 * Runs the example's main in a child JVM whose working folder is a temporary directory, then
 * checks the printed serial and the subject and issuer DNs in upper and lower case. The child uses
 * the current java.home and class path, so it sees the same classes as the test.
 */
package com.lordara.example.inibase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.x509.TestPki;

/** The INIBase example run as its user runs it: from a folder holding "C:/signCert.der". */
class ExampleCertificateInfo_v104Test {

	@Test
	void printsSerialAndDNs(@TempDir Path dir) throws Exception {
		// A directory literally named "C:" lets the relative path resolve on systems where "C:" is
		// not a drive letter.
		Files.createDirectories(dir.resolve("C:"));
		Files.write(dir.resolve("C:").resolve("signCert.der"), TestPki.get().user.getEncoded());
		// sun.stdout.encoding makes the child print UTF-8 so the Korean name decodes correctly,
		// and redirectErrorStream puts any stack trace into out for the failure message.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
				ExampleCertificateInfo_v104.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps a full pipe from blocking the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("getSerialEvenNumberHex() -> 0a1b2c\n"), out);
		assertTrue(out.contains("(true, false) -> CN=홍길동, OU=PEOPLE, O=LORDARA TEST, C=KR\n"), out);
		assertTrue(out.contains("(false, true) -> cn=홍길동, ou=people, o=lordara test, c=kr\n"), out);
		assertTrue(out.contains("getUpperCaseIssuerDN(true, false) -> CN=TEST ROOT CA, O=LORDARA TEST, C=KR\n"), out);
	}
}
