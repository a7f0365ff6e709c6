/*
 * Builds a seeded substitution over 94 printable ASCII characters and uses it to encode and decode
 * strings, and separately recovers text from session-key-encrypted blocks. Each constructor fills
 * plainTable and calls make, which shuffles each character group with IniPluginE2ERandom, so equal
 * seeds give equal tables. encode maps plainTable[i] to cipherTable[i] and decode maps back, so
 * decoding an encoded string restores its in-table characters. ext_decrypt ignores the tables and
 * uses only sessionKey and algorithm.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.Base64Util;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

/**
 * 94자로 구성된 Permuation Table을 생성한다.
 *
 */

public class IniPluginPermutationTable implements Serializable {

	private static final long serialVersionUID = -4968428517368605385L;

	/**
	 * Parallel arrays: cipherTable[i] is the substitute for plainTable[i], and both hold 94
	 * entries once make has run.
	 */
	private char[] plainTable, cipherTable;

	private byte[] sessionKey = null;

	/**
	 * Cipher transformation passed to INICipher in ext_decrypt; only the four-argument constructor
	 * changes it.
	 */
	private String algorithm = "SEED/ECB/NoPadding";

	private IniPluginLogger logger = null;




	/**
	 * Here make runs before sessionKey is stored and with no logger set, so make logs nothing.
	 */
	public IniPluginPermutationTable(long e2eSeed, byte[] sessionKey) {
		plainTable = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"
				.toCharArray();
		cipherTable = new char[plainTable.length];
		make(e2eSeed);
		this.sessionKey = sessionKey;
	}




	public IniPluginPermutationTable(long e2eSeed, byte[] sessionKey, IniPluginLogger logger) {
		plainTable = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"
				.toCharArray();
		cipherTable = new char[plainTable.length];
		this.sessionKey = sessionKey;
		this.logger = logger;
		make(e2eSeed);
	}



	public IniPluginPermutationTable(long e2eSeed, byte[] sessionKey, String Algorithm, IniPluginLogger logger) {
		plainTable = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"
				.toCharArray();
		cipherTable = new char[plainTable.length];
		this.sessionKey = sessionKey;
		this.logger = logger;
		this.algorithm = Algorithm;
		make(e2eSeed);
	}




	public void make(long e2eSeed) {
		IniPluginE2ERandom r = new IniPluginE2ERandom();
		r.init(e2eSeed);

		// Group sizes in table order: 10 digits, 26 upper-case, 26 lower-case and 32 punctuation,
		// totalling 94.
		int[] pRange = { 10, 26, 26, 32 };

		String tempTable = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

		int cipherIdx = 0;

		for (int i = 0; i < 4; i++) {
			// 구간 크기는 뽑을 때마다 줄어들므로 반복 횟수는 미리 잡아 둔다.
			int count = pRange[i];
			for (int j = 0; j < count; j++) {
				// Each drawn character is removed from tempTable, so its first pRange[i]
				// characters are always the undrawn members of the current group and characters
				// only move within their group. Example: if the first draw is 3, cipherTable[0]
				// becomes '3' and the next draw is taken modulo 9.
				int pos = r.next() % pRange[i];

				cipherTable[cipherIdx++] = tempTable.charAt(pos);
				pRange[i]--;
				tempTable = tempTable.substring(0, pos) + tempTable.substring(pos + 1);
			}
		}

		// Logs the unshuffled character set, not the generated table.
		if (logger != null && logger.isDebug()) {

	    	logger.debug("", "", "Plugin","원본셋 : " +  new String(plainTable));
		}
	}




	/**
	 * A character missing from the table becomes '\0', except a space, which is copied as a space;
	 * null and empty input are returned unchanged.
	 */
	public String encode(String in) {
		if (in == null || in.length() == 0) {
			return in;
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			int j = 0;
			for (j = 0; j < plainTable.length; j++) {
				if (plainTable[j] == in.charAt(i)) {
					result.append(cipherTable[j]);
					break;
				}
			}

			if (in.charAt(i) == ' ') {
				logger.debug("", "", "Plugin","enter space key by user..");
				result.append(' ');
			} else if (j == plainTable.length) {
				result.append('\0');
			}
		}
		return result.toString();
	}




	/**
	 * Only positions startIndex..endIndex inclusive are substituted, and -1 for either bound means
	 * the string's start or end. Example: "ab12" with 1 and 2 keeps 'a' and '2' and substitutes
	 * 'b' and '1'.
	 */
	public String encode(String in, int startIndex, int endIndex) {
		if (in == null || in.length() == 0) {
			return in;
		}

		if (startIndex == -1) {
			startIndex = 0;
		}

		if (endIndex == -1) {
			endIndex = in.length() - 1;
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			int j = 0;

			if (i < startIndex || i > endIndex) {
				result.append(in.charAt(i));
			} else {
				for (j = 0; j < plainTable.length; j++) {
					if (plainTable[j] == in.charAt(i)) {
						result.append(cipherTable[j]);
						break;
					}
				}

				if (in.charAt(i) == ' ') {
					logger.debug("", "", "Plugin","enter space key by user..");
					result.append(' ');
				} else if (j == plainTable.length) {
					result.append('\0');
				}
			}
		}
		return result.toString();
	}




	/**
	 * Finds each character in cipherTable and emits the plainTable entry at the same index,
	 * treating spaces and unknown characters as encode does.
	 */
	public String decode(String in) {
		if (in == null || in.length() == 0) {
			return in;
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			int j = 0;
			for (j = 0; j < cipherTable.length; j++) {
				if (cipherTable[j] == in.charAt(i)) {
					result.append(plainTable[j]);
					break;
				}
			}

			if (in.charAt(i) == ' ') {
				logger.debug("", "", "Plugin","enter space key by user..");
				result.append(' ');
			} else if (j == plainTable.length) {
				result.append('\0');
			}
		}
		return result.toString();
	}




	/**
	 * Same range rules as the ranged encode, applied to the reverse lookup.
	 */
	public String decode(String in, int startIndex, int endIndex) {
		if (in == null || in.length() == 0) {
			return in;
		}

		if (startIndex == -1) {
			startIndex = 0;
		}

		if (endIndex == -1) {
			endIndex = in.length() - 1;
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			int j = 0;

			if (i < startIndex || i > endIndex) {
				result.append(in.charAt(i));
			} else {
				for (j = 0; j < cipherTable.length; j++) {
					if (cipherTable[j] == in.charAt(i)) {
						result.append(plainTable[j]);
						break;
					}
				}

				if (in.charAt(i) == ' ') {
					logger.debug("", "", "Plugin","enter space key by user..");
					result.append(' ');
				} else if (j == plainTable.length) {
					result.append('\0');
				}
			}
		}
		return result.toString();
	}



	// 24자 단위의 Base64 블록마다 (문자, 순번) 쌍을 복호화하여 평문을 재조합한다.
	public String ext_decrypt(String in) {
	  logger.debug("", "", "plugin","#############막 들어온 enc ::  "+in);
	  INISAFECore.CoreLogger(4,"#############막 들어온 enc ::  "+in);
		INICipher enc = null;
		if (in == null)
			return null;

		// 문자열 길이가 24*n 의 배수인지 체크한다.
		if ((in.length() > 0) && (in.length() % 24 > 0)) {
			// Empty input passes this check and yields an empty string; a length such as 30 (30 %
			// 24 = 6) returns null.
			logger.error("", "", "1plugin", "확장 E2E 값의 길이가 올바르지 않아 복호화를 시도할 수 없습니다.(24의 배수가 되어야 함.) 길이 정보 : "
					+ in.length());
			logger.error("", "", "2plugin", "전체 암호 메시지 : " + in);
			return null;
		}

    logger.debug("", "", "plugin","enc value in ext_decrypt ::  " + in);
		// 각 문자열의 16바이트씩 끊어서 복호화를 한다.
		StringBuffer result = new StringBuffer();
		String tempStr;
		byte[] dataAfterDecrypted;

		int countIndex = 0;

		// Each 24-character block yields one character; on any failure the characters recovered so
		// far are returned instead of null.
		for (int j = 0; j < in.length(); j += 24) {
			tempStr = in.substring(j, j + 24);
			logger.debug("", "", "plugin", "tempStr 24byte로 자른 값 ::  "+tempStr);
			dataAfterDecrypted = tempStr.getBytes();
			try {
				dataAfterDecrypted = Base64Util.decode(dataAfterDecrypted);
			} catch (Exception e) {
				logger.error("", "", "3plugin", "확장 E2E 값 중 " + countIndex + " 번째 암호문의 Base64 Decoding 에 실패했습니다.");
				logger.error("", "", "4plugin", "현재 암호 메시지 : " + tempStr);

				return result.toString();
			}

			try {
				try {
					byte[] dec;
					enc = new INICipher();
					// In the decrypted block, byte 0 holds the character and byte 1 its position
					// in the message.
					dec = enc.Symmetric_decrypt(sessionKey, "dummyvalude".getBytes(), algorithm, "SEED", dataAfterDecrypted,
							"Lordara");
					logger.debug("", "", "dec_plugin", "dec[1] :: " + dec[1]);
					// Blocks must come in order: with 48 characters of input the first block must
					// carry index 0 and the second index 1, or decoding stops there.
					if(dec[1] == countIndex) {
	                    result.append((char) dec[0]);
	                    countIndex++;
					}
					else{
						logger.error("", "", "4plugin", "확장 E2E 값 중 " + countIndex + " 번째 암호문의 index 가 올바르지 않습니다. 복호화 index : " + dec[1]);
						return result.toString();

					}
				} catch (NoSuchAlgorithmException nae) {
					logger.error("", "", "plugin", "[" + algorithm + "] 알고리즘을 찾을 수 없습니다.");
					return result.toString();
				} catch (Exception e) {
					logger.error("", "", "5plugin", "확장 E2E 값을 복호화 하던 도중 오류가 발생했습니다.");
					logger.error("", "", "6plugin", "전체 암호 메시지 : " + in);
					logger.error("", "", "7plugin", "암호 알고리즘 : [" + algorithm + "]");
					logger.error("", "", "8plugin", "현재 암호 메시지 : " + tempStr);

					return result.toString();
				}
			} catch (Exception e) {
				// 위의 오류 처리 중에 다시 발생한 예외
				logger.error("", "", "plugin", "확장 E2E 값 중 " + countIndex + " 번째 암호문을 복호화 하는 도중 오류가 발생했습니다");
				logger.error("", "", "plugin", "암호 알고리즘 : [" + algorithm + "]");
				logger.error("", "", "plugin", "전체 암호 메시지 : " + in);
				logger.error("", "", "plugin", "현재 암호 메시지 : " + tempStr);

				return result.toString();
			}
		}

		return result.toString();
	}
}
