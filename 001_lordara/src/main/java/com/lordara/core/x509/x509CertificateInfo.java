/*
 * Loads X.509 certificates and CRLs from DER or PEM bytes, files and URLs, turns certificates back
 * into Base64 or PEM, and checks them in three ways: a signature against a CA key, path validation
 * through CPVWrapper, and revocation status through a list of status providers tried in order. It
 * also reads standard extensions: certificate policies, extended key usage, subject alternative
 * name, key identifiers, CRL distribution points and authority information access. Most of these
 * readers return null when something fails. Nearly every method is static and keeps no state. The
 * exceptions are getX509ExtensionInfo, which writes static buffers that its getters read
 * afterward, and the instance methods checkOID and checkVID, which fill fields that getCertOID()
 * and the VID getters return, so those getters only mean something after the matching call.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Every parsing and verification helper is static. The only per-instance state is what checkOID
 * and checkVID record for their getters, so each new check call overwrites what those getters
 * return.
 */
public class x509CertificateInfo extends CryptoVerification {
	/**
	 * These markers serve both directions: loadCertificate and binraryCert look for them to
	 * recognise and strip PEM text, and X509CertificateToPem wraps Base64 output with them.
	 */
	public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
	public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	/**
	 * OID of the standard X.509 certificatePolicies extension; every policy lookup in this class
	 * reads that extension through getExtensionValue with this value.
	 */
	private static String certificatePolicyOid = "2.5.29.32";
	/**
	 * Written by checkOID for each policy it visits. After that call they hold the first policy
	 * whose OID matched, or the last one examined when none matched, and getCertOID() returns
	 * certOid.
	 */
	private ASN1OID policyId = null;
	private String certOid = null;

	/**
	 * These three fields, together with idNumber, vidRandom, twiceHash and vidHash below, are
	 * filled by checkVID as it decodes the certificate's identification data and recomputes the
	 * hash. The getters return them, and getVIDHashAlgorithm needs hashAlgorithmId to be set
	 * first.
	 */
	private VIDUserInfo userInfo = null;
	private VID vid = null;
	private AlgorithmID hashAlgorithmId = null;

	private String idNumber = null;
	private byte[] vidRandom = null;
	private byte[] twiceHash = null;
	private byte[] vidHash = null;
	/**
	 * Static and shared by every caller and thread. getX509ExtensionInfo replaces both buffers
	 * with its result and the getters hand back the same objects, so the lists must be read before
	 * another call replaces them.
	 */
	public static StringBuffer sbufTxt = new StringBuffer();
	public static StringBuffer sbufOid = new StringBuffer();
	/**
	 * Set to null by getX509ExtensionInfo when a certificate has no extended key usage extension.
	 * No code here sets it back, so getx509ExtensionObj keeps reporting null after that.
	 */
	public static String x509Extnull = "";

	/**
	 * Converts the string with the platform default charset and delegates to the byte-array
	 * loader, so it accepts the same PEM or DER input.
	 */
	public static X509Certificate loadCertificate(String certData)
			throws Exception {
		return loadCertificate(certData.getBytes());
	}

	/**
	 * Treats the data as PEM only when it starts exactly with the BEGIN marker. Anything else,
	 * including PEM preceded by whitespace, goes to the DER parser and fails there.
	 */
	public static X509Certificate loadCertificate(byte[] certData)
			throws Exception {
		String certStr = new String(certData);

		if (!certStr.startsWith(PEM_BEGIN_CERTIFICATE)) {
			try {
				ByteArrayInputStream inStream = new ByteArrayInputStream(
						certData);
				// The DER path asks for the provider named by INISAFECore.getProviderName(). The
				// PEM path ends in the stream loader, which always asks for the provider named
				// Lordara.
				CertificateFactory cf = CertificateFactory.getInstance("X.509",
						INISAFECore.getProviderName());
				X509Certificate certificate = (X509Certificate) cf
						.generateCertificate(inStream);

				return certificate;
			} catch (Exception e) {
				INISAFECore.CoreLogger(
						1,
						"X509형식의 인증서로 변환 중 오류가 발생했습니다. certData=["
								+ Hex.dumpHex(certData) + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception(e);
			}
		} else {
			// Takes the Base64 body between the two markers. Input that starts with the header
			// must also contain the footer: a missing footer makes indexOf return -1, and
			// substring then throws an exception that the IOException handler below does not
			// catch.
			certStr = certStr.substring(PEM_BEGIN_CERTIFICATE.length(),
					certStr.indexOf(PEM_END_CERTIFICATE));
			try {
				// A failure to decode the Base64 body surfaces as IOException and is rethrown with
				// a prefixed message, after the bytes are logged as hex.
				certData = Base64Util.decode(certStr.getBytes());
				ByteArrayInputStream inStream = new ByteArrayInputStream(
						certData);
				return loadCertificate(inStream);
			} catch (IOException e) {
				INISAFECore.CoreLogger(1,
						"바이너리 인증서 값을 Base64 인코딩 중 오류가 발생했습니다. certData=["
								+ Hex.dumpHex(certData) + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new IOException("IOException : " + e);
			}
		}
	}

	/**
	 * Opens the path, parses it with the stream loader and closes the stream in finally even when
	 * parsing fails. A null path is rejected before anything is opened, and every failure,
	 * including a missing file, is logged and rethrown wrapped in a plain Exception.
	 */
	public static X509Certificate loadCertificateFromFile(String certPath)
			throws Exception {

		if (certPath == null) {
			throw new Exception("certPath is null");
		}

		try {
			X509Certificate certificate = null;
			FileInputStream is = new FileInputStream(certPath);
			try {
				certificate = loadCertificate(is);
			} finally {
				is.close();
			}
			return certificate;
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(
					1,
					"인증서 파일이 존재하지 않습니다." +
							"certPath=[" + certPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(
					1,
					"X509형식의 인증서로 변환 중 오류가 발생했습니다. ");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Parses one certificate from the stream using the Lordara provider. Certificate and provider
	 * errors are logged and rethrown as the same exception type, with the original text folded
	 * into the message rather than chained as a cause.
	 */
	public static X509Certificate loadCertificate(InputStream is)
			throws Exception {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Lordara");
			X509Certificate certificate = (X509Certificate) cf
					.generateCertificate(is);

			return certificate;
		} catch (CertificateException e) {
			INISAFECore.CoreLogger(1,
					"X509형식의 인증서로 변환 중 오류가 발생했습니다" );
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new CertificateException("CertificateException : "
					+ e.toString());
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1,
					"provider를 찾을 수 없습니다. (provider: Lordara)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchProviderException("NoSuchProviderException : "
					+ ex.toString());
		}
	}

	/**
	 * Parses a CRL with the Lordara provider and casts the result to X509CRLImpl, so the provider
	 * must return that class for the cast to succeed.
	 */
	public static X509CRL loadCertCRL(FileInputStream fis) throws Exception {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Lordara");
			X509CRLImpl crl = (X509CRLImpl) cf.generateCRL(fis);

			return crl;
		} catch (CertificateException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new CertificateException("CertificateException : " + e);
		} catch (NoSuchProviderException ex) {
			INISAFECore.CoreLogger(1,
					"provider를 찾을 수 없습니다. (provider: Lordara)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new NoSuchProviderException("NoSuchProviderException : " + ex);
		} catch (CRLException ev) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ev);
			throw new CRLException("CRLException : " + ev);
		}
	}

	/**
	 * Downloads the URL body and parses it with loadCertificate(String), so the response may be
	 * PEM or DER. Read failures become an IOException with no message. Parse failures are logged
	 * and yield null rather than an exception, so callers must check for null.
	 */
	public static X509Certificate loadCertFromURL(String urlStr)
			throws MalformedURLException, IOException {
		INISAFECore.CoreLogger(4, "urlStr: " + urlStr);
		URL url = new URL(urlStr);
		URLConnection urlConnection = url.openConnection();
		InputStream inputStream = urlConnection.getInputStream();
		byte bytes[] = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the body in 4096-byte chunks until read returns -1, so the whole response is
			// held in memory before parsing.
			byte[] buf = new byte[4096];
			int n;
			while ((n = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}

			bytes = bos.toByteArray();
			inputStream.close();
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IOException();
		} finally {
			// On the normal path the stream is already closed. Closing it again here covers the
			// failure path, and any error from this second close is ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
			}
		}

		X509Certificate cert = null;
		try {
			String certStr = new String(bytes);
			cert = x509CertificateInfo.loadCertificate(certStr);
		} catch (Exception e) {
			INISAFECore.CoreLogger(
					1,
					"URL을 통해 인증서를 읽는 중 오류가 발생했습니다. urlStr=[" + urlStr
							+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}

		return cert;
	}

	/**
	 * Returns the Base64 text of the certificate's DER encoding; the false flag is passed
	 * unchanged to Base64Util.encode.
	 */
	public static String X509CertificateToStr(X509Certificate cert)
			throws IOException, CertificateEncodingException {
		String CertStr = null;

		byte[] base64 = Base64Util.encode(cert.getEncoded(), false);
		CertStr = new String(base64);
		return CertStr;
	}

	/**
	 * Builds PEM as header, newline, Base64 body, newline, footer, with no newline after the
	 * footer. An empty Base64 result is treated as an encoding failure and thrown.
	 */
	public static String X509CertificateToPem(X509Certificate cert)
			throws IOException, CertificateEncodingException {
		String pem = null;

		String s = X509CertificateToStr(cert);

		if (s == null || s.equals("")) {
			throw new CertificateEncodingException(
					"인증서 변환(PEM) 중에 오류가 발생했습니다.");
		}

		StringBuffer buf = new StringBuffer();

		buf.append(PEM_BEGIN_CERTIFICATE);
		buf.append('\n');

		buf.append(s);
		buf.append('\n');

		buf.append(PEM_END_CERTIFICATE);

		pem = buf.toString();

		return pem;
	}

	/**
	 * Returns the text between the PEM header and footer, still in Base64 and with any line breaks
	 * kept; input lacking either marker is returned unchanged. Any runtime failure, such as a null
	 * argument, is logged and rethrown as a generic Exception.
	 */
	public static String binraryCert(String pemCert) throws Exception {
		String pemCertBegin = PEM_BEGIN_CERTIFICATE;
		String pemCertEnd = PEM_END_CERTIFICATE;
		String returnCert = null;
		try {
			INISAFECore.CoreLogger(4, "pemCert: " + pemCert);
			// Both markers must be present. The body is cut starting at the header's length, which
			// assumes the header sits at the very start of the text.
			if ((pemCert.indexOf(pemCertBegin) >= 0)
					&& (pemCert.indexOf(pemCertEnd) >= 0)) {
				returnCert = pemCert.substring(pemCertBegin.length(),
						pemCert.indexOf(pemCertEnd));
			} else {
				returnCert = pemCert;
			}
			return returnCert;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					"Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during converting the PEM certificate into binary format.");
		}
	}

	/**
	 * Checks that caCert's public key verifies cert's signature. It does not look at dates, names
	 * or extensions. Returns the verifier's boolean, and any exception is logged with both subject
	 * names and rethrown wrapped.
	 */
	public static boolean verifyCert(X509Certificate caCert, X509Certificate cert)
			throws Exception {

		boolean rtnValue;
		boolean verifyResult;

		try {
			String sigAlg = cert.getSigAlgName();
			String sigMethod = null;
			int idx = -1;

			// The digest name is the part of the signature algorithm name before "with":
			// SHA256withRSA gives SHA256, and a name without "with" falls back to SHA1.
			if ((idx = sigAlg.indexOf("with")) >= 0) {
				sigMethod = sigAlg.substring(0, idx);
			} else {
				sigMethod = "SHA1";
			}

			INISignature sig = new INISignature();
			// doVerify receives the TBSCertificate bytes rather than the whole encoding, because
			// in X.509 the signature covers only that part.
			verifyResult = sig.doVerify(
			caCert.getPublicKey(),
			cert.getTBSCertificate(),
			cert.getSignature(),
			sigMethod);

			if (verifyResult) {
				rtnValue = true;
			} else {
				rtnValue = false;
			}

			return rtnValue;

		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					"CA인증서로 입력받은 인증서를 검증하는 중 오류가 발생했습니다.");

			INISAFECore.CoreLogger(1,
					"CA인증서 정보=[" + caCert.getSubjectDN().toString() + "]");
			INISAFECore.CoreLogger(1,
					"검증받을 인증서 정보=[" + cert.getSubjectDN().toString() + "]");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}
	}

	/**
	 * Finds the issuing CA certificate in certDir/CACert by a file name derived from a hash,
	 * rejects the server certificate if the current time is outside its validity window, then
	 * verifies its signature with the CA key. A missing or unreadable CA file throws before the
	 * date is checked, while a certificate outside its window returns false.
	 */
	public static boolean verifyServerCert(X509Certificate svrCert,
			String certDir) throws Exception {

		boolean rtnValue;
		String sign1 = "";
		String sig_filename = null;
		File file = null;
		try {
			byte D[] = null;
			// The cast requires the issuer Principal to be this library's Name, whose DER encoding
			// is the input to the MD5 digest.
			D = ((Name) svrCert.getIssuerDN()).getEncoded();

			byte MD5D[] = null;
			INIMessageDigest md = new INIMessageDigest();
			MD5D = md.doDigest(D, "MD5");

			// CA certificate file name: first four MD5 bytes of the issuer DN in reverse order, as hex
			for (int i = 3; i >= 0; i--) {
				String t = Hex.dumpHex(MD5D[i]);
				sign1 += t;
			}

			// If the MD5 bytes start 1a 2b 3c 4d, the loop above emits the dumps of 4d, 3c, 2b and
			// 1a in that order. Lowercasing gives a name like 4d3c2b1a, and .0 is appended to it
			// below.
			sig_filename = sign1.toLowerCase();

			file = new File(certDir + File.separatorChar + "CACert"
					+ File.separatorChar + sig_filename + ".0");
			if (file.canRead() == false) {
				INISAFECore.CoreLogger(1, "filePath: "
						+ certDir + File.separatorChar + "CACert"
						+ File.separatorChar + sig_filename + ".0");

				INISAFECore.CoreLogger(1,
						"인증서 파일을 읽을 수 없습니다.");
				throw new Exception("[" + certDir
						+ "] the file does not exist or cannot read it. ");
			}

		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}

		Date dt = new Date(System.currentTimeMillis());
		Date strtDate = svrCert.getNotBefore();
		Date vldtDate = svrCert.getNotAfter();

		// Both bounds are strict. A certificate whose notBefore or notAfter equals the current
		// time counts as not valid, and the method returns false without loading the CA
		// certificate.
		if (!(strtDate.before(dt)) || !(vldtDate.after(dt))) {
			INISAFECore.CoreLogger(4,
					"만료된 인증서 이거나 유효하지 않은 인증서 입니다.");
			return false;
		}
		INISAFECore.CoreLogger(4,
				"유효한 인증서 입니다.");

		// Reached only after the readability check above, so this load fails only if the file does
		// not parse as a certificate. That exception propagates to the caller.
		X509Certificate caCert = loadCertificateFromFile(file.getPath());

		String sigAlg = svrCert.getSigAlgName();
		String sigMethod = null;
		int idx = -1;

		// Same digest-name rule as in verifyCert.
		if ((idx = sigAlg.indexOf("with")) >= 0) {
			sigMethod = sigAlg.substring(0, idx);
		} else {
			sigMethod = "SHA1";
		}

		INISignature sig = new INISignature();
		boolean verifyResult = sig.doVerify(
		caCert.getPublicKey(),
		svrCert.getTBSCertificate(),
		svrCert.getSignature(),
		sigMethod);

		if (verifyResult)
			rtnValue = true;
		else
			rtnValue = false;

		return rtnValue;
	}

	/**
	 * Returns the dotted OID string of a policy taken from the certificatePolicies extension. The
	 * loop keeps overwriting policy, so when several are present the one returned is the last ID
	 * reported by getPolicyIDs. A certificate with no policies raises an exception.
	 */
	public static String getCertificatePolicy(X509Certificate cert)
			throws Exception {
		PolicyInfo policy = null;
		byte[] extByte = cert.getExtensionValue(certificatePolicyOid);
		CertificatePolicies policies = new CertificatePolicies(extByte);

		ASN1OID[] policyIDs = policies.getPolicyIDs();

		for (ASN1OID oid : policyIDs) {
			policy = policies.getPolicy(oid);
		}

		if (policy == null) {
			INISAFECore.CoreLogger(1,
					"인증서 정책(policy)을 가져오는 중 오류가 발생했습니다.");
			throw new Exception(
					"an error occurred during loading a certificate policy.");
		}

		ASN1OID oid = policy.getPolicyID();

		return oid.get();

	}

	/**
	 * Builds a CPVWrapper for the named provider and type and returns true whenever validate gives
	 * a non-null result. Only a failure to obtain the wrapper is logged and wrapped as
	 * INICoreException; anything thrown by instance.validate passes straight to the caller.
	 */
	public static boolean validate(X509Certificate cert, String providerName,
			String providerType) throws INICoreException {

		CPVWrapper instance = null;
		CertPathValidateResult validatorResult = null;

		try {
			instance = CPVWrapper.getInstance(providerName, providerType);
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(1,
					" CertPathValidator Exception : cert path validation is fail.");
			INISAFECore.CoreLogger(1,
					"Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		validatorResult = instance.validate(cert);

		if (validatorResult != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as the three-argument form but validates against predefinedCps. Here both obtaining the
	 * wrapper and validating sit inside the try, so a failure in either becomes INICoreException.
	 */
	public static boolean validate(X509Certificate cert, String providerName,
			String providerType, String predefinedCps) throws INICoreException {

		CPVWrapper instance;
		CertPathValidateResult result;

		try {
			instance = CPVWrapper.getInstance(providerName, providerType);

			result = instance.validate(cert, predefinedCps);

		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1,
					"Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		if (result != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the wrapper from environ and trustAnchorType, validates, and logs the trust anchor,
	 * the target's public key as a hex dump and the valid policy tree, each falling back to "Not
	 * Exists.". Unlike the provider-name overloads, every exception becomes false, and a null
	 * result also ends as false because reading from it throws.
	 */
	public static boolean validate(X509Certificate cert, Properties environ,
			String trustAnchorType) throws INICoreException {
		CertPathValidateResult result;
		String TA = "Not Exists.";
		String PubKey = "Not Exists.";
		String vPT = "Not Exists.";
		CPVWrapper instance;
		try {
			instance = new CPVWrapper(environ, trustAnchorType);
			result = instance.validate(cert);
			if (result.getTrustAnchorCert() != null) {
				TA = result.getTrustAnchorCert().toString();
			}
			if (result.getPublicKey() != null) {
				PubKey = Hex
						.prettyDump(result.getPublicKey().getEncoded(), 48, ' ');
			}
			if (result.getPolicyTree() != null) {
				vPT = result.getPolicyTree().toString();
			}
			INISAFECore.CoreLogger(3,
					"Trust Anchor : " + TA);
			INISAFECore
					.CoreLogger(3,
							"Target Certificate's Public Key : " + PubKey);
			INISAFECore.CoreLogger(3,
					"Valid Policy Tree : " + vPT);
			return true;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1,
					"Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}
	}

	/**
	 * Same as the previous overload, with vPolicy passed to validate as the policy to check
	 * against.
	 */
	public static boolean validate(X509Certificate cert, Properties environ,
			String trustAnchorType, String vPolicy) throws INICoreException {
		CertPathValidateResult result;
		String TA = "Not Exists.";
		String PubKey = "Not Exists.";
		String vPT = "Not Exists.";
		CPVWrapper instance;
		try {
			instance = new CPVWrapper(environ, trustAnchorType);

			result = instance.validate(cert, vPolicy);
			if (result.getTrustAnchorCert() != null) {
				TA = result.getTrustAnchorCert().toString();
			}
			if (result.getPublicKey() != null) {
				PubKey = Hex
						.prettyDump(result.getPublicKey().getEncoded(), 48, ' ');
			}
			if (result.getPolicyTree() != null) {
				vPT = result.getPolicyTree().toString();
			}
			INISAFECore.CoreLogger(3,
					"Trust Anchor : " + TA);
			INISAFECore
					.CoreLogger(3,
							"Target Certificate's Public Key : " + PubKey);
			INISAFECore.CoreLogger(3,
					"Valid Policy Tree : " + vPT);
			return true;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1,
					"Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}
	}

	/**
	 * Tries the status providers named in scps in order and returns a Hashtable. RETURN_CODE is
	 * 000 for a valid certificate, 500 with REDIRECT_URL in the OCSPGD redirect case, 939 or 938
	 * for the two failing outcomes told apart by isInefficacy, and 940 for errors. A provider that
	 * is unusable, reports an error message or cannot determine the status hands over to the next
	 * one, except on the last. Failing to build a provider returns 940 at once. An empty scps
	 * gives an empty table.
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	public static Hashtable checkCertStatus(String userId, String[] scps,
			String[] staticScps, String certOids, X509Certificate cert,
			String serverId, String scsKey, String ocspProtocol)
			throws INICoreException {

		String scsId = null;
		String scsConfPath = null;

		CertStatusManager manager = null;
		boolean result = false;

		Hashtable hres = new Hashtable();

		for (int i = 0; i < scps.length; i++) {
			scsId = scps[i];

			// staticScps supplies each provider's configuration path by position, and when it is
			// shorter than scps the last entry is reused: with three providers and one path, all
			// three get staticScps[0]. It must hold at least one entry, because the fallback index
			// would otherwise be -1 and this lookup sits outside the try.
			if (i < staticScps.length) {
				scsConfPath = staticScps[i];
			} else {
				scsConfPath = staticScps[staticScps.length - 1];
			}

			try {
				// CRL sets the store configuration path globally through CRLManager before
				// creating the manager. OCSPCD reuses the CRL parameter class and passes no path
				// at all.
				if (scsId.equals("CRL")) {
					CRLManager.setStoreManagerConfigPath(scsConfPath);
					CRLCertStatusManagerParameters ccsmp = new CRLCertStatusManagerParameters();

					manager = CertStatusManager.getInstance(scsId, ccsmp);
				} else if (scsId.equals("VFSVR")) {
					VFSVRCertStatusManagerParameters vfsvrcsmp = new VFSVRCertStatusManagerParameters(
							scsConfPath);

					manager = CertStatusManager.getInstance(scsId, vfsvrcsmp);
				} else if (scsId.equals("OCSPCD")) {
					CRLCertStatusManagerParameters ccsmp = new CRLCertStatusManagerParameters();
					manager = CertStatusManager.getInstance(scsId, ccsmp);
				} else if (scsId.equals("OPPRA")) {

					// Without certOids the OPPRA manager is built with no policy code, and the log
					// lists the default OIDs it falls back to.
					if (certOids == null || certOids.equals("")) {
						INISAFECore
								.CoreLogger(
										3,
										"OPPRA CertPolicy, 9. 해당 정책 설정에서 CertOIDs 옵션이 빠져있거나, OID.ini 파일 내용에 문제가 있습니다.");
						INISAFECore
								.CoreLogger(
										3,
										"OPPRA CertPolicy, 9. OPPRA 기능을 사용하기 위해서는 반드시!!! CertOIDs 옵션을 추가해주시거나 OID.ini 파일 내용을 확인 후 올바르게 수정해주세요.");
						INISAFECore
								.CoreLogger(3,
										"OPPRA CertPolicy, 9. [_shttp_client_cert_policy_text_]값을 가져오지 못해서 디폴트 값으로 처리됩니다.");
						INISAFECore
								.CoreLogger(3,
										"OPPRA CertPolicy, 9. 디폴트로 처리되는 OID 대상은 아래와 같습니다.");
						INISAFECore
								.CoreLogger(
										3,
										"OPPRA CertPolicy, 9. [1.2.410.200005.1.1.5], [1.2.410.200004.5.1.1.7], [1.2.410.200004.5.4.1.2], [1.2.410.200005.1.1.2], [1.2.410.200005.1.1.1], [1.2.410.200004.5.1.1.5], [1.2.410.200004.5.4.1.1], [1.2.410.200005.1.1.6.8]");
						INISAFECore.CoreLogger(3,
								"OPPRA CertPolicy, 9. 제출하신 인증서의 oid값은 ["
										+ getCertOID(cert) + "]입니다.");

						OPPRACertStatusManagerParameters oppracsmp = new OPPRACertStatusManagerParameters(
								scsConfPath);
						manager = CertStatusManager.getInstance(scsId, oppracsmp);

					} else {
						// Keeps the two characters at positions 1 and 2, so "x12y" becomes "12". A
						// string shorter than three characters makes substring throw, and the
						// catch below turns that into a 940 return.
						certOids = certOids.substring(1, 3);
						if (certOids == null || certOids.equals("")) {
							INISAFECore.CoreLogger(1,
									"OPPRA CertPolicy, 9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. "
											+ "정책 코드를 추가 후에 다시 진행해주세요.");
							hres.put("RETURN_CODE", "940");
							hres.put(
									"RETURN_MSG",
									"9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. "
											+ "정책 코드를 추가 후에 다시 진행해주세요.");
							return hres;
						}
						INISAFECore.CoreLogger(4,
								"OPPRA CertPolicy, 9. 제출하신 인증서는 ["
										+ certOids + "] 입니다.");

						OPPRACertStatusManagerParameters oppracsmp = new OPPRACertStatusManagerParameters(
								scsConfPath);

						manager = CertStatusManager.getInstance(scsId, certOids,
								oppracsmp);
					}
				} else if (scsId.equals("OCSPGD")) {
					OCSPGDCertStatusManagerParameters ocspcsmp = new OCSPGDCertStatusManagerParameters(
							scsConfPath);
					manager = CertStatusManager.getInstance(scsId, ocspcsmp);
				} else {
					INISAFECore
							.CoreLogger(
									1,
									"verifycert, 9. 인증서 상태 검증에 실패했습니다. [" + scsId
											+ "] 는 지원하지 않는 인증서 상태 검증 제공자 입니다.");
					INICoreException ice = new INICoreException();
					ice.setErrorCode("940");
					throw ice;
				}
			} catch (Exception e) {
				INISAFECore.CoreLogger(
						1,
						"verifycert, 9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : "
								+ e.toString());
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				hres.put("RETURN_CODE", "940");
				hres.put(
						"RETURN_MSG",
						"9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : "
								+ e.toString());
				return hres;
			}

			// The manager must receive the server credentials and the certificate before isUsable
			// and isValid are called.
			manager.setClientInfo(serverId, scsKey);
			manager.setCertificate(cert);

			if (manager.isUsable()) {
				try {
					result = manager.isValid();

					if (result == true) {
						INISAFECore
								.CoreLogger(
										3,
										"verifycert, 9. "
												+ scsId
												+ " 로 인증서 상태(유효성) 검증에 성공했습니다. 유효한 인증서 입니다.");

						hres.put("RETURN_CODE", "000");
						hres.put("SCS", scsId);

						// The redirect applies only to a successful OCSPGD check, and only when
						// that class's static dbQuery flag is set, a registration URL is
						// configured and the caller passed no ocspProtocol. Otherwise the
						// provider's result map is returned under INFO.
						if (scsId.equals("OCSPGD")
								&& OCSPGDCertStatusManagerParameters.dbQuery
								&& OCSPGDCertStatusManagerParameters.certRegURL != null
								&& ocspProtocol == null) {
							INISAFECore
									.CoreLogger(
											3,
											"verifycert, 9. "
													+ scsId
													+ " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
							hres.put("RETURN_CODE", "500");
							hres.put(
									"RETURN_MSG",
									"9. "
											+ scsId
											+ " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
							hres.put(
									"REDIRECT_URL",
									OCSPGDCertStatusManagerParameters.certRegURL);
							return hres;
						} else {
							HashMap ai = manager.getResultInfo();
							hres.put("RETURN_CODE", "000");
							hres.put("INFO", ai);
							return hres;
						}
					} else {
						String msg = manager.getErrorMessage();
						// A negative result with a non-empty error message moves on to the next
						// provider, unless this is the last one. Without a message, or on the last
						// provider, the answer is final and split by isInefficacy into 939 and
						// 938.
						if (msg != null && !msg.equals("") && i < scps.length - 1) {
							INISAFECore
									.CoreLogger(1,
											"verifycert, 9. " + msg);
							continue;
						} else if (manager.isInefficacy()) {
							INISAFECore
									.CoreLogger(
											3,
											"verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : "
													+ scsId);
							hres.put("RETURN_CODE", "939");
							hres.put(
									"RETURN_MSG",
									"verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : "
											+ scsId);
							return hres;
						} else {
							INISAFECore
									.CoreLogger(1,
											"verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : "
													+ scsId);
							hres.put("RETURN_CODE", "938");
							hres.put(
									"RETURN_MSG",
									"verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : "
											+ scsId);
							return hres;
						}
					}
				} catch (UndeterminedCertStatusException ex) {
					if (i < scps.length - 1) {
						INISAFECore.CoreLogger(1,
								"verifycert, 9. " + scsId
										+ " 로 현재 인증서 상태 검증에 실패하여 다음 Provider 로 처리를 넘깁니다. 요약 정보 : "
										+ ex.getMessage());
						INISAFECore.CoreLogger(1,
								"verifycert, >> 상세 정보 : "
										+ ex.toString());

						Exception cause = ex.getCauseException();
						if (cause != null) {
							INISAFECore.CoreLogger(1,
									"verifycert, >> 원인 정보 : "
											+ cause.toString());
						}

						continue;
					} else {
						INISAFECore.CoreLogger(
								1,
								"verifycert, 9. " + scsId
										+ " 로 현재 인증서 상태 검증에 실패 했습니다.");
						INISAFECore.CoreLogger(1,
								"verifycert, >> 상세 정보 : "
										+ ex.toString());

						Exception cause = ex.getCauseException();
						if (cause != null) {
							INISAFECore.CoreLogger(1,
									"verifycert, >> 원인 정보 : "
											+ cause.toString());
						}
						hres.put("RETURN_CODE", "940");
						return hres;
					}
				} catch (Exception e) {
					INISAFECore
							.CoreLogger(
									1,
									"verifycert, 9. "
											+ scsId
											+ " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
					INISAFECore.CoreLogger(1,
							"verifycert, >> 상세 정보 : " + e);
					hres.put("RETURN_CODE", "940");
					hres.put(
							"RETURN_MSG",
							"verifycert, 9. "
									+ scsId
									+ " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
					return hres;
				}
			} else {

				// When isUsable is false the loop continues with the next provider. On the last
				// one it returns 940, so every path through the final provider returns.
				if (i < scps.length - 1) {
					INISAFECore
							.CoreLogger(
									3,
									"verifycert, 9. "
											+ scsId
											+ " 로는 현재 인증서 상태를 검증할 수 없어 다음 Provider 로 처리를 넘깁니다. 사유 : ("
											+ manager.getErrorMessage() + ")");
				} else {
					INISAFECore
							.CoreLogger(
									1,
									"verifycert, 9. "
											+ scsId
											+ " 로는 현재 인증서 상태를 검증할 수 없습니다. 사유 : ("
											+ manager.getErrorMessage() + ")");
					INISAFECore
							.CoreLogger(
									1,
									"verifycert, 9. 현재 설정된 모든 Provider 로 상태를 검증할 수 없는 인증서이므로 오류로 처리합니다. 사유 : ("
											+ manager.getErrorMessage() + ")");
					hres.put("RETURN_CODE", "940");
					return hres;
				}
			}
		}
		// Reached only when scps is empty, since the last iteration always returns.
		return hres;
	}


	public static boolean isHSMCert(X509Certificate x509cert)
			throws INICoreException {
		byte[] extValue = null;
		ExtKeyUsage eku = null;
		if (x509cert == null) {
			return false;
		}
		X509Certificate xi = x509cert;

		String extKeyUsageOID = "2.5.29.37";

		extValue = x509cert.getExtensionValue(extKeyUsageOID);
		if (extValue == null) {
			INISAFECore.CoreLogger(3,
					"Extended key usage(2.5.29.37)값이 존재하지 않습니다.");
			return false;
		}

		try {
			eku = new ExtKeyUsage(extValue);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		String pOID = "1.2.410.200004.10.1.2";

		if (eku.isProperUsage(pOID)) {
			return true;
		}

		return false;
	}

	/**
	 * Walks the certificate's policies in order and returns true for the first policy OID found in
	 * Oids, either as a value or as a key, so the properties may map names to OIDs or OIDs to
	 * names. A missing certificate or missing extension raises INICoreException, and no match
	 * returns false.
	 */
	public boolean checkOID(X509Certificate cert, Properties Oids) throws INICoreException, Exception {


		if (cert == null) {
			INISAFECore.CoreLogger(1,
					"인증서 값이 존재하지 않습니다.");

			throw new INICoreException("certificate does not exist.");
		}
		String id_certificatePolicies = certificatePolicyOid;
		byte[] extValue = null;
		CertificatePolicies certPolicy = null;
		PolicyInfo policy = null;
		Enumeration e;

		extValue = cert.getExtensionValue(id_certificatePolicies);

		if (extValue == null || extValue.length <= 0) {
			INISAFECore.CoreLogger(1,
					"Certificate Policies(2.5.29.32)값이 존재하지 않습니다.");

			throw new INICoreException();
		}
		certPolicy = new CertificatePolicies(extValue);

		e = certPolicy.elements();
		while (e.hasMoreElements()) {
			policy = (PolicyInfo) e.nextElement();
			policyId = policy.getPolicyID();
			// The name is trimmed before the lookup, so whitespace around it does not block a
			// match against the property entries.
			certOid = policyId.getName().trim();

			if (Oids.containsValue(certOid)) {
				return true;
			} else if (Oids.containsKey(certOid)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns the OID recorded by the last checkOID call on this instance, or null if checkOID has
	 * not run.
	 */
	public String getCertOID() {

		return certOid;
	}

	/**
	 * Static counterpart that returns only the first policy OID in the extension. It returns null
	 * for a null certificate, a missing or empty extension, an extension with no policies, or a
	 * parse error.
	 */
	public static String getCertOID(X509Certificate cert) {
		String certOid = null;
		Enumeration e;
		byte[] extValue = null;
		String id_certificatePolicies = certificatePolicyOid;
		CertificatePolicies certPolicy = null;
		PolicyInfo policy = null;

		if (cert == null)
			return null;

		extValue = cert.getExtensionValue(id_certificatePolicies);

		if (extValue == null || extValue.length == 0)
			return null;

		try {
			certPolicy = new CertificatePolicies(extValue);
			e = certPolicy.elements();

			if (!e.hasMoreElements())
				return null;

			policy = (PolicyInfo) e.nextElement();
			ASN1OID policyOid = policy.getPolicyID();
			certOid = policyOid.getName().trim();
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1,
					"인증서에서 OID값을 읽는 중 오류가 발생했습니다.");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			return null;
		}

		return certOid;
	}

	/**
	 * Returns every policy OID in extension order. A null certificate or missing extension gives
	 * null, but a parse error is logged and returns the OIDs collected before it, possibly an
	 * empty array, so callers must handle both null and empty.
	 */
	public static String[] getCertOIDs(X509Certificate cert) {
		Vector oids = new Vector();

		Enumeration e;
		byte[] extValue = null;
		String id_certificatePolicies = certificatePolicyOid;
		CertificatePolicies certPolicy = null;
		PolicyInfo policy = null;
		ASN1OID _oid = null;

		if (cert == null)
			return null;

		extValue = cert.getExtensionValue(id_certificatePolicies);

		if (extValue == null || extValue.length == 0)
			return null;

		try {
			certPolicy = new CertificatePolicies(extValue);
			e = certPolicy.elements();

			while (e.hasMoreElements()) {

				policy = (PolicyInfo) e.nextElement();
				_oid = policy.getPolicyID();

				oids.addElement(_oid.getName().trim());
			}
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1,
					"인증서에서 OID값을 읽는 중 오류가 발생했습니다.");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
		}

		return (String[]) oids.toArray(new String[0]);
	}

	/**
	 * Checks an identification number against the certificate. It finds the subjectAltName
	 * otherName with the OID below and decodes its identification data to get the stored hash and
	 * hash algorithm. It then re-encodes a VID from idNumber and the decoded random value and
	 * compares its double hash with the stored one. Returns true on equality and false on
	 * mismatch, and throws for missing input or undecodable data.
	 */
	public boolean checkVID(X509Certificate cert, String idNumber,
			byte Random_Number[]) throws INICoreException, Exception {
		if (cert == null || cert.equals("")) {
			INISAFECore
					.CoreLogger(
							1,
					"인증서 값이 존재하지 않습니다.");
			throw new INICoreException(
					"certificate does not exist.");
		}

		if (idNumber == null || idNumber.equals("")) {
			INISAFECore.CoreLogger(1,
					"주민등록 번호값이 존재하지 않습니다.");
			throw new INICoreException(
					"the identification value for checking id does not exist.");
		}

		if (Random_Number == null || Random_Number.equals("")) {
			INISAFECore.CoreLogger(1,
					"본인확인용 랜덤값이 존재하지 않습니다.");
			throw new INICoreException(
					"a random value for checking id does not exist.");
		}

		byte[] extValue = null;
		byte[] opIDValue = null;
		AnotherName anotherName = null;
		String extSubjectAltName = "2.5.29.17";
		ASN1OID oID = null;
		boolean match = false;
		GeneralName gName = null;

		this.idNumber = idNumber;
		// Random_Number arrives as Base64 text in bytes; the decoded value is what enters the VID
		// encoding below and what getVIDRandom returns.
		vidRandom = Base64Util.decode(Random_Number);

		extValue = cert.getExtensionValue(extSubjectAltName);

		if (extValue == null) {
			INISAFECore.CoreLogger(1,
					"인증서 내에 SubjectAlternativeName(vid확인 용)값이 존재하지 않습니다.");

			throw new INICoreException(
					"SubjectAlternativeName for checking VID does not exist in the certificate.");
		}

		SubjectAltName sa = new SubjectAltName(extValue);
		Enumeration e = sa.elements();

		while (e.hasMoreElements()) {
			gName = (GeneralName) e.nextElement();

			// GeneralName type 0 is otherName, the form that carries an OID and a raw value, which
			// the cast to AnotherName relies on.
			if (gName.getType() != 0)
				continue;

			anotherName = (AnotherName) gName.getGeneralNameInterface();
			oID = anotherName.getOID();

			// Only an otherName with this exact OID is accepted; other otherName entries are
			// skipped.
			if (!oID.equals("1.2.410.200004.10.1.1"))
				continue;

			opIDValue = anotherName.getBytes();

			IdentifyData ident = new IdentifyData();
			try {
				ident.decode(opIDValue);
			} catch (ASN1Exception ase) {
				INISAFECore.CoreLogger(1,
						"ASN1 Decode exception occured");

				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ase);
				throw new INICoreException(
						"ASN1 Decode exception occured");
			}

			userInfo = ident.getUserInfo();
			if (userInfo == null) {
				throw new INICoreException(
						"ASN1 Decode exception occured");

			}

			vid = userInfo.getVID();
			if (vid == null) {
				throw new INICoreException(
						"ASN1 Decode exception occured");
			}

			hashAlgorithmId = vid.getHashAlgorithmID();
			if (hashAlgorithmId == null) {
				throw new INICoreException(
						"ASN1 Decode exception occured");
			}

			vidHash = vid.getHashedData();

			if (vidHash == null) {
				throw new INICoreException(
						"ASN1 Decode exception occured");
			}

			// The first matching entry that decodes completely ends the search, and later matches
			// are ignored. Any gap in the decoded structure throws instead of moving on to the
			// next entry.
			match = true;
			break;
		}

		// userInfo and vid are instance fields that may still hold values from an earlier call on
		// this instance. The match flag below is what proves the entry was decoded by this call.
		if (userInfo == null || vid == null) {
			throw new INICoreException(
					"an error occurred during the VID validation.");
		}

		if (match == false) {
			INISAFECore
					.CoreLogger(
							1,
							"This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
			throw new INICoreException(
					"This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
		}

		DEREncoder enc = new DEREncoder();
		VID vID = new VID();
		vID.setIDNAndRandom(idNumber, vidRandom);

		try {
			vID.encode(enc);
		} catch (Exception ev) {
			INISAFECore.CoreLogger(
					1,
					"ASN1 Encode exception occured");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ev);
			throw new INICoreException(
					"ASN1 Encode exception occured");
		}

		byte[] vIDData = enc.toByteArray();
		// The digest algorithm name comes from the hash algorithm recorded in the certificate and
		// is looked up in the Lordara provider.
		MessageDigest vIDHash = MessageDigest.getInstance(getVIDHashAlgorithm(),
				"Lordara");
		vIDHash.update(vIDData);
		// digest() both returns the hash and resets the digest. Feeding H(data) back in therefore
		// makes the next digest yield H(H(data)), the twice-hashed value compared with the stored
		// hash.
		vIDHash.update(vIDHash.digest());
		twiceHash = vIDHash.digest();

		// Any byte difference between the stored hash and the recomputed one, or a missing stored
		// hash, returns false.
		if ((vidHash == null) || !ArrayComparator.equals(vidHash, twiceHash)) {
			return false;
		}
		return true;
	}

	/**
	 * Valid only after checkVID has set hashAlgorithmId. Before that the field is null and this
	 * call throws NullPointerException.
	 */
	public String getVIDHashAlgorithm() {

		return hashAlgorithmId.getAlgName();
	}

	public String getIDNumber() {
		return idNumber;
	}

	public byte[] getVIDRandom() {
		return vidRandom;
	}

	public byte[] getTwiceHash() {
		return twiceHash;
	}

	/**
	 * Returns the hash stored in the certificate, not a freshly computed value; getTwiceHash gives
	 * the recomputed one.
	 */
	public byte[] getVID() {
		return vidHash;
	}

	/**
	 * Matches the certificate's extended key usage against each OID key of purposesTable. The
	 * descriptions and OIDs of the matches go, comma-separated and in key order, into the static
	 * sbufTxt and sbufOid. For keys A→"server" and B→"client" that both match, the buffers read
	 * server,client and A,B, or the reverse, depending on HashMap order.
	 */
	public static void getX509ExtensionInfo(X509Certificate cert,
			HashMap purposesTable) throws Exception {

		byte[] extValue = null;
		ExtKeyUsage eku = null;
		String OIDs[] = null;

		X509Certificate xi = cert;

		String extKeyUsageOID = "2.5.29.37";

		extValue = cert.getExtensionValue(extKeyUsageOID);

		// Returning early leaves sbufTxt and sbufOid holding whatever the previous call produced;
		// only x509Extnull signals the missing extension.
		if (extValue == null) {
			x509Extnull = null;
			return;
		}

		try {
			eku = new ExtKeyUsage(extValue);

			// Fresh buffers are created before matching, so references handed out by earlier
			// getter calls still point at the old result.
			sbufTxt = new StringBuffer();
			sbufOid = new StringBuffer();

			OIDs = (String[]) purposesTable.keySet().toArray(new String[0]);

			for (int i = 0; i < OIDs.length; i++) {

				if (eku.isProperUsage(OIDs[i])) {
					// A comma goes into both buffers before every match after the first, which
					// keeps the two lists aligned entry by entry.
					if (sbufTxt.length() > 0) {
						sbufTxt.append(',');
						sbufOid.append(',');
					}

					sbufTxt.append((String) purposesTable.get(OIDs[i]));
					sbufOid.append(OIDs[i]);

				}
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					"제출된 인증서에서  확장 키 용도(extKeyUsage)을 추출하는 도중 오류가 발생했습니다.");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during extracting extKeyUsage from the user certificate." 
							+ e.toString());
		}

	}

	public static StringBuffer getKeyUsageText() {
		return sbufTxt;
	}

	public static StringBuffer getKeyUsageOID() {
		return sbufOid;
	}

	public static String getx509ExtensionObj() {
		return x509Extnull;
	}

	/**
	 * Parses the encoded SubjectPublicKeyInfo and returns just the key bytes as PublicKeyInfo
	 * exposes them. Any parse error is logged and the result is null.
	 */
	public static byte[] getSimplePublicKeyInfo(X509Certificate xcert) {

		byte[] pubKeyByte = xcert.getPublicKey().getEncoded();
		byte[] simpleKey = null;

		PublicKeyInfo key = null;
		try {
			key = new PublicKeyInfo(pubKeyByte);
			simpleKey = key.getPublicKeyAsByteArray();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1,
					"인증서에서 공개키 정보를 읽는 중 오류가 발생했습니다.(코스콤 포맷의 공개키 정보)");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return simpleKey;
	}

	/**
	 * Returns only the first CN value of the subject, not the whole DN. Any failure, such as a
	 * subject that is not this library's Name or has no CN, yields null silently.
	 */
	public static String getSubjectDN(X509Certificate xcert) {

		String subDN = null;

		try {
			subDN = ((Name) xcert.getSubjectDN()).get("CN")[0];
		} catch (Exception e) {
		}

		return subDN;
	}

	public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate xcert) {
		byte[] akid = null;

		try {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(
					xcert.getExtensionValue("2.5.29.35"));

			akid = aki.getKID();
		} catch (Exception e) {
		}

		return akid;
	}

	public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate xcert) {
		byte[] skid = null;

		try {
			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(
					xcert.getExtensionValue("2.5.29.14"));

			skid = ski.getKID();
		} catch (Exception e) {
		}

		return skid;
	}

	public static String getCRLDistPoints(X509Certificate xcert) {
		String dp = "";

		Enumeration dps;
		Enumeration names;
		DistPoint distPoint;
		GeneralNames dpNames;
		GeneralName dpName;

		try {
			CRLDistPoints crlDist = new CRLDistPoints(
					xcert.getExtensionValue("2.5.29.31"));

			if (crlDist.equals(""))
				return null;

			dps = crlDist.elements();

			while (dps.hasMoreElements()) {
				distPoint = (DistPoint) dps.nextElement();
				dpNames = distPoint.getFullName();

				if (dpNames == null)
					break;

				names = dpNames.elements();

				if (names.hasMoreElements()) {
					dpName = (GeneralName) names.nextElement();
					dp = dpName.toString();
				}
			}

			return dp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Re-parses the certificate as this library's X509CertImpl and reads the authorityInfoAccess
	 * extension (1.3.6.1.5.5.7.1.1). It returns the location string of the first access
	 * description whose method is OCSP (1.3.6.1.5.5.7.48.1). Returns null when the extension is
	 * absent, holds no OCSP entry, or cannot be parsed.
	 */
	public static String getAuthorityInfoAccess(X509Certificate xcert) {
		String location = null;
		String oid = "1.3.6.1.5.5.7.1.1";
		String oid_ocsp = "1.3.6.1.5.5.7.48.1";
		com.lordara.x509.X509CertImpl x509cert;

		try {
			x509cert = new com.lordara.x509.X509CertImpl(xcert.getEncoded());
		} catch (CertificateEncodingException ce) {
			ce.printStackTrace();
			return null;
		} catch (CertificateException ce) {
			ce.printStackTrace();
			return null;
		}
		// The extension bytes are read once for the null check and again for parsing, and both
		// reads come from the re-parsed certificate rather than from xcert.
		byte[] ai = x509cert.getExtensionValue(oid);
		if (ai != null) {
			Enumeration locations = null;
			try {
				AuthorityInfoAccess authInfoAccess = new AuthorityInfoAccess(
						x509cert.getExtensionValue(oid));
				locations = authInfoAccess.elements();
			} catch (ASN1Exception ae) {
				ae.printStackTrace();
				return null;
			}

			AccessDescription ad;
			GeneralName gn;
			while (locations.hasMoreElements()) {

				ad = (AccessDescription) locations.nextElement();
				if (ad.getMethod().equals(oid_ocsp)) {
					gn = ad.getName();
					location = gn.toString();
					break;
				}

			}

		}

		return location;
	}
}
