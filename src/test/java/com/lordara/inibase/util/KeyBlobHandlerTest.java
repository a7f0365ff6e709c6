/*
 * Drives KeyBlobHandler against a PKCS#11 device opened from LIB. The token is given a user PIN
 * once, then tests store keys under labels (master, work, seed), unwrap key blobs under the master
 * key, and encrypt and decrypt in DESede and SEED modes, checking results against published
 * vectors and the JCE. Results carry a rescode, 0000 in every successful case here. Labels written
 * by one test are read by later ones, and the last test finalizes the device, so it must stay
 * last.
 */
package com.lordara.inibase.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordara.pkcs.pkcs11.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** KeyBlobHandler on the in-memory HSM of stubs/; the handler keeps its keys in static fields, so the order counts. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyBlobHandlerTest {
	/**
	 * The provisioning code and the handler open the device by the same path, and the last test
	 * relies on this when it finalizes Device.getInstance(LIB) and expects the handler's calls to
	 * fail.
	 */
	private static final String LIB = "/opt/hsm/key-blob-handler-test.so";
	private static final String PIN = "5820";
	private static final HexFormat HEX = HexFormat.of();
	// NIST SP 800-67 Rev. 1 TDEA example (ECB)
	private static final byte[] TDES_KEY = HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");
	/**
	 * 24 bytes is three DES blocks, so no padding is needed; the fourth test also uses these bytes
	 * as a key.
	 */
	private static final byte[] TDES_PLAIN = "The qufck brown fox jump".getBytes();
	private static final byte[] TDES_CIPHER = HEX.parseHex("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900");
	// RFC 4269 SEED examples 3 and 4
	private static final byte[] SEED_KEY = HEX.parseHex("4706480851e61be85d74bfb3fd956185");
	/**
	 * Each SEED vector is one 16-byte block.
	 */
	private static final byte[] SEED_PLAIN = HEX.parseHex("83a2f8a288641fb9a4e9a5cc2f131c7d");
	private static final byte[] SEED_CIPHER = HEX.parseHex("ee54d13ebcae706d226bc3142cd40d4a");
	private static final byte[] SEED_KEY_4 = HEX.parseHex("28dbc3bc49ffd87dcfa509b11d422be7");
	private static final byte[] SEED_PLAIN_4 = HEX.parseHex("b41e6be2eba84a148e2eed84593c5ec7");
	private static final byte[] SEED_CIPHER_4 = HEX.parseHex("9b9b7bfcd1813cb95d0b3618f40f5122");

	/** As with an HSM's admin tool: give slot 0's token a user PIN. */
	@BeforeAll
	static void provisionToken() throws Exception {
		Device device = Device.getInstance(LIB);
		// The device is initialized and its first slot with a token gets the PIN and label; this
		// has to run before any handler logs in.
		device.initialize(true);
		device.getSlotList(true)[0].getToken().initToken(PIN.getBytes(), "keyblob");
	}

	private static KeyBlobHandler handler() throws Exception {
		// Slot 0 and the PIN set in provisionToken.
		return KeyBlobHandler.getInstance(0, LIB, PIN);
	}

	@Test
	@Order(1)
	void wrongPinLeavesTheTokenClosedToKeys() throws Exception {
		// Built directly with a wrong PIN, so the insert fails with 2000 instead of storing a key.
		KeyBlobHandler wrong = new KeyBlobHandler(0, LIB, "0000");
		wrong.initialize();
		assertEquals("2000", wrong.insertKeyBlob(TDES_KEY, "master").getRescode());
	}

	@Test
	@Order(2)
	void masterKeyMissingOrBlobNotDecryptable() throws Exception {
		KeyBlobHandler h = handler();
		// There is no master key yet, so unwrapping fails with 1003; once master is stored, a
		// 20-byte blob, which is not a whole number of 8-byte blocks, fails with 1000.
		assertEquals("1003", h.decryptAndInsertKeyBlob(TDES_CIPHER, "master", "work").getRescode());
		assertEquals("0000", h.insertKeyBlob(TDES_KEY, "master").getRescode());
		assertEquals("1000", h.decryptAndInsertKeyBlob(Arrays.copyOf(TDES_CIPHER, 20), "master", "work").getRescode());
	}

	@Test
	@Order(3)
	void des3KeyBlobEncryptsAndDecryptsInCbcUnderZeroIv() throws Exception {
		KeyBlobHandler h = handler();
		assertEquals("0000", h.insertKeyBlob(TDES_KEY, "master", "DESede").getRescode());
		ResKeyBlob enc = h.encryptData(TDES_PLAIN, "master");
		assertEquals("0000", enc.getRescode());
		// under the zero IV the first CBC block is the first ECB block of the NIST example
		assertArrayEquals(Arrays.copyOf(TDES_CIPHER, 8), Arrays.copyOf(enc.getResdata(), 8));
		// more than 16 bytes: the multi-part path gives the same
		assertArrayEquals(enc.getResdata(), h.encryptData(TDES_PLAIN, "master", "DESede").getResdata());
		// An explicit all-zero 8-byte IV gives the same bytes as the default, so the default
		// DESede IV behaves as zero here.
		assertArrayEquals(enc.getResdata(), h.encryptData(TDES_PLAIN, new byte[8], "master", "DESede").getResdata());

		ResKeyBlob dec = h.decryptData(enc.getResdata(), "master");
		assertEquals("0000", dec.getRescode());
		assertArrayEquals(TDES_PLAIN, dec.getResdata());
		assertArrayEquals(TDES_PLAIN, h.decryptData(enc.getResdata(), "master", "DESede").getResdata());
		assertArrayEquals(TDES_PLAIN, h.decryptData(enc.getResdata(), new byte[8], "master", "DESede").getResdata());
	}

	@Test
	@Order(4)
	void keyBlobWrappedUnderMasterIsDecryptedAndInserted() throws Exception {
		KeyBlobHandler h = handler();
		// a 16-byte blob is a two-key TDES key K1K2, inserted as K1K2K1
		ResKeyBlob res = h.decryptAndInsertKeyBlob(Arrays.copyOf(TDES_CIPHER, 16), "master", "work");
		assertEquals("0000", res.getRescode());
		// Bytes 0 to 15 are the first 16 plaintext bytes (K1K2), and bytes 16 to 23 repeat bytes 0
		// to 7 (K1).
		assertEquals("The qufck brown The qufc", new String(res.getResdata()));

		// a new master key (insertKeyBlob destroys the key under its label first)
		assertEquals("0000", h.insertKeyBlob(TDES_KEY, "master").getRescode());
		// A 24-byte blob unwraps to all three plaintext blocks, which are stored as the work key.
		res = h.decryptAndInsertKeyBlob(TDES_CIPHER, "master", "work");
		assertEquals("0000", res.getRescode());
		assertArrayEquals(TDES_PLAIN, res.getResdata());

		Cipher des3 = Cipher.getInstance("DESede/ECB/NoPadding");
		des3.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TDES_PLAIN, "DESede"));
		// One 8-byte block under a zero IV comes out the same in CBC and ECB, so a JCE ECB
		// encryption with the work key's bytes has to match.
		assertArrayEquals(des3.doFinal(new byte[8]), h.encryptData(new byte[8], "work").getResdata());
		// each label keeps its own key
		des3.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TDES_KEY, "DESede"));
		assertArrayEquals(des3.doFinal(new byte[8]), h.encryptData(new byte[8], "master").getResdata());
	}

	@Test
	@Order(5)
	void seedKeyBlobEncryptsAndDecryptsInEachMode() throws Exception {
		KeyBlobHandler h = handler();
		assertEquals("0000", h.insertKeyBlob(SEED_KEY, "seed", "SEED").getRescode());
		// Two copies of the 16-byte vector, 32 bytes in all.
		byte[] two = concat(SEED_PLAIN, SEED_PLAIN);

		// SEED_ECB: one block (single part) and two blocks (multi-part)
		assertArrayEquals(SEED_CIPHER, h.encryptData(SEED_PLAIN, "seed", "SEED").getResdata());
		assertArrayEquals(concat(SEED_CIPHER, SEED_CIPHER), h.encryptData(two, "seed", "SEED").getResdata());
		assertArrayEquals(SEED_PLAIN, h.decryptData(SEED_CIPHER, "seed", "SEED").getResdata());

		// SEED_CBC under the handler's IV: C1 = SEED(P1 ^ IV), C2 = SEED(P2 ^ C1), by the software SEED
		byte[] cbc = h.encryptData(two, "seed", "SEED_CBC").getResdata();
		byte[] c1 = Arrays.copyOf(cbc, 16);
		// xor reads b up to a's length, so IV_SPEC must hold at least 16 bytes.
		assertArrayEquals(h.cipher_enc(SEED_KEY, xor(SEED_PLAIN, KeyBlobHandler.IV_SPEC)), c1);
		assertArrayEquals(h.cipher_enc(SEED_KEY, xor(SEED_PLAIN, c1)), Arrays.copyOfRange(cbc, 16, 32));
		assertArrayEquals(two, h.decryptData(cbc, "seed", "SEED_CBC").getResdata());

		// SEED_CBC_PAD under the caller's IV: 20 bytes are padded to 32
		byte[] iv = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
		byte[] data = "twenty bytes of data".getBytes();
		ResKeyBlob padded = h.encryptData(data, iv, "seed", "SEED_CBC_PAD");
		assertEquals("0000", padded.getRescode());
		// 20 bytes are rounded up to the next multiple of the 16-byte SEED block.
		assertEquals(32, padded.getResdata().length);
		assertArrayEquals(data, h.decryptData(padded.getResdata(), iv, "seed", "SEED_CBC_PAD").getResdata());
	}

	@Test
	@Order(6)
	void seedKeyBlobInsertAndSoftwareSeed() throws Exception {
		KeyBlobHandler h = handler();
		// cipher_enc and cipher_dec are the software SEED, checked against the second vector
		// before that vector is used for the device.
		assertArrayEquals(SEED_CIPHER_4, h.cipher_enc(SEED_KEY_4, SEED_PLAIN_4));
		assertArrayEquals(SEED_PLAIN_4, h.cipher_dec(SEED_KEY_4, SEED_CIPHER_4));

		// The argument order here is label then key, unlike insertKeyBlob; this replaces the seed
		// key, so later tests use SEED_KEY_4 under that label.
		assertEquals("0000", h.insertSEEDKeyBlob("seed", SEED_KEY_4).getRescode());
		assertArrayEquals(SEED_CIPHER_4, h.encryptData(SEED_PLAIN_4, "seed", "SEED").getResdata());
	}

	@Test
	@Order(7)
	void parityCheckAndCipherTest() throws Exception {
		// The TDES_KEY bytes have odd parity and the ASCII plaintext does not.
		assertTrue(KeyBlobHandler.isParityAdjusted(TDES_KEY));
		assertFalse(KeyBlobHandler.isParityAdjusted(TDES_PLAIN));
		assertThrows(IllegalArgumentException.class, () -> KeyBlobHandler.isParityAdjusted(null));
		// A null array and a 7-byte array, shorter than one DES key, are both rejected.
		assertThrows(IllegalArgumentException.class, () -> KeyBlobHandler.isParityAdjusted(new byte[7]));

		KeyBlobHandler h = handler();
		// verbose makes cipherTest print its result; verbose and System.out are both restored in
		// finally so later tests run as before.
		h.verbose = true;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			h.cipherTest(TDES_KEY, TDES_PLAIN);
		} finally {
			System.setOut(out);
			h.verbose = false;
		}
		assertTrue(printed.toString().contains("cipherTest is ...  - OK - "), printed.toString());
	}

	@Test
	@Order(8)
	void dataOfWrongLengthAndKeysOfWrongSize() throws Exception {
		KeyBlobHandler h = handler();
		// 15 bytes is not a whole SEED block, so encrypt gives 3000 and decrypt gives 4000.
		assertEquals("3000", h.encryptData(new byte[15], "seed", "SEED").getRescode());
		assertEquals("4000", h.decryptData(new byte[15], "seed", "SEED").getRescode());
		// The key size must fit the algorithm: 24 bytes for SEED and 16 for DESede both give 2002,
		// even though an unwrapped 16-byte blob is accepted by expanding it.
		assertEquals("2002", h.insertKeyBlob(new byte[24], "seed", "SEED").getRescode());
		assertEquals("2002", h.insertKeyBlob(new byte[16], "des", "DESede").getRescode());
	}

	@Test
	@Order(9)
	void finalizedDeviceOpensNoSession() throws Exception {
		KeyBlobHandler h = handler();
		// After finalize no session can be opened, and each operation reports its own code.
		Device.getInstance(LIB).finalize();
		assertEquals("3002", h.encryptData(SEED_PLAIN, "seed", "SEED").getRescode());
		assertEquals("4002", h.decryptData(SEED_CIPHER, "seed", "SEED").getRescode());
		assertEquals("2001", h.insertKeyBlob(TDES_KEY, "master").getRescode());
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// copyOf pads with zeros up to the joint length, and arraycopy then fills the tail with b.
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static byte[] xor(byte[] a, byte[] b) {
		// The length follows a, so b must be at least that long or the loop throws.
		byte[] c = new byte[a.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = (byte) (a[i] ^ b[i]);
		}
		return c;
	}
}
