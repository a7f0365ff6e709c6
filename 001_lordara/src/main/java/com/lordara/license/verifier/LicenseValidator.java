/*
 * Checks a set of license entries before they are used and prints a Korean message for each
 * problem it finds. The constructor copies the entries and folds the COMMON entry into every other
 * product. checkCommonInput, validateAll and checkConflicts then each return false on a blocking
 * problem. Advisory checks only print a message. The static half loads the product catalogue once
 * into cachedProducts, which every instance shares. It reads a local "products" file or a jar
 * resource, and startCacheThread can do the same work in the background.
 */
package com.lordara.license.verifier;

import com.lordara.license.LocalSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 라이센스 정보 유효성 검증기. 
 */
class LicenseValidator {
	
	/**
	 * Working copies of the license entries, with the COMMON entry merged in and then removed.
	 */
	private ArrayList products = null;
	private OutputHandle output = null;
	/**
	 * Set once by the constructor: true only if a COMMON entry was found and merged.
	 */
	private boolean valid = false;

	static String PRODUCTS_URL = "http://demo.vendor.example/vendor/license/products";
	
	private static ProductsLoader cacheThread = null;
	
	/**
	 * Shared parsed catalogue; it stays null until a load succeeds, so later calls retry.
	 */
	static ArrayList cachedProducts = null;

	/**
	 * 생성자
	 * @param infos 라이센스 정보
	 */
	LicenseValidator(ArrayList infos, OutputHandle out) {
		// The loop works on copy() results, so merging and removal act on this list rather than on
		// the caller's entries.
		products = new ArrayList();
		
		for( int i = 0; i < infos.size(); i++ ){
			products.add(((LicenseInfo)infos.get(i)).copy());
		}
		// The merge runs before output is assigned; mergeCommonProduct prints nothing, so this
		// order is harmless.
		valid = mergeCommonProduct();
		
		output = out;
	}
	
	/**
	 * common 공통부 merge
	 * @return common 정보 분리 성공 여부
	 */
	private boolean mergeCommonProduct()
	{
		LicenseInfo common  = null;
		LicenseInfo licInfo = null;
		
		// Only the first entry named COMMON is used; any later COMMON entries are skipped by the
		// merge loop.
		for(int i=0; i < products.size(); i++ )
		{
			licInfo = (LicenseInfo)products.get(i); 
			
			if( licInfo.getProduct().equals("COMMON") )
			{
				common = licInfo; 
				break;
			}
		}
		
		if(common == null)
			return false;
		
		for(int i=0; i < products.size(); i++ )
		{
			licInfo = (LicenseInfo)products.get(i);
			
			if(licInfo.getProduct().equals("COMMON"))
				continue;
			
			licInfo.merge(common);
	    }
		// Removing common leaves products holding only real products for the checks that follow.
		products.remove(common);
		
		return true;
	}
	
	/**
	 * Reports the result of the constructor's merge; false means no COMMON entry was supplied.
	 */
	final boolean checkCommonInput() {
		if (!valid) {
			String message = "[필수] 공통부 입력이 누락되었습니다. \n"
					+ "\t=> 필수 입력부 입니다.\n" 
					+ "\t=> 공통부 입력을 선택하여 데이터를 입력하십시오.";
				
			try {
				output.println(message);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Runs every check, even after a failure, so that all messages are printed at once. A missing
	 * domain and the three blocking checks at level 2 make the result false.
	 */
	final boolean validateAll( ) {
		boolean valid = true;
		for (int i=0; i < products.size(); i++) {
			LicenseInfo licInfo = (LicenseInfo) products.get(i);
			
			String data = licInfo.getGrantDomain();
			boolean ok = data != null && !data.trim().equals("");
			
			if (!ok) {
				String message = "[필수] " 
					+ licInfo.getProduct()+ "의 도메인명 입력이 누락되었습니다. \n"
					+ "\t=> 이 항목은 필수 입력사항입니다.\n" 
					+ "\t=> 공통부 입력을 권장합니다.";
				
				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
				
			valid = valid && ok;
		}
	
		// These two checks only advise, so their outcome does not affect the result.
		checkServiceNames();
		checkVerifyCycle();

		if (!checkHostIpLevel())
			valid = false;
		if (!checkValidityPeriod())
			valid = false;
		if (!checkApiLevel())
			valid = false;

		return valid;
	}
	
	/**
	 * Two passes per product. The first flags a product with no active restriction and no grant
	 * text. The second compares it with every later product of the same name.
	 */
	final boolean checkConflicts() {
		boolean valid = true;

		//1. 정책누락
		for(int i=0; i < products.size(); i++)
		{
			LicenseInfo licInfo = (LicenseInfo)products.get(i);
			
			// Each flag means that restriction is switched on (level not -1) and has its data.
			boolean is1 = licInfo.getCheckAccessLevel() != -1 && licInfo.getGrantAccess() != null;

			boolean is2 = licInfo.getBlockAccessLevel() != -1 && licInfo.getBlockAccess() != null;

			boolean is3 = licInfo.getCheckValidDateLevel() != -1
					&& licInfo.getValidBegin() != null && licInfo.getValidEnd() != null;

			boolean is4 = licInfo.getCheckIpLevel() != -1 && licInfo.getGrantIpAddresses() != null;

			if (!is1 && !is2 && !is3 && !is4 && licInfo.getGrantText() == null) {
				valid = false;

				String message = "[오류(정책준수)] 제품(" + licInfo.getProduct() + ")의 제한 정책이 없고 \"허용 정보 텍스트\"항목 입력이 없습니다. \n"
						+ "\t=> 제한 정책이 빠져있는지 확인하십시오. \n"
						+ "\t=> 제한 정책이 없는것이 맞다면 \"허용 정보 텍스트\"항목을 입력하여야 합니다.";
				
				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			//2. 중복정책
			for(int j=i; j < products.size();j++)
			{
				if(i==j)
					continue;	
	
				LicenseInfo c_licInfo = (LicenseInfo)products.get(j);
				
				if(licInfo.getProduct().equals(c_licInfo.getProduct()))
				{
					// Duplicates are allowed only when at least one of them blocks by host IP.
					// Even then the two IP lists must not overlap, otherwise the mapping is
					// ambiguous.
					if (licInfo.getCheckIpLevel()==2 || c_licInfo.getCheckIpLevel() == 2)
					{
						List a_host = licInfo.getGrantIpAddresses();
						List b_host = c_licInfo.getGrantIpAddresses();
						
						// If either side has no IP list, the pair is not compared and is not
						// reported.
						if( a_host == null || b_host == null)
							continue;
	
						ArrayList ip1 = new ArrayList();
						ArrayList ip2 = new ArrayList();
	
						for (int t = 0; t < a_host.size(); t++) {
							String host = (String) a_host.get(t);
							// Each list element may hold several "|"-separated hosts, and anything
							// from "#" on is dropped. For example "A#x|B" yields A and B.
							StringTokenizer ts = new StringTokenizer(host, "|");
	
							String tmp;
	
							while (ts.hasMoreTokens()) {
								String token = ts.nextToken();
								int offset;
	
								if ( (offset = token.indexOf("#") ) != -1) {
									tmp = token.substring(0, offset);
								}else
									tmp = token;
								
								ip1.add(tmp);
							}
						}

						for (int t = 0; t < b_host.size(); t++) {
							String host = (String) b_host.get(t);
							StringTokenizer ts = new StringTokenizer(host, "|");
							
							String tmp;
	
							while (ts.hasMoreTokens()) {
								String token = ts.nextToken();
								int offset;
	
								if ( (offset = token.indexOf("#") ) != -1) {
									tmp = token.substring(0, offset);
								}else
									tmp = token;
	
								ip2.add(tmp);
							}
						}
	
						// Each equal pair of IPs gives its own message, so one shared IP appearing
						// twice is reported twice.
						for (int k = 0; k < ip1.size(); k++) {
							for (int m = 0; m < ip2.size(); m++) {
								String ip = (String) ip1.get(k);
	
								if (ip.equals((String) ip2.get(m))) {
									valid = false;
			
									String message = "[오류(치명적)] 동일 제품" + "("
											+ licInfo.getProduct()
											+ ")에 맵핑할 대상이 모호합니다. \n"
											+ "\t=> 동일 제품에 등록된 IP가 같습니다 - \"" + ip + "\"";
									
									try {
										output.println(message);
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}else {
						valid = false;
						String message = "[오류(치명적)] 동일 제품(" 
							+ licInfo.getProduct()+ ")에 맵핑할 대상이 모호합니다. \n"
							+ "\t=> 호스트IP검증레벨이 [검증안함] 상태인 하나 이상의 동일제품은 존재할 수 없습니다.\n"
							+ "\t=> 불필요한 동일제품 정보는 삭제하십시오.";
	
						try {
							output.println(message);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return valid;
	}

	/**
	 * Advisory only: a product with a blank service name gets a message but never fails
	 * validation.
	 */
	private void checkServiceNames() {
		
		for (int i=0; i< products.size(); i++){
			LicenseInfo licInfo = (LicenseInfo)products.get(i);
			
			String data = licInfo.getGrantService();
			boolean ok = data != null && !data.trim().equals("");
			
			if ( !ok ) {
				String message = "[권장] " + licInfo.getProduct()
						+ "(" + licInfo.getGrantService() + ")의 서비스(용도)명 입력이 누락되었습니다. \n" 
						+ "\t=> 차후 관리를 위하여 입력을 권장합니다.";

				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	
	}

	/**
	 * Advisory only: a blank check period is reported, and the message says the default then
	 * applies.
	 */
	private void checkVerifyCycle() {
		
		for (int i = 0; i < products.size(); i++) {
			LicenseInfo licInfo = (LicenseInfo) products.get(i);
			
			String data = licInfo.getCheckPeriod();
			boolean ok = data != null && !data.trim().equals("");
			
			if (!ok) {
				String message = "[권장] " + licInfo.getProduct() 
					+ "(" + licInfo.getGrantService() + ")의 검증주기 입력이 누락되었습니다. \n"  
					+ "\t=> 입력값이 없으면 기본(런타임시 최초에만수행)으로 인식합니다.";

				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fails for each product that blocks by host IP (level 2) but lists no addresses.
	 */
	private boolean checkHostIpLevel() {
		boolean valid = true;

		for (int i = 0; i < products.size(); i++) {
			LicenseInfo licInfo = (LicenseInfo) products.get(i);
			
			if (licInfo.getCheckIpLevel() == 2 && licInfo.getGrantIpAddresses() == null) {
				String message = "[오류] " + licInfo.getProduct() + "("+ licInfo.getGrantService()
						+ ")의 호스트IP검증레벨을 [차단]으로 설정하였지만 등록된 호스트IP 값이 없습니다.\n"
						+ "\t=> 검증수준을 낮추거나 대상 호스트IP를 입력하십시오.\n"
						+ "\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.";
				
				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				valid = false;
			}
		}
		
		return valid;
	}

	/**
	 * Only products at level 2 are examined. A missing begin or end date fails the check. A period
	 * that does not contain today's date, such as one ending yesterday, gets a message.
	 */
	private boolean checkValidityPeriod() {
		boolean valid = true;

		for (int i = 0; i < products.size(); i++) {
			LicenseInfo licInfo = (LicenseInfo) products.get(i);
			
			if (licInfo.getCheckValidDateLevel() == 2) {
				Date today = new Date();
				Date begin = licInfo.getValidBegin();
				Date end = licInfo.getValidEnd();

				if (begin == null) {
					String message = "[오류] " + licInfo.getProduct() + "("+ licInfo.getGrantService()
							+ ")의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[시작]일이 없습니다.\n"
							+ "\t=> 검증수준을 낮추거나 대상 유효기간[시작]일을 입력하십시오.\n"
							+ "\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.";
												
					try {
						output.println(message);
					}catch(Exception e) {
						e.printStackTrace();
					}

					valid = false;
				} else if (end == null) {
					String message = "[오류] " + licInfo.getProduct() + "("+ licInfo.getGrantService()
							+ ")의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[종료]일이 없습니다.\n"
							+ "\t=> 검증수준을 낮추거나 대상 유효기간[종료]일을 입력하십시오.\n"
							+ "\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.";

					try {
						output.println(message);
					}catch(Exception e) {
						e.printStackTrace();
					}
					valid = false;
				} else if (today.compareTo(begin) < 0 || today.compareTo(end) > 0) {
					String message = "[오류] " + licInfo.getProduct() + "("+ licInfo.getGrantService()
							+ ")의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간은 현재 시스템날짜에 유효하지 않습니다.\n"
							+ "\t=> 검증수준을 낮추거나 유효한 날짜를 입력하십시오.";
	
					try {
						output.println(message);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return valid;
	}

	/**
	 * Fails for each product that blocks by API (level 2) but has no API list.
	 */
	private boolean checkApiLevel() {
		boolean valid = true;
		
		for (int i = 0; i < products.size(); i++) {
			LicenseInfo licInfo = (LicenseInfo) products.get(i);
			
			if (licInfo.getCheckAccessLevel() == 2 && licInfo.getGrantAccess() == null) {
				String message = "[오류] " + licInfo.getProduct() + "("+ licInfo.getGrantService()
						+ ")의 API검증레벨을 [차단]으로 설정하였지만 설정된 등록된 API가 없습니다.\n"
						+ "\t=> 검증수준을 낮추거나 해당 API를 입력하십시오.\n"
						+ "\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.";
				
				try {
					output.println(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
				valid = false;
			}
		}
		
		return valid;
	}

	/**
	 * Starts a named background loader at minimum priority only while nothing is cached and no
	 * loader thread is alive.
	 */
	static void startCacheThread() throws IOException {
		if ( cachedProducts == null) {
			if( cachedProducts == null) {
				if (cacheThread == null || !cacheThread.isAlive()) {
					cacheThread = new ProductsLoader();
					cacheThread.setName("INIProductsInfo.cache");
					cacheThread.setPriority(Thread.MIN_PRIORITY);
					cacheThread.start();
				}
			}
		}
	}

	/**
	 * A local "products" file takes precedence over the copy bundled in the jar. If parseProducts
	 * returns null, cachedProducts stays null and the next call tries again.
	 */
	static ArrayList loadProducts() {
		if (cachedProducts == null) {
			boolean loaded = false;

			File file = new File("products");
			
			if (file.exists()) {
				try {
					// Any failure opening or reading the file falls through to the jar copy.
					cachedProducts = parseProducts(new FileInputStream(file));
					loaded = true;
				}catch(Exception e) {}
			}
			
			if (!loaded) {
				cachedProducts = parseProducts(LocalSystem.getLocalJarInputStream("products"));
			}
		}
		
		return cachedProducts;
	}

	/**
	 * Reads the whole stream in 2048-byte chunks and decodes it with the platform default charset.
	 * It parses the text with ConsoleHelper, returns null on any error and always closes the
	 * stream.
	 */
	static ArrayList parseProducts(InputStream in) {
		ArrayList products = null;
		
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			int len = -1;
			byte[] buff = new byte[2048];
			while ( (len=in.read(buff)) != -1 ) {
				os.write(buff, 0, len);
				os.flush();
			}
		
			String raw = new String(os.toByteArray());
			
			products = new ConsoleHelper().parseLicenses(raw);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				in.close();
			}catch(Exception ignored) {
			}
		}
		
		return products;
	}
}
