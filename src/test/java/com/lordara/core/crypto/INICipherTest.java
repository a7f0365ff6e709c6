/*
 * Unit tests for INICipher that check its symmetric, RSA, streaming and password helpers against
 * known vectors, the JDK's own providers and each other. Most checks compute one result by a
 * simple one-shot call and require the other entry points (key objects, buffered, file and stream
 * variants) to give the same bytes. The tests share the hex and data helpers. Because data seeds
 * Random with the length, the same length gives the same bytes in every test.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lordara.core.exception.INICoreException;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.spec.IvParameterSpec;

class INICipherTest {

	/**
	 * JUnit creates a new test-class instance per test by default, so each test gets its own
	 * INICipher.
	 */
	private final INICipher cipher = new INICipher();

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * Deterministic: seeding Random with len means data(16) gives the same 16 bytes wherever it is
	 * called, so failures reproduce.
	 */
	static byte[] data(int len) {
		byte[] b = new byte[len];
		new Random(len).nextBytes(b);
		return b;
	}

	/** SEED: RFC 4269 appendix B; ARIA (its name goes to the provider as "ARIA"): RFC 5794 appendix A. */
	@ParameterizedTest
	@CsvSource({
		"SEED/ECB/NoPadding, 4706480851e61be85d74bfb3fd956185, 83a2f8a288641fb9a4e9a5cc2f131c7d, ee54d13ebcae706d226bc3142cd40d4a",
		"ARIA128/ECB/NoPadding, 000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f, 00112233445566778899aabbccddeeff, d718fbd6ab644c739da95f3be6451778",
	})
	void symmetricKnownValuesInBothDirections(String alg, String key, String plain, String expected) throws Exception {
		// ECB takes no IV; the cast on null selects the byte[] IV overload.
		byte[] enc = cipher.Symmetric_encrypt(hex(key), (byte[]) null, alg, hex(plain));
		assertArrayEquals(hex(expected), enc);
		assertArrayEquals(hex(plain), cipher.Symmetric_decrypt(hex(key), (byte[]) null, alg, enc));
	}

	@Test
	void cbcWithKeyObjectsAndSessionKeys() throws Exception {
		// SP 800-38A F.2.1, AES-128 CBC, first block
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		SecretKey aes = cipher.Symmetric_makeSessionKey(hex("2b3f4c92420bce57e3989dce43c2c7c5"), "AES");
		assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d"),
				cipher.Symmetric_encrypt(aes, iv, "AES/CBC/NoPadding", hex("6bc1bee22e409f96e93d7e117393172a")));
		// CBC with a zero IV gives the ECB value on the first block (RFC 4269 vector)
		SecretKey seed = cipher.Symmetric_makeSessionKey(new byte[16], "SEED/CBC/PKCS5Padding");
		// The transformation passed in is reduced to its algorithm name, SEED, on the key.
		assertEquals("SEED", seed.getAlgorithm());
		byte[] enc = cipher.Symmetric_encrypt(seed, new IvParameterSpec(new byte[16]), "SEED/CBC/PKCS5Padding", hex("000102030405060708090a0b0c0d0e0f"));
		// PKCS5 padding adds a whole block to 16-byte input, so 16 bytes become 32; only the first
		// block is compared with the ECB vector.
		assertEquals(32, enc.length);
		assertArrayEquals(hex("5ebac6e0054e166819aff1cc6d346cdb"), Arrays.copyOf(enc, 16));

		// random session keys from each KeyGenerator, then a CBC round trip with the byte[] and Key overloads
		byte[] msg = data(100);
		// Expected encoded key lengths in bytes: 16 for SEED and 32 for ARIA256.
		String[][] algs = { { "SEED/CBC/PKCS5Padding", "16" }, { "ARIA256/CBC/PKCS5Padding", "32" } };
		for (String[] a : algs) {
			SecretKey k = cipher.Symmetric_makeSessionKey(a[0]);
			assertEquals(Integer.parseInt(a[1]), k.getEncoded().length, a[0]);
			byte[] kiv = new byte[16];
			byte[] ct = cipher.Symmetric_encrypt(k.getEncoded(), kiv, a[0], msg);
			// The Key overload, chosen by the cast, must match the byte[] overload exactly, since
			// both use the same zero IV.
			assertArrayEquals(ct, cipher.Symmetric_encrypt((Key) k, kiv, a[0], msg), a[0]);
			assertArrayEquals(msg, cipher.Symmetric_decrypt((Key) k, new IvParameterSpec(kiv), a[0], ct), a[0]);
			// doSymmetric with DECRYPT_MODE must give the same plaintext as the named decrypt
			// method.
			assertArrayEquals(msg, cipher.doSymmetric(Cipher.DECRYPT_MODE, k, kiv, a[0], ct), a[0]);
		}
	}

	@Test
	void symmetricErrorsComeAsTheExceptionsTheCallersCatch() throws Exception {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		// A 16-byte key is rejected for ARIA256 already when the key object is built.
		assertThrows(InvalidKeySpecException.class, () -> cipher.Symmetric_makeSessionKey(new byte[16], "ARIA256/CBC/PKCS5Padding"));
		assertThrows(NoSuchAlgorithmException.class, () -> cipher.Symmetric_encrypt(key, iv, "NOSUCH/CBC/PKCS5Padding", new byte[3]));
		assertThrows(NoSuchProviderException.class, () -> cipher.Symmetric_encrypt(key, iv, "SEED/CBC/PKCS5Padding", new byte[3], "NoSuchProvider"));
		// Five bytes without padding are not a whole 16-byte block. The padding and block-size
		// errors are the project's com.lordara.cryptox types, while the key-spec, algorithm and
		// provider errors are java.security ones.
		assertThrows(IllegalBlockSizeException.class, () -> cipher.Symmetric_encrypt(key, iv, "SEED/CBC/NoPadding", new byte[5]));
		byte[] enc = cipher.Symmetric_encrypt(key, iv, "SEED/CBC/PKCS5Padding", "hello".getBytes());
		byte[] otherKey = new byte[16];
		otherKey[0] = 1;
		// With a key that differs only in byte 0, these fixed bytes fail the padding check on
		// decryption.
		assertThrows(BadPaddingException.class, () -> cipher.Symmetric_decrypt(otherKey, iv, "SEED/CBC/PKCS5Padding", enc));
	}

	@Test
	void rsaPkcs1AndOaepAgreeWithTheJdk() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// A 2048-bit modulus is 256 bytes, room enough for the short message under PKCS#1 v1.5 (11
		// bytes overhead) and OAEP with SHA-256 (66 bytes overhead).
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		byte[] msg = "session key".getBytes();

		byte[] enc = cipher.Asymmetric_encrypt(kp.getPublic(), "RSA/ECB/PKCS1Padding", msg);
		// Decrypting with SunJCE shows that INICipher produces standard PKCS#1 v1.5 output, not
		// only output it can read back itself.
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(msg, jdk.doFinal(enc));
		assertArrayEquals(msg, cipher.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/PKCS1Padding", enc));

		enc = cipher.Asymmetric_encrypt(kp.getPublic(), "RSA/ECB/OAEPPadding", "SHA256", msg);
		jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
		// The JDK opens the ciphertext only with SHA-256 for both the OAEP digest and MGF1, which
		// shows INICipher maps the name SHA256 to both.
		jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate(),
				new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
		assertArrayEquals(msg, jdk.doFinal(enc));
		assertArrayEquals(msg, cipher.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/OAEPPadding", "SHA256", enc));
		// OAEP under another hash does not open it
		byte[] oaep = enc;
		// A SHA1 OAEP decode fails its hash check and surfaces as the project's
		// BadPaddingException.
		assertThrows(BadPaddingException.class, () -> cipher.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/OAEPPadding", "SHA1", oaep));
	}

	@Test
	void fileBufferAndStreamEncryptionMatchTheOneShotResult() throws Exception {
		byte[] key = hex("4706480851e61be85d74bfb3fd956185");
		byte[] iv = data(16);
		// 3001 bytes is not a multiple of 16 (187 blocks plus 9 bytes), so every path must handle
		// a partial last block.
		byte[] msg = data(3001);
		String cbc = "SEED/CBC/PKCS5Padding";
		byte[] expected = cipher.Symmetric_encrypt(key, iv, cbc, msg);

		assertArrayEquals(expected, cipher.doFileEncrypt(key, iv, cbc, new ByteArrayInputStream(msg)));
		assertArrayEquals(expected, cipher.bufferEncrypt(key, new IvParameterSpec(iv), 100, cbc, "SEED", msg));
		SecretKey sk = cipher.Symmetric_makeSessionKey(key, "SEED");
		// getOutputSize counts no IV: both CBC and ECB give 3008, which is 3001 padded up to the
		// next 16-byte boundary.
		assertEquals(expected.length, cipher.getOutputSize(cbc, sk, iv, msg.length));
		// an IV given for ECB is left out
		assertEquals(3008, cipher.getOutputSize("SEED/ECB/PKCS5Padding", sk, iv, msg.length));

		String ecb = "ARIA128/ECB/PKCS5Padding";
		byte[] ecbExpected = cipher.Symmetric_encrypt(key, iv, ecb, msg);
		assertArrayEquals(ecbExpected, cipher.bufferEncrypt(cipher.Symmetric_makeSessionKey(key, ecb), iv, ecb, msg));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cipher.streamSymmetricCrypt(Cipher.ENCRYPT_MODE, 1024, ecb, key, new ByteArrayInputStream(msg), out);
		assertArrayEquals(ecbExpected, out.toByteArray());
		// a buffer that is no multiple of the block size
		out.reset();
		// 100 is not a multiple of 16, so the stream has to carry partial blocks across reads; the
		// output must still equal the one-shot result.
		cipher.streamSymmetricCrypt(Cipher.ENCRYPT_MODE, 100, ecb, key, new ByteArrayInputStream(msg), out);
		assertArrayEquals(ecbExpected, out.toByteArray());
		out.reset();
		cipher.streamSymmetricCrypt(Cipher.DECRYPT_MODE, 1024, ecb, key, new ByteArrayInputStream(ecbExpected), out);
		assertArrayEquals(msg, out.toByteArray());

		// CBC: the stream's IV is written first, and decrypting reads it back
		out.reset();
		cipher.streamSymmetricCrypt(Cipher.ENCRYPT_MODE, 1024, cbc, key, new ByteArrayInputStream(msg), out);
		byte[] streamed = out.toByteArray();
		// The first 16 bytes are used as the IV for a one-shot encryption, and the rest must match
		// it, which proves the prefix is the IV the stream used.
		assertArrayEquals(cipher.Symmetric_encrypt(key, Arrays.copyOf(streamed, 16), cbc, msg), Arrays.copyOfRange(streamed, 16, streamed.length));
		out.reset();
		// No IV is passed; the decrypting stream takes it from the first 16 input bytes.
		cipher.streamSymmetricCrypt(Cipher.DECRYPT_MODE, 1024, cbc, key, new ByteArrayInputStream(streamed), out);
		assertArrayEquals(msg, out.toByteArray());
	}

	@Test
	void passwordDerivedDecryptingStreams() throws Exception {
		byte[] salt = data(16);
		byte[] msg = data(2000);
		String alg = "SEED/CBC/PKCS5Padding";

		// PBKDF2 by the JDK (iteration count fixed to 5139 by INICipher), salt as IV
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] key2 = f.generateSecret(new PBEKeySpec("비밀pw".toCharArray(), salt, 5139, 128)).getEncoded();
		byte[] enc = cipher.Symmetric_encrypt(key2, salt, alg, msg);
		// The stream gets no key bytes and must derive the key from the password, salt and hash
		// name; the non-ASCII password checks that it turns characters into bytes the way the
		// JDK's PBKDF2 does.
		try (InputStream in = cipher.createPKBDF2CipherStream(salt, "비밀pw", "SHA256", 1, 0, alg, new ByteArrayInputStream(enc))) {
			// The type check ensures the project's own CoreCipherInputStream is the one exercised.
			assertTrue(in instanceof CoreCipherInputStream);
			assertArrayEquals(msg, in.readAllBytes());
		}
		// cut short: an error, not a shorter plaintext
		try (InputStream in = cipher.createPKBDF2CipherStream(salt, "비밀pw", "SHA256", 1, 0, alg,
				new ByteArrayInputStream(Arrays.copyOf(enc, enc.length - 5)))) {
			// 2000 bytes encrypt to 2016, and dropping 5 leaves 2011, not a whole number of
			// blocks; the stream must raise IOException at the end instead of returning shorter
			// plaintext.
			assertThrows(IOException.class, in::readAllBytes);
		}

		// PBKDF1 (RFC 8018 5.1): T1 = SHA1(P || S), Ti = SHA1(Ti-1), key = first 16 bytes of T5139
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// update then digest(salt) computes SHA1(P || S) in one pass, and the loop applies 5138
		// more hashes, 5139 in all.
		sha1.update("pw".getBytes());
		byte[] t = sha1.digest(salt);
		for (int i = 1; i < 5139; i++)
			t = sha1.digest(t);
		for (String a : new String[] { alg, "ARIA128/CBC/PKCS5Padding" }) {
			// SHA-1 gives 20 bytes, and only the first 16 form the key for both SEED and ARIA128.
			enc = cipher.Symmetric_encrypt(Arrays.copyOf(t, 16), salt, a, msg);
			try (InputStream in = cipher.createPKBDF1CipherStream(salt, "pw", "SHA1", 1, 0, a, new ByteArrayInputStream(enc))) {
				assertArrayEquals(msg, in.readAllBytes(), a);
			}
		}
	}

	@Test
	void passwordObfuscationWithDefaultAndGivenKeys() throws Exception {
		for (String alg : new String[] { "SEED/CBC/PKCS5Padding", "ARIA128/CBC/PKCS5Padding" }) {
			// The result is Base64 text as bytes, hence the decode before decrypting.
			byte[] enc = cipher.doPassword_encrypt("p@ssw0rd", alg);
			String dec = new String(cipher.doPassword_decrypt(Base64.getDecoder().decode(enc), alg));
			// The decrypted text is not only the password: digits come first, then 1234561, then
			// the password, so the test matches that shape instead of testing equality.
			assertTrue(dec.matches("\\d+1234561p@ssw0rd"), dec);
		}
		byte[] key = data(16);
		byte[] iv = data(16);
		byte[] enc = cipher.doPassword_encrypt("secret", "SEED/CBC/PKCS5Padding", key, iv);
		assertTrue(new String(cipher.doPassword_decrypt(Base64.getDecoder().decode(enc), "SEED/CBC/PKCS5Padding", key, iv)).endsWith("1234561secret"));
		// Text encrypted under a given key and IV fails with INICoreException when decrypted by
		// the two-argument form.
		assertThrows(INICoreException.class, () -> cipher.doPassword_decrypt(Base64.getDecoder().decode(enc), "SEED/CBC/PKCS5Padding"));
	}
}
