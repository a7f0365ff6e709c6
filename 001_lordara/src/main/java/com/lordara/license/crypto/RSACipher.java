/*
 * Encrypts and decrypts byte arrays with an RSA key, using PKCS #1 style block padding (block
 * types 0, 1 and 2) or no padding at all. engineSetPadding and engineSetMode choose the padding
 * and block type. engineInit then binds the mode and one key, and its key checks read the block
 * type already set, so the setters must be called first. engineDoFinal splits the input into
 * modulus-sized blocks, pads each one and passes it through cryptBlock. Decryption reverses these
 * steps and joins the recovered data.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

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
	 * Set from opmode in engineInit; engineDoFinal encrypts only when this equals ENCRYPT_MODE and
	 * decrypts for any other value.
	 */
	private int state;

	/**
	 * 1 selects PKCS #1 padding and 2 selects no padding, as set by engineSetPadding.
	 */
	private int padding = 1;

	private RSAPublicKey publicKey;

	private RSAPrivateKey privateKey;

	/**
	 * -1 lets the key decide the block type (2 for a public key, 1 for a private key when
	 * encrypting); 0, 1 or 2 forces that type.
	 */
	private int blockType = -1;

	private SecureRandom random;

	/**
	 * Rounds the modulus bit length up to whole bytes, so 1024 bits gives 128 and 1025 gives 129;
	 * with no key bound the result is 0.
	 */
	private int getModulusByteLength() {
		BigInteger modulus = BigInteger.ZERO;
		if (publicKey != null) {
			modulus = publicKey.getModulus();
		} else if (privateKey != null) {
			modulus = privateKey.getModulus();
		}
		return (modulus.bitLength() + 7) / 8;
	}

	/**
	 * Reads data as an unsigned big-endian number, applies the bound key's crypt, and drops the
	 * leading zero sign byte that toByteArray adds. Leading zero bytes of the value are lost, so
	 * the result can be shorter than the modulus. Returns null when no key is bound.
	 */
	private byte[] cryptBlock(byte[] data) {
		BigInteger bi = new BigInteger(1, data);
		byte[] res = null;
		if (publicKey != null) {
			BigInteger en = publicKey.crypt(bi);
			res = en.toByteArray();
		} else if (privateKey != null) {
			BigInteger en = privateKey.crypt(bi);
			res = en.toByteArray();
		}
		if (res != null && res[0] == 0) {
			byte[] tmp = new byte[res.length - 1];
			System.arraycopy(res, 1, tmp, 0, res.length - 1);
			return tmp;
		}
		return res;
	}

	/**
	 * 지정된 배열의 데이터를 암호화 또는 복호화한다
	 * 
	 * @param data
	 *            데이터
	 * @param off
	 *            시작 바이트 위치
	 * @param len
	 *            데이터 길이
	 * @return 수행된 결과
	 * @throws CryptoException
	 *             수행 중 오류가 발생한 경우
	 */
	public byte[] engineDoFinal(byte[] data, int off, int len)
			throws CryptoException {

		byte[] input = new byte[len];
		System.arraycopy(data, off, input, 0, len);

		// With no padding the whole slice is one block, with no length checks.
		if (padding == 2) {
			return cryptBlock(input);
		} else {
			if (state == ENCRYPT_MODE) { /* 암호화 */
				// Only block type 2 needs random padding; if engineInit got no generator, one
				// comes from SecureRandomFactory and is seeded with the current time.
				if ((blockType == 2 || (blockType == -1 && publicKey != null))
						&& random == null) {
					random = SecureRandomFactory.ensureInitialized();
					random.setSeed(System.currentTimeMillis());
				}

				int eb_len;
				int pad_len;
				int ib;
				int data_len;
				int plain_len;

				data_len = input.length;

				eb_len = getModulusByteLength();

				// Each block carries 11 bytes of overhead: two header bytes, at least eight
				// padding bytes and a zero separator. 41 bytes is 328 bits.
				if (eb_len < 41) {
					throw new CryptoException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
				}

				// The block count rounds up: with a 128-byte modulus each block holds up to 117
				// bytes, so 200 bytes need two blocks and give 256 bytes of output. Empty input
				// gives zero blocks and an empty result.
				pad_len = data_len / (eb_len - 11);

				if ((data_len % (eb_len - 11)) != 0) {
					pad_len++;
				}

				plain_len = eb_len * pad_len;
				byte[] tmp_data = new byte[plain_len];
				int last_len;

				byte[] cur_data_chunk = null;

				int pad_type;

				// PKCS #1 블럭 타입
				if (blockType == -1) {

					if (publicKey != null) {
						pad_type = 2;
					} else {
						pad_type = 1;
					}
				} else {

					pad_type = blockType;
				}

				for (int i = 0; i < pad_len; i++) {
					int arr_index = 0;

					if (i + 1 == pad_len) {

						// The last block takes the remainder, e.g. 200 - 117 = 83 bytes.
						last_len = data_len - ((eb_len - 11) * i);

						cur_data_chunk = new byte[last_len];
						int src_index = data_len - last_len;

						System.arraycopy(input, src_index, cur_data_chunk, 0,
								cur_data_chunk.length);
					} else {

						cur_data_chunk = new byte[eb_len - 11];

						System.arraycopy(input, (eb_len - 11) * i,
								cur_data_chunk, 0, cur_data_chunk.length);
					}

					int chunk_len = cur_data_chunk.length;

					// For the 83-byte chunk with eb_len 128 this is 128 - 3 - 83 = 42 padding
					// bytes, and a full 117-byte chunk gets the minimum of 8.
					int fill_len = eb_len - 3 - chunk_len;

					byte[] eb = new byte[eb_len];

					byte delim = 0;

					// The block layout is 0x00, type, padding, 0x00, data.
					eb[arr_index++] = delim;
					eb[arr_index++] = (byte) pad_type;

					byte rand;

					// 패딩 데이터 삽입(랜덤 또는 고정)
					if (pad_type == 2) {

						for (int j = 0; j < fill_len; j++) {

							rand = 0;

							// Type 2 padding bytes must be nonzero, because decryption takes the
							// first zero byte as the end of the padding.
							while (rand == 0) {

								rand = (byte) random.nextInt();
							}
							eb[arr_index++] = rand;
						}
					} else {

						// Type 1 pads with 0xff bytes and type 0 with zero bytes.
						byte pad_chunk = -1;

						if (blockType == 0) {

							// Under zero padding the data begins at the first nonzero byte, so
							// data that starts with zero could not be told apart from the padding.
							if (input[0] == 0) {

								throw new CryptoException(
										"블럭 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 합니다.");
							}
							pad_chunk = 0;
						}

						for (int j = 0; j < fill_len; j++) {

							eb[arr_index++] = pad_chunk;
						}
					}

					delim = 0;

					// 원본 데이터 경계 삽입
					eb[arr_index++] = delim;

					// 원본 데이터 삽입
					System.arraycopy(cur_data_chunk, 0, eb, arr_index,
							chunk_len);

					// 암호화
					byte[] out = cryptBlock(eb);
					if (out == null) {
						throw new CryptoException("encrypted data is null");
					}
					// A short result is right-aligned with leading zero bytes, so every output
					// block is exactly eb_len bytes.
					if (out.length < eb_len) {
						byte[] tmp_out = new byte[eb_len];
						System.arraycopy(out, 0, tmp_out,
								(eb_len - out.length), out.length);

						System.arraycopy(tmp_out, 0, tmp_data, (eb_len * i),
								eb_len);
					} else {

						System.arraycopy(out, 0, tmp_data, (eb_len * i),
								eb_len);
					}
				}

				return tmp_data;
			}

			// 1. cipher text가 적절한 길이를 갖는지 점검
			int data_len = input.length;
			int eb_len = getModulusByteLength();

			// Ciphertext must be whole eb_len blocks, e.g. 256 bytes under a 128-byte modulus;
			// empty input yields null.
			if ((data_len % eb_len) != 0) {

				throw new CryptoException(
						"암호화된 메시지가 적절한 길이의 옥테트를 갖지 않습니다.");
			}

			int pad_len = data_len / eb_len;
			byte[] result = null;

			// 2. PKCS #1 블럭 타입에 따른 복호화
			// 2.1 RSA 블럭 처리
			for (int i = 0; i < pad_len; i++) {

				byte[] tmp_data = new byte[eb_len];

				System.arraycopy(input, (eb_len * i), tmp_data, 0,
						tmp_data.length);

				// 2.2 블럭 복호화
				byte[] ept_data = cryptBlock(tmp_data);

				if (ept_data == null) {

					throw new CryptoException("eb is null");
				}

				// 2.2.2 블럭 크기 점검
				data_len = ept_data.length;

				// BigInteger drops the decrypted block's leading 0x00, so a well-formed block is
				// shorter than eb_len.
				if (!(data_len < eb_len)) {

					throw new CryptoException(
							"부적당한 PKCS #1 패딩: 선두 0이 없습니다.");
				}

				// A length of exactly eb_len - 1 means a nonzero type byte came first; anything
				// shorter is handled as type 0, whose zero padding has also vanished.
				if (data_len >= eb_len - 1) {

					// 블럭 타입 1 또는 2인 처리
					int bType = 0;

					// 블럭 타입 점검(선두 0이 제거된 데이터의 첫번째 값)
					bType = ept_data[0];
					// Type 1 needs a public key and type 2 a private key, and either must match a
					// block type that was set explicitly.
					switch (bType) {

					case 1:

						if (privateKey != null) {

							throw new CryptoException(
									"PKCS #1 블럭 타입 1은 비밀키 복호화에 부적당합니다.");
						}

						if ((blockType != -1) && (blockType != 1)) {

							throw new CryptoException(
									"PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
						}

						break;

					case 2:

						if (publicKey != null) {

							throw new CryptoException(
									"PKCS #1 블럭 타입 2는 공개키 복호화에 부적당합니다.");
						}

						if ((blockType != -1) && (blockType != 2)) {

							throw new CryptoException(
									"PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
						}

						break;

					default:

						throw new CryptoException("블럭 타입 " + bType
								+ "는 PKCS #1 블럭 타입으로 부적당합니다.");
					}

					int index = 0;
					int temp = 0;

					// 0이 나올때까지 패딩 데이터 건너뜀
					while ((temp = (ept_data[++index] & 0xff)) != 0) { // 0x00

						if (index >= data_len) {

							throw new CryptoException(
									"암호화 블럭은 부적당한 포맷을 갖고 있습니다.");
						}

						// 블럭 타입 1이면 패딩 데이터는 0xff 이어야 한다.
						if ((bType == 1) && (temp != 255)) {
							throw new CryptoException("패딩 바이트 " + temp
									+ "는 블럭 타입 1에 부적당합니다.");
						}
					}

					// 패딩은 최소 8바이트 이상이어야 한다
					int pad_chk = index - 1;

					if (pad_chk < 8) {
						throw new CryptoException("패딩 문자열은 적어도 8 옥테트 길이가 되어야 합니다.");
					}

					// The data after the separator is appended to result, which
					// ASN1Util.resizeArray grows for each later block.
					byte[] tmp = new byte[data_len - index - 1];

					System.arraycopy(ept_data, (index + 1), tmp, 0,
							data_len - index - 1);

					if (result != null) {
						result = ASN1Util.resizeArray(result, result.length
								+ tmp.length);
						System.arraycopy(tmp, 0, result, result.length
								- tmp.length, tmp.length);
					} else {
						result = new byte[tmp.length];
						System.arraycopy(tmp, 0, result, 0, tmp.length);
					}
				} else {
					// 블럭 타입 0 처리

					if (privateKey != null) {

						throw new CryptoException(
								"PKCS #1 블럭 타입 0은 비밀키 복호화에 부적당합니다.");
					}

					if ((blockType != -1) && (blockType != 0)) {

						throw new CryptoException(
								"PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
					}

					// Type 0 keeps the whole stripped block as data.
					if (result != null) {
						result = ASN1Util.resizeArray(result, result.length
								+ ept_data.length);
						System.arraycopy(ept_data, 0, result,
								result.length - ept_data.length, ept_data.length);
					} else {
						result = new byte[ept_data.length];
						System.arraycopy(ept_data, 0, result, 0,
								ept_data.length);
					}
				}
			}
			return result;
		}
	}

	/**
	 * 암호화 또는 복호화한 결과를 출력 버퍼에 기록한다
	 * 
	 * @param data
	 *            데이터
	 * @param off
	 *            시작 바이트 위치
	 * @param len
	 *            길이
	 * @param out
	 *            출력
	 * @param out_off
	 *            출력 시작 바이트 위치
	 * @return 수행된 결과 길이
	 * @throws CryptoException
	 *             수행 중 오류가 발생한 경우
	 */
	public int engineDoFinal(byte[] data, int off, int len, byte[] out,
			int out_off) throws CryptoException {
		// Writes the result into out at out_off and returns its length; an out buffer too small
		// for the result becomes a CryptoException.
		byte[] result = engineDoFinal(data, off, len);

		if (result == null) {
			throw new CryptoException("모듈러 지수승 실패");
		}

		try {
			System.arraycopy(result, 0, out, out_off, result.length);
		} catch (Exception e) {
			throw new CryptoException("결과를 갖기에 버퍼가 너무 작습니다.");
		}

		return result.length;
	}

	/**
	 * 블럭크기(지원되지 않음)
	 * 
	 * @return 블럭크기
	 */
	public int engineGetBlockSize() {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}

	/**
	 * IV(지원되지 않음)
	 * 
	 * @return IV
	 */
	public byte[] engineGetIV() {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}

	/**
	 * @param len
	 *            길이
	 * @return 출력 크기(항상 0)
	 */
	public int engineGetOutputSize(int len) {
		return 0;
	}

	/**
	 * 상태
	 * 
	 * @return 상태
	 */
	public int engineGetState() {
		return state;
	}

	/**
	 * 초기화
	 * 
	 * @param opmode
	 *            상태
	 * @param key
	 *            키
	 * @param sr
	 *            SecureRandom 객체
	 * @throws CryptoException
	 *             초기화 중 오류 발생
	 */
	public void engineInit(int opmode, Key key, SecureRandom sr)
			throws CryptoException {
		state = opmode;
		random = sr;
		// Both keys are cleared so that a key from an earlier init never outlives a re-init.
		publicKey = null;
		privateKey = null;

		try {
			if (key instanceof RSAPublicKey) {
				publicKey = (RSAPublicKey) key;
			} else if (key instanceof RSAPrivateKey) {
				privateKey = (RSAPrivateKey) key;
			} else {
				throw new CryptoException("RSA 키가 아닙니다.");
			}
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException("RSA 키를 초기화할 수 없습니다: " + e.toString());
		}

		// An explicit type 2 encrypts with a public key and decrypts with a private key, and types
		// 0 and 1 do the reverse; blockType -1 skips these checks.
		if ((padding == 1) && (blockType != -1)) {
			if (opmode == ENCRYPT_MODE) {
				if (blockType == 2) {
					if (privateKey != null) {
						throw new CryptoException(
								"블럭 타입 2의 암호화는 공개키를 사용해야 합니다.");
					}
				} else {
					if (publicKey != null) {
						throw new CryptoException(
								"블럭 타입 0 또는 1의 암호화는 비밀키를 사용해야 합니다.");
					}
				}
			} else {
				if (blockType == 2) {
					if (publicKey != null) {
						throw new CryptoException(
								"블럭 타입 2의 복호화는 비밀키를 사용해야 합니다.");
					}
				} else {
					if (privateKey != null) {
						throw new CryptoException(
								"블럭 타입 0 또는 1의 암호화는 공개키를 사용해야 합니다.");
					}
				}
			}
		}
	}

	/**
	 * 모드 설정
	 * 
	 * @param mode
	 *            모드
	 * @throws CryptoException
	 *             오류 발생
	 */
	public void engineSetMode(String mode) throws CryptoException {
		// "ECB" restores the key-driven block type; any other mode must be the text 0, 1 or 2.
		if (mode.equals("ECB")) {
			blockType = -1;
			return;
		}

		int t_mode = 0;

		try {
			t_mode = Integer.parseInt(mode);
		} catch (NumberFormatException e) {
			throw new CryptoException("PKCS1Padding에 맞지 않는 블럭 타입입니다.");
		}

		if (!((t_mode == 0) || (t_mode == 1) || (t_mode == 2))) {
			throw new CryptoException("블럭 타입은 0, 1, 2 중 하나가 되어야 합니다.");
		}

		blockType = t_mode;
	}

	/**
	 * 패딩 설정
	 * 
	 * @param padding
	 *            패딩
	 * @throws CryptoException
	 *             오류 발생
	 */
	public void engineSetPadding(String padding) throws CryptoException {
		// Matching ignores case, and an unknown name leaves the current setting unchanged.
		if (padding.equalsIgnoreCase("PKCS1Padding")) {
			this.padding = 1;
		} else if (padding.equalsIgnoreCase("NoPadding")) {
			this.padding = 2;
		} else {
			throw new CryptoException("알 수 없는 패딩: " + padding);
		}
	}

}
