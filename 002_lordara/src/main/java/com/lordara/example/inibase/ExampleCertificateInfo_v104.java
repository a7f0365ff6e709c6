/*
 * Loads one X.509 certificate from a fixed DER file path and prints values a certificate-info
 * helper derives from it: a hex serial value, and the subject and issuer DNs, each fetched twice
 * with the two boolean flags swapped.
 */
package com.lordara.example.inibase;

import com.lordara.inibase.helper.CertificateInfo;
import com.lordara.x509.X509CertImpl;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;

public class ExampleCertificateInfo_v104 {

	/**
	 * Opens the file, lets X509CertImpl parse the stream and returns the parsed object; the
	 * finally block closes the stream whether or not parsing threw, and a failure to close is only
	 * printed.
	 */
	private static X509Certificate loadX509CertificateFile(File certFile)
			throws Exception {

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(certFile);
			X509CertImpl readCert = new X509CertImpl(fis);
			return readCert;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println("* INIBase v1.0.4");
		System.out.println("* com.lordara.inibase.helper.CertificateInfo");

		X509Certificate cert = ExampleCertificateInfo_v104
				.loadX509CertificateFile(new File("C:/signCert.der"));
		CertificateInfo certInfo = new CertificateInfo(cert);

		String evenNumberHex = certInfo.getSerialEvenNumberHex();
		System.out.println("- CertificateInfo.getSerialEvenNumberHex() -> "
				+ evenNumberHex);

		// The first call passes (true, false) and the second (false, true); the issuer DN below
		// uses the same pairing.
		String upperCaseSubjectDN = certInfo.getOptionalSubjectDN(true, false);
		String lowerCaseSubjectDN = certInfo.getOptionalSubjectDN(false, true);
		System.out
				.println("- CertificateInfo.getUpperCaseSubjectDN(true, false) -> "
						+ upperCaseSubjectDN);
		System.out
				.println("- CertificateInfo.getLowerCaseSubjectDN(false, true) -> "
						+ lowerCaseSubjectDN);

		String upperCaseIssuerDN = certInfo.getOptionalIssuerDN(true, false);
		String lowerCaseIssuerDN = certInfo.getOptionalIssuerDN(false, true);
		System.out
				.println("- CertificateInfo.getUpperCaseIssuerDN(true, false) -> "
						+ upperCaseIssuerDN);
		System.out
				.println("- CertificateInfo.getLowerCaseIssuerDN(false, true) -> "
						+ lowerCaseIssuerDN);
	}
}
