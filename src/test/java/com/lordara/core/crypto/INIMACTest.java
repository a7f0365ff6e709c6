/*
 * Checks INIMAC's doMac overloads against known HMAC outputs. The cases cover byte-array, String
 * and SecretKeySpec keys, a limit on how much of the key is used, cutting the output short, and
 * refused inputs. Each test builds its expected bytes with INICipherTest.hex and compares them
 * with what doMac returns for the shared INIMAC and the two 20-byte keys.
 */
package com.lordara.core.crypto;

import static com.lordara.core.crypto.INICipherTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class INIMACTest {

	/**
	 * JUnit 5 makes a new test instance for each test method by default, so no INIMAC state
	 * carries from one test to another.
	 */
	private final INIMAC mac = new INIMAC();
	private final byte[] key0b = hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
	private final byte[] key0c = hex("0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

	/** RFC 2202 (HMAC-SHA-1) and RFC 4231 (HMAC-SHA-256) test cases 1, 2 and 5. */
	@Test
	void hmacKnownValuesWithByteAndSecretKeys() throws Exception {
		// Both message and key are byte arrays here, and the expected value is the 20-byte
		// HMAC-SHA1 output.
		assertArrayEquals(hex("b617318655057264e28bc0b6fb378c8ef146be00"), mac.doMac("Hi There".getBytes(), "HmacSHA1", key0b));
		// Same key with a String message and SHA-256, so the expected value is 32 bytes.
		assertArrayEquals(hex("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7"), mac.doMac("Hi There", "HmacSHA256", key0b));
		assertArrayEquals(hex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"),
				mac.doMac("what do ya want for nothing?", "HmacSHA256", new SecretKeySpec("Jefe".getBytes(), "HmacSHA256")));
		// only the first keyLen bytes of the key count
		assertArrayEquals(hex("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"),
				mac.doMac("what do ya want for nothing?", "HmacSHA1", "Jefe-and-more".getBytes(), 4));
		// AlgorismMapTable's name for it
		assertArrayEquals(mac.doMac("Hi There", "HmacSHA256", key0b), mac.doMac("Hi There", "HMACwithSHA256", key0b));
	}

	@Test
	void truncatedMac() throws Exception {
		byte[] msg = "Test With Truncation".getBytes();
		// The fourth argument is the key length (all 20 bytes of key0c) and the fifth is the MAC
		// length, as the refusal of 0 in refusedRequests shows. The expected value is the first 16
		// of the 32 HMAC-SHA256 bytes.
		assertArrayEquals(hex("a3b6167473100ee06e0c796c2955552b"), mac.doMac(msg, "HmacSHA256", key0c, 20, 16));
		// HMAC-SHA-1-96
		byte[] full = hex("4c1a03424b55e07fe7f27be1d58bb9324a9a5a04");
		// A MAC length of 12 must give the first 12 bytes of the full tag, so truncation keeps the
		// leading bytes.
		assertArrayEquals(Arrays.copyOf(full, 12), mac.doMac(msg, "HmacSHA1", new SecretKeySpec(key0c, "HmacSHA1"), 12));
		// A length of 20 equals the SHA-1 output size, so nothing is cut.
		assertArrayEquals(full, mac.doMac(msg, "HmacSHA1", new SecretKeySpec(key0c, "HmacSHA1"), 20));
	}

	@Test
	void refusedRequests() {
		// An unsupported algorithm raises NoSuchAlgorithmException specifically. The next two
		// cases only expect some Exception.
		assertThrows(NoSuchAlgorithmException.class, () -> mac.doMac("x".getBytes(), "HmacMD4", new SecretKeySpec(key0b, "HmacMD4")));
		// a MAC longer than the hash, or of no length, is refused
		assertThrows(Exception.class, () -> mac.doMac("x".getBytes(), "HmacSHA1", new SecretKeySpec(key0b, "HmacSHA1"), 21));
		// Here the zero is the MAC length; the key length 20 matches key0b.
		assertThrows(Exception.class, () -> mac.doMac("x".getBytes(), "HmacSHA1", key0b, 20, 0));
	}
}
