/*
 * Checks host and class-name matching with "*" wildcards, and that isRightPattern reports a
 * malformed pattern by returning false instead of throwing.
 */
package com.lordara.license.textpattern;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PatternUtilTest {

	@Test
	void starIsAWildcardAnywhere() {
		assertTrue(PatternUtil.isPatternMatch("127.0.0.1*", "127.0.0.1"));
		assertTrue(PatternUtil.isPatternMatch("127.*.0.1", "127.10.0.1"));
		assertTrue(PatternUtil.isPatternMatch("*.lordara.com", "www.lordara.com"));
		assertFalse(PatternUtil.isPatternMatch("*.lordara.com", "www.lordara.org"));
		// The target has no dot after RASERVER, so the pattern's dot is not matched literally
		// here.
		assertTrue(PatternUtil.isPatternMatch("com.lordara.ra.RASERVER.*", "com.lordara.ra.RASERVERTs"));
	}

	@Test
	void badPatternIsReportedNotThrown() {
		assertTrue(PatternUtil.isRightPattern("10.*.1"));
		assertFalse(PatternUtil.isRightPattern("10.[0-9"));
	}
}
