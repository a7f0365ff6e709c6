package com.lordara.core.crypto;

/**
 *
 * <p>개별 프로듀서간 암복호화 API 사용시 전송 수단이 되는 범용 알고리즘 bit 간 mapping table</p>
 *
 */
public class AlgorismMapTable {
	/** 해시 알고리즘의 range */
	public static final int HASH_IDX = 0;
	
	/** HMAC 알고리즘의 range */
	public static final int HMAC_IDX = 1;

	/** 암호화 알고리즘의 이름 range */
	public static final int CIPHER_NAME_IDX = 0;
	
	/** 암호화 블락 모드 이름 range */
	public static final int CIPHER_MODE_IDX = 1;
	
	/** 암호화 패딩 이름 range */
	public static final int CIPHER_PADDING_IDX = 2;
	
	
	/** SHA1 */
	public static final int SHA1 				= 0x80;
	
	/** SHA256 */
	public static final int SHA256 			= 0x40;
	
	/** SHA384 */
	public static final int SHA384 			= 0x20;
	
	/** SHA512 */
	public static final int SHA512 			= 0x10;
	
	/** HMACwithSHA1 */
	public static final int HMACwithSHA1 		= 0x01;
	
	/** HMACwithSHA256 */
	public static final int HMACwithSHA256 	= 0x02;
	
	/** HMACwithSHA384 */
	public static final int HMACwithSHA384 	= 0x04;
	
	/** HMACwithSHA512 */
	public static final int HMACwithSHA512 	= 0x08;
	
	
	
	/* 
	 * 암/복호화 알고리즘 비트테이블.
	 * |-  8비트 cipher , 4비트 mode, 4비트 padding -|
	 */
	/** AES */
	public static final int AES 		= 0xC000;
	
	/** DES */
	public static final int DES 		= 0xA000;

	/** DESede */
	public static final int DESede 	= 0x9000;
	
	/** SEED */
	public static final int SEED 		= 0x8800;
	
	/** ARIA */
	public static final int ARIA 		= 0x8400;
	
	/** RC2 */
	public static final int RC2 		= 0x8200;
	
	/** RC5 */
	public static final int RC5 		= 0x8100;
	
	/** RSA */
	public static final int RSA 		= 0x4000;

	
	
	
	
	/** ECB */
	public static final int ECB = 16;			//0b00010000;
	
	/** CBC */
	public static final int CBC = 32;			//0b00100000;
	
	/** CFB */
	public static final int CFB = 64;			//0b01000000;
	
	/** OFB */
	public static final int OFB = 128;			//0b10000000;

	/** NoPadding */
	public static final int NoPadding = 8;		//0b00001000;
	
	/** PKCS5Padding */
	public static final int PKCS5Padding = 4;	//0b00000100;
	
	/** PKCS1Padding */
	public static final int PKCS1Padding = 2;	//0b00000010;
	
	/** OAEPPadding */
	public static final int OAEPPadding = 1;	//0b00000001;
	
	/** 알고리즘 지정하지 않는 항목 */
	public static final int NONE = 0;
	
	
	/**
	 * <p>
	 * 비트 연산후 1byte로 만들어지기 때문에
	 * byte길이가 된 입력 문자열(2진 문자열) 왼쪽에 0을 사이즈 만큼 더해준다.
	 * ex) 1110 -> 00001110 (0이 4개 패딩됨)
	 * </p>
	 * 
	 * @param 	val	입력 문자열(비트 형태로 변경된 문자열)
	 * @param 	size	비트의 영역크기
	 * @return	입력 문자열의 왼쪽에 길이 만큼의 0이 붙은 문자열
	 */
	private static String leftPadding(String val, int size) {
		// Input already at or beyond size is returned unchanged, so a value wider than the field
		// is not trimmed.
		String rtn = val;
		int sz = val.length();
		if (sz < size) {
			for (int i = 0; i < (size - sz); i++)
				rtn = "0" + rtn;
		}
		return rtn;
	}

	
	/**
	 * <p>입력 받은 해시 알고리즘 bit값에 대한 해시 알고리즘 이름을 반환한다.</p>
	 * @param 	algVal	입력 해시 알고리즘 bit값
	 * @return	해시 알고리즘 이름
	 * @throws 	예외(지원하지 않는 값)
	 */
	public static String mappingHashName(int algVal) throws Exception {
		String rtn = null;
		// NONE maps to "none", so a byte that has only a hash or only an HMAC half still decodes
		// instead of throwing.
		switch (algVal) {
			case NONE:
				rtn = "none";
				break;
			case SHA1:
				rtn = "SHA1";
				break;
			case SHA256:
				rtn = "SHA256";
				break;
			case SHA384:
				rtn = "SHA384";
				break;
			case SHA512:
				rtn = "SHA512";
				break;
			case HMACwithSHA1:
				rtn = "HMACwithSHA1";
				break;
			case HMACwithSHA256:
				rtn = "HMACwithSHA256";
				break;
			case HMACwithSHA384:
				rtn = "HMACwithSHA384";
				break;
			case HMACwithSHA512:
				rtn = "HMACwithSHA512";
				break;
			default:
				throw new Exception("지원하지 않는 Hash알고리즘 입니다. <" + algVal+">");
		}
		return rtn;
	}
	
	
	/**
	 * <p>입력 받은 암호화 알고리즘 bit값에 대한 암호화 알고리즘 이름을 반환한다.<br>
	 * 함수 내에서 알고리즘 이름/블락사이져/패딩 정보를 찾는다. 실제 사용시는 한번만 전달하면됨.</p>
	 * @param 	algVal	입력 암호화 알고리즘 bit값
	 * @return	알고리즘 이름, 블록 모드명 또는 패딩명
	 * @throws 	예외(지원하지 않는 값)
	 */
	private static String mappingcipherName(int algVal) throws Exception {
		String rtn = null;
		// One switch serves name, mode and padding. This works because cipher values (0x4000 and
		// up), modes (16..128) and paddings (1..8) never overlap.
		switch (algVal) {
			case NONE:
				rtn = "none";
				break;
			case AES:
				rtn = "AES";
				break;
			case DES:
				rtn = "DES";
				break;
			case DESede:
				rtn = "DESede";
				break;
			case SEED:
				rtn = "SEED";
				break;
			case ARIA:
				rtn = "ARIA";
				break;
			case RC2:
				rtn = "RC2";
				break;
			case RC5:
				rtn = "RC5";
				break;
			case RSA:
				rtn = "RSA";
				break;
			case ECB:
				rtn = "ECB";
				break;
			case CBC:
				rtn = "CBC";
				break;
			case CFB:
				rtn = "CFB";
				break;
			case OFB:
				rtn = "OFB";
				break;
			case NoPadding:
				rtn = "NoPadding";
				break;
			case PKCS5Padding:
				rtn = "PKCS5Padding";
				break;
			case PKCS1Padding:
				rtn = "PKCS1Padding";
				break;
			case OAEPPadding:
				rtn = "OAEPPadding";
				break;
			default:
				throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <" + algVal+">");
		}
		return rtn;
	}
	
	
	/**
	 * <p>해시 알고리즘과 HMAC알고리즘을 이진값으로 반환합니다.</p>
	 * @param 	hashName	해시 알고리즘의 이름
	 * @param 	hmacName	해시 알고리즘이 적용될 HMAC알고리즘의 이름
	 * @return	HMAC이 합성된 해시알고리즘의 비트값
	 * @throws 	예외(잘못된 알고리즘명)
	 */
	public static int hashAlgorizmValue(String hashName, String hmacName) throws Exception {
		// Adding works like OR only because hash bits sit in the high nibble and HMAC bits in the
		// low one: SHA256 + HMACwithSHA256 = 0x40 + 0x02 = 0x42 (66). Two names from the same
		// half, such as SHA1 and SHA256, give 0xC0, which hashAlgorizmName rejects.
		int hashVal = hashAlgorizmValue(hashName);
		int hmacVal = hashAlgorizmValue(hmacName);
		return hashVal + hmacVal;
	}
	
	/**
	 * <p>해시 알고리즘을 이진값으로 반환합니다.</p>
	 * @param 	algName		해시 알고리즘명
	 * @return	해시 알고리즘의 비트값
	 * @throws 	예외(잘못된 알고리즘명)
	 */
	public static int hashAlgorizmValue(String algName) throws Exception
	{
		// "none" and null are not accepted here and throw, so both halves must be named when using
		// the two-argument form.
		if ("SHA1".equalsIgnoreCase(algName))
			return SHA1;
		else if ("SHA256".equalsIgnoreCase(algName))
			return SHA256;
		else if ("SHA384".equalsIgnoreCase(algName))
			return SHA384;
		else if ("SHA512".equalsIgnoreCase(algName))
			return SHA512;
		else if ("HMACwithSHA1".equalsIgnoreCase(algName))
			return HMACwithSHA1;
		else if ("HMACwithSHA256".equalsIgnoreCase(algName))
			return HMACwithSHA256;
		else if ("HMACwithSHA384".equalsIgnoreCase(algName))
			return HMACwithSHA384;
		else if ("HMACwithSHA512".equalsIgnoreCase(algName))
			return HMACwithSHA512;
		else
			throw new Exception("지원하지 않는 Hash알고리즘 입니다. <" + algName+">");
	}
	
	
	/**
	 * <p>해시 알고리즘 이름을 이진값에 대해 알고리즘 이름을 배열에 담아 반환합니다.<br>
	 * 배열에 해시와 HMAC알고리즘 이름이 index로 나뉘어져 들어갑니다.</p>
	 * @param 	hashAlgVal		해시와 HMAC이 비트로 합성된 값
	 * @return	해시와 HMAC 지정 이름이 배열로 분리된 값
	 * @throws 	예외(잘못된 비트값)
	 */
	public static String[] hashAlgorizmName(int hashAlgVal) throws Exception {
		// 0x42 pads to "01000010". The high nibble becomes "0100"+"0000" = 0x40 (SHA256), and the
		// low nibble "0010" = 2 (HMACwithSHA256). Values above 0xFF are not split on these
		// boundaries.
		String bits = Integer.toBinaryString(hashAlgVal);
		bits = leftPadding(bits, 8);
		int hashVal = Integer.parseInt(bits.substring(0, 4) + "0000", 2);
		int hmacVal = Integer.parseInt(bits.substring(4), 2);

		String[] hash = new String[2];
		hash[HASH_IDX] = mappingHashName(hashVal);
		hash[HMAC_IDX] = mappingHashName(hmacVal);

		return hash;
	}
	
	
	/**
	 * <p>"cipher/mode/padding" 형식의 암호화 알고리즘 정보를 이진값으로 반환합니다.</p>
	 * @param 	cipherInfo		"/"로 구분된 암호화 알고리즘명, 블록 모드명, 패딩명
	 * @return	암호화 알고리즘의 비트값
	 * @throws 	예외(잘못된 알고리즘명)
	 */
	public static int cipherAlgorizmInfoValue(String cipherInfo) throws Exception
	{
		int val = 0;
		// Parts may come in any order and may be omitted: "AES" alone gives 0xC000. An empty
		// string yields one empty part and throws. A repeated part is added twice and can carry
		// into the next field.
		String[] tmp = cipherInfo.split("/");
		int sz = tmp.length;
		for(int i=0 ; i<sz; i++)
		{
			// "SEED/OFB/OAEPPadding" = 0x8800 + 0x80 + 0x01 = 0x8881 (34945).
			val += cipherAlgorizmValue(tmp[i]);
		}
		return val;
	}

	/**
	 * <p>암호화 알고리즘 이름을이진값으로 반환합니다.</p>
	 * @param 	cipherName		암호화 알고리즘의 이름
	 * @param 	cipherMode		암호화 알고리즘의 블록 모드명
	 * @param 	cipherPadding	암호화 알고리즘의 패딩명
	 * @return	암호화 알고리즘의 비트값
	 * @throws 	예외(잘못된 알고리즘명)
	 */
	public static int cipherAlgorizmValue(String cipherName, String cipherMode, String cipherPadding) throws Exception
	{
		// Each argument goes through the same lookup, so it is not checked against its own
		// category. Swapping mode and padding names still yields the same sum.
		int nameVal = cipherAlgorizmValue(cipherName);
		int modeVal = cipherAlgorizmValue(cipherMode);
		int paddingVal = cipherAlgorizmValue(cipherPadding);
		return nameVal + modeVal + paddingVal;
	}
	
	/**
	 * <p>암호화 알고리즘명을 이진값으로 반환합니다.</p>
	 * @param 	algName		cipher알고리즘명, blockmode명, padding명
	 * @return	암호화 알고리즘의 비트값
	 * @throws 	예외(잘못된 알고리즘명)
	 */
	public static int cipherAlgorizmValue(String algName) throws Exception
	{
		// Any cipher, mode or padding name is accepted here, and each one returns a value already
		// placed in its own bit field.
		if (/* AES */ "AES".equalsIgnoreCase(algName))
			return AES;
		else if (/* DES */ "DES".equalsIgnoreCase(algName))
			return DES;
		else if (/* DESede */ "DESede".equalsIgnoreCase(algName))
			return DESede;
		else if (/* SEED */ "SEED".equalsIgnoreCase(algName))
			return SEED;
		else if (/* ARIA */ "ARIA".equalsIgnoreCase(algName))
			return ARIA;
		else if (/* RC2 */ "RC2".equalsIgnoreCase(algName))
			return RC2;
		else if (/* RC5 */ "RC5".equalsIgnoreCase(algName))
			return RC5;
		else if (/* RSA */ "RSA".equalsIgnoreCase(algName))
			return RSA;
		else if (/* ECB */ "ECB".equalsIgnoreCase(algName))
			return ECB;
		else if (/* CBC */ "CBC".equalsIgnoreCase(algName))
			return CBC;
		else if (/* CFB */ "CFB".equalsIgnoreCase(algName))
			return CFB;
		else if (/* OFB */ "OFB".equalsIgnoreCase(algName))
			return OFB;
		else if (/* NoPadding */ "NoPadding".equalsIgnoreCase(algName))
			return NoPadding;
		else if (/* PKCS5Padding */ "PKCS5Padding".equalsIgnoreCase(algName))
			return PKCS5Padding;
		else if (/* PKCS1Padding */ "PKCS1Padding".equalsIgnoreCase(algName))
			return PKCS1Padding;
		else if (/* OAEPPadding */ "OAEPPadding".equalsIgnoreCase(algName))
			return OAEPPadding;
		else
			throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <" + algName+">");
	}
	
	
	/**
	 * <p>암화화 알고리즘을 이진값으로 입력하여 cipher/mode/padding 형식의 문자열로 반환합니다.</p>
	 * @param 	algVal	cipher과 블록모드, 패딩이 비트로 합성된 값
	 * @return	"/"로 연결된 cipher과 블록모드, 패딩 지정 이름
	 * @throws 	예외(잘못된 비트값)
	 */
	public static String cipherAlgorizmInfo(int algVal) throws Exception
	{
		String[] tmp = cipherAlgorizmAttributes(algVal);
		return tmp[CIPHER_NAME_IDX]+"/"+tmp[CIPHER_MODE_IDX]+"/"+tmp[CIPHER_PADDING_IDX];
	}
	
	
	/**
	 * <p>암화화 알고리즘을 이진값으로 입력하여 블록 모드와 패딩명을 배열에 담아 반환합니다.<br>
	 * 배열에 cipher/mode/padding 명이 인덱스로 나뉘어져 들어갑니다.</p>
	 * @param 	algVal	cipher과 블록모드, 패딩이 비트로 합성된 값
	 * @return	cipher과 블록모드, 패딩 지정 이름
	 * @throws 	예외(잘못된 비트값)
	 */
	public static String[] cipherAlgorizmAttributes(int algVal) throws Exception {
		String bits = Integer.toBinaryString(algVal);
		// 0x8881 pads to "1000100010000001". The name is "10001000" followed by eight zeros =
		// 0x8800 (SEED), the mode is "1000"+"0000" = 0x80 (OFB), and the padding is "0001" = 1
		// (OAEPPadding). A field with more than one bit set, such as mode 48, throws.
		bits = leftPadding(bits, 16);
		int nameVal = Integer.parseInt(bits.substring(0, 8) + "00000000", 2);
		int modeVal = Integer.parseInt(bits.substring(8, 12) + "0000", 2);
		int paddingVal = Integer.parseInt(bits.substring(12), 2);

		String[] cipher = new String[3];
		cipher[CIPHER_NAME_IDX] = mappingcipherName(nameVal);
		cipher[CIPHER_MODE_IDX] = mappingcipherName(modeVal);
		cipher[CIPHER_PADDING_IDX] = mappingcipherName(paddingVal);

		return cipher;
	}
	
	
	/**
	 * <p>테스트용 메소드 입니다.</p>
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("# 해시 알고리즘 테스트");
		int num = AlgorismMapTable.SHA256;
		System.out.println(hashAlgorizmName(num)[HASH_IDX]);
		System.out.println(hashAlgorizmName(num)[HMAC_IDX]);
		
		System.out.println("# 암호 알고리즘 테스트");
		// 0x8800 + 0x80 + 0x01 = 0x8881.
		num = AlgorismMapTable.SEED+AlgorismMapTable.OFB+AlgorismMapTable.OAEPPadding;
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_NAME_IDX]);
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_MODE_IDX]);
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_PADDING_IDX]);
		
		System.out.println("------------------------------------------------");
		// 해시 알고리즘 일치 변환
		System.out.println(hashAlgorizmValue("SHA256","HMACwithSHA256"));		// bit: 01000010 (66)
		System.out.println(hashAlgorizmValue("SHA256"));						// bit: 01000000 (64)
		System.out.println(hashAlgorizmValue("HMACwithSHA256"));				// bit: 00000010 (2)
		// 암호화 알고리즘 일치 변환
		System.out.println(cipherAlgorizmValue("SEED","OFB",
			"OAEPPadding"));		// bit: 10001000 10000001
		System.out.println("------------------------------------------------");
		// 암화화 알고리즘명과 모드, 패딩명을 배열로 반환
		System.out.println(cipherAlgorizmInfo(0x8881));		// SEED/OFB/OAEPPadding
		System.out.println("------------------------------------------------");
		// 암화화 알고리즘명과 모드, 패딩명을 합한 16bit 값을 반환
		System.out.println(cipherAlgorizmInfoValue("SEED/OFB/OAEPPadding"));  // 34945 (0x8881);
	}
}
