package com.lordara.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class LicenseFileLoaderTest {
	// a blank line in the head and one in the content: neither ends the file
	static final String HEAD = "# LORDARA License Policy File\n\n# by hand\n";
	static final String CONTENT = "[COMMON]\ngrant.domain = Example Corp\n!\n\n[INISAFECore]\ncheck.period = once\n!\n";

	static LicenseFileLoader load(String file, int expectedError) {
		LicenseFileLoader loader = new LicenseFileLoader();
		LicenseException e = assertThrows(LicenseException.class,
				() -> loader.load(new ByteArrayInputStream(file.getBytes())));
		assertEquals(expectedError, e.getErrorCode(), e.getMessage());
		return loader;
	}

	@Test
	void readsVersionAndContentThenRefusesTheSignature() {
		String file = HEAD + "<version>\n2.0.6 \n</version>\n<licensed-products>\n" + CONTENT
				+ "</licensed-products>\n<signature>\nAAAA\n</signature>";
		LicenseFileLoader loader = load(file, LicenseException.INVALID_SIGN);
		assertEquals("2.0.6", loader.getVersion());
		assertEquals(CONTENT, loader.getContent().toString());
	}

	@Test
	void missingOrMisplacedSectionIsAnInvalidFile() {
		load(HEAD + "<version>\n2.0.6\n</version>\n<licensed-products>\n" + CONTENT + "</licensed-products>\n",
				LicenseException.INVALID_LICENSEFILE);
		// sections are read in file order
		load(HEAD + "<licensed-products>\n" + CONTENT + "</licensed-products>\n<version>\n2.0.6\n</version>\n",
				LicenseException.INVALID_LICENSEFILE);
		load("<version>\n2.0.6\n", LicenseException.INVALID_LICENSEFILE);
	}
}
