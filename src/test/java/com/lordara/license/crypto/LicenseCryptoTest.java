/*
 * Known-answer tests for the package's SEED cipher and HMAC-SHA1, and a cross-check of its RSA
 * signing and PKCS#1 encryption against the JDK's providers, with keys passed in their standard
 * DER encodings.
 */
package com.lordara.license.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class LicenseCryptoTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void seedMatchesTheRfc4269Vector() throws Exception {
		byte[] key = new byte[16], iv = new byte[16], plain = hex("000102030405060708090A0B0C0D0E0F");
		SEED enc = new SEED();
		enc.engineInit(RSACipher.ENCRYPT_MODE, SEED.CBC, key, iv);
		byte[] cipher = enc.engineDoFinal(plain, 0, 16);
		// CBC with a zero IV: the first block is the plain SEED block
		assertArrayEquals(hex("5EBAC6E0054E166819AFF1CC6D346CDB"), Arrays.copyOf(cipher, 16));

		SEED dec = new SEED();
		dec.engineInit(RSACipher.DECRYPT_MODE, SEED.CBC, key, iv);
		// Decryption is given the whole output, not only the first block, and must return exactly
		// the 16 plain bytes.
		assertArrayEquals(plain, dec.engineDoFinal(cipher, 0, cipher.length));
	}

	@Test
	void hmacSha1MatchesRfc2202() {
		HmacSHA1 mac = new HmacSHA1();
		mac.engineInit(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		mac.engineUpdate("Hi There".getBytes(), 0, 8);
		assertArrayEquals(hex("b617318655057264e28bc0b6fb378c8ef146be00"), mac.engineDoFinal());

		byte[] longKey = new byte[80];
		Arrays.fill(longKey, (byte) 0xaa);
		byte[] msg = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes();
		// Re-initialising the same instance starts a new MAC; the 80-byte key is longer than
		// SHA-1's 64-byte block, so HMAC hashes it first, which is the case this second vector
		// covers.
		mac.engineInit(longKey);
		mac.engineUpdate(msg, 0, msg.length);
		assertArrayEquals(hex("aa4ae5e15272d00e95705637ce8a3b55ed402112"), mac.engineDoFinal());
	}

	@Test
	void rsaKeysFromDerSignAndVerifyAsTheJdk() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		byte[] data = "[COMMON]\ngrant.domain = Example Corp\n!\n".getBytes();

		SHA1WithRSA signer = new SHA1WithRSA();
		signer.engineInitSign(new RSAPrivateKey(kp.getPrivate().getEncoded()));	// PKCS#8 DER
		signer.engineUpdate(data, 0, data.length);
		byte[] sig = signer.engineSign();

		Signature jdk = Signature.getInstance("SHA1withRSA");
		jdk.initSign(kp.getPrivate());
		jdk.update(data);
		// PKCS#1 v1.5 signatures are deterministic, so the package's signature must equal the
		// JDK's byte for byte.
		assertArrayEquals(jdk.sign(), sig);

		SHA1WithRSA verifier = new SHA1WithRSA();
		verifier.engineInitVerify(new RSAPublicKey(kp.getPublic().getEncoded()));	// SubjectPublicKeyInfo DER
		verifier.engineUpdate(data, 0, data.length);
		assertTrue(verifier.engineVerify(sig));
		// Feeding all but the last byte must fail verification; this relies on the previous
		// engineVerify leaving the verifier ready for a fresh message.
		verifier.engineUpdate(data, 0, data.length - 1);
		assertFalse(verifier.engineVerify(sig));

		// block type 2: random padding from the default generator
		RSACipher cipher = new RSACipher();
		cipher.engineInit(RSACipher.ENCRYPT_MODE, new RSAPublicKey(kp.getPublic().getEncoded()), null);
		byte[] sealed = cipher.engineDoFinal(data, 0, data.length);
		cipher.engineInit(RSACipher.DECRYPT_MODE, new RSAPrivateKey(kp.getPrivate().getEncoded()), null);
		// The sealed block is padded with random bytes, so only the round trip through the private
		// key is checked, not the ciphertext.
		assertArrayEquals(data, cipher.engineDoFinal(sealed, 0, sealed.length));
	}
}
