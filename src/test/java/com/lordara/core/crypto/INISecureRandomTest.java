/*
 * Checks that INISecureRandom.doSecureRandom returns byte arrays of the requested length (16 by
 * default), that two draws differ, and that an unknown hash name is refused.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class INISecureRandomTest {

	private final INISecureRandom random = new INISecureRandom();

	@Test
	void randomBytesOfTheAskedLengthAndHash() throws Exception {
		byte[] a = random.doSecureRandom();
		// With no arguments the length defaults to 16 bytes.
		assertEquals(16, a.length);
		// Two 16-byte draws match only with probability 2^-128.
		assertFalse(Arrays.equals(a, random.doSecureRandom()));
		assertEquals(32, random.doSecureRandom(32, "SHA256").length);
		// Naming only a hash still gives the 16-byte default, so the hash does not set the length.
		assertEquals(16, random.doSecureRandom("SHA512").length);
		// a long request is filled to its end
		byte[] big = random.doSecureRandom(10000);
		// The last 100 bytes are not all zero, so the buffer was written to its end; 100 random
		// zero bytes would be vanishingly unlikely.
		assertFalse(Arrays.equals(new byte[100], Arrays.copyOfRange(big, 9900, 10000)));
	}

	@Test
	void unknownHashIsRefused() {
		assertThrows(Exception.class, () -> random.doSecureRandom(16, "MD4"));
	}
}
