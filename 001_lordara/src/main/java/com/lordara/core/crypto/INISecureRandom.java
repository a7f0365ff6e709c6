package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 암호학적 난수를 생성하는 클래스.
 */
public class INISecureRandom extends CryptoVerification {
	/**
	 * Secure Random<p/>
	 * 기본 알고리즘(SHA1)으로 16 byte 를 생성
	 */
	public byte[] doSecureRandom() throws Exception {
		// Gives 16 bytes using alg "SHA1".
		return doSecureRandom("SHA1");
	}

	/**
	 * Secure Random<p/>
	 * 키 길이를 입력받아 생성 <br/>
	 * 기본 알고리즘(SHA1)을 사용
	 *
	 * @param k 키길이
	 */
	public byte[] doSecureRandom(int k) throws Exception {
		return doSecureRandom(k, "SHA1", LordaraProvider.NAME);
	}

	/**
	 * Secure Random<p/>
	 * 키 길이를 입력받아 생성
	 *
	 * @param k 키길이
	 * @param alg 알고리즘
	 */
	public byte[] doSecureRandom(int k,
	                             String alg) throws Exception {
		return doSecureRandom(k, alg, LordaraProvider.NAME);
	}

	/**
	 * Secure Random<p/>
	 * 16 byte 의 키를 생성
	 *
	 * @param alg 알고리즘
	 */
	public byte[] doSecureRandom(String alg) throws Exception {
		return doSecureRandom(16, alg, LordaraProvider.NAME);
	}

	/**
	 * Secure Random<p/>
	 * 입력 받은 길이만큼 키 생성
	 *
	 * @param k 키길이
	 * @param alg 알고리즘
	 * @param provider 프로바이더
	 */
	public byte[] doSecureRandom(int k,
	                             String alg,
	                             String provider) throws Exception {
		byte xKey[] = null;

		// provider 4.1 에서는 HashDRBG 를 리플렉션으로 사용
		if (LordaraProvider.VERSION_DOUBLE == 4.1) {
			String xAlg = alg;
			int xLong = k;

			xKey = new byte[xLong];

			// HashDRBG is loaded by name, so this class has no compile-time reference to it. On
			// this path, reflection errors and a negative k are not caught here and propagate
			// unchanged. The provider argument is not used.
			Class xCipherClass = Class.forName("com.lordara.provider.crypto.random.HashDRBG");
			Constructor xCipherClassConstructor = xCipherClass.getConstructor(new Class[]{String.class});
			Object xSecureRandomInstance = xCipherClassConstructor.newInstance(new Object[]{xAlg});

			Method xCipherInitMethod = xCipherClass.getMethod("nextBytes", new Class[]{byte[].class, int.class, int.class});

			// Fills xKey from offset 0 for k bytes.
			xCipherInitMethod.invoke(xSecureRandomInstance, new Object[]{xKey, Integer.valueOf("0"), Integer.valueOf(String.valueOf(xLong))});
		} else {
			try {
				// A 60-byte seed from the platform default SecureRandom is mixed into the provider
				// generator before any output is taken.
				int s = 60;
				byte[] seed = new byte[s];

				// Nist FIPS 186-2 Algorithm
				SecureRandom r = SecureRandom.getInstance("FIPS186-2Appendix3", provider);

				Random r1 = new SecureRandom();
				r1.nextBytes(seed);
				r.setSeed(seed);

				// A negative k fails here and is reported as a generic Exception by the last
				// catch. A k of 0 returns an empty array.
				byte[] ret = new byte[k];
				r.nextBytes(ret);
				return ret;
			} catch (NoSuchProviderException ex) {
				INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
				throw new NoSuchProviderException("No such provider: " + provider);
			} catch (NoSuchAlgorithmException ex) {
				INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
				throw new NoSuchAlgorithmException("No such algorithm: " + alg);
			} catch (Exception ex) {
				INISAFECore.CoreLogger(1, "지정한 크기 만큼의 SecureRandom 생성 중 오류가 발생했습니다. size=[" + k + "]" +
						", alg=[" + alg + "]" + ", provider=[" + provider + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
				throw new Exception();
			}
		}
		return xKey;
	}
}
