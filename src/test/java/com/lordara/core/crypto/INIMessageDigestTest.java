/*
 * Checks INIMessageDigest.doDigest on byte arrays, Strings and InputStreams, with and without a
 * provider name, against known hash values. It also checks getDigestBlockSize, and the exceptions
 * raised for an unknown algorithm or an unknown provider.
 */
package com.lordara.core.crypto;

import static com.lordara.core.crypto.INICipherTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class INIMessageDigestTest {

	private final INIMessageDigest md = new INIMessageDigest();

	/** FIPS 180 examples ("abc", one million 'a') and RFC 1321 ("abc"). */
	@Test
	void digestsOfBytesStringsAndStreams() throws Exception {
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), md.doDigest("abc".getBytes(), "SHA1"));
		assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), md.doDigest("abc", "SHA256"));
		// The three-argument form takes a provider name. An unknown provider raises
		// NoSuchProviderException, as refusedRequests shows.
		assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), md.doDigest("abc", "MD5", "Lordara"));
		byte[] million = new byte[1000000];
		Arrays.fill(million, (byte) 'a');
		// A 1,000,000-byte stream, far longer than one hash block, so the stream form must feed
		// all of it to give the expected value.
		assertArrayEquals(hex("34aa973cd4c4daa4f61eeb2bdbad27316534016f"), md.doDigest(new ByteArrayInputStream(million), "SHA1"));
		// the output length in bytes, as its javadoc says
		assertEquals(20, md.getDigestBlockSize("SHA1"));
		// 64 = 512 / 8, so despite its name getDigestBlockSize returns the output size, not the
		// internal block size.
		assertEquals(64, md.getDigestBlockSize("SHA512"));
	}

	@Test
	void refusedRequests() {
		// HAS-160 is not offered (README)
		assertThrows(NoSuchAlgorithmException.class, () -> md.doDigest("abc", "HAS160"));
		// getDigestBlockSize refuses an unknown name the same way doDigest does.
		assertThrows(NoSuchAlgorithmException.class, () -> md.getDigestBlockSize("HAS160"));
		assertThrows(NoSuchProviderException.class, () -> md.doDigest("abc", "SHA1", "NoSuchProvider"));
	}
}
