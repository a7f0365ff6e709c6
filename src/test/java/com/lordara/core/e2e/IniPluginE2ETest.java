/*
 * Runs the IniPlugin classes end to end. IniPluginSeedManager's seed and session-key derivation is
 * recomputed here with MD5 and big-endian packing. IniPluginPermutationTable's encode, decode and
 * ext_decrypt are checked, the latter on values built with INICipher in SEED/ECB.
 * IniPluginLogger's output is read back from a temporary directory. The static logDir, logger and
 * SESSION_KEY are shared by all tests; SESSION_KEY both keys the tables and encrypts the ext
 * values, so the two must match.
 */
package com.lordara.core.e2e;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.crypto.INICipher;

class IniPluginE2ETest {

	@TempDir
	static Path logDir;

	static IniPluginLogger logger;

	/**
	 * 16 ASCII bytes, the 128-bit key size SEED needs.
	 */
	static final byte[] SESSION_KEY = "0123456789abcdef".getBytes();

	@BeforeAll
	static void startLogger() {
		// Built once before any test. loggerWritesItsFile relies on the static debug/error calls
		// writing under logDir, and on isDebug being true after this setup.
		logger = new IniPluginLogger("6", logDir.toString());
	}

	static byte[] md5(byte[] in) throws Exception {
		return MessageDigest.getInstance("MD5").digest(in);
	}

	/**
	 * Packs the low 32 bits of each long as four big-endian bytes; higher bits are dropped by the
	 * shift and byte cast. For example, be(0x01020304L) gives {1, 2, 3, 4}.
	 */
	static byte[] be(long... ints) {
		byte[] out = new byte[ints.length * 4];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (ints[i / 4] >>> (24 - 8 * (i % 4)));
		return out;
	}

	@Test
	void seedsAndSessionKeys() throws Exception {
		// customer code 0: the s-box value itself; code 1: the s-box value (4 times) hashed once with MD5
		assertEquals(-1422829550, IniPluginSeedManager.makeCustomMS(0));
		int sbox1 = 1417784783;
		byte[] h = md5(be(sbox1, sbox1, sbox1, sbox1));
		// The first four MD5 bytes read as a big-endian int, masked to avoid sign extension of
		// each byte.
		int customMS = ((h[0] & 0xFF) << 24) | ((h[1] & 0xFF) << 16) | ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
		assertEquals(customMS, IniPluginSeedManager.makeCustomMS(1));
		int partnerMS = -634184862;
		assertEquals(partnerMS, IniPluginSeedManager.makePartnerMS(13));

		long seedEx = 0x89ABCDEFL;
		// The three values are XORed and masked to 31 bits so the seed is non-negative. The ints
		// sign-extend to long, but the mask removes those high bits.
		long realSeed = (customMS ^ partnerMS ^ seedEx) & 0x7FFFFFFF;
		assertEquals(realSeed, IniPluginSeedManager.generateSeed(1, 2, seedEx));

		// 16 bytes: seedEx, customMS, partnerMS and realSeed, each as four big-endian bytes.
		byte[] input = be(seedEx, customMS, partnerMS, realSeed);
		byte[] out = md5(input);
		byte[] key = new byte[16];
		// The expected session key is the input XORed byte by byte with its own MD5 digest.
		for (int i = 0; i < 16; i++)
			key[i] = (byte) (input[i] ^ out[i]);
		assertArrayEquals(key, IniPluginSeedManager.generateSessionKey(1, 2, seedEx));
	}

	@Test
	void permutationTableEncodesAndDecodes() {
		IniPluginPermutationTable table = new IniPluginPermutationTable(20240101L, SESSION_KEY, logger);
		String msg = "Pass word 123!?";
		String enc = table.encode(msg);
		assertNotEquals(msg, enc);
		assertEquals(msg, table.decode(enc));
		// The same seed and key give the same encoding, so the table is deterministic.
		assertEquals(enc, new IniPluginPermutationTable(20240101L, SESSION_KEY, logger).encode(msg));
		// Only the seed differs here, and the encoding changes with it.
		assertNotEquals(enc, new IniPluginPermutationTable(7L, SESSION_KEY, logger).encode(msg));
		// each class of characters maps into itself; the space stays
		for (int i = 0; i < msg.length(); i++) {
			char a = msg.charAt(i), b = enc.charAt(i);
			assertEquals(Character.isDigit(a), Character.isDigit(b));
			assertEquals(Character.isUpperCase(a), Character.isUpperCase(b));
			assertEquals(Character.isLowerCase(a), Character.isLowerCase(b));
			assertEquals(a == ' ', b == ' ');
		}
		// only the range start..end is encoded
		String part = table.encode(msg, 10, 12);
		// encode(msg, 10, 12) changes three characters (indices 10 through 12, end inclusive), and
		// they match the full encoding at those positions.
		assertEquals(msg.substring(0, 10) + enc.substring(10, 13) + msg.substring(13), part);
		assertEquals(msg, table.decode(part, 10, 12));
	}

	/** Each character comes as SEED/ECB(session key, [char, index, 14 bytes]) in Base64 (24 characters). */
	static String extValue(String text, int badIndexAt) throws Exception {
		INICipher cipher = new INICipher();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			byte[] block = new byte[16];
			// 0x5A fills the 14 bytes after the character and its index.
			Arrays.fill(block, (byte) 0x5A);
			// The char-to-byte cast keeps only the low 8 bits, so only single-byte characters come
			// through intact.
			block[0] = (byte) text.charAt(i);
			// At badIndexAt the block claims position i + 1; -1 never matches, so every index is
			// correct.
			block[1] = (byte) (i == badIndexAt ? i + 1 : i);
			// A null IV for ECB. Each 16-byte block encrypts to 16 bytes, which Base64 turns into
			// 24 characters, padding included.
			sb.append(Base64.getEncoder().encodeToString(cipher.Symmetric_encrypt(SESSION_KEY, (byte[]) null, "SEED/ECB/NoPadding", block)));
		}
		return sb.toString();
	}

	@Test
	void extDecryptAndItsChecks() throws Exception {
		// a table with another algorithm leaves the others' as it was
		new IniPluginPermutationTable(2L, SESSION_KEY, "ARIA128/ECB/NoPadding", logger);
		IniPluginPermutationTable table = new IniPluginPermutationTable(1L, SESSION_KEY, logger);
		// 16 characters give 16 blocks, 384 Base64 characters.
		assertEquals("Ext-E2E value 1!", table.ext_decrypt(extValue("Ext-E2E value 1!", -1)));
		// a value whose length is no multiple of 24 is refused
		assertNull(table.ext_decrypt(extValue("abc", -1).substring(1)));
		// a block out of its place ends the value
		assertEquals("ab", table.ext_decrypt(extValue("abcd", 2)));
	}

	@Test
	void loggerWritesItsFile() throws Exception {
		// The static calls depend on the logger built in startLogger. The test expects them to
		// land in IniPluginExtE2E.log.
		IniPluginLogger.debug("cid", "sid", "e2e-test", "debug line");
		IniPluginLogger.error("cid", "sid", "e2e-test", "error line");
		String log = new String(Files.readAllBytes(logDir.resolve("IniPluginExtE2E.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("debug line") && log.contains("error line"), log);
		assertTrue(IniPluginLogger.isDebug());
	}
}
