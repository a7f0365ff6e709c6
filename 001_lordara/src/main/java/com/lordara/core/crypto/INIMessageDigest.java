package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 메시지 다이제스트에 대한 연산을 수행하는 클래스.
 * <p/>
 * MessageDigest(메시지 다이제스트) 오브젝트는 바이트의 스트림 혹은 바이너리 스트림을 해시(hash)한다.
 * (일방향 암호)
 * 해시는 메시지가 해커에 의해서 또는 시스템 에러에 의해서 변경되었는지 검사하는데 사용된다.
 */
public class INIMessageDigest extends CryptoVerification {
	/**
	 * 메시지 다이제스트 생성.<p/>
	 * 입력 스트림의 내용 전체에 대한 메시지 다이제스트를 생성한다.
	 *
	 * @param is the input stream
	 * @param algorithm 알고리즘
	 */
	public byte[] doDigest(InputStream is, String algorithm) throws Exception {
		String ALGORITHM = algorithm;
		try {
			// Always uses the bundled provider; there is no provider overload for streams.
			MessageDigest md = MessageDigest.getInstance(ALGORITHM, LordaraProvider.NAME);
			// Buffer size only affects how many update calls are made, not the result.
			byte buf[] = new byte[1024];
			int len;
			// Reads until end of stream. An empty stream gives the digest of zero bytes. The
			// stream is not closed here, so the caller keeps ownership of it.
			while ( (len = is.read(buf)) != -1){
				md.update(buf, 0, len);
			}
			return md.digest();
		} catch (NoSuchProviderException ex) {
			// Unlike the byte[] overload, the provider name is not included in this message.
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchProviderException("No such provider");
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + ALGORITHM + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchAlgorithmException("No such algorithm: " + ALGORITHM);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MessageDigest 생성 중 오류가 발생했습니다. alg=[" + algorithm + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			// The thrown Exception carries no cause; details are only in the log.
			throw new Exception();
		}
	}

	/**
	 * 메시지 다이제스트 생성
	 *
	 * @param plain 평문
	 * @param algorithm 알고리즘
	 */
	public byte[] doDigest(String plain, String algorithm) throws Exception {
		// String.getBytes() uses the platform default charset, so non-ASCII text can digest
		// differently across JVMs.
		return doDigest(plain.getBytes(), algorithm);
	}

	/**
	 * 메시지 다이제스트 생성
	 *
	 * @param plain 평문
	 * @param algorithm 알고리즘
	 * @param provider 프로바이더
	 */
	public byte[] doDigest(String plain, String algorithm, String provider) throws Exception {
		return doDigest(plain.getBytes(), algorithm, provider);
	}

	/**
	 * 메시지 다이제스트 생성
	 *
	 * @param plain 평문
	 * @param algorithm 알고리즘
	 */
	public byte[] doDigest(byte[] plain, String algorithm) throws Exception {
		return doDigest(plain, algorithm, LordaraProvider.NAME);
	}

	/**
	 * 메시지 다이제스트 생성
	 *
	 * @param plain 평문
	 * @param algorithm 알고리즘
	 * @param provider 프로바이더
	 */
	public byte[] doDigest(byte[] plain, String algorithm, String provider) throws Exception {
		String ALGORITHM = algorithm;
		String PROVIDER = provider;
		MessageDigest md;

		try {
			md = MessageDigest.getInstance(ALGORITHM, PROVIDER);
			// The whole array is digested in one update; an empty array gives the digest of zero
			// bytes.
			md.update(plain);
			return md.digest();
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + PROVIDER + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchProviderException("No such provider: " + PROVIDER);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + ALGORITHM + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchAlgorithmException("No such algorithm: " + ALGORITHM);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MessageDigest 생성 중 오류가 발생했습니다." +
					" alg=[" + algorithm + "], provider=[" + provider + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception();
		}
	}

	/**
	 * Get Block Size
	 *
	 * @param algorithm 알고리즘
	 */
	public int getDigestBlockSize(String algorithm) throws Exception {
		String ALGORITHM = algorithm;
		String PROVIDER = LordaraProvider.NAME;
		MessageDigest md;

		try {
			md = MessageDigest.getInstance(ALGORITHM, PROVIDER);
			// Returns the digest output length in bytes, not an internal block size.
			return md.getDigestLength();
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + PROVIDER + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchProviderException("No such provider: " + PROVIDER);
		} catch (NoSuchAlgorithmException ex) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + ALGORITHM + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchAlgorithmException("No such algorithm: " + ALGORITHM);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "MessageDigest 블럭 크기를 가져오는 중 오류가 발생했습니다." +
					" alg=[" + ALGORITHM + "], provider=[" + PROVIDER + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception();
		}
	}
}
