package com.lordara.license.crypto;

/**
 * 난수 생성기 구현(SHA1Random)의 상위 클래스.
 * SecureRandom 의 nextBytes / setSeed 를 구현 클래스의 engine 메소드로 넘긴다.
 */
public abstract class BaseSecureRandom extends SecureRandom {
	private static final long serialVersionUID = 1L;

	/**
	 * JDK 의 SecureRandom 이 만든 시드로 초기화된 기본 난수 생성기(SHA1Random)를 반환한다.
	 */
	public static SecureRandom getDefault() {
		byte[] seed = new byte[20];
		new java.security.SecureRandom().nextBytes(seed);
		SHA1Random random = new SHA1Random();
		random.engineSetSeed(seed);
		return random;
	}

	public void nextBytes(byte[] bytes) {
		engineNextBytes(bytes);
	}

	public void setSeed(byte[] seed) {
		engineSetSeed(seed);
	}

	public void setSeed(long seed) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) seed;
			seed >>>= 8;
		}
		engineSetSeed(b);
	}

	protected abstract void engineNextBytes(byte[] bytes);

	protected abstract void engineSetSeed(byte[] seed);

	/**
	 * 정수를 4바이트(big-endian)로 바꾼다.
	 */
	protected static byte[] toByte(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
