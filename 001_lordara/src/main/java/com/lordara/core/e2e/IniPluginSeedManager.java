package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.LogUtil;

import java.math.BigInteger;

/**
 * Seed와 세션키를 만드는 SeedManager 클래스
 * 
 */
public final class IniPluginSeedManager {

	private static int[] customTable;

	private static int[] partnerTable;
	
	private static String digestName = "MD5";

	static {
		customTable = new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
				0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
				0x00000000, };
		partnerTable = new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
				0x00000000, 0x00000000, 0x00000000, 0x00000000, };
	}
	
	/**
	 * Sets the digest used by hash and generateSessionKey for every later call, since the field is
	 * static.
	 */
	public static void setSeedManagerLogger(IniPluginLogger logger, String mdName){
		digestName = mdName;
	}

	private static synchronized byte[] hash(byte[] input) {
		if(input == null)
			return null;
		
		try{
			byte[] output = new INIMessageDigest().doDigest(input, digestName);
					
			return output;	
		} catch(Exception e){
			INISAFECore.CoreLogger
			(
					1,
					"[INISAFE 확장 E2E] SeedManager 에서 hash 함수를 수행하는 도중 오류가 발생했습니다. 상세오류 : "
			);

			LogUtil.writeStackTrace
			(
					INISAFECore.CoreLogger,
					e
			);			
		}
		
		return null;
	}

	/**
	 * 실제 사용될 Seed 값을 계산한다.
	 * 
	 * @param CustomIdx
	 *            업체별 일련번호, 0~15 사이 값
	 * @param PartnerIdx
	 *            규격서 일련번호, 0~10 사이 값
	 * @param SeedUrl
	 *            제공된 Seed 값
	 * 
	 * @return seed 값
	 */
	public static long generateSeed(int CustomIdx, int PartnerIdx, long SeedUrl) {
		long RealSeed = -1;

		try{
			int CustomMS = makeCustomMS(CustomIdx);
			int PartnerMS = makePartnerMS(PartnerIdx);
			// The int XOR is sign-extended to long before it meets SeedUrl. The mask keeps the low
			// 31 bits, so the seed lies in 0..2^31-1, and -1 is returned only on an exception.
			RealSeed = (CustomMS ^ PartnerMS ^ SeedUrl) & 0x7fffffff;
			
			if (IniPluginLogger.isDebug()) {
				IniPluginLogger.debug("","","plugin", "SeedUrl : 0x" + Long.toHexString(SeedUrl).toUpperCase());
			}
		} catch(Exception e){
			INISAFECore.CoreLogger
			(
					1,
					"[INISAFE 확장 E2E] SeedManager 에 실제 사용될 Seed 값을 계산하는 도중 오류가  발생했습니다. 상세오류 : "
			);

			LogUtil.writeStackTrace
			(
					INISAFECore.CoreLogger,
					e
			);	
			return -1;
		}

		return RealSeed;
	}

	/**
	 * 실제 사용될 SessionKey 값을 계산한다.
	 * 
	 * @param CustomIdx
	 *            업체별 일련번호, 0~15 사이 값
	 * @param PartnerIdx
	 *            규격서 일련번호, 0~10 사이 값
	 * @param SeedUrl
	 *            제공된 Seed 값
	 * 
	 * @return 16 byte array
	 */
	public static byte[] generateSessionKey(int CustomIdx, int PartnerIdx, long SeedUrl) {
		byte[] sessionKey = null;
		try {
			/*
			 * 맨 앞에 1을 두고 32비트 값 4개를 이어 붙이면 toByteArray() 결과는
			 * 항상 17바이트가 되므로, 첫 바이트를 버리고 나머지 16바이트만 사용한다.
			 */
			
			//임시배열을 선언
			byte[] temp = new byte[16];

			int CustomMS = makeCustomMS(CustomIdx);
			int PartnerMS = makePartnerMS(PartnerIdx);

			BigInteger result = BigInteger.ONE;
			// Each part is masked to an unsigned 32-bit value. An unmasked negative int would
			// subtract and borrow from the part before it. The leading 1 sets bit 128, so
			// toByteArray gives 17 bytes with first byte 0x01.
			result = result.shiftLeft(32).add(BigInteger.valueOf(0xffffffffL & SeedUrl));
			result = result.shiftLeft(32).add(BigInteger.valueOf(0xffffffffL & CustomMS));
			result = result.shiftLeft(32).add(BigInteger.valueOf(0xffffffffL & PartnerMS));
			result = result.shiftLeft(32).add(BigInteger.valueOf(0xffffffffL & ((CustomMS ^ PartnerMS ^ (long) SeedUrl) & 0x7fffffff)));

			sessionKey = result.toByteArray();
			
			// 첫 바이트를 제외한 16바이트만 사용
			for(int i = 0; i < 16; i++){
				temp[i] = sessionKey[i + 1];
			}

			sessionKey = temp;
			
			
			// The key is the 16 bytes XORed with the digest of themselves. The digest must give at
			// least 16 bytes; a shorter one throws and returns null.
			byte[] output = new INIMessageDigest().doDigest(sessionKey, digestName);
			byte[] xorOutput = new byte[16];
			
			for (int i = 0; i < 16; i++) {
				xorOutput[i] = (byte) (sessionKey[i] ^ output[i]);
			}
						
			sessionKey = xorOutput;
			xorOutput = null;
		} catch (Exception e) {
			INISAFECore.CoreLogger
			(
					1,
					"[INISAFE 확장 E2E] SeedManager 에 실제 사용될 SessionKey 값을 계산하는 도중 오류가  발생했습니다. 상세오류 :"
			);

			LogUtil.writeStackTrace
			(
					INISAFECore.CoreLogger,
					e
			);				
			return null;
		}

		return sessionKey;
	}

	/**
	 * CustomMS 값을 생성한다.
	 * 
	 * @param CustomIdx
	 *            업체별 일련번호, 0~15 사이 값
	 * @return CustomMS 값
	 */
	public synchronized static int makeCustomMS(int CustomIdx) {
		// A negative index leaves a negative remainder and throws ArrayIndexOutOfBoundsException.
		int CustomSeed = customTable[CustomIdx % 16];

		int iCustomMs = 0;
		int CustomMs = 0;

		byte[] CustomMsByte = new byte[16];

		int PrvCustomMs = CustomSeed;

		// The seed word is written big-endian four times to fill 16 bytes.
		for (int i = 0; i < 16; i = i + 4) {
			CustomMsByte[i + 0x0] = (byte) (PrvCustomMs >>> 24);
			CustomMsByte[i + 0x1] = (byte) (PrvCustomMs >>> 16);
			CustomMsByte[i + 0x2] = (byte) (PrvCustomMs >>> 8);
			CustomMsByte[i + 0x3] = (byte) (PrvCustomMs);
		}

		// Hashed CustomIdx times, so index 0 uses the seed bytes unhashed.
		for (int j = 0; j < CustomIdx; j++) {
			CustomMsByte = hash(CustomMsByte);
		}

		// Rebuilds the first 4 bytes big-endian. The masks undo byte sign extension: byte 0x80
		// widens to 0xFFFFFF80, and & 0xff leaves 0x80.
		iCustomMs = (int) CustomMsByte[0] << 24;
		CustomMs = iCustomMs & 0xff000000;
		iCustomMs = (int) CustomMsByte[0x1] << 16;
		CustomMs = CustomMs | (iCustomMs & 0xff0000);
		iCustomMs = (int) CustomMsByte[0x2] << 8;
		CustomMs = CustomMs | (iCustomMs & 0xff00);
		iCustomMs = (int) CustomMsByte[0x3];
		CustomMs = CustomMs | (iCustomMs & 0x000000ff);

		return CustomMs;
	}

	/**
	 * PartnerMS 값을 생성하다.
	 * 
	 * @param PartnerIdx
	 *            규격서 일련번호, 0~10 사이 값
	 * @return Partner 값
	 */
	public static int makePartnerMS(int PartnerIdx) {
		// As in makeCustomMS, a negative index throws ArrayIndexOutOfBoundsException.
		int PartnerMS = partnerTable[PartnerIdx % 11];
		return PartnerMS;
	}

}
