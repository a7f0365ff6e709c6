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
 * 메시지 핑거프린트 생성에 사용할 MAC 값을 생성하는 클래스이다.
 */
public class INIMAC extends CryptoVerification { 

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, byte[] inputKey) throws Exception {
		int keyLen = 0;
		// Without an explicit keyLen the whole array is the key. A null inputKey throws
		// NullPointerException here, before any logging or wrapping.
		keyLen = inputKey.length;	// 기본값: 키 사이즈와 동일
		// String messages are encoded with the platform default charset, so both sides must share
		// it for MACs to match. A null message throws NullPointerException outside any handler.
		return doMac (message.getBytes (), xAlgorithm, LordaraProvider.NAME, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, byte[] inputKey, int keyLen, int lengthMAC) throws Exception {
		// lengthMAC is only forwarded; it takes effect when the Mac is initialised with
		// MacParameterSpec.
		return doMac (message.getBytes (), xAlgorithm, LordaraProvider.NAME, inputKey, keyLen, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, byte[] inputKey, int keyLen) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, LordaraProvider.NAME, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, byte[] inputKey) throws Exception {
		int keyLen = 0;
		keyLen = inputKey.length;	// 기본값: 키 사이즈와 동일
		return doMac(message, xAlgorithm, LordaraProvider.NAME, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
 	 * @param keyLen					키크기
 	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, byte[] inputKey, int keyLen, int lengthMAC) throws Exception {
		return doMac(message, xAlgorithm, LordaraProvider.NAME, inputKey, keyLen, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, byte[] inputKey, int keyLen) throws Exception {
		return doMac(message, xAlgorithm, LordaraProvider.NAME, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, String xProviderName, byte[] inputKey) throws Exception {
		int keyLen = 0;

		// Same default as the other convenience overloads: keyLen equals inputKey.length.
		keyLen = inputKey.length;	// 기본값: 키 사이즈와 동일
		return doMac(message.getBytes(), xAlgorithm, xProviderName, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, String xProviderName, byte[] inputKey, int keyLen, int lengthMAC) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, xProviderName, inputKey, keyLen, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, String xProviderName, byte[] inputKey, int keyLen) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, xProviderName, inputKey, keyLen);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, String xProviderName, byte[] inputKey, int keyLen, int lengthMAC) throws Exception {
		// Byte keys are first turned into a SecretKey through the provider's "HMAC" factory. The
		// factory type is fixed, while xAlgorithm only labels the key spec and selects the Mac in
		// the delegated call.
		try {
			// 주어진 배열 형태의 키로부터 secretkey를 생성한다.
			SecretKeyFactory sf = SecretKeyFactory.getInstance("HMAC", xProviderName);
			// Only the first keyLen bytes of inputKey form the key: a 32-byte array with keyLen 16
			// uses bytes 0 to 15. A keyLen above inputKey.length, a negative keyLen or an empty
			// array makes SecretKeySpec throw, and the caller sees a bare Exception.
			SecretKey sKey = sf.generateSecret(new SecretKeySpec(inputKey, 0, keyLen, xAlgorithm));

			// 키와 데이터를 이용하여 MAC 값을 생성한다.
			return doMac(message, xAlgorithm, xProviderName, sKey, lengthMAC);
		} catch (NoSuchAlgorithmException nsae) {
			// Missing algorithm and missing provider keep their own exception types so callers can
			// tell them apart. Both handlers must stay ahead of the generic catch, and the
			// original exception is not chained.
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (Exception e) {
			// Every other failure, such as a bad key length or rejected MAC length, is logged here
			// with its stack trace because the rethrown Exception has neither message nor cause.
			// Only lengths are logged, never key bytes.
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다. alg=[" + xAlgorithm 
					+ "], kLen=[" + keyLen + "], tLen=[" + lengthMAC + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param keyLen					키크기
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, String xProviderName, byte[] inputKey, int keyLen) throws Exception {
		try {
			// 주어진 배열 형태의 키로부터 secretkey를 생성한다.
			SecretKeyFactory sf = SecretKeyFactory.getInstance("HMAC", xProviderName);
			// Same key construction as the lengthMAC variant, but the key goes to the overload
			// that uses the provider's default MAC length.
			SecretKey sKey = sf.generateSecret(new SecretKeySpec(inputKey, 0, keyLen, xAlgorithm));

			// 키와 데이터를 이용하여 MAC 값을 생성한다.
			return doMac(message, xAlgorithm, xProviderName, sKey);
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다. alg=[" + xAlgorithm 
					+ "], kLen=[" + keyLen + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
 	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, SecretKey inputKey, int lengthMAC) throws Exception {
		// SecretKey overloads skip the key factory and use the key as given, so the caller is
		// responsible for its length and algorithm.
		return doMac (message.getBytes (), xAlgorithm, LordaraProvider.NAME, inputKey, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, SecretKey inputKey) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, LordaraProvider.NAME, inputKey);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
 	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, SecretKey inputKey, int lengthMAC) throws Exception {
		return doMac (message, xAlgorithm, LordaraProvider.NAME, inputKey, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, SecretKey inputKey) throws Exception {
		return doMac (message, xAlgorithm, LordaraProvider.NAME, inputKey);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, String xProviderName, SecretKey inputKey, int lengthMAC) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, xProviderName, inputKey, lengthMAC);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(String message, String xAlgorithm, String xProviderName, SecretKey inputKey) throws Exception {
		return doMac (message.getBytes (), xAlgorithm, xProviderName, inputKey);
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, String xProviderName, SecretKey inputKey) throws Exception {
		// Every handler rethrows, so this method never returns null.
		byte[] result = null;
		try {
			// 주어진 secretkey 객체를 이용하여 MAC 값을 생성한다.
			Mac mac = Mac.getInstance(xAlgorithm, xProviderName);
			// A new Mac is obtained and initialised on every call, so no Mac state carries over
			// between calls.
			mac.init(inputKey);
			// An empty message still yields a MAC over zero bytes.
			result = mac.doFinal(message);
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다. alg=[" + xAlgorithm 
					+ "], provider=[" + xProviderName + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return result;
	}

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param message					바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm				연산에 사용될 부가정보
	 * @param xProviderName				연산에 사용될 프로바이더
	 * @param inputKey					연산에 사용될 키값
	 * @param lengthMAC					생성된 MAC의 길이
	 * @throws Exception				예외에 대한 명세
	 * @return byte[]					연산결과값을 반환한다.
	 */
	public byte[] doMac(byte[] message, String xAlgorithm, String xProviderName, SecretKey inputKey, int lengthMAC) throws Exception {
		byte[] result = null;

		try {
			// 주어진 secretkey 객체를 이용하여 MAC 값을 생성한다.
			Mac mac = Mac.getInstance(xAlgorithm, xProviderName);
			// The requested length reaches the provider only through MacParameterSpec. Overloads
			// without lengthMAC call init(key) and get the provider's default output length for
			// xAlgorithm. A length the provider rejects fails in init and ends in the generic
			// handler.
			mac.init(inputKey, new MacParameterSpec(lengthMAC));
			result = mac.doFinal(message);
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MAC생성 중 오류가 발생했습니다. alg=[" + xAlgorithm 
					+ "], provider=[" + xProviderName + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return result;
	}
}
