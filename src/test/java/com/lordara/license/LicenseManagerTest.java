package com.lordara.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** getVerifier up to the signature: no vendor key is in the project, so every licence file is refused. */
class LicenseManagerTest {
	@TempDir
	Path dir;

	/** a blank line in the head and one in the content: neither ends the file */
	static final String V20 = "# LORDARA License Policy File\n\n<version>\n2.0.6\n</version>\n<licensed-products>\n"
			+ "[COMMON]\ngrant.text = Example Corp\n!\n\n[INISAFECore]\ncheck.ip.level = none\n!\n"
			+ "</licensed-products>\n<signature>\nAAAA\n</signature>";

	/**
	 * Returns the code of the LicenseException the call must throw. The test fails if the call
	 * returns normally.
	 */
	static int code(Executable call) {
		return assertThrows(LicenseException.class, call::run).getErrorCode();
	}

	/**
	 * Lets the lambdas throw checked exceptions, which run passes on to assertThrows.
	 */
	interface Executable {
		void run() throws Exception;
	}

	@Test
	void getVerifierGivesTheErrorOfMissingUnknownAndUnsignedFiles() throws Exception {
		// A null path, a missing file and a directory all give NOT_EXIST_FILE.
		assertEquals(LicenseException.NOT_EXIST_FILE, code(() -> LicenseManager.getVerifier((String) null, "INISAFECore")));
		assertEquals(LicenseException.NOT_EXIST_FILE,
				code(() -> LicenseManager.getVerifier(dir.resolve("lordara.lic").toString(), "INISAFECore")));
		assertEquals(LicenseException.NOT_EXIST_FILE, code(() -> LicenseManager.getVerifier(dir.toString(), "INISAFECore")));

		Path lic = Files.writeString(dir.resolve("lordara.lic"), V20);
		// INVALID_SIGN means every section parsed and the signature was the first check to fail.
		assertEquals(LicenseException.INVALID_SIGN, code(() -> LicenseManager.getVerifier(lic.toString(), "INISAFECore")));

		// An array, so that the anonymous stream can set the flag.
		boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(V20.getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// getVerifier closes the caller's stream even when it throws.
		assertEquals(LicenseException.INVALID_SIGN, code(() -> LicenseManager.getVerifier(in, "INISAFECore")));
		assertTrue(closed[0], "the stream is closed");

		// a file of another version (a v1.5 licence has no <version> section)
		String v15 = "-----BEGIN LORDARA LICENSE-----\nVersion=2\nProduct=INISAFECore\nKey=AAAA\n-----END LORDARA LICENSE-----\n";
		assertEquals(LicenseException.INVALID_LICENSEFILE,
				code(() -> LicenseManager.getVerifier(new ByteArrayInputStream(v15.getBytes()), "INISAFECore")));
	}
}
