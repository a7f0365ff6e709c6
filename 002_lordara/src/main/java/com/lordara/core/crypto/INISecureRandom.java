package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * SecureRandom객체를 생성하여 요구하는 부가정보로 연산된 SecureRandom값을 반환한다.
 */

public class INISecureRandom extends CryptoVerification {
	/**
	 * @see #doSecureRandom(int, String, String)
	 */	
	public byte[] doSecureRandom() throws Exception {
		// The no-argument call yields 16 bytes with SHA1 and the Lordara provider.
		return doSecureRandom("SHA1");
	}

	/**
	 * @see #doSecureRandom(int, String, String)
	 */	
	public byte[] doSecureRandom(int result_len) throws Exception {
		return doSecureRandom(result_len, "SHA1", LordaraProvider.NAME);
	}

	/**
	 * @see #doSecureRandom(int, String, String)
	 */	
	public byte[] doSecureRandom(int result_len, String alg) throws Exception {
		return doSecureRandom(result_len, alg, LordaraProvider.NAME);
	}

	/**
	 * @see #doSecureRandom(int, String, String)
	 */	
	public byte[] doSecureRandom(String alg) throws Exception {
		return doSecureRandom(16, alg, LordaraProvider.NAME);
	}

	/**
	 * 요청한 길이만큼의 난수를 생성(SecureRandom)하여 반환한다.
	 * @param result_len			결과값의 크기
	 * @param alg					연산을 위한 부가정보
	 * @param xProviderName			프로바이더의 이름
	 * @throws Exception			예외 상황을 반환한다.
	 * @return byte[]				생성된 난수를 반환한다.
	 */
	public byte[] doSecureRandom(int result_len, String alg, String xProviderName) throws Exception {
		
		byte[] data = null;

	// Only provider version 4.1 takes the reflective HashDRBG path. Any other version uses the
	// FIPS186-2Appendix3 generator below.
	if(LordaraProvider.VERSION_DOUBLE == 4.1){  //version 4.1
			byte[] b =new byte[result_len];			
	
			// 프로바이더의 HashDRBG를 리플렉션으로 호출한다.
			Class HashDRBG = Class.forName("com.lordara.provider.crypto.random.HashDRBG");
			
			// This branch has no handler. Reflection failures and a negative result_len reach the
			// caller unwrapped and unlogged, and xProviderName is not used.
			Constructor constructor = HashDRBG.getConstructor(new Class[] {String.class});
			Object[] param = new Object[]{alg};
			
			Object obj= constructor.newInstance(param);
			
			Method method = HashDRBG.getMethod("nextBytes", new Class[] {byte[].class, int.class, int.class});
			
			// Fills the whole array from offset 0; result_len 16 writes b[0] to b[15].
			Object[] objArray = new Object[]{b,Integer.valueOf("0"),Integer.valueOf(String.valueOf(result_len))};
			method.invoke(obj, objArray);
			
			data = b;		
		
	}else{
			SecureRandom secureRandom = null; 
			try {
				// Select a cryptographically strong pseudo-random number generator
				// using the lordara provider
				byte[] seedMat = new byte[60];		
				// The generator name is fixed, so in this branch alg appears only in log messages.
				secureRandom = SecureRandom.getInstance("FIPS186-2Appendix3", xProviderName);
	
				
				SecureRandom rand = new SecureRandom();
				// Sixty bytes from the platform default SecureRandom seed the provider generator
				// before any output is drawn.
				rand.nextBytes(seedMat);
				
				
				secureRandom.setSeed(seedMat);
	
				
				data = new byte[result_len];
			    
				// 난수 생성
				secureRandom.nextBytes(data);
			} catch (NoSuchProviderException nspe) {
				INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + xProviderName + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);			
				throw new NoSuchProviderException("No such provider: " + xProviderName);
			} catch (NoSuchAlgorithmException nsae) {
				INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다. (알고리즘: " + alg + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);	
				throw new NoSuchAlgorithmException("No such algorithm: " + alg);
			} catch (Exception e) {
				INISAFECore.CoreLogger(1, "지정한 크기 만큼의 SecureRandom 생성 중 오류가 발생했습니다. size=[" + result_len + "], alg=[" + alg + "], provider=[" + xProviderName + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception();
			}
	}
		return data;
	}

}
