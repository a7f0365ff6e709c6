package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;

import java.math.BigInteger;

/**
 * Seed 관리를 수행하는 클래스
 *
 */
public final class IniPluginSeedManager {
	/**
	 * Indexed by customCode % 16 in makeCustomMS, so the table must keep exactly 16 entries.
	 */
	private static int[] s_box = 
		{
		-1422829550,1417784783, -65016402, 215310634,-1731399768,  328845217,  284161341,
		 -366264613,-1899352553,-1846818654,-633447478,1039025191, 1695604683,-1549894613,
		-1108731577,-203613611
	};
	
	/**
	 * Indexed by partnerCode % 11 in makePartnerMS, so the table must keep exactly 11 entries.
	 */
	private static int[] p_box = 
		{
		1070142698, 2127518888,-634184862,-278783573,-1289190914, 1149106893,  578202847, 
		278473455, 1106954222,-299190786, -87592275
	};
	
	static IniPluginLogger logger = null;
	
	static String hashalg = "MD5";
	
	/**
	 * Both fields are static, so the digest algorithm set here applies to every later hash and
	 * session key in the process.
	 */
	public static void setSeedManagerLogger(IniPluginLogger log, String hash)	{
		logger = log;
		hashalg = hash;
	}

	/**
	 * Hash를 수행하기 위한 method
	 * 
	 * @param msg 메세지 값
	 * @return hash 된 값(오류 발생 시 null)
	 */
	private synchronized static byte[] hash(byte[] msg) {
		if(msg == null)
			return null;
		try {
			byte[] mac = new INIMessageDigest().doDigest(msg, hashalg);
			return mac;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "[INISAFE \ud655\uc7a5 E2E] SeedManager \uc5d0\uc11c hash \ud568\uc218\ub97c \uc218\ud589\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc0c1\uc138\uc624\ub958 : ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}
	
	/**
	 * Customer 코드와 예측 Seed 값을 이용하여 실제 Seed 값을 생성하기 위한 method
	 * 
	 * @param customCode 고객코드
	 * @param partnerCode Partner 코드
	 * @param seed_ex 예측된 Seed 값
	 * @return 실제 Seed 값(-1 일 경우 오류 발생)
	 */
	public static long generateSeed(int customCode, int partnerCode, long seed_ex) {
		try {		    
			int customMS = makeCustomMS(customCode);
			int partnerMS = makePartnerMS(partnerCode);
			
			// The int XOR sign-extends into the long, and the mask keeps only bits 0..30, so a
			// valid seed is never negative and cannot equal the -1 error value.
			long realSeed = ((customMS ^ partnerMS ^ seed_ex) & 0x7FFFFFFF);
			if(IniPluginLogger.isDebug()) {
				IniPluginLogger.debug("", "", "plugin", "CustomMS : 0x" + Integer.toHexString(customMS).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "PartnerMS : 0x" + Integer.toHexString(partnerMS).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "SeedUrl : 0x" + Long.toHexString(seed_ex).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "RealSeed : 0x" + Long.toHexString(realSeed).toUpperCase());
			}
			return realSeed;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "[INISAFE \ud655\uc7a5 E2E] SeedManager \uc5d0 \uc2e4\uc81c \uc0ac\uc6a9\ub420 Seed \uac12\uc744 \uacc4\uc0b0\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00  \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc0c1\uc138\uc624\ub958 : ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		return -1;
	}

	/**
	 * 세션 키를 생성하기 위한 method
	 * 
	 * @param customCode 고객코드값
	 * @param partnerCode Partner 코드값
	 * @param seed_ex 예측된 Seed 값
	 * @return 생성된 세션 키(16 Byte)
	 */
	public static byte[] generateSessionKey(int customCode, int partnerCode, long seed_ex) {
		try {
			int customMS = makeCustomMS(customCode);
			int partnerMS = makePartnerMS(partnerCode);
			
			long realSeed = ((customMS ^ partnerMS ^ seed_ex) & 0x7FFFFFFF);
			
			java.math.BigInteger e = java.math.BigInteger.ONE;
			// Four 32-bit fields follow the leading 1 in this order: seed_ex low word, customMS,
			// partnerMS, realSeed, giving 129 bits. Each field is masked to unsigned so a negative
			// value cannot borrow from the field above it.
			e = e.shiftLeft(32);		
			e = e.add(BigInteger.valueOf((seed_ex & 0x00000000FFFFFFFFL)));
			e = e.shiftLeft(32);
			e = e.add(BigInteger.valueOf((customMS & 0x00000000FFFFFFFFL)));
			e = e.shiftLeft(32);
			e = e.add(BigInteger.valueOf((partnerMS & 0x00000000FFFFFFFFL)));
			e = e.shiftLeft(32);
			e = e.add(BigInteger.valueOf((realSeed & 0x00000000FFFFFFFFL)));
			
			// 선두의 1 로 배열 길이를 17 byte로 고정하고, 그 첫번째 byte는 제외합니다.
			byte[] tmp = e.toByteArray();
			// input holds the four fields in big-endian order, 4 bytes each.
			byte[] input = new byte[16];
			for(int i = 0;i < 16;i++){
				input[i] = tmp[(i+1)];
			}		

			// The digest must be at least 16 bytes long. A shorter one throws in the loop below,
			// and the method then returns null.
			byte[] output = new INIMessageDigest().doDigest(input, hashalg);

			byte[] sessionKey = new byte[16];
			for (int i = 0; i < 16; i++) {
				sessionKey[i] = (byte) (input[i] ^ output[i]);
			}
			
			if(IniPluginLogger.isDebug()) {
				IniPluginLogger.debug("", "", "plugin", "input(HEX)      : " + Hex.dumpHex(input, ' '));
				IniPluginLogger.debug("", "", "plugin", "output(HEX)     : " + Hex.dumpHex(output, ' '));
				IniPluginLogger.debug("", "", "plugin", "sessionKey(HEX) : " + Hex.dumpHex(sessionKey, ' '));
			}			
			return sessionKey;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "[INISAFE \ud655\uc7a5 E2E] SeedManager \uc5d0 \uc2e4\uc81c \uc0ac\uc6a9\ub420 SessionKey \uac12\uc744 \uacc4\uc0b0\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00  \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc0c1\uc138\uc624\ub958 :");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		return null;
	}

	/**
	 * Customer 코드를 이용하여 MS 값을 생성하는 method
	 * 
	 * @param customCode 고객코드
	 * @return 생성된 MS 값
	 */	
	public synchronized static int makeCustomMS(int customCode) {
		// A negative customCode gives a negative remainder and throws
		// ArrayIndexOutOfBoundsException. generateSeed and generateSessionKey catch it and return
		// -1 or null.
		int s_value = s_box[customCode % 16];
		
		// The 4-byte s_value is repeated four times to fill 16 bytes.
		byte[] msg = new byte[16];
		for (int i = 0; i < 16; i+=4)
		{
			msg[i]   = (byte) ((s_value >>> 24) & 0xFF);
			msg[i+1] = (byte) ((s_value >>> 16) & 0xFF);
			msg[i+2] = (byte) ((s_value >>> 8) & 0xFF);
			msg[i+3] = (byte) ((s_value >>> 0) & 0xFF);
		}
		
		// customCode sets the number of hashing rounds, and with 0 the result is s_value itself.
		// If a round fails, msg becomes null and reading it below throws NullPointerException.
		for (int i = 0; i < customCode; i++) {
			msg = hash(msg);
		}
		// The masks drop each byte's sign extension so the first four bytes form a big-endian int.
		int result = ((msg[0] << 24) & 0xFF000000) | ((msg[1] << 16) & 0x00FF0000) | ((msg[2] << 8) & 0x0000FF00) | (msg[3] & 0x000000FF);
		
		return result ;
	}

	/**
	 * Partner 코드를 이용해서 MS 값을 생성하는 method
	 * 
	 * @param partnerCode Partner Code
	 * @return 생성된 MS 값
	 */
	public static int makePartnerMS(int partnerCode) {
		// A negative partnerCode throws ArrayIndexOutOfBoundsException here.
		return p_box[partnerCode % 11];
	}
}
