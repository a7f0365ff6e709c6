package com.lordara.license;

import com.lordara.license.crypto.SHA1WithRSA;
import com.lordara.license.crypto.ServerPublicKeyReader;
import com.lordara.license.crypto.asn1.ASN1Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 라이센스 파일을 읽어 버전과 라이센스 내용을 얻고, 내용의 전자서명을 검증한다.
 * <pre>
 * 머리글(한 줄 이상)
 * &lt;version&gt;
 * 2.0.6
 * &lt;/version&gt;
 * &lt;licensed-products&gt;
 * 라이센스 내용(서명 대상)
 * &lt;/licensed-products&gt;
 * &lt;signature&gt;
 * Base64 로 부호화한 SHA1WithRSA 서명값
 * &lt;/signature&gt;
 * </pre>
 * 서명이 올바르지 않아도 버전과 내용은 읽어 두고 LicenseException(INVALID_SIGN) 을 발생시킨다.
 */
public class LicenseFileLoader {
	/**
	 * 라이센스 서명을 검증할 공급자의 인증서(X.509, DER).
	 * 공급자의 인증서는 이 프로젝트에 없으므로 비어 있고, 모든 서명은 올바르지 않은 것으로 처리된다.
	 */
	private static final byte[] SIGNER_CERTIFICATE = {};

	String version = null;
	String content = null;

	public LicenseFileLoader() {
	}

	public void load(InputStream ins) throws LicenseException, IOException {
		LicenseFileReader reader = new LicenseFileReader(ins);

		version = reader.getString("<version>", "</version>").trim();
		byte[] data = reader.getBytes("<licensed-products>", "</licensed-products>");
		content = new String(data);
		String signValue = reader.getString("<signature>", "</signature>").trim();

		if (!verify(data, signValue)) {
			throw new LicenseException(LicenseException.INVALID_SIGN);
		}
	}

	public String getVersion() {
		return version;
	}

	public Object getContent() {
		return content;
	}

	private boolean verify(byte[] data, String signValue) {
		if (SIGNER_CERTIFICATE.length == 0) {
			return false;
		}
		try {
			SHA1WithRSA verifier = new SHA1WithRSA();
			verifier.engineInitVerify(new ServerPublicKeyReader(SIGNER_CERTIFICATE).getPublicKey());
			verifier.engineUpdate(data, 0, data.length);
			return verifier.engineVerify(ASN1Util.decodeBase64(signValue.getBytes()));
		} catch (Exception e) {
			return false;
		}
	}
}
