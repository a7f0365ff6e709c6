package com.lordara.license.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 해시. 연산은 JDK 의 MessageDigest 가 한다.
 */
public class SHA1 {
	private MessageDigest md;

	public SHA1() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void engineUpdate(byte input) {
		md.update(input);
	}

	public void engineUpdate(byte[] input, int offset, int length) {
		md.update(input, offset, length);
	}

	/**
	 * 해시값을 반환하고 초기 상태로 돌아간다.
	 */
	public byte[] engineDigest() {
		return md.digest();
	}

	/**
	 * input 의 앞 length 바이트를 더한 해시값을 반환하고 초기 상태로 돌아간다.
	 */
	public byte[] engineDigest(byte[] input, int length) {
		md.update(input, 0, length);
		return md.digest();
	}

	public void engineReset() {
		md.reset();
	}
}
