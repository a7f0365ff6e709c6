/*
 * Tests the small helpers one group at a time: Uri parsing, ByteViewer's hex and binary views,
 * PropertiesHelper's typed getters, NLSUtil's charset repair and CollectionUtil's key sort. Each
 * test builds its own input and checks the results directly.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.lordara.inibase.misc.NLSUtil;
import com.lordara.inibase.misc.PropertiesHelper;

/** The small text helpers: URI parts, hex views, typed properties, charset repair, key sorting. */
class TextUtilTest {

	@Test
	void uriParts() throws Exception {
		Uri u = new Uri("ldap://127.0.0.1:3389/cn=CA1,o=Test?caCertificate;binary");
		assertEquals("ldap", u.getScheme());
		assertEquals("127.0.0.1", u.getHost());
		assertEquals(3389, u.getPort());
		assertEquals("/cn=CA1,o=Test", u.getPath());
		// A bracketed IPv6 host keeps its brackets.
		assertEquals("[::1]", new Uri("http://[::1]/x").getHost());
		// Text with no scheme is rejected with MalformedURLException.
		assertThrows(java.net.MalformedURLException.class, () -> new Uri("no-scheme"));
	}

	@Test
	void hexViews() {
		ByteViewer v = new ByteViewer();
		assertEquals("00ff10", v.getHex(new byte[] {0, (byte) 0xff, 0x10}));
		assertEquals("AB", v.convertHex("4142"));
		// An odd number of hex digits cannot form whole bytes, so the result is null, not an
		// exception.
		assertNull(v.convertHex("414"));
		// Each byte becomes eight binary digits, with leading zeros kept.
		assertEquals("00000001", v.getBin(new byte[] {1}));
	}

	@Test
	void typedProperties() {
		Properties p = new Properties();
		p.setProperty("n", "42");
		p.setProperty("flag", "true");
		p.setProperty("hosts", "a, b ,c");
		PropertiesHelper h = new PropertiesHelper(p);
		assertEquals(42, h.getInt("n"));
		assertEquals(42L, h.getLong("n"));
		assertTrue(h.getBoolean("flag"));
		assertEquals(7, h.getInt("missing", 7));
		assertEquals(Arrays.asList("a", "b", "c"), h.getList("hosts"));
		// A value that is not a number makes getInt throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> h.getInt("flag"));
	}

	@Test
	void charsetRepairAndKeySort() throws Exception {
		String korean = "한글";
		// Simulates text whose KSC5601 bytes were wrongly decoded as ISO-8859-1. toKSC undoes
		// that, and toUnicode makes the same mistake on purpose.
		String misread = new String(korean.getBytes("KSC5601"), "8859_1");
		assertEquals(korean, NLSUtil.toKSC(misread));
		assertEquals(misread, NLSUtil.toUnicode(korean));
		assertEquals(korean, NLSUtil.toUTF(new String(korean.getBytes("UTF-8"), "8859_1"), "8859_1"));

		List<String> keys = Arrays.asList("b.2", "a.10", "a.1");
		keys.sort(CollectionUtil.keyStringSort);
		// The order expected from keyStringSort: "a.1", then "a.10", then "b.2".
		assertEquals(Arrays.asList("a.1", "a.10", "b.2"), keys);
	}
}
