package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class INISignatureTest {

	private static KeyPair rsa;
	/**
	 * getBytes uses the default charset; signing and verifying share these bytes, so the charset
	 * does not matter.
	 */
	private final byte[] msg = "INISAFE 전자서명 메시지".getBytes();

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		// 1024 bits is room enough for the 51-byte PKCS#1 DigestInfo of SHA-256.
		g.initialize(1024);
		rsa = g.generateKeyPair();
	}

	/** Signs by the hash name (as x509CertificateInfo passes it) or the full name (as the OCSP code does); the JDK checks. */
	@ParameterizedTest
	@CsvSource({ "SHA256, SHA256withRSA", "SHA1withRSA, SHA1withRSA" })
	void signAndVerify(String alg, String jdkAlg) throws Exception {
		INISignature s = new INISignature();
		byte[] sig = s.doSign(rsa.getPrivate(), msg, alg);

		// Verifying with the JDK shows that the short name "SHA256" signs exactly as SHA256withRSA
		// does.
		Signature jdk = Signature.getInstance(jdkAlg, "SunRsaSign");
		jdk.initVerify(rsa.getPublic());
		jdk.update(msg);
		assertTrue(jdk.verify(sig));

		assertTrue(s.doVerify(rsa.getPublic(), msg, sig, alg));
		byte[] changed = msg.clone();
		changed[0] ^= 1;
		assertFalse(s.doVerify(rsa.getPublic(), changed, sig, alg));
	}

	@Test
	void refusedRequests() {
		INISignature s = new INISignature();
		// a signature of the other hash does not verify; an unknown hash is refused
		assertThrows(NoSuchAlgorithmException.class, () -> s.doSign(rsa.getPrivate(), msg, "HAS160"));
		// A hash mismatch gives false, not an exception.
		assertDoesNotThrow(() -> assertFalse(s.doVerify(rsa.getPublic(), msg, s.doSign(rsa.getPrivate(), msg, "SHA1"), "SHA256")));
	}
}
