/*
 * Parses v2.0 licence content into Product objects and checks three things. Printing them back
 * must reproduce the input exactly. Dates must be read in Korean standard time. Malformed lines
 * must be refused as invalid files.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;

import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseContentTest {
	static final String CONTENT = "[COMMON]\n"
			+ "issue.date = 2025.01.02_10:00:00|2025.03.04_05:06:07\n"
			+ "grant.domain = Example Corp\n"
			+ "check.period = hour:12\n"
			+ "check.ip.level = none\n"
			+ "!\n"
			+ "[INISAFECore]\n"
			+ "grant.info = Java/SDK/2.2.33\n"
			+ "check.ip.level = block\n"
			+ "grant.ipaddress = 127.0.0.*|10.*.*.*#office\n"
			+ "check.validdate.level = alert\n"
			+ "validdate.begin = 2025-01-01\n"
			+ "validdate.end = 2030-12-31\n"
			+ "check.access.level = block\n"
			+ "grant.access = com.example.Bank{login|transfer}\n"
			+ "block.access.level = alert\n"
			+ "block.access = com.example.Admin\n"
			+ "!\n";

	@Test
	void contentParsesAndWritesBackByteForByte() throws Exception {
		ArrayList prds = new LicenseDataParser_v20().parseProductList(CONTENT);
		StringBuilder sb = new StringBuilder();
		for (Object p : prds) {
			// A product's text ends before its "!" terminator, so the loop adds that line back to
			// match the input.
			sb.append(p).append("!\n");
		}
		assertEquals(CONTENT, sb.toString());

		// Index 0 is the COMMON part, so index 1 is the first named product.
		Product core = (Product) prds.get(1);
		assertEquals(Product.CHECK_LEVEL_BLOCK, core.getIpCheckLevel());
		// dates are Korean standard time whatever the machine's zone
		assertEquals(1735657200000L, core.getBeforeDate().getTime());
		assertEquals("1970.01.01_09:00:00", new KSDateFormat("yyyy.MM.dd_HH:mm:ss").format(new Date(0)));
	}

	@Test
	void badLinesAreInvalidFiles() {
		// The first line has no "=" separator; the second gives validdate.end in day-month-year
		// order with dots, not the form the parser takes.
		for (String bad : new String[] { "[A]\nno separator\n!\n", "[A]\nvaliddate.end = 31.12.2030\n!\n" }) {
			LicenseException e = assertThrows(LicenseException.class, () -> new LicenseDataParser_v20().parseProductList(bad));
			assertEquals(LicenseException.INVALID_LICENSEFILE, e.getErrorCode());
		}
	}
}
