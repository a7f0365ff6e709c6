package com.lordara.inibase.helper;

import java.security.cert.X509Certificate;

/**
 * 인증서의 일련번호와 DN 문자열을 제공한다. (INIBase v1.0.4)
 */
public class CertificateInfo {

	private X509Certificate cert;

	public CertificateInfo(X509Certificate cert) {
		this.cert = cert;
	}

	/**
	 * 일련번호를 짝수 자리의 16진수 문자열로 돌려준다. (예: 0xA1B2C -> "0a1b2c")
	 */
	public String getSerialEvenNumberHex() {
		String hex = cert.getSerialNumber().toString(16);
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * 주체 DN 문자열 ("CN=.., OU=.., O=.., C=KR")을 돌려준다.
	 *
	 * @param upperCase 대문자로 변환
	 * @param lowerCase 소문자로 변환
	 */
	public String getOptionalSubjectDN(boolean upperCase, boolean lowerCase) {
		return optional(cert.getSubjectDN().getName(), upperCase, lowerCase);
	}

	/**
	 * 발급자 DN 문자열을 돌려준다.
	 *
	 * @param upperCase 대문자로 변환
	 * @param lowerCase 소문자로 변환
	 */
	public String getOptionalIssuerDN(boolean upperCase, boolean lowerCase) {
		return optional(cert.getIssuerDN().getName(), upperCase, lowerCase);
	}

	private static String optional(String dn, boolean upperCase, boolean lowerCase) {
		if (upperCase) {
			dn = dn.toUpperCase();
		}
		if (lowerCase) {
			dn = dn.toLowerCase();
		}
		return dn;
	}
}
