/*
 * Tests two property-file readers: a PropertyConfig instance with its typed getters and error
 * messages, and SingleConfig's static getters once getInstance has been called. Each test writes
 * the same six-key file into the JUnit temporary directory through settings(). The SingleConfig
 * test first expects a missing path to be refused, then needs getInstance to succeed with a
 * readable file before any static getter is called.
 */
package com.lordara.inibase.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

	@TempDir
	Path dir;

	/**
	 * Writes the file afresh on each call and returns its path; hosts has spaces around its commas
	 * that the list getters are expected to trim, and big (12345678901) exceeds the int maximum
	 * 2147483647, so it needs getLong.
	 */
	private Path settings() throws Exception {
		return Files.writeString(dir.resolve("app.properties"),
				"name=INISAFE\nport=8080\nbig=12345678901\non=true\nhosts=a, b ,c\ngreeting=Hello {0}\n");
	}

	@Test
	void propertyConfigReadsTypedValues() throws Exception {
		PropertyConfig c = new PropertyConfig(settings().toString());
		assertEquals("INISAFE", c.get("name"));
		assertEquals("def", c.get("none", "def"));
		assertEquals(8080, c.getInt("port"));
		assertEquals(12345678901L, c.getLong("big"));
		assertTrue(c.getBoolean("on"));
		assertEquals(Arrays.asList("a", "b", "c"), c.getList("hosts"));
		// A single null argument fills {0} with the text null, so the pattern is formatted rather
		// than returned as stored.
		assertEquals("Hello null", c.get("greeting", (Object) null));
		// a key that is not there, formatted: null, as without arguments
		assertNull(c.get("none", new Object[] { "x" }));
		// A newly built XMLConfig has no greeting key, so it too gives null instead of formatting.
		assertNull(new XMLConfig().get("greeting", new Object[] { "x" }));

		// Parsing INISAFE as a number fails; the ConfigException keeps that NumberFormatException,
		// reachable through causeException.
		ConfigException e = assertThrows(ConfigException.class, () -> c.getInt("name"));
		assertEquals("Illegal Integer Key : name", e.getMessage());
		assertInstanceOf(NumberFormatException.class, e.causeException());
		// A missing key is an error for getLong rather than a default value.
		assertThrows(ConfigException.class, () -> c.getLong("none"));
		assertEquals("Properties File Not Found!",
				assertThrows(ConfigException.class, () -> c.putAll(dir.resolve("none").toString())).getMessage());
		assertEquals("Construct Argument is NULL", assertThrows(ConfigException.class, () -> new PropertyConfig("")).getMessage());
	}

	@Test
	void singleConfigRefusesAMissingFileThenLoadsOnce() throws Exception {
		String missing = dir.resolve("missing.properties").toString();
		ConfigException e = assertThrows(ConfigException.class, () -> SingleConfig.getInstance(missing));
		assertEquals("Can't Read File! so, Checking access policy in [" + missing + "]", e.getMessage());

		SingleConfig.getInstance(settings().toString());
		assertEquals("INISAFE", SingleConfig.get("name"));
		assertEquals(8080, SingleConfig.getInt("port"));
		assertTrue(SingleConfig.getBoolean("on"));
		assertEquals(Arrays.asList("a", "b", "c"), SingleConfig.getList("hosts"));
		// The static getter's failure only has to be an IllegalArgumentException, which a
		// NumberFormatException also satisfies, unlike PropertyConfig.getInt's ConfigException.
		assertThrows(IllegalArgumentException.class, () -> SingleConfig.getInt("name"));
	}
}
