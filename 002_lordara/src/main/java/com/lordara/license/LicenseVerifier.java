package com.lordara.license;

import java.io.OutputStream;

/**
 * 제품의 라이센스 정책을 검증한다. LicenseManager.getVerifier() 로 얻는다.
 */
public interface LicenseVerifier {
	/**
	 * 라이센스 정책을 검증한다. 허용되면 반환하고, 아니면 LicenseException 을 발생시킨다.
	 */
	public void doVerify() throws LicenseException;

	/**
	 * 경고 메시지를 출력할 스트림을 지정한다.
	 */
	public void setOut(OutputStream out);
}
