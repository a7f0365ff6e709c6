package com.lordara.core.wrapper.pkcs.pkcs5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 패스워드 기반 키 유도 (PKCS#5, RFC 8018)
 */
public class PKCS5Manager {

	/** PBES1 이 사용하는 유도 키 길이 (byte) */
	private static final int PBKDF1_KEY_LENGTH = 16;

	/**
	 * PBKDF1 (RFC 8018 5.1) 로 키를 유도한다.
	 * T1 = Hash(P || S), Ti = Hash(Ti-1), 결과는 Tc 의 앞 16 byte
	 * @param salt			salt
	 * @param password		패스워드
	 * @param hashAlg		해쉬 알고리즘 (MD5, SHA1 ...)
	 * @param iteration		반복 횟수
	 * @return byte[]		유도된 키 (16 byte)
	 */
	public byte[] createDerivedKey1(byte[] salt, String password, String hashAlg, int iteration) throws Exception {
		MessageDigest md = MessageDigest.getInstance(hashAlg);
		md.update(password.getBytes(StandardCharsets.UTF_8));
		md.update(salt);
		byte[] t = md.digest();
		for (int i = 1; i < iteration; i++) {
			t = md.digest(t);
		}
		byte[] key = new byte[PBKDF1_KEY_LENGTH];
		System.arraycopy(t, 0, key, 0, key.length);
		return key;
	}

	/**
	 * PBKDF2 (RFC 8018 5.2, PRF = HMAC-hashAlg) 로 키를 유도한다.
	 * @param salt			salt
	 * @param password		패스워드
	 * @param hashAlg		해쉬 알고리즘 (SHA1, SHA256 ...)
	 * @param iteration		반복 횟수
	 * @param keyLen		유도할 키 길이 (byte)
	 * @return byte[]		유도된 키
	 */
	public byte[] createDerivedKey2(byte[] salt, String password, String hashAlg, int iteration, int keyLen) throws Exception {
		Mac prf = Mac.getInstance("Hmac" + hashAlg.replace("-", ""));
		prf.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), prf.getAlgorithm()));
		int hLen = prf.getMacLength();
		byte[] key = new byte[keyLen];
		for (int block = 1, off = 0; off < keyLen; block++, off += hLen) {
			prf.update(salt);
			prf.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] u = prf.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < iteration; i++) {
				u = prf.doFinal(u);
				for (int j = 0; j < hLen; j++) {
					t[j] ^= u[j];
				}
			}
			System.arraycopy(t, 0, key, off, Math.min(hLen, keyLen - off));
		}
		return key;
	}
}
