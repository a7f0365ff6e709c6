package com.lordara.core.crypto;

/**
 * 알고리즘 매핑 테이블 클래스
 */
public class AlgorismMapTable {
	/**
	 * Hash 알고리즘 명칭을 위한 인덱스 
	 */
	public static final int HASH_IDX				= 0;
	/**
	 * HMAC 알고리즘 명칭을 위한 인덱스 
	 */
	public static final int HMAC_IDX				= 1;
	
	/**
	 * 암호화 알고리즘명을 위한 인덱스 
	 */
	public static final int CIPHER_NAME_IDX			= 0;
	/**
	 * 암호화 모드명을 위한 인덱스
	 */
	public static final int CIPHER_MODE_IDX			= 1;
	/**
	 * 암호화 패딩명을 위한 인덱스 
	 */
	public static final int CIPHER_PADDING_IDX		= 2;
	
	
	//
	// Hash Algorism Index
	//
	/**
	 * 해시 알고리즘 [SHA-1]
	 */
	public static final int SHA1					= 0x0080;
	/**
	 * 해시 알고리즘 [SHA-256]
	 */
	public static final int SHA256					= 0x0040;
	/**
	 * 해시 알고리즘 [SHA-384]
	 */
	public static final int SHA384					= 0x0020;
	/**
	 * 해시 알고리즘 [SHA-512]
	 */
	public static final int SHA512					= 0x0010;
	/**
	 * hmac 해시 알고리즘 [HMAC with SHA-1]
	 */
	public static final int HMACwithSHA1			= 0x0001;
	/**
	 * hmac 해시 알고리즘 [HMAC with SHA-256]
	 */
	public static final int HMACwithSHA256			= 0x0002;
	/**
	 * hmac 해시 알고리즘 [HMAC with SHA-384]
	 */
	public static final int HMACwithSHA384			= 0x0004;
	/**
	 * hmac 해시 알고리즘 [HMAC with SHA-512]
	 */
	public static final int HMACwithSHA512			= 0x0008;
	
	//
	// Cipher Algorism Index
	//
	/**
	 * 대칭키 암호화 알고리즘 [AES]
	 */	
	public static final int AES						= 0xC000;
	/**
	 * 대칭키 암호화 알고리즘 [DES]
	 */
	public static final int DES						= 0xA000;
	/**
	 * 대칭키 암호화 알고리즘 [DES-EDE]
	 */
	public static final int DESede					= 0x9000;
	/**
	 * 대칭키 암호화 알고리즘 [SEED]
	 */
	public static final int SEED					= 0x8800;
	/**
	 * 대칭키 암호화 알고리즘 [ARIA]
	 */
	public static final int ARIA					= 0x8400;
	/**
	 * 대칭키 암호화 알고리즘 [RC2]
	 */
	public static final int RC2						= 0x8200;
	/**
	 * 대칭키 암호화 알고리즘 [RC5]
	 */
	public static final int RC5						= 0x8100;
	/**
	 * 공개키 암호화 알고리즘 [RSA]
	 */
	public static final int RSA						= 0x4000;
	/**
	 * 블록 암호화 모드 [ECB mode]
	 */
	public static final int ECB						= 0x0010;
	/**
	 * 블록 암호화 모드 [CBC mode]
	 */
	public static final int CBC						= 0x0020;
	/**
	 * 스트림 암호화 모드 [CFB mode]
	 */
	public static final int CFB						= 0x0040;
	/**
	 * 스트림 암호화 모드 [OFB mode]
	 */
	public static final int OFB						= 0x0080;
	/**
	 * 암호화를 위한 패딩 [No Padding]
	 */
	public static final int NoPadding				= 0x0008;
	/**
	 * 암호화를 위한 패딩 [PKCS5Padding]
	 */
	public static final int PKCS5Padding			= 0x0004;
	/**
	 * 암호화를 위한 패딩 [PKCS1Padding]
	 */
	public static final int PKCS1Padding			= 0x0002;
	/**
	 * 암호화를 위한 패딩 [OAEPPadding]
	 */
	public static final int OAEPPadding				= 0x0001;
	
	/**
	 * 사용 안함을 의미 
	 */
	public static final int NONE					= 0x0000;
	
	/**
	 * Pads only. A string already at or beyond bitLength is returned unchanged and never cut.
	 */
	private static String leftPad(String binaryString, int bitLength) {
		int length = binaryString.length();
		if (length < bitLength) {
			for (int i = 0; i < bitLength - length; i++) {
				binaryString = "0" + binaryString;
			}
		}
		return binaryString;
	}
	
	/**
	 * 해시알고리즘의 명칭을 반환합니다. 
	 * @param hashIndex 인덱스
	 * @return 해시알고리즘명
	 * @throws Exception 지원하지 않는 경우 발생
	 */
	public static String mappingHashName(int hashIndex)
		throws Exception
	{
		switch (hashIndex) {
		case HMACwithSHA1:
			return "HMACwithSHA1";
		case HMACwithSHA256:
			return "HMACwithSHA256";
		case HMACwithSHA384:
			return "HMACwithSHA384";
		case HMACwithSHA512:
			return "HMACwithSHA512";
		case SHA1:
			return "SHA1";
		case SHA256:
			return "SHA256";
		case SHA384:
			return "SHA384";
		case SHA512:
			return "SHA512";
		case NONE:
			return "none";
		default:
			throw new Exception("지원하지 않는 Hash알고리즘 입니다. <" + hashIndex + ">");
		}
	}
	
	/**
	 * 암호화알고리즘의 속성명칭을 반환합니다. 
	 * @param cipherIndex 인덱스
	 * @return 암호화 알고리즘/모드/패딩 명칭
	 * @throws Exception 지원하지 않는 경우 발생
	 */
	private static String mappingCipherName(int cipherIndex)
		throws Exception
	{
		switch (cipherIndex) {
		case AES:
			return "AES";
		case DES:
			return "DES";
		case DESede:
			return "DESede";
		case SEED:
			return "SEED";
		case ARIA:
			return "ARIA";
		case RC2:
			return "RC2";
		case RC5:
			return "RC5";
		case RSA:
			return "RSA";
		case ECB:
			return "ECB";
		case CBC:
			return "CBC";
		case CFB:
			return "CFB";
		case OFB:
			return "OFB";
		case NoPadding:
			return "NoPadding";
		case PKCS5Padding:
			return "PKCS5Padding";
		case PKCS1Padding:
			return "PKCS1Padding";
		case OAEPPadding:
			return "OAEPPadding";		
		case NONE:
			return "none";
		default:
			throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <" + cipherIndex + ">");
		}
	}
	
	/**
	 * 해시 알고리즘의 테이블 인덱스값을 반환합니다.
	 * @param generalAlgorizm 일반 해시 알고리즘 명칭
	 * @param hmacAlgorizm hmac 해시 알고리즘 명칭
	 * @return 해시알고리즘 테이블 인덱스값
	 * @throws Exception  지원할 수 없는 알고리즘명 또는 none을 나타내는 "none" 명칭 사용
	 */
	public static int hashAlgorizmValue(String generalAlgorizm, String hmacAlgorizm)
		throws Exception
	{
		// Adding works like OR only for one general hash plus one HMAC, because their bits are
		// disjoint. Two of the same group add into the other group or past bit 7, for example
		// SHA1+SHA1 = 0x100. Neither argument may be "none", since the one-argument form rejects
		// it.
		return (hashAlgorizmValue(generalAlgorizm) + hashAlgorizmValue(hmacAlgorizm));
	}
	
	/**
	 * 해시 알고리즘의 테이블 인덱스값을 반환합니다. 
	 * @param algorizm 해시 알고리즘 명칭
	 * @return 해시알고리즘 테이블 인덱스값
	 * @throws Exception 지원할 수 없는 알고리즘명
	 */
	public static int hashAlgorizmValue(String algorizm)
		throws Exception
	{
		if ("SHA1".equalsIgnoreCase(algorizm)) {
			return SHA1;
		} else if ("SHA256".equalsIgnoreCase(algorizm)) {
			return SHA256;
		} else if ("SHA384".equalsIgnoreCase(algorizm)) {
			return SHA384;
		} else if ("SHA512".equalsIgnoreCase(algorizm)) {
			return SHA512;
		} else if ("HMACwithSHA1".equalsIgnoreCase(algorizm)) {
			return HMACwithSHA1;
		} else if ("HMACwithSHA256".equalsIgnoreCase(algorizm)) {
			return HMACwithSHA256;
		} else if ("HMACwithSHA384".equalsIgnoreCase(algorizm)) {
			return HMACwithSHA384;
		} else if ("HMACwithSHA512".equalsIgnoreCase(algorizm)) {
			return HMACwithSHA512;
		} else {
			throw new Exception("지원하지 않는 Hash알고리즘 입니다. <" + algorizm + ">");
		}		
	}
	/**
	 * 해시알고리즘 테이블 인덱스값으로 부터 명칭목록을 반환합니다.
	 * <br><br>
	 * 반환되는 배열은 산출된 알고리즘을 조건식을 이용하여 적용할 수 있도록 구성되었습니다.
	 * 배열의 정보는 [2] 개이며, 0번째 정보는 일반 해시에 대한 명칭이며, 1번째 정보는 hmac에 대한 명칭입니다.
	 * <br>
	 * 일반 해시만 사용되는경우 : algorizm[0] = {해시알고리즘명}
	 * <br>일반 해시 + hmac 해시가 사용되는 경우 : algorizm[0] = {일반 해시 알고리즘 명}, algorizm[1] = {hmac 해시 알고리즘 명}
	 * <br>hmac 해시만 사용되는 경우 : algorizm[0] = none, algorizm[1] = {hmac 해시 알고리즘 명}
	 *
	 * @param hashAlgorizmValue 해시 알고리즘 테이블 인덱스<br>Default : NONE 값이 포함되어야 한다.<br>
	 * 일반 해시 알고리즘만 사용되는경우 : hashAlgorizmValue = SHA256 + NONE<br>
	 * 일반 해시 + hmac 해시 사용인 경우 : hashAlgorizmValue = SHA256 + HMACwithSHA256<br>
	 * hmac 해시만 사용되는 경우 : hashAlgorizmValue = NONE + HMACwithSHA1<br>
	 * @return 명칭 문자열 목록
	 * @throws Exception  지원할 수 없는 알고리즘명
	 */
	public static String[] hashAlgorizmName(int hashAlgorizmValue)
		throws Exception
	{
		// Values must fit in 8 bits. leftPad never truncates, so for larger values the
		// four-character split no longer falls on bit 4.
		String binaryString = Integer.toBinaryString(hashAlgorizmValue);
		binaryString = leftPad(binaryString,8);
		
		//상위 4비트와 하위 4비트를 구분한다.
		String highHashIndex = binaryString.substring(0,4);
		String lowHashIndex = binaryString.substring(4);
		
		//상위 4비트와 하위 4비트 각각을 10진수로 변환한다. 
		int upper = Integer.parseInt(highHashIndex+"0000",2);
		int lower = Integer.parseInt(lowHashIndex,2);
		
		String[] hashAlgorizm = new String[2];
		
		//두개를 합한 결과 값만 획득 가능하여 각각의 값을 산출한다.
		hashAlgorizm[HASH_IDX] = mappingHashName(upper);
		hashAlgorizm[HMAC_IDX] = mappingHashName(lower);
		
		return hashAlgorizm;
		
	}
	/**
	 * 알고리즘/모드/패딩 정보 문자열로부터 암호화 알고리즘의 테이블 인덱스값을 산출합니다.
	 * @param cipherInfoString 암호화알고리즘정보 문자열
	 * @return 암호화 알고리즘에 대한 테이블 인덱스값
	 * @throws Exception 잘못된 정보가 입력된경우 발생
	 */
	public static int cipherAlgorizmInfoValue(String cipherInfoString)
		throws Exception
	{
		int value = 0;
		// Parts are added in any order and need not be three, so "AES" alone gives 0xC000, which
		// decodes to "AES/none/none". A repeated part adds twice: "CBC/CBC" gives 0x40, which is
		// CFB. An empty string yields one empty part and throws.
		String[] info = cipherInfoString.split("/");
		int infoLen = info.length;
		
		//해석된 모든 정보로 부터 산출한다.
		for(int idx=0;idx<infoLen;idx++){
			value += cipherAlgorizmValue(info[idx]);
		}
		
		return value;
	}
	
	/**
	 * 암호화 알고리즘의 테이블 인덱스 값을 산출합니다.
	 * @param cipherAlgorizm 암호화 알고리즘명
	 * @param cipherMode 암호화 모드
	 * @param cipherPadding 암호화 패딩
	 * @return 테이블 인덱스 값
	 * @throws Exception 잘못된 정보가 입력된경우 발생
	 */
	public static int cipherAlgorizmValue(String cipherAlgorizm, String cipherMode, String cipherPadding)	
		throws Exception
	{
		// The literal "none" is not accepted for any argument; to leave a field out, use the
		// one-argument form and add NONE.
		return (cipherAlgorizmValue(cipherAlgorizm) + cipherAlgorizmValue(cipherMode) + cipherAlgorizmValue(cipherPadding));
	}
	
	public static int cipherAlgorizmValue(String algorizm)
		throws Exception
	{
		if ("AES".equalsIgnoreCase(algorizm)) {
			return AES;
		} else if ("DES".equalsIgnoreCase(algorizm)) {
			return DES;
		} else if ("DESede".equalsIgnoreCase(algorizm)) {
			return DESede;
		} else if ("SEED".equalsIgnoreCase(algorizm)) {
			return SEED;
		} else if ("ARIA".equalsIgnoreCase(algorizm)) {
			return ARIA;
		} else if ("RC2".equalsIgnoreCase(algorizm)) {
			return RC2;
		} else if ("RC5".equalsIgnoreCase(algorizm)) {
			return RC5;
		} else if ("RSA".equalsIgnoreCase(algorizm)) {
			return RSA;
		} else if ("ECB".equalsIgnoreCase(algorizm)) {
			return ECB;
		} else if ("CBC".equalsIgnoreCase(algorizm)) {
			return CBC;
		} else if ("CFB".equalsIgnoreCase(algorizm)) {
			return CFB;
		} else if ("OFB".equalsIgnoreCase(algorizm)) {
			return OFB;
		} else if ("NoPadding".equalsIgnoreCase(algorizm)) {
			return NoPadding;
		} else if ("PKCS5Padding".equalsIgnoreCase(algorizm)) {
			return PKCS5Padding;
		} else if ("PKCS1Padding".equalsIgnoreCase(algorizm)) {
			return PKCS1Padding;
		} else if ("OAEPPadding".equalsIgnoreCase(algorizm)) {
			return OAEPPadding;
		} else {
			throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <" + algorizm + ">");
		}				
	}
	
	/**
	 * 암호화 알고리즘의 테이블 인덱스 값으로부터 알고리즘/모드/패딩 정보 문자열을 반환합니다.
	 * @param cipherInfoValue 암호화 알고리즘 테이블 인덱스값
	 * @return 암호화 알고리즘, 모드, 패딩 정보 문자열
	 * @throws Exception 잘못된 정보가 입력된경우 발생
	 */
	public static String cipherAlgorizmInfo(int cipherInfoValue)
		throws Exception
	{
		String[] attr = cipherAlgorizmAttributes(cipherInfoValue);
		return attr[CIPHER_NAME_IDX]+"/"+attr[CIPHER_MODE_IDX]+"/"+attr[CIPHER_PADDING_IDX];
	}
	
	/**
	 * 암호화알고리즘 테이블 인덱스값으로 부터 명칭목록을 반환합니다.
	 * <br><br>
	 * 반환되는 배열은 산출된 알고리즘을 조건식을 이용하여 적용할 수 있도록 구성되었습니다.
	 * <br>
	 * ex) 
	 * <br>
	 * int algorizmValue = SEED | CBC | PKCS5Padding;
	 * <br>
	 * String[] algorizm = cipherAlgorizmAttributes(algorizmValue);
	 * <br>
	 * if ("SEED".equalsIgnoreCase(algorizm[0]) {
	 * <br>
	 * if ("CBC".equalsIgnoreCase(algorizm[1])
	 * <br>
	 * if ("PKCS5Padding".equalsIgnoreCase(algorizm[2])
	 *
	 * @param cipherAlgorizmValue 암호화 알고리즘 테이블 인덱스 값
	 * @return 명칭 문자열 목록
	 * @throws Exception  지원할 수 없는 알고리즘명
	 */
	public static String[] cipherAlgorizmAttributes(int cipherAlgorizmValue)
		throws Exception
	{
		// Layout is algorithm in bits 8-15, mode in bits 4-7 and padding in bits 0-3. For example,
		// SEED|OFB|OAEPPadding = 0x8881 gives "1000100010000001", which splits into 0x8800 SEED,
		// 0x80 OFB and 0x01 OAEPPadding.
		String binaryString = Integer.toBinaryString(cipherAlgorizmValue);
		binaryString = leftPad(binaryString,16);
		
		//상위 8비트(알고리즘), 다음 4비트(모드), 하위 4비트(패딩)로 구분한다.
		String cipherAlg = binaryString.substring(0,8);
		String cipherMode = binaryString.substring(8,12);
		String cipherPadding = binaryString.substring(12);
		
		//각각을 10진수로 변환한다. 
		int algValue = Integer.parseInt(cipherAlg+"00000000",2);
		int modeValue = Integer.parseInt(cipherMode+"0000",2);
		int paddingValue = Integer.parseInt(cipherPadding,2);
		
		String[] attributes = new String[3];		
		// One switch decodes all three fields. The algorithm field only ever yields multiples of
		// 0x100 and mode only multiples of 0x10, so their values cannot hit a padding case by
		// mistake.
		attributes[CIPHER_NAME_IDX] = mappingCipherName(algValue);
		attributes[CIPHER_MODE_IDX] = mappingCipherName(modeValue);
		attributes[CIPHER_PADDING_IDX] = mappingCipherName(paddingValue);
		
		return attributes;
	}
	
	/**
	 * Demonstrates the round trip. cipherAlgorizmInfoValue("SEED/OFB/OAEPPadding") prints 34945,
	 * which is 0x8881.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("# 해시 알고리즘 테스트");
		System.out.println(hashAlgorizmName(SHA256 | NONE)[0]);
		System.out.println(hashAlgorizmName(SHA256 | NONE)[1]);
		
		System.out.println("# 암호 알고리즘 테스트");
		System.out.println(cipherAlgorizmAttributes(SEED | OFB | OAEPPadding)[0]);
		System.out.println(cipherAlgorizmAttributes(SEED | OFB | OAEPPadding)[1]);
		System.out.println(cipherAlgorizmAttributes(SEED | OFB | OAEPPadding)[2]);
		System.out.println("------------------------------------------------");
		System.out.println(AlgorismMapTable.hashAlgorizmValue("SHA256","HMACwithSHA256"));
		System.out.println(AlgorismMapTable.hashAlgorizmValue("SHA256"));
		System.out.println(AlgorismMapTable.hashAlgorizmValue("HMACwithSHA256"));
		System.out.println(AlgorismMapTable.cipherAlgorizmValue("SEED","OFB","OAEPPadding"));
		System.out.println("------------------------------------------------");
		System.out.println(cipherAlgorizmInfo(SEED | OFB | OAEPPadding));
		System.out.println("------------------------------------------------");
		System.out.println(cipherAlgorizmInfoValue("SEED/OFB/OAEPPadding"));
	}
}
