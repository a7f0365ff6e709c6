package com.lordara.license.crypto;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED 블록 암호(128비트 블록, 128비트 키), CBC 모드와 PKCS#5 패딩.
 * 블록 연산은 BouncyCastle 의 SEEDEngine 이 한다.
 */
public class SEED {
	/** 운영 모드: CBC */
	public static final int CBC = 1;

	private BufferedBlockCipher cipher;

	/**
	 * @param opmode RSACipher.ENCRYPT_MODE(1) 또는 RSACipher.DECRYPT_MODE(2)
	 * @param mode   운영 모드(CBC)
	 * @param key    16바이트 키
	 * @param iv     초기 벡터(앞 16바이트를 쓴다)
	 */
	public void engineInit(int opmode, int mode, byte[] key, byte[] iv) throws CryptoException {
		if (mode != CBC) {
			throw new CryptoException("지원하지 않는 운영 모드입니다: " + mode);
		}
		if (key == null || key.length != 16 || iv == null || iv.length < 16) {
			throw new CryptoException("SEED 키는 16바이트, 초기 벡터는 16바이트 이상이어야 합니다.");
		}
		cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(opmode == RSACipher.ENCRYPT_MODE, new ParametersWithIV(new KeyParameter(key), iv, 0, 16));
	}

	public byte[] engineDoFinal(byte[] in, int off, int len) throws CryptoException {
		if (cipher == null) {
			throw new CryptoException("SEED 가 초기화되지 않았습니다.");
		}
		try {
			byte[] out = new byte[cipher.getOutputSize(len)];
			int n = cipher.processBytes(in, off, len, out, 0);
			n += cipher.doFinal(out, n);
			byte[] result = new byte[n];
			System.arraycopy(out, 0, result, 0, n);
			return result;
		} catch (Exception e) {
			throw new CryptoException("SEED 연산 오류: " + e.toString());
		}
	}
}
