/*
 * Checks that LicenseFileLoader refuses files whose sections are missing, out of order or
 * unclosed, each time with INVALID_LICENSEFILE; load asserts that code and passes the exception
 * message as the failure text.
 */
package com.lordara.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class LicenseFileLoaderTest {
	static final String HEAD = "# LORDARA License Policy File\n\n# by hand\n";
	static final String CONTENT = "[COMMON]\ngrant.domain = Example Corp\n!\n\n[INISAFECore]\ncheck.period = once\n!\n";

	static void load(String file, int expectedError) {
		LicenseException e = assertThrows(LicenseException.class,
				() -> new LicenseFileLoader().load(new ByteArrayInputStream(file.getBytes())));
		assertEquals(expectedError, e.getErrorCode(), e.getMessage());
	}

	@Test
	void missingOrMisplacedSectionIsAnInvalidFile() {
		// Version and products are present but no signature section follows, so the file is
		// incomplete.
		load(HEAD + "<version>\n2.0.6\n</version>\n<licensed-products>\n" + CONTENT + "</licensed-products>\n",
				LicenseException.INVALID_LICENSEFILE);
		// sections are read in file order
		load(HEAD + "<licensed-products>\n" + CONTENT + "</licensed-products>\n<version>\n2.0.6\n</version>\n",
				LicenseException.INVALID_LICENSEFILE);
		// A version section that is opened but never closed, with nothing else in the file.
		load("<version>\n2.0.6\n", LicenseException.INVALID_LICENSEFILE);
	}
}
