package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

/**
 * <pre>
 * PKCS #1 블럭 타입 0, 1, 2 패딩 및 NoPadding을 지원하는 RSA Cipher
 * 
 * 		cipher.setPadding(&quot;NoPadding&quot;) : 패딩 없이 RSA 연산만 수행
 * 		cipher.setMode(&quot;ECB&quot;)        : 블럭 타입을 키 종류에 따라 자동 결정
 * 		cipher.setMode(블럭타입명)      : 블럭 타입 0, 1, 2 중 하나를 명시
 * </pre>
 */
public class RSACipher {
    
	/**
	 * 암호화 모드
	 */
	public static final int ENCRYPT_MODE = 1;

	/**
	 * 복호화 모드
	 */
	public static final int DECRYPT_MODE = 2;

	/** 
	 * 현재 사용중인 암호화 모드
	 */
	private int op_mode;

	/**
	 * 패딩모드
	 */
	private int pad;
    
	/**
	 * 공개키
	 */
	private RSAPublicKey pubKey;

	/**
	 * 비밀키
	 */
	private RSAPrivateKey privKey;
    
	/**
	 * 블럭 타입(파쌍 타입) = {0,1,2}
	 */
	private int block_type;
    
	/**
	 * SecureRandom
	 */
	private SecureRandom rand;
    
	/**
	 * PKCS #1에서 정해진 블록 타입상수 PKCS1Padding
	 */
	private static final int PKCS1Padding = 1;

	/**
	 * NoPadding
	 */
	private static final int NoPadding = 2;   

	/**
	 * 복호화된 블럭의 형식이 맞지 않을 때의 메시지
	 */
	private static final String MALFORMED_BLOCK =
		"\uc554\ud638\ud654 \ube14\ub7ed\uc740 \ubd80\uc801\ub2f9\ud55c \ud3ec\ub9f7\uc744 \uac16\uace0 \uc788\uc2b5\ub2c8\ub2e4.";

	/**
	 * RSACipher 생성자
	 * 패딩타입은 PKCS#1과 호환되도록 PKCS1Padding으로 설정
	 */
	public RSACipher() {
		pad = PKCS1Padding;
		// A block_type of -1 means automatic. Encryption picks 2 for a public key and 1 for a
		// private key.
		block_type = -1;
	}
    
	/** 
	 * RSA키쌍에 대한 블럭(모듈러스)의 길이(바이트) 계산한다. 
	 * 
	 * @return 블럭의 바이트 길이
	 */
	private int getBlockSize() {
		BigInteger n = BigInteger.ZERO;
		if (null != pubKey) {
			n = pubKey.getModulus();
		} else if (null != privKey) {
			n = privKey.getModulus();
		}
		// This rounds bits up to bytes, so 1024 and 1023 bits both give 128. With no key set the
		// modulus is zero and this returns 0.
		return (7 + n.bitLength()) / 8;
	}

	/**
	 * coreCrypt
	 * 
	 * @param in  입력 바이트 값
	 * @return    선두의 0 바이트가 제거된 암복호화된 값
	 */
	private byte[] coreCrypt(byte[] in) {
		BigInteger msg = new BigInteger(1, in);
		byte[] crypted = null;

		if (null != pubKey) {
			crypted = pubKey.crypt(msg).toByteArray();
		} else if (null != privKey) {
			crypted = privKey.crypt(msg).toByteArray();
		}

		// toByteArray adds one 00 sign byte when the top bit is set, so stripping one byte leaves
		// the minimal unsigned value. It can be shorter than the block size.
		if (null != crypted && 0 == crypted[0]) {
			byte[] resized = new byte[crypted.length - 1];
			System.arraycopy(crypted, 1, resized, 0, crypted.length - 1);

			return resized;
		}

		return crypted;
	}

	/**
	 * 파쌍 타입 1 또는 2에 따라 입력바이트 값으로부터 핵심복호화를 수행
	 * 
	 * @param in    입력 바이트 값
	 * @return      파쌍타입이 제거된 값
	 * 
	 * @throws CryptoException  RSA 암복호화 에러시
	 */
	private byte[] coreDecrypt(byte[] in) throws CryptoException {
		int inLen = in.length;
		int k = getBlockSize();

		// Ciphertext must be whole k-byte blocks. Empty input passes this check, runs no block and
		// returns null.
		if (inLen % k != 0) {
			throw new CryptoException(
				"\uc554\ud638\ud654\ub41c \uba54\uc2dc\uc9c0\uac00 \uc801\uc808\ud55c \uae38\uc774\uc758 \uc625\ud14c\ud2b8\ub97c \uac16\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}

		int bc = inLen / k;
		byte[] output = null;

		for (int n = 0; n < bc; n++) {
			byte[] block = new byte[k];
			System.arraycopy(in, k * n, block, 0, k);

			byte[] eb = coreCrypt(block);

			if (null == eb) {
				throw new CryptoException("eb is null");
			}

			int ebLen = eb.length;

			// EB starts with a 00 byte, so a valid block decrypts to at most k-1 bytes once the
			// leading zero is stripped.
			if (ebLen >= k) {
				throw new CryptoException(MALFORMED_BLOCK);
			} else if (ebLen >= k - 1) {
				// 최대 $k$-1 Octet의 길이를 가질 수 있다.
				int pos = 0;
				byte bt = eb[pos];

				// Type 1 blocks are decrypted with a public key and type 2 blocks with a private
				// key. This mirrors the key pairing checked in engineInit.
				if (1 == bt) {
					// 블럭 타입 1
					if (null != privKey) {
						throw new CryptoException(MALFORMED_BLOCK);
					}
				} else if (2 == bt) {
					if (null != pubKey) {
						// 블럭 타입 2
						throw new CryptoException(MALFORMED_BLOCK);
					}
				} else {
					throw new CryptoException(MALFORMED_BLOCK);
				}

				// 블럭 타입이 명시적으로 초기화된 경우 이 타입과 일치하는지 확인한다.
				if (-1 != block_type && block_type != bt) {
					throw new CryptoException(MALFORMED_BLOCK);
				}

				while (true) {
					pos++;

					if (pos >= ebLen) {
						// Padding String끝 구분자인 0이 있어야 하는데 0이
						// 나오기전에 크기가 넘었음.
						throw new CryptoException(MALFORMED_BLOCK);
					}

					int ps = eb[pos] & 0xFF; // 복호화된 값이 음수일 수 있으
					                         // 이 문제를 해결

					if (0 == ps) { // Padding String 값이 0이면 Padding
									// String이 끝남.
						break;
					}

					if ((1 == bt) && (0xFF != ps)) {
						// 블럭타입 1은 남은 부분이 FF로 채워져 있어야함.
						throw new CryptoException(MALFORMED_BLOCK);
					}
				}

				// The pad string runs from index 1 to pos-1, so its length is pos-1. With bt at 0,
				// FF bytes at 1 to 8 and 00 at 9, pos is 9 and the length of 8 passes.
				if (pos - 1 < 8) {
					// 패딩 문자열은 적어도 8 Octet의 길이가 되어야 한다.
					throw new CryptoException(MALFORMED_BLOCK);
				}

				byte[] decrypted = new byte[ebLen - pos - 1];
				System.arraycopy(eb, pos + 1, decrypted, 0, ebLen - pos - 1);

				if (null != output) {
					output = ASN1Util.resizeArray(output, output.length
						+ decrypted.length);
					System.arraycopy(decrypted, 0, output, output.length
						- decrypted.length, decrypted.length);
				} else {
					output = new byte[decrypted.length];
					System
						.arraycopy(decrypted, 0, output, 0, decrypted.length);
				}
			} else {
				// 선두의 0 바이트들이 제거되어 블럭이 짧아진 경우(블럭 타입 0)
				if (null != privKey) {
					// 블럭 타입 0
					throw new CryptoException(MALFORMED_BLOCK);
				}

				// Block type 0 has no marker byte and its leading zeros are stripped, so a block
				// shorter than k-1 is taken as type 0. It is accepted only with a public key, and
				// the whole block is the data.
				if (-1 != block_type && 0 != block_type) {
					throw new CryptoException(MALFORMED_BLOCK);
				}

				if (null != output) {
					output = ASN1Util.resizeArray(output, output.length
						+ eb.length);
					System.arraycopy(eb, 0, output, output.length - eb.length,
						eb.length);
				} else {
					output = new byte[eb.length];
					System.arraycopy(eb, 0, output, 0, eb.length);
				}
			}
		}

		return output;
	}

	/**
	 * 암호화
	 * 
	 * @param in  입력 바이트 값
	 * @return    파쌍 타입이 추가된 블럭을 암호화한 값
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 */
	private byte[] coreEncrypt(byte[] in) throws CryptoException {
		int inLen = in.length;
		int k = getBlockSize();
		/*
		 * 				+-------+-----------+--------+-----------+------+
		 * EB(Encrpyted Block)   |  0    | BlockType |   PS   |     0     |  D   |
		 * +-------+-----------+--------+-----------+------+ 1 octet   1 octet
		 * 1~6 7  1 octet    Data
		 */
		if (k < 41) {
			// 41 bytes is 328 bits, the smallest modulus this accepts.
			throw new CryptoException(
				"\ubaa8\ub4c8\ub7ec\uc2a4(modulus)\ub294 \uc801\uc5b4\ub3c4 328 \ube44\ud2b8 \uc774\uc0c1\uc774\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
		}

		// Each block has 11 bytes of overhead: 00, the block type, at least 8 pad bytes and the 00
		// separator. With k=128, kme is 117.
		int kme = k - 11; // 최대 데이터 크기
		// This is ceiling division. For example, 250 bytes with kme=117 gives 3 blocks. Empty
		// input gives 0 blocks and an empty output.
		int bc = (inLen + (kme - 1)) / kme;

		byte[] output = new byte[k * bc];

		int bt = block_type;

		if (-1 == bt) {
			bt = (null != pubKey) ? 2 : 1;
		}

		for (int n = 0; n < bc; n++) {
			byte[] block = null;

			if (n + 1 == bc) {
				int restSize = inLen - kme * n;

				block = new byte[restSize];
				System.arraycopy(in, inLen - restSize, block, 0, block.length);
			} else {
				block = new byte[kme];
				System.arraycopy(in, kme * n, block, 0, block.length);
			}

			int bs = block.length;
			// For k=128 and a 16-byte last block, padSize is 109. A full 117-byte block gets the
			// minimum of 8.
			int padSize = k - 3 - bs;

			byte[] eb = new byte[k];
			eb[0] = 0;
			eb[1] = (byte) bt;

			if (2 == bt) {
				for (int i = 0; i < padSize; i++) {
					byte ps;

					do {
						// Zero bytes are redrawn because a zero would end the pad string early
						// when the block is decrypted.
						ps = (byte) rand.nextInt();
					} while (0 == ps);

					eb[i + 2] = ps;
				}
			} else {
				byte ps;

				if (0 == block_type) {
					if (0 != in[0]) {
						ps = 0;
					} else {
						throw new CryptoException(
							"\ube14\ub7ed \ud0c0\uc785\uc774 0\uc774\uba74 \ub370\uc774\ud130\ub294 0\uc774 \uc544\ub2cc \uac12\uc73c\ub85c \uc2dc\uc791\ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
					}
				} else {
					ps = (byte) 0xFF;
				}

				for (int j = 0; j < padSize; j++) {
					eb[j + 2] = ps;
				}
			}

			eb[padSize + 2] = 0;
			System.arraycopy(block, 0, eb, padSize + 3, bs);

			byte[] encrypted = coreCrypt(eb);

			if (null == encrypted) {
				throw new CryptoException("encrypted data is null");
			}

			// coreCrypt drops leading zeros, so the result is left-padded with zeros to exactly k
			// bytes. Otherwise coreDecrypt's length check would fail.
			if (encrypted.length < k) {
				byte[] resized = new byte[k];
				System.arraycopy(encrypted, 0, resized, k - encrypted.length,
					encrypted.length);
				System.arraycopy(resized, 0, output, k * n, k);
			} else {
				System.arraycopy(encrypted, 0, output, k * n, k);
			}
		}

		return output;
	}

	/**
	 * 인자로 입력되는 바이트 값에 대한 암호문을 구한다.
	 * 
	 * @param in      입력 바이트 값
	 * @param inOff   입력 바이트 값의 사용 시작위치
	 * @param inLen   사용한 바이트 길이
	 * @return        암호문 값
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 */
	public byte[] engineDoFinal(byte[] in, int inOff, int inLen)
			throws CryptoException {
		byte[] buf = new byte[inLen];
		System.arraycopy(in, inOff, buf, 0, inLen);

		if (NoPadding == pad) {
			// NoPadding output is the raw RSA result with leading zeros stripped, so it may be
			// shorter than the modulus.
			return coreCrypt(buf);
		}

		if (ENCRYPT_MODE == op_mode) {
			// 블럭 타입 2(명시 또는 공개키에 의한 자동결정)는 난수 패딩이 필요
			if ((2 == block_type || (-1 == block_type && null != pubKey))
					&& null == rand) {
				rand = BaseSecureRandom.getDefault();
				// The fully qualified name refers to the platform class, not the SecureRandom type
				// of rand.
				rand.setSeed(new java.security.SecureRandom().nextLong());
			}

			return coreEncrypt(buf);
		}

		return coreDecrypt(buf);
	}

	/**
	 * 지정된 입력 바이트 값에 대한 암호문을 구해서 지정된 출력바이트 값 배열에 저장한다.
	 * 
	 * @param in         입력 바이트 값
	 * @param inOff      입력 바이트 값의 사용 시작위치
	 * @param inLen      사용한 바이트 길이
	 * @param out        출력할 바이트 값
	 * @param outOff     출력할 바이트 시작위치
	 * @return 바이트 값을 저장하는데 사용한 크기
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 */
	public int engineDoFinal(byte[] in, int inOff, int inLen, byte[] out,
			int outOff) throws CryptoException {
		byte[] result = engineDoFinal(in, inOff, inLen);

		if (null == result) {
			throw new CryptoException("\ubaa8\ub4c8\ub7ec \uc9c0\uc218\uc2b9 \uc2e4\ud328");
		}

		try {
			// Any copy failure, such as out being too small, is reported as a CryptoException. On
			// success the return value is the number of bytes written.
			System.arraycopy(result, 0, out, outOff, result.length);
		} catch (Exception e) {
			throw new CryptoException("\uacb0\uacfc\ub97c \uac16\uae30\uc5d0 \ubc84\ud37c\uac00 \ub108\ubb34 \uc791\uc2b5\ub2c8\ub2e4.");
		}

		return result.length;
	}

	/**
	 * 적용 불가(BlockSize를 얻는다.)
	 * 
	 * @return 반환하지 않고 항상 RuntimeException을 던진다.
	 */
	public int engineGetBlockSize() {
		throw new RuntimeException("\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
	}
   
	/**
	 * getIV
	 * 
	 * @return 적용불가
	 */
	public byte[] engineGetIV() {
		throw new RuntimeException("\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
	}

	/**
	 * 적용불가
	 * 
	 * @param inputLen     입력 길이
	 * @return 적용 불가이므로 0
	 */
	public int engineGetOutputSize(int inputLen) {
		// Always 0, whatever the input length.
		return 0;
	}

	/**
	 * 오퍼레이션 모드 상태를 얻는다.
	 * 
	 * @return 암복호화여부를 나타내는 값 인코드 모드  = RSACipher.ENCRYPT_MODE, 디코드 모드  = 
	 *         RSACipher.DECRYPT_MODE
	 * 
	 * @see #ENCRYPT_MODE
	 * @see #DECRYPT_MODE
	 */
	public int engineGetState() {
		return op_mode;
	}

	/**
	 * 오퍼레이션 모드와 키, 난수발생기를 초기화 시킨다.
	 * 
	 * @param opmode       Cipher 오퍼레이션 모드( 인코드 또는 디코드 )
	 * @param key          Key 객체(RSAPublicKey 또는 RSAPrivateKey 객체)
	 * @param random       SecureRandom 난수발생기
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 * @see #engineSetPadding
	 */
	public void engineInit(int opmode, Key key, SecureRandom random)
			throws CryptoException {
		op_mode = opmode;

		rand = random;
		// Both keys are cleared so that only the new key is used. getBlockSize and coreCrypt check
		// pubKey first.
		pubKey = null;
		privKey = null;

		try {
			if (key instanceof RSAPublicKey) {
				pubKey = (RSAPublicKey) key;
			} else if (key instanceof RSAPrivateKey) {
				privKey = (RSAPrivateKey) key;
			} else {
				throw new CryptoException("RSA \ud0a4\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
			}
		} catch (CryptoException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CryptoException("RSA \ud0a4\ub97c \ucd08\uae30\ud654\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4: "
				+ e.toString());
		}

		// Key and block type pairing is checked only if engineSetMode chose a type before this
		// call.
		if (PKCS1Padding == pad && -1 != block_type) {
			if (ENCRYPT_MODE == opmode) {
				// 블럭 타입 0 또는 1 → 개인키
				// 블럭 타입 2 → 공개키
				if (2 == block_type) {
					if (null != privKey) {
						throw new CryptoException(
							"\ube14\ub7ed \ud0c0\uc785 2\uc758 \uc554\ud638\ud654\ub294 \uacf5\uac1c\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
					}
				} else {
					if (null != pubKey) {
						throw new CryptoException(
					
                "\ube14\ub7ed \ud0c0\uc785 0 \ub610\ub294 1\uc758 \uc554\ud638\ud654\ub294 \ube44\ubc00\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
					}
				}
			} else { // 복호화 모드
				// 블럭 타입 0 또는 1 → 공개키
				// 블럭 타입 2 → 개인키
				if (2 == block_type) {
                    
					if (null != pubKey) {
						throw new CryptoException(
							"\ube14\ub7ed \ud0c0\uc785 2\uc758 \ubcf5\ud638\ud654\ub294 \ube44\ubc00\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
					}
				} else {
					if (null != privKey) {
						throw new CryptoException(
							"\ube14\ub7ed \ud0c0\uc785 0 \ub610\ub294 1\uc758 \uc554\ud638\ud654\ub294 \uacf5\uac1c\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
					}
				}
			}
		}
	}

	/**
	 * 암호화 알고리즘의 작동방식을 설정한다.
	 * 
	 * @param mode 블럭타입명 = {0, 1, 2} 또는 암호화모드
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 */
	public void engineSetMode(String mode) throws CryptoException {
		// "ECB" is matched case-sensitively, unlike the padding names.
		if (mode.equals("ECB")) {
			block_type = -1;

			return;
		}

		int mode_no;

		try {
			mode_no = Integer.parseInt(mode);
		} catch (NumberFormatException nfe) {
			throw new CryptoException(
				"PKCS1Padding\uc5d0 \ub9de\uc9c0 \uc54a\ub294 \ube14\ub7ed \ud0c0\uc785\uc785\ub2c8\ub2e4.");
		}

		if (0 != mode_no && 1 != mode_no && 2 != mode_no) {
			throw new CryptoException(
				"\ube14\ub7ed \ud0c0\uc785\uc740 0, 1, 2 \uc911 \ud558\ub098\uac00 \ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
		}

		block_type = mode_no; // 파쌍 타입(0, 1, 2)설정
	}

	/**
	 * 패딩 방식을 설정한다.
	 * 
	 * @param padding 패딩 방식 설정
	 * 
	 * @throws CryptoException  RSA 암호화 에러시
	 */
	public void engineSetPadding(String padding) throws CryptoException {
		if (padding.equalsIgnoreCase("PKCS1Padding")) {
			pad = PKCS1Padding;

			return;
		}

		if (padding.equalsIgnoreCase("NoPadding")) {
			pad = NoPadding;

			return;
		}

		throw new CryptoException("\uc54c \uc218 \uc5c6\ub294 \ud328\ub529: " + padding);
	}
}
