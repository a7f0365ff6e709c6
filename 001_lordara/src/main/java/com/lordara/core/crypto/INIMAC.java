package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC에 대한 연산을 수행하는 클래스.
 * <p/>
 * MAC은 메시지 인증 코드(MAC: Message Authentication Code)를 생성하기 위해서 사용된다.
 * 메시지 인증 코드는 데이터 송신자로부터 데이터 수신자에게 보내질 메시지의 무결성과 인증을 제공한다.
 * 즉, 메시지의 전송 중, 메시지를 변경할 가능성을 감지할수 있으며, 메시지 송신자를 확인할수 있다.
 * <p/>
 * MAC는 메시지 다이제스트와 상당히 비슷하지만 다이제스트와의 차이점은 다음과 같다.
 * <p/>
 * 1. MAC는 대칭 키 암호를 기반으로 한다.
 * 2. MAC는 비밀 키를 사용한다.
 * <p/>
 * 응용 프로그램은 다음과 같은 정보를 이용해서 Mac 오브젝트를 생성한다.
 * <p/>
 * 1. MAC 알고리즘
 * 2. MAC 알고리즘에 의해 사용되는 Secret Key
 * <p/>
 * 즉, 응용 프로그램은 메시지를 MAC 오브젝트에 전달하고 MAC 오브젝트는 MAC 코드를 반환한다.
 */
public class INIMAC extends CryptoVerification {
	/**
	 * Provider name used by every overload that takes no provider argument.
	 */
	private static final String PROVIDER = LordaraProvider.NAME;  //Provider

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    byte[] key) throws Exception {
		// String.getBytes() uses the platform default charset. The same text can give a different
		// MAC on a JVM with another default charset. The whole key array is used as the key.
		return doMac(plain.getBytes(), alg, PROVIDER, key, key.length);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    byte[] key,
	                    int kLen,
	                    int tLen) throws Exception {
		return doMac(plain.getBytes(), alg, PROVIDER, key, kLen, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    byte[] key,
	                    int kLen) throws Exception {
		return doMac(plain.getBytes(), alg, PROVIDER, key, kLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    byte[] key) throws Exception {
		// kLen is key.length, so every byte of the key is used.
		return doMac(plain, alg, PROVIDER, key, key.length);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    byte[] key,
	                    int kLen,
	                    int tLen) throws Exception {
		return doMac(plain, alg, PROVIDER, key, kLen, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    byte[] key,
	                    int kLen) throws Exception {
		return doMac(plain, alg, PROVIDER, key, kLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    String provider,
	                    byte[] key) throws Exception {
		// Same as the default-provider form, but with the caller's provider.
		return doMac(plain.getBytes(), alg, provider, key, key.length);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    String provider,
	                    byte[] key,
	                    int kLen,
	                    int tLen) throws Exception {
		return doMac(plain.getBytes(), alg, provider, key, kLen, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    String provider,
	                    byte[] key,
	                    int kLen) throws Exception {
		return doMac(plain.getBytes(), alg, provider, key, kLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    String provider,
	                    byte[] key,
	                    int kLen,
	                    int tLen) throws Exception {
		try {
			// The key factory is always "HMAC" whatever alg is; alg only labels the key spec. Only
			// key[0..kLen-1] is used, so a longer array is truncated. A kLen of 0 or larger than
			// key.length makes SecretKeySpec throw IllegalArgumentException, which ends in the
			// generic catch below.
			SecretKeyFactory skf = SecretKeyFactory.getInstance("HMAC", provider);
			SecretKeySpec sKey = new SecretKeySpec(key, 0, kLen, alg);
			SecretKey secretKey = skf.generateSecret(sKey);
			return doMac(plain, alg, provider, secretKey, tLen);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다." +
					" alg=[" + alg + "]" + ", kLen=[" + kLen + "], tLen=[" +
					tLen + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			// The rethrown Exception has no message and no cause; the original error is only in
			// the log written above.
			throw new Exception();
		}
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param kLen  비밀 키의 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    String provider,
	                    byte[] key,
	                    int kLen) throws Exception {
		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance("HMAC", provider);
			// Same key handling as the overload that takes tLen, but the key is not given a
			// requested MAC length.
			SecretKeySpec sKey = new SecretKeySpec(key, 0, kLen, alg);
			SecretKey secretKey = skf.generateSecret(sKey);
			return doMac(plain, alg, provider, secretKey);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다." +
					" alg=[" + alg + "]" + ", kLen=[" + kLen + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception();
		}
	}
	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    SecretKey key,
	                    int tLen) throws Exception {
		// The key is already a SecretKey, so no key factory step runs here.
		return doMac(plain.getBytes(), alg, PROVIDER, key, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    SecretKey key) throws Exception {
		return doMac(plain.getBytes(), alg, PROVIDER, key);
	}


	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    SecretKey key,
	                    int tLen) throws Exception {
		return doMac(plain, alg, PROVIDER, key, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param key   키 값
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    SecretKey key) throws Exception {
		return doMac(plain, alg, PROVIDER, key);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    String provider,
	                    SecretKey key,
	                    int tLen) throws Exception {
		return doMac(plain.getBytes(), alg, provider, key, tLen);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 */
	public byte[] doMac(String plain,
	                    String alg,
	                    String provider,
	                    SecretKey key) throws Exception {
		return doMac(plain.getBytes(), alg, provider, key);
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    String provider,
	                    SecretKey key) throws Exception {
		try {
			// A new Mac is created on every call, so no state is shared between calls or threads.
			Mac mac = Mac.getInstance(alg, provider);
			// No parameter spec is given, so the output length is the provider's default for alg.
			mac.init(key);
			return mac.doFinal(plain);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다." +
					" alg=[" + alg + "]" + ", provider=[" + provider + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception();
		}
	}

	/**
	 * MAC 생성
	 *
	 * @param plain 평문
	 * @param alg   MAC 알고리즘
	 * @param provider 프로바이더
	 * @param key   키 값
	 * @param tLen  생성되는 MAC 길이
	 */
	public byte[] doMac(byte[] plain,
	                    String alg,
	                    String provider,
	                    SecretKey key,
	                    int tLen) throws Exception {
		try {
			Mac mac = Mac.getInstance(alg, provider);
			// tLen reaches the provider only through MacParameterSpec; this method does not trim
			// the result itself.
			mac.init(key, new MacParameterSpec(tLen));
			return mac.doFinal(plain);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다." +
					" alg=[" + alg + "]" + ", provider=[" + provider + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception();
		}
	}
}
