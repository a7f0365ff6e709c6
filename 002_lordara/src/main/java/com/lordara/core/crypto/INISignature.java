package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * 1. 요약
 * <pre>
 *     전자서명을 생성하고 검증한다.
 *     알고리즘은 서명 알고리즘 이름("SHA256withRSA") 또는 해쉬 알고리즘 이름("SHA256")으로 주며,
 *     해쉬 알고리즘만 주면 키의 알고리즘("RSA")과 함께 쓴다.
 * </pre>
 *
 */
public class INISignature extends CryptoVerification {

	/**
	 * 데이터에 서명한다.
	 * @param key				서명에 사용할 개인키
	 * @param data				서명할 데이터
	 * @param xAlgorithm		서명 알고리즘 또는 해쉬 알고리즘
	 * @return byte[]			서명값
	 */
	public byte[] doSign(PrivateKey key, byte[] data, String xAlgorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
		try {
			Signature sig = getSignature(key, xAlgorithm);
			sig.initSign(key);
			sig.update(data);
			return sig.sign();
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		} catch (InvalidKeyException e) {
			INISAFECore.CoreLogger(1, "서명에 사용할 수 없는 키입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}
	}

	/**
	 * 서명값을 검증한다.
	 * @param key				검증에 사용할 공개키
	 * @param data				서명된 데이터
	 * @param signature			서명값
	 * @param xAlgorithm		서명 알고리즘 또는 해쉬 알고리즘
	 * @return boolean			검증 결과
	 */
	public boolean doVerify(PublicKey key, byte[] data, byte[] signature, String xAlgorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
		try {
			Signature sig = getSignature(key, xAlgorithm);
			sig.initVerify(key);
			sig.update(data);
			return sig.verify(signature);
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + xAlgorithm + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		} catch (InvalidKeyException e) {
			INISAFECore.CoreLogger(1, "검증에 사용할 수 없는 키입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}
	}

	private static Signature getSignature(Key key, String xAlgorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
		String alg = xAlgorithm;
		if (alg.toLowerCase().indexOf("with") < 0) {
			alg = alg + "with" + key.getAlgorithm();
		}
		return Signature.getInstance(alg, LordaraProvider.NAME);
	}
}
