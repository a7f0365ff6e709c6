package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 1. 요약
 * <pre>
 *     입력된 데이터에 대한 해쉬값을 생성한다.
 * </pre>
 *
 */
public class INIMessageDigest extends CryptoVerification {

	/**
	 * 연산에 사용될 데이터를 생성한다.
	 * @param ins				스트림 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @throws Exception		예외에 대한 명세
	 * @return byte[]			연산결과값을 반환한다.
	 */
	public byte[] doDigest(InputStream ins, String xAlgorithm) throws Exception {
		int readedCount = 0;
		try {
			// The stream overload always uses the Lordara provider and takes no provider name.
			MessageDigest md = MessageDigest.getInstance(xAlgorithm, LordaraProvider.NAME);
			byte[] buffer = new byte[1024];
			// Only readedCount bytes are hashed per pass because the last read is usually short:
			// 2500 bytes arrive as 1024, 1024 and 452. The loop runs to end of stream. The stream
			// is not closed here, so the caller keeps ownership of it.
			while((readedCount = ins.read(buffer)) != -1 ){
				md.update(buffer, 0, readedCount);
			}
			return md.digest();
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new NoSuchProviderException("No such provider");
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (Exception e) {
			// Read errors from the stream end up here and become a bare Exception after logging.
			INISAFECore.CoreLogger(1, "MessageDigest 생성 중 오류가 발생했습니다. alg=[" + xAlgorithm + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	/**
	 * <pre>
	 *     연산에 사용될 데이터를 생성한다.
	 * </pre>
	 *
	 * @param in				문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @throws Exception		예외에 대한 명세
	 * @return byte[]			연산결과값을 반환한다.
	 */
	public byte[] doDigest(String in, String xAlgorithm) throws Exception {
		// The string is encoded with the platform default charset, so digests of non-ASCII text
		// depend on JVM settings.
		return doDigest(in.getBytes(),xAlgorithm);
	}

	/**
	 * <pre>
	 *     연산에 사용될 데이터를 생성한다.
	 * </pre>
	 *
	 * @param in				문자열 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @param xProviderName		연산에 사용될 프로바이더의 이름
	 * @throws Exception		예외에 대한 명세
	 * @return byte[]			연산결과값을 반환한다.
	 */
	public byte[] doDigest(String in, String xAlgorithm, String xProviderName) throws Exception {
		return doDigest(in.getBytes(), xAlgorithm, xProviderName);		
	}

	/**
	 * <pre>
	 *     연산에 사용될 데이터를 생성한다.
	 * </pre>
	 * @param in				바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @throws Exception		예외에 대한 명세
	 * @return byte[]			연산결과값을 반환한다.
	 */
	public byte[] doDigest(byte[] in, String xAlgorithm) throws Exception {
		return doDigest(in, xAlgorithm, LordaraProvider.NAME);
	}
	
	/**
	 * <pre>
	 *     연산에 사용될 데이터를 생성한다.
	 * </pre>
	 * @param in				바이트 형태의 데이터를 입력받을 변수
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @param xProviderName		연산에 사용될 프로바이더의 이름
	 * @throws Exception		예외에 대한 명세
	 * @return byte[]			연산결과값을 반환한다.
	 */	
	public byte[] doDigest(byte[] in, String xAlgorithm, String xProviderName) throws Exception {
		byte[] result = null;

		try {
			MessageDigest md = MessageDigest.getInstance(xAlgorithm, xProviderName);
			// An empty array yields the digest of zero bytes. A null array fails inside the try
			// and surfaces as a bare Exception.
			md.update(in);
			result = md.digest();
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MessageDigest 생성 중 오류가 발생했습니다. alg=["
					+ xAlgorithm + "], provider=[" + xProviderName + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return result;
	}
	
	/**
	 * MessageDigest의 출력 길이를 바이트 단위로 반환한다.
	 * 
	 * @param xAlgorithm		연산에 사용될 부가정보
	 * @return int				다이제스트 길이를 반환한다.
	 * @exception Exception     예외상황을 출력
	 */	
	public int getDigestBlockSize(String xAlgorithm) throws Exception {
		String xProviderName = LordaraProvider.NAME;
		
		try {
			
			// A new instance is created only to read its output length, for example 32 for
			// SHA-256.
			MessageDigest md = MessageDigest.getInstance(xAlgorithm, xProviderName);
			return md.getDigestLength();
			
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new NoSuchProviderException("No such provider: " + xProviderName);
		} catch (NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new NoSuchAlgorithmException("No such algorithm: " + xAlgorithm);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MessageDigest 블럭 크기를 가져오는 중 오류가 발생했습니다. alg=["
					+ xAlgorithm + "], provider=[" + xProviderName + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}
}
