package com.lordara.license.v15;

import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.Base64Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * <pre>
 * LORDARA 업무용 제품에 대한 라이센스 체크 관리 클래스
 *
 * 라이센스 검사 실패는 throw 되는 LicenseException 으로 판단한다.
 *
 * 사용 예제)
 * 	1. LicenseChecker 의 init 함수로 제품에 대한 라이센스 파일의 정보를 셋팅한다.
 * 	2. dataVerify, productVerify, ipVerify, validityCheck 순의 함수 호출을 통하여 각각의 검사 과정을 수행한다.
 * 		try{
 *	   		LicenseChecker.init("경로");
 *	  		LicenseChecker.dataVerify();
 * 			LicenseChecker.productVerify("제품명");
 * 			LicenseChecker.ipVerify();
 * 			LicenseChecker.validityCheck();
 *      } catch(LicenseException le)
 *      {
 *      	le.printStackTrace();
 *		}
 *
 * -----BEGIN LORDARA LICENSE----- 부터 -----END LORDARA LICENSE----- 까지의 정보(Key 제외)를 서명 원문 data 로 한다.
 * 클래스 로딩 시점부터 12시간 동안은 라이센스가 만료되어도 임시로 사용할 수 있다.
 * </pre>
 *
 */

public class LicenseChecker extends CryptoVerification {

	/**
	 * 마지막으로 읽은 라이센스 파일 경로
	 */
	private static String licensePath = null;

	private static long checkTime = 0;

	/**
	 * 데이터 검증 통과 유무
	 */
	private static boolean dataVerified = false;

	/**
	 * 공개키 정보 (DER 인코딩된 RSA 공개키 바이트로 교체해야 하는 placeholder)
	 */
	private static byte[] publicKeyData = new byte[] {
	};

	/**
	 * 라이센스 체크용으로 사용할 공개키
	 */
	private static PublicKeyInfo publicKeyInfo;
	private static PublicKey publicKey;
	private static Signature signature = null;

	// 라이센스 파일에 정의되어 있는 정보를 담을 변수들
	private static int version = 0;
	private static String serialNumber = null;
	private static String site = null;
	private static String usage = null;
	private static String ipAddresses[] = null;
	private static String product = null;
	private static String validity = null;
	private static Date validFrom = null;
	private static Date validTo = null;
	private static Date temporaryExpiry = null;

	/**
	 * The long literals keep the product in long arithmetic: 1000 * 60 * 60 * 12 = 43,200,000 ms.
	 */
	private static long twelveHours = 1000l * 60l * 60l * 12l;


	private static byte[] licenseData = null;
	private static byte[] signatureData = null;


	static
	{
		System.out.println("LORDARA Product license check system start...");
		// The grace deadline is fixed once, when the class loads: load time plus 43,200,000 ms. A
		// class loaded at 09:00 can run on an expired license until 21:00. Only reloading the
		// class, for example by restarting the JVM, moves the deadline.
		final long DG_CHECK_SPAN = twelveHours;
		final long MS_CHECK_SPAN = DG_CHECK_SPAN;
		final long CURRENT_MS = System.currentTimeMillis();
		final long FINAL_EXPIRY = CURRENT_MS+MS_CHECK_SPAN;
		temporaryExpiry = new Date(FINAL_EXPIRY);

		// A failure here is only logged, so class loading still succeeds. Signature then stays
		// null or unusable, and dataVerify can never pass.
		try
		{
			//Create PublicKey Information
			publicKeyInfo = new PublicKeyInfo(publicKeyData);

			//Get publicKey
			publicKey = publicKeyInfo.getPublicKey();

			//Create Signature module
			signature = Signature.getInstance("SHA1withRSA", "Lordara");

			//Create Verifier
			signature.initVerify(publicKey);
		} catch (Exception e)
		{
			System.err.println("[이니텍 라이센스] 올바르지 않은 공개키 정보 입니다.");
			e.printStackTrace();
		}
	}


	/**
	 * 라이센스 파일을 읽어 라이센스 정보를 셋팅하는 메소드<br>
	 *
	 * BEGIN ~ END 사이에서 Key 와 알 수 없는 항목을 제외한 라인들을<br>
	 * 개행 없이 이어 붙인 값이 서명 검증의 원문 데이터가 된다.<br>
	 * 같은 경로이고 파일의 lastModified 가 0 이면 다시 읽지 않는다.<br>
	 */
	public static void init(String licenseFilePath) throws LicenseException
	{
		if(licenseFilePath == null || licenseFilePath.equals(""))
			throw new LicenseException("라이센스 파일 경로를 지정하지 않았습니다.");
		File licenseFile = new File(licenseFilePath);
		if(!licenseFile.exists())
			throw new LicenseException(licenseFilePath+" 에 파일이 존재하지 않습니다.");

		if( ( licensePath != null && licensePath.equals(licenseFilePath)) && ( 0 == licenseFile.lastModified() ) )
			return;

		BufferedReader br = null;
		try {
			// This is reset before parsing, so any file read here must pass dataVerify again, even
			// if parsing fails partway.
			dataVerified = false;
			br = new BufferedReader( new InputStreamReader( new FileInputStream(licenseFilePath), "euc-kr") );
			String line = "";
			while((line = br.readLine()) != null) {
				// The buffer starts fresh for each outer line. With several BEGIN blocks,
				// licenseData holds only the last block, while fields keep earlier values unless a
				// later block repeats them.
				StringBuffer sb = new StringBuffer();
				if(line.equals("-----BEGIN LORDARA LICENSE-----")){
					// 시작이면 하나씩 읽으면서 값을 셋팅
					while(true){
						String valueLine = br.readLine();
						if(valueLine!=null){
							// Keys match only at the start of the line. The value is everything
							// after the first '='. A non-numeric Version ends in the
							// LicenseException thrown below.
							if(valueLine.indexOf("Version=")==0) {
								version = Integer.parseInt(valueLine.substring(valueLine.indexOf("=")+1));
							} else if(valueLine.indexOf("SerialNumber=")==0) {
								serialNumber = valueLine.substring(valueLine.indexOf("=")+1);
							} else if(valueLine.indexOf("Site=")==0) {
								site = valueLine.substring(valueLine.indexOf("=")+1);
							} else if(valueLine.indexOf("Usage=")==0) {
								usage = valueLine.substring(valueLine.indexOf("=")+1);
							} else if(valueLine.indexOf("IP=")==0) {
								String ip = valueLine.substring(valueLine.indexOf("=")+1);
								ipAddresses = splitTokens(ip, ',');
							} else if(valueLine.indexOf("Product=")==0) {
								product = valueLine.substring(valueLine.indexOf("=")+1);
							} else if(valueLine.indexOf("Validity=")==0) {
								validity = valueLine.substring(valueLine.indexOf("=")+1);

								// unlimited 라면
								if(validity.equals("unlimited")){
									validFrom = null;
									validTo = null;
								} else {
									// The expected form is yyyy-M-d~yyyy-M-d. Both ends are
									// required, and surrounding spaces are trimmed.
									String fromToFrom[] = splitTokens(valueLine.substring(valueLine.indexOf("=")+1), '~');
									if(fromToFrom == null ||fromToFrom.length < 2)
										throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : "+valueLine.substring(valueLine.indexOf("=")+1));

									String value = fromToFrom[0].trim();
									String yyyyMMdd[] = splitTokens(value, '-');

									if(yyyyMMdd == null || yyyyMMdd.length != 3)
										throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : "+fromToFrom[0]);

									// The Date constructor takes the year minus 1900 and a
									// zero-based month, so a year field of 2000 becomes 100 and
									// month 1 becomes 0. The time is local midnight.
									validFrom = new Date(Integer.parseInt(yyyyMMdd[0]) - 1900, Integer.parseInt(yyyyMMdd[1]) - 1, Integer.parseInt(yyyyMMdd[2]));

									value = fromToFrom[1].trim();
									yyyyMMdd = splitTokens(value, '-');

									if(yyyyMMdd == null || yyyyMMdd.length != 3)
										throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : "+fromToFrom[1]);

									validTo = new Date(Integer.parseInt(yyyyMMdd[0]) - 1900, Integer.parseInt(yyyyMMdd[1]) - 1, Integer.parseInt(yyyyMMdd[2]));
								}

							} else if(valueLine.indexOf("Key=")==0) {
								String key = valueLine.substring(valueLine.indexOf("=")+1);
								signatureData = Base64Util.decode(key.getBytes());
								continue;
							} else if(valueLine.indexOf("-----END LORDARA LICENSE-----")==0) {
								break;
							} else {
								// 알 수 없는 항목은 원문 데이터에 포함하지 않음
								continue;
							}
							// Only recognised lines are appended, with no separator, so the signed
							// text depends on their exact order and spelling. Key and unknown
							// lines skip this step.
							sb.append(valueLine);
						} else {
							// If the file ends without an END line, licenseData still takes
							// whatever was collected.
							break;
						}
					}
					// These bytes use the platform default charset, not the euc-kr charset used to
					// read the file.
					licenseData = sb.toString().getBytes();
				}
			}
			licensePath = licenseFilePath;

		} catch(Exception e1) {
			throw new LicenseException("라이센스 파일을 파싱하는 도중 오류가 발생 했습니다. Error : "+e1.toString());
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e2) {
			}
		}
	}


	/**
	 * 원문 데이터(licenseData) 가 서명 데이터(signatureData) 와 일치하는지
	 * (위/변조 되었는지) 검증하는 함수<br>
	 * 한번 검증에 성공하면 init 으로 다시 읽기 전까지 재검증하지 않는다.<br>
	 */
	public static void dataVerify() throws LicenseException
	{
		// init must have run and found both the signed lines and a Key line.
		if(licenseData == null || signatureData == null)
			throw new LicenseException("원문 데이터 또는 키 데이터가 없습니다.");

		if(dataVerified)
			return;

		try
		{
			//Verify Data
			signature.update(licenseData);
			// verify also resets the shared Signature object, so the next update starts clean.
			boolean verifyResult = signature.verify(signatureData);
			if(!verifyResult)
				throw new LicenseException("라이센스의 전자서명값에 문제가 있습니다. 라이센스 정보가 변조되었을 가능성이 있습니다.");
			dataVerified = true;
		} catch (Exception e) {
			throw new LicenseException("라이센스에 대한 전자서명 검증 도중 오류가 발생했습니다. Error : "+e.toString());
		}
	}

	/**
	 * 라이센스 파일에 입력되어 있는 제품명이<br>
	 * 사용하고자 하는 제품의 이름과 (대소문자 구분 없이) 일치하는지 체크해주는 메소드<br>
	 */
	public static void productVerify(String presentProductName) throws LicenseException
	{
		if(product == null)
			throw new LicenseException("라이센스에 제품에 대한 정보가 없습니다.");

		// presentProductName must not be null.
		if(!product.toUpperCase().equals(presentProductName.toUpperCase()))
			throw new LicenseException("라이센스에 정의된 제품("+product+") 과 사용하고자 하는 제품("+presentProductName+") 이 일치하지 않습니다.");
	}

	/**
	 * 본 호스트의 IP 주소 중 라이센스에 정의된 IP 와 일치하는 것이 있는지 확인하는 메소드<br>
	 * 각 자리에 "*" 를 쓰면 모든 값과 일치한다.<br>
	 */
	public static void ipVerify() throws LicenseException
	{
		if(ipAddresses == null)
			throw new LicenseException("라이센스에 IP 정보가 없습니다.");

		try
		{
			// Every address of the local host name is tried. Each license entry is compared with
			// the first four bytes of each address.
			InetAddress[] inetAddresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

			for (int j = 0; j < ipAddresses.length; j++)
			{
				String ip = ipAddresses[j].trim();
				String ipTokens[] = splitTokens(ip, '.');

				for (int i = 0; i < inetAddresses.length; i++)
				{
					byte[] tempIp = inetAddresses[i].getAddress();
					int ipInfo[] = new int[4];
					// The mask turns a signed byte into 0–255, so byte -64 becomes 192.
					ipInfo[0] = 0xFF & tempIp[0];
					ipInfo[1] = 0xFF & tempIp[1];
					ipInfo[2] = 0xFF & tempIp[2];
					ipInfo[3] = 0xFF & tempIp[3];

					// An entry without exactly four parts ends the check with an exception, even
					// if a later entry would match.
					if(ipTokens != null && ipTokens.length == 4) {
						// first
						boolean first = false;
						if(ipTokens[0].equals("*")) {
							first = true;
						} else {
							if(Integer.parseInt(ipTokens[0]) - ipInfo[0] ==0)
								first = true;
						}
						// second
						boolean second = false;
						if(first){
							if(ipTokens[1].equals("*")) {
								second = true;
							} else {
								if(Integer.parseInt(ipTokens[1]) - ipInfo[1] ==0)
									second = true;
							}
						}
						// third
						boolean third = false;
						if(second) {
							if(ipTokens[2].equals("*")) {
								third = true;
							} else {
								if(Integer.parseInt(ipTokens[2]) - ipInfo[2] ==0)
									third = true;
							}
						}
						// last
						boolean last = false;
						if(third) {
							if(ipTokens[3].equals("*")) {
								last = true;
							} else {
								if(Integer.parseInt(ipTokens[3]) - ipInfo[3] ==0)
									last = true;
							}
						}
						if(last)
							return;
					} else {
						throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");
					}
				}
			}

			// This is reached only when no entry matched any local address.
			throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");
		} catch (Exception e)
		{
			throw new LicenseException("IP 유효성 체크 도중 오류가 발생했습니다. Error : "+e.toString());
		}
	}

	/**
	 * 라이센스의 유효기간 관련 체크 메소드<br>
	 * 유효기간이 지났더라도 임시 사용 기한(클래스 로딩 후 12시간) 이내라면
	 * 경고만 출력하고 통과시킨다.<br>
	 */
	public static void validityCheck() throws LicenseException
	{
		if(validity == null)
			throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");

		if(validity.equals("unlimited"))
			return;

		if(validFrom == null || validTo == null)
			throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");

		// 현재 시간 정보
		Date currentDate = new Date(System.currentTimeMillis());
		// The time of day is dropped so that both boundary days count in full.
		Date currentSimpleDate = new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate());

		// Both bounds are inclusive.
		if(validFrom.compareTo(currentSimpleDate) <=0 && validTo.compareTo(currentSimpleDate) >=0)
			return;
		else {

			// The grace period is compared to the millisecond, not by date.
			if ( temporaryExpiry.getTime() >=  currentDate.getTime() ) {
				Timestamp temporaryExpiryTimeStamp = new Timestamp(temporaryExpiry.getTime());
				System.err.println("[이니텍 제품 라이센스] "+product+"(라이센스 파일 : "+licensePath+") 에 대한 라이센스가 만료 되었습니다. 본 제품을 임시로 사용할 수 있는 시간은 "+temporaryExpiryTimeStamp.toString()+" 까지 입니다.");
				return;
			} else {
				throw new LicenseException("본 제품("+product+")에 대한 라이센스가 만료되어 더이상 사용하실 수 없습니다. 임시로 12시간 사용하시려면 Java Application(예 : WAS)을 reboot 해주십시오.");
			}

		}
	}

	/**
	 * 라이센스 파일의 버전 정보 리턴
	 */
	public static int getVersion() {
		return version;
	}

	/**
	 * 라이센스 파일의 시리얼 번호 정보 리턴
	 */
	public static String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * 라이센스 파일의 사이트 정보 리턴
	 */
	public static String getSite() {
		return site;
	}

	/**
	 * 라이센스 파일의 제품 사용 용도 정보 리턴
	 */
	public static String getUsage() {
		return usage;
	}


	/**
	 * 라이센스 파일에 정의되어있는 IP 주소 리스트를 리턴
	 */
	public static String[] getIPAddresses() {
		return ipAddresses;
	}

	/**
	 * 라이센스에 정의되어있는 제품 정보 리턴
	 */
	public static String getProduct() {
		return product;
	}

	/**
	 * 라이센스 파일에 정의되어 있는 유효기간 정보 리턴
	 */
	public static String getValidity() {
		return validity;
	}


	/**
	 * 문자열을 delimiter 를 이용해서 토큰으로 나눈다.<br>
	 * 큰따옴표(")로 감싼 부분은 구분자를 무시하고 하나의 토큰으로 처리한다.<br>
	 * null 또는 빈 문자열이면 null 을 리턴한다.<br>
	 */
	private static String[] splitTokens(String contents, char delim) {

		// For example, "a,,b" with ',' gives "a", "" and "b". A trailing delimiter adds no empty
		// token.
		Vector<String> returnValue = new Vector<String>();

		int strStart = 0;
		int strEnd = 0;
		boolean quotVoid = false;
		boolean flush = false;

		if(contents != null && !contents.equals("")) {

			char[] cc = contents.toCharArray();
			for (int i = 0; i < cc.length; i++) {
		 		strEnd++;


			 	if(cc[i] == '\"') {
			 		if(quotVoid) {
			 			quotVoid = false;
			 			flush = true;
			 		} else {
			 			quotVoid = true;
			 			strStart++;
			 			strEnd--;
			 		}
			 	}

			 	if((cc[i] == delim && !quotVoid) || flush) {
			 		// strEnd counts the delimiter too, so strEnd-1 leaves it out.
			 		returnValue.addElement(new String(cc, strStart, strEnd-1));
			 		strEnd = 0;
			 		strStart = i+1;
			 		flush = false;
			 	}
			}

			// 마지막 구분자 이후에 남은 토큰
			if(strStart < cc.length)
				returnValue.addElement(contents.substring(strStart));

		} else {
			return null;
		}

		String[] temp = new String[returnValue.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = (String)returnValue.elementAt(i);
		}

		return temp;
	}

}
