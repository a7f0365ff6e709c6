package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7Exception;
import com.lordara.pkcs.pkcs7.PKCS7Factory;
import com.lordara.pkcs.pkcs7.PKCS7KeyManager;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.PKCS7Type;
import com.lordara.pkcs.pkcs7.Sealer;
import com.lordara.pkcs.pkcs7.SignedAndEnvelopedData;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.random.HashDRBG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PKCS7Manager extends CryptoVerification {
	/**
	 * Last signed message this instance produced or was asked to check; most sign and addSign
	 * paths set it through setSignedData, the verify overloads and addUnauthenticatedAttributes
	 * assign it directly, and getSigningTimes, getSignatureObject and getSignedDataToPem read it
	 * back.
	 */
	byte[] signedData;
	/**
	 * Copied into the SigningSigner and SignedData most methods here build; verification sends a
	 * SignedData whose version is 255 to verifyPalm, and the externally signed authSign merges the
	 * supplied authenticated attributes only when this is 1.
	 */
	int version = 1; // CMS Signature는 Version == 1 (PDA signedData는 Version == 255)

	/**
	 * Parsed SignedData from the last verify, authVerify, getSigningTimes, getSignatureObject or
	 * addUnauthenticatedAttributes call; getData, getbyteData, getDataObject and the other
	 * signedDataObject getters dereference it, so one of those calls must come first.
	 */
	private SignedData signedDataObject;

	/**
	 * Cache filled by parseData on the first getDataProperties call; only parseData assigns it, so
	 * verifying a later message leaves it unchanged.
	 */
	private Properties dataProperties;

	private static byte[] initialVector = null; // envlopedData IV data

	private static SecretKey sKey = null; // envlopedData Secret Key data

	private byte[] simpleSignatureData = null; //simple Signature data

	/**
	 * Each signer that passes in a verification loop overwrites this, so after a fully successful
	 * check it holds the last signer's signature.
	 */
	private byte[] signatureData = null; //signature data

	private static String HSMProviderName = null;

	/**
	 * Text of the content found inside signature data by the sign overload that fills in plain
	 * text; that method leaves it unchanged when it has to insert the caller's text instead.
	 */
	private String getOrgdatainSigndata = null;

	/**
	 * Results of decrypting the random value and the name=value attribute block in
	 * getSigningTimeAndDeviceInfo; getPrivatekeyR and getUnauthenticateAttributes return them.
	 */
	private byte[] decryptedR = null; // 복호화 된 r
	private byte[] decryptedUnauthenticateAttr = null; // 복호화 된 unauthenticated attribute
	/**
	 * Base64 text of the verified message after removeUnauthenticatedAttribute re-encodes it;
	 * authVerify nulls it first, and getPKCS7SignedData returns it.
	 */
	private byte[] remove_random_signedData = null;

	// UnauthenticatedAttributes Value Strings(hashMap)
	private Map unauthAttr = null;

	/**
	 * Holds pairs added through setProperty as name=value joined by '&'; the authSign methods
	 * encrypt its text into a second unauthenticated attribute whenever it is non-empty. The shown
	 * code only appends to it, so pairs remain for the life of the instance.
	 */
	private StringBuffer SetP = new StringBuffer();

	/**
	 * 서명값을 생성한다.
	 *
	 * @param pubKeyPath
	 *            공개키 인증서 경로
	 * @param privKeyPath
	 *            개인키 경로
	 * @param privKeyPassword
	 *            개인키 패스워드
	 * @param plainData
	 *            서명할 문자열
	 * @param sigHashAlg
	 *            서명을 위한 해시 알고리즘
	 * @return 서명값
	 * @exception INICoreException
	 */
	public byte[] sign(String pubKeyPath, String privKeyPath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws INICoreException {
		// Reads the certificate file whole and passes the bytes to the overload that takes a
		// private-key path. File-related failures here become INICoreException with code SE_1113,
		// and exceptions from the later steps carry whatever codes those steps set.
		FileInputStream in = null;
		try {
			INISAFECore.CoreLogger(4, "Make SignData");
			INISAFECore.CoreLogger(4, "pubKeyPath: " + pubKeyPath);
			INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(4, "privKeyPassword: ****");
			INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
			INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

			File tmp = new File(pubKeyPath);

			// Checked before opening so that a missing or unreadable file fails with a message
			// naming the path; this exception has no error code set.
			if (tmp.exists() == false || tmp.canRead() == false) {
				INISAFECore.CoreLogger(1, "[" + pubKeyPath
						+ "]이 존재하지 않거나, 읽을 수 없습니다.");
				throw new INICoreException("[" + pubKeyPath + "] does not exist or cannot read it.");
			}

			in = new FileInputStream(tmp);

			// available() on a freshly opened file stream is taken as the file length, and one
			// read call fills the array.
			int size = in.available();
			if ((size > Integer.MAX_VALUE) || (size < Integer.MIN_VALUE)) {
				throw new INICoreException("too a big file size.");
			}
			byte[] certB = new byte[size];
			in.read(certB);

			return sign(certB, privKeyPath, privKeyPassword, plainData, sigHashAlg, signatureAlg, signTime);
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "공개키 파일이 존재하지 않습니다. public key=["
						+ pubKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "공개키 파일을 읽는 중 오류가 발생했습니다. public key=["
					+ pubKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 서명값을 생성한다.
	 *
	 * @param certDER
	 *            공개키 인증서 byte array
	 * @param privKeyPath
	 *            개인키 경로
	 * @param privKeyPassword
	 *            개인키 패스워드
	 * @param plainData
	 *            서명할 문자열
	 * @param sigHashAlg
	 *            서명을 위한 해시 알고리즘
	 * @return 서명값
	 * @exception INICoreException
	 */
	public byte[] sign(byte[] certDER, String privKeyPath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws INICoreException {

		// Second step of the path-based chain: reads the encrypted private-key file with
		// readFully, which keeps reading until the array is full, then passes certificate and key
		// bytes to the byte-array overload.
		FileInputStream fis = null;
		DataInputStream dis = null;

		try {
			INISAFECore.CoreLogger(4, "certDER: " + Hex.dumpHex(certDER));
			INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
			INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

			File tmp = new File(privKeyPath);

			if (tmp.exists() == false || tmp.canRead() == false) {
				INISAFECore.CoreLogger(1, "[" + privKeyPath
						+ "]파일이 존재하지 않거나 읽을 수 없습니다.");
				throw new INICoreException("[" + privKeyPath + "] does not exist or cannot read it.");
			}

			fis = new FileInputStream(tmp);
			dis = new DataInputStream(fis);

			int size = dis.available();

			if ((size > Integer.MAX_VALUE) || (size < Integer.MIN_VALUE)) {
				throw new INICoreException("too a big file");
			}

			byte[] encryptedkey = new byte[size];
			dis.readFully(encryptedkey);

			return sign(certDER, encryptedkey, privKeyPassword, plainData, sigHashAlg, signatureAlg, signTime);
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "개인키 파일이 존재하지 않습니다. private key=["
					+ privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. private key=["
					+ privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ignore) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 서명값을 생성한다.
	 *
	 * @param certDER
	 *            공개키 인증서 byte array
	 * @param encryptedkey
	 *            개인키
	 * @param privKeyPassword
	 *            개인키 패스워드
	 * @param plainData
	 *            서명할 문자열
	 * @param sigHashAlg
	 *            서명을 위한 해시 알고리즘
	 * @return 서명값
	 * @exception INICoreException
	 */
	public byte[] sign(byte[] certDER, byte[] encryptedkey, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws INICoreException {

		try {
			// The certificate is parsed first because its key decides the signature algorithm: a
			// public key whose algorithm name contains KCDSA or kcdsa forces signatureAlg to
			// "KCDSA", whatever the caller passed.
			X509Certificate cert = x509CertificateInfo.loadCertificate(certDER);

			if (cert.getPublicKey().getAlgorithm().indexOf("KCDSA") > -1
					|| cert.getPublicKey().getAlgorithm().indexOf("kcdsa") > -1) {
				signatureAlg = "KCDSA";
			}

			// Any failure from loading the certificate or from the deeper sign calls is rewrapped
			// with code SE_1112, which replaces the more specific codes set further down.
			return sign(cert, encryptedkey, privKeyPassword, plainData, sigHashAlg, signatureAlg, signTime);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7SignedData 생성 중 오류가 발생했습니다."
					+ " cert=[" + Hex.dumpHex(certDER) + "], encryptedkey=["
					+ Hex.dumpHex(encryptedkey) + "], privKeyPassword=["
					+ "****" + "], plainData=[" + Hex.dumpHex(plainData)
					+ "], sigHashAlg=[" + sigHashAlg + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1112");
			throw ex;
		}
	}

	/**
	 * PKCS7 Signed Data를 생성한다.
	 *
	 * @param userCert
	 * @param privKeyPath
	 * @param privKeyPassword
	 * @param plainData
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] sign(X509Certificate userCert, String privKeyPath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg) throws Exception {

		// Variant that takes an already parsed certificate: it reads the private-key file and
		// signs with an empty signTime, so the current clock supplies the signing time.
		// FileNotFoundException and IOException map to SE_1113, and any other exception is logged
		// and rethrown unchanged.
		FileInputStream in = null;
		try {
			INISAFECore.CoreLogger(4, "userCert: " + userCert);
			INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(4, "privKeyPassword: ****");
			INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
			INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

			File tmp = new File(privKeyPath);

			if (tmp.exists() == false || tmp.canRead() == false) {
				INISAFECore.CoreLogger(1, "[" + privKeyPath
						+ "]이 존재하지 않거나 읽을 수 없습니다.");
				throw new INICoreException("[" + privKeyPath + "] does not exist or cannot read it.");
			}

			in = new FileInputStream(tmp);

			int size = in.available();
			if ((size > Integer.MAX_VALUE || size < Integer.MIN_VALUE)) {
				throw new INICoreException("too a big file.");
			}
			byte[] certB = new byte[size];
			in.read(certB);

			return sign(userCert, certB, privKeyPassword, plainData, sigHashAlg, signatureAlg, "");
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "개인키 파일이 존재하지 않습니다. Private Key=["
					+ privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. Private Key=["
					+ privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * PKCS7 Signed Data를 생성한다.
	 *
	 * @param cert
	 * @param encryptedkey
	 * @param privKeyPassword
	 * @param plainData
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @param signTime
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] sign(X509Certificate cert, byte[] encryptedkey, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		// Converts the password to a char array and delegates; a null password throws
		// NullPointerException here, before any key is loaded.
		return sign(cert, encryptedkey, privKeyPassword.toCharArray(), plainData, sigHashAlg, signatureAlg, signTime);
	}

	/**
	 * PKCS7 Signed Data를 생성한다.
	 *
	 * @param cert
	 * @param encryptedkey
	 * @param privKeyPassword
	 * @param plainData
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @param signTime
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] sign(X509Certificate cert, byte[] encryptedkey, char[] privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {

		// Core of the plain signing chain. It decrypts the private key, wraps plainData in a Data
		// object, configures one SigningSigner with the instance version, key, certificate, digest
		// algorithm and signing time, signs the SignedData with signatureAlg and DER-encodes it
		// inside a ContentInfo. The content stays in the output, so the result carries the plain
		// data along with the signature.
		OutputStream os = null;
		Date date = null;

		try {
			PrivateKey privkey = INIHandlerKeyPair.loadPrivateKey(encryptedkey, privKeyPassword);

			os = new ByteArrayOutputStream();

			/**
			 * 1. SignerInfo에 들어갈 digestAlg 지정하기
			 */
			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);

			/**
			 * 2. Data 객체 생성해서 Plain Data들 넣기
			 */
			Data data = new Data();
			data.setContent(plainData);

			/**
			 * 3. SignedData 생성에 앞서, SigningSigner 생성 및 값 설정
			 */
			SigningSigner ss = new SigningSigner();
			ss.setVersion(version); //version 설정
			ss.setSigningKey(privkey, cert); // 서명 키 및 인증서 설정

			ss.setDigestAlgorithm(aid); // 서명자 정보에 dig 알고리즘 지정

			if (signTime != null && !signTime.equals("")) {
				// signTime, when given, is Base64 text of a decimal count of seconds: Base64 of
				// "1000" decodes to 1000, which becomes 1000 * 1000 = 1,000,000 ms. The long
				// multiplier widens the int before multiplying, so large second counts do not
				// wrap, but text beyond the int range throws NumberFormatException and ends in the
				// generic error branch with SE_1114.
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			ss.setSigningTime(date); // 서명 시간 설정

			// SignedData 객체 생성

			SigningSigner[] ssa = new SigningSigner[1];
			ssa[0] = ss;

			SignedData sd = new SignedData();
			sd.setVersion(version);

			// The same AlgorithmID object goes into the SignedData digest-algorithm set and into
			// the signer, so both name the hash given by sigHashAlg.
			sd.addMessageDigestAlgorithm(aid);

			// 전자서명된 데이터를 담은 data객체를 SignedData의 Content에 설정
			sd.setContent(data);
			// Signing comes after setContent because the signature is computed over the content
			// assigned just before.
			sd.sign(ssa, signatureAlg);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			DEREncoder der = new DEREncoder();
			// Encoding the outer ContentInfo adds the content-type wrapper; removeContentType
			// strips this wrapper to produce the bare form.
			ci.encode(der);

			byte[] signedData = der.toByteArray();

			// Stored so that later calls such as getSignedDataToPem and getSigningTimes work on
			// this signature without the caller passing it back.
			setSignedData(signedData);

			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7"
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], encryptedkey=[" + Hex.dumpHex(encryptedkey)
					+ "], privKeyPassword=" + privKeyPassword + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			// Error codes for this signing path: SE_1111 for ASN.1 encoding failures and SE_1114
			// for anything else, including key decryption and signTime parsing.
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7Signed Data 생성 중 오류가 발생했습니다."
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], encryptedkey=[" + Hex.dumpHex(encryptedkey)
					+ "], privKeyPassword=" + privKeyPassword + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 원문을 제외한 PKCS7 Signed Data를 생성한다.
	 *
	 * @param cert
	 * @param encryptedkey
	 * @param privKeyPassword
	 * @param plainData
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @param signTime
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] signAndRemovePlainData(X509Certificate cert, byte[] encryptedkey, char[] privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		// Detached signing with isHash false; the eight-argument overload does the work.
		return signAndRemovePlainData(cert, encryptedkey, privKeyPassword, plainData, sigHashAlg, signatureAlg, signTime, false);
	}

	/**
	 * 원문을 제외한 PKCS7 Signed Data를 생성한다.
	 *
	 * @param cert
	 * @param encryptedkey
	 * @param privKeyPassword
	 * @param plainData
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @param signTime
	 * @param isHash
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] signAndRemovePlainData(X509Certificate cert, byte[] encryptedkey, char[] privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime, boolean isHash) throws Exception {

		// Signs like the core method, but decrypts the key with EncryptedPrivateKeyInfo and a
		// PBEKeySpec directly, passes isHash through to SignedData.sign, and then removes the
		// content so the encoded message carries no plain data; a verifier must obtain that data
		// separately.
		OutputStream os = null;
		Date date = null;
		PBEKeySpec pbeKeySpec = null;

		try {
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			pbeKeySpec = new PBEKeySpec(privKeyPassword);
			PrivateKey privkey = epki.decrypt(pbeKeySpec);

			os = new ByteArrayOutputStream();

			/**
			 * 1. SignerInfo에 들어갈 digestAlg 지정하기
			 */
			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);

			/**
			 * 2. Data 객체 생성해서 Plain Data들 넣기
			 */
			Data data = new Data();
			data.setContent(plainData);

			/**
			 * 3. SignedData 생성에 앞서, SigningSigner 생성 및 값 설정
			 */
			SigningSigner ss = new SigningSigner();
			ss.setVersion(version); //version 설정
			ss.setSigningKey(privkey, cert); // 서명 키 및 인증서 설정

			ss.setDigestAlgorithm(aid); // 서명자 정보에 dig 알고리즘 지정

			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			ss.setSigningTime(date); // 서명 시간 설정

			// SignedData 객체 생성

			SigningSigner[] ssa = new SigningSigner[1];
			ssa[0] = ss;

			SignedData sd = new SignedData();
			sd.setVersion(version);

			sd.addMessageDigestAlgorithm(aid);

			// 전자서명된 데이터를 담은 data객체를 SignedData의 Content에 설정
			sd.setContent(data);

			sd.sign(ssa, signatureAlg, isHash);

			// Plain 메시지를 삭제.
			sd.setContent((PKCS7Type) null);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			DEREncoder der = new DEREncoder();
			ci.encode(der);

			byte[] signedData = der.toByteArray();

			setSignedData(signedData);

			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7"
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], MessageDigest=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7Signed Data 생성 중 오류가 발생했습니다."
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], MessageDigest=[" + Hex.dumpHex(plainData)
					+ "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			if (pbeKeySpec != null) {
				// clearPassword sits in finally so it runs after success and failure alike.
				pbeKeySpec.clearPassword();
			}

			try {
				os.close();
			} catch (Exception ex) {
			}
		}
	}

	/*
	 * Authenticated zone
	 */
	public byte[] authSign(String certpath, String prikeypath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg) throws Exception {
		// The public authSign entry points all reach one private worker: path-based calls pass
		// null byte arrays, byte-based calls pass null paths, and an omitted signTime becomes an
		// empty string, which selects the current time.
		return authSign(certpath, prikeypath, privKeyPassword, plainData, sigHashAlg, signatureAlg, "");
	}

	public byte[] authSign(String certpath, String prikeypath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		return authSign(certpath, null, prikeypath, null, privKeyPassword, plainData, sigHashAlg, signatureAlg,
				signTime);
	}

	public byte[] authSign(byte[] certB, byte[] prikey, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		return authSign(null, certB, null, prikey, privKeyPassword, plainData, sigHashAlg, signatureAlg, signTime);
	}

	private byte[] authSign(String certPath, byte[] certB, String prikeypath, byte[] priKey, String privKeyPassword,
			byte[] plainData, String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		// Signs like the core method, but also attaches the key's VID random value and any
		// collected properties as SEED-encrypted unauthenticated attributes. Unauthenticated
		// attributes lie outside the signed attributes, so adding them does not change what the
		// signature covers. The encryption key and IV come from the same Date that becomes the
		// signing time, so verify with auth set and authVerify can rebuild them from the
		// signingTime attribute alone.
		OutputStream os = null;

		X509Certificate cert = null;
		PrivateKey privkey = null;

		byte[] R = null;
		Date date = null;

		try {
			// A non-null path takes precedence; otherwise the byte form is parsed, so exactly one
			// of certPath and certB is expected to be set, and the same holds for the two key
			// arguments.
			if (certPath != null) {
				cert = x509CertificateInfo.loadCertificateFromFile(certPath);
			} else {
				cert = x509CertificateInfo.loadCertificate(certB);
			}

			if (prikeypath != null) {
				privkey = INIHandlerKeyPair.loadPrivateKey(prikeypath, privKeyPassword);
			} else {
				privkey = INIHandlerKeyPair.loadPrivateKey(priKey, privKeyPassword);
			}

			// Random value obtained from the private key through getVIDRandom with false as its
			// flag; it goes into the message only in encrypted form below.
			R = INIHandlerKeyPair.getVIDRandom(privkey, false);

			os = new ByteArrayOutputStream();

			/**
			 * 1. SignerInfo에 들어갈 digestAlg 지정하기
			 */
			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);

			/**
			 * 2. Data 객체 생성해서 Plain Data들 넣기
			 */
			Data data = new Data();
			data.setContent(plainData);

			/**
			 * 3. SignedData 생성에 앞서, SigningSigner 생성 및 값 설정
			 */
			SigningSigner ss = new SigningSigner();
			ss.setVersion(version); //version 설정
			ss.setSigningKey(privkey, cert); // 서명 키 및 인증서 설정

			ss.setDigestAlgorithm(aid); // 서명자 정보에 dig 알고리즘 지정

			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			// This date must also be the one passed to doCipherAttribute below. A different value
			// would derive a different SEED key, and decryption at verification time, which uses
			// the signing time read back from the signer information, would fail.
			ss.setSigningTime(date); // 서명 시간 설정

			// SignedData 객체 생성

			SignerInfo si = ss.getSignerInfo();

			// r 값과 device 정보를 서명시간 기반 키로 암호화해서 unauthenticated attribute에 붙인다.
			byte[] encR = doCipherAttribute(R, date, 1);
			// The encrypted random value is stored under identifier 1.3.6.1.4.1.7150.3.1, with
			// mode 1 meaning encrypt; getSigningTimeAndDeviceInfo looks it up under the same
			// identifier.
			si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.1", encR);

			// The property block is added under identifier 1.3.6.1.4.1.7150.3.2 only when
			// setProperty has collected something; an empty buffer leaves that attribute out
			// entirely.
			if (SetP.length() > 0) {
				byte[] encDevice = doCipherAttribute(SetP.toString().getBytes(), date, 1);
				si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2", encDevice);
			}

			SigningSigner[] ssa = new SigningSigner[1];
			ssa[0] = ss;

			SignedData sd = new SignedData();
			sd.setVersion(version);

			sd.addMessageDigestAlgorithm(aid);

			// 전자서명된 데이터를 담은 data객체를 SignedData의 Content에 설정
			sd.setContent(data);

			sd.sign(ssa, signatureAlg);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			DEREncoder der = new DEREncoder();

			ci.encode(der);

			byte[] signedData = der.toByteArray();

			setSignedData(signedData);
			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7"
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], privKeyPassword=" + "****" + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (Exception e) {
			String msg = "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=[";
			if (cert != null)
				msg = msg + Hex.dumpHex(cert.getEncoded());
			else
				msg = msg + "null";
			if (privkey != null)
				msg = msg + "], encryptedkey=[****";
			else
				msg = msg + "], encryptedkey=[null";
			msg = msg + "], privKeyPassword=" + "****" + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]";
			INISAFECore.CoreLogger(1, msg);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Same flow as the private authSign worker, but it takes certificate and key bytes with a char
	 * array password and has no path option.
	 */
	public byte[] authSign(byte[] certB, byte[] priKeyB, char[] privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg, String signTime) throws Exception {
		OutputStream os = null;

		X509Certificate cert = null;
		PrivateKey privkey = null;

		byte[] R = null;
		Date date = null;

		try {
			cert = x509CertificateInfo.loadCertificate(certB);

			privkey = INIHandlerKeyPair.loadPrivateKey(priKeyB, privKeyPassword);

			R = INIHandlerKeyPair.getVIDRandom(privkey, false);

			os = new ByteArrayOutputStream();

			/**
			 * 1. SignerInfo에 들어갈 digestAlg 지정하기
			 */
			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);

			/**
			 * 2. Data 객체 생성해서 Plain Data들 넣기
			 */
			Data data = new Data();
			data.setContent(plainData);

			/**
			 * 3. SignedData 생성에 앞서, SigningSigner 생성 및 값 설정
			 */
			SigningSigner ss = new SigningSigner();
			ss.setVersion(version); //version 설정
			ss.setSigningKey(privkey, cert); // 서명 키 및 인증서 설정

			ss.setDigestAlgorithm(aid); // 서명자 정보에 dig 알고리즘 지정

			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			ss.setSigningTime(date); // 서명 시간 설정

			// SignedData 객체 생성

			SignerInfo si = ss.getSignerInfo();

			// r 값과 device 정보를 서명시간 기반 키로 암호화해서 unauthenticated attribute에 붙인다.
			byte[] encR = doCipherAttribute(R, date, 1);
			si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.1", encR);

			if (SetP.length() > 0) {
				byte[] encDevice = doCipherAttribute(SetP.toString().getBytes(), date, 1);
				si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2", encDevice);
			}

			SigningSigner[] ssa = new SigningSigner[1];
			ssa[0] = ss;

			SignedData sd = new SignedData();
			sd.setVersion(version);

			sd.addMessageDigestAlgorithm(aid);

			// 전자서명된 데이터를 담은 data객체를 SignedData의 Content에 설정
			sd.setContent(data);

			sd.sign(ssa, signatureAlg);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			DEREncoder der = new DEREncoder();

			ci.encode(der);

			byte[] signedData = der.toByteArray();

			setSignedData(signedData);
			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7"
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], privKeyPassword=" + privKeyPassword + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (Exception e) {
			String msg = "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=[";
			if (cert != null)
				msg = msg + Hex.dumpHex(cert.getEncoded());
			else
				msg = msg + "null";
			if (privkey != null)
				msg = msg + "], encryptedkey=[****";
			else
				msg = msg + "], encryptedkey=[null";
			msg = msg + "], privKeyPassword=" + privKeyPassword + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]";
			INISAFECore.CoreLogger(1, msg);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 외부에서 생성된 PKCS#7 서명데이터에 원문과 인증서를 채워 Base64로 인코딩한다.
	 *
	 * @param cert 서명자 인증서
	 * @param signature PKCS#7 서명데이터
	 * @param plainData 서명데이터에 원문이 없을 때 넣을 원문
	 * @param sigHashAlg
	 * @param s_encode 원문 문자셋
	 * @param r_encode 서명데이터 안 원문의 문자셋
	 * @param isKFTCMode true이면 ContentInfo의 ContentType을 제거한다.
	 * @return Base64 인코딩된 서명데이터
	 * @throws Exception
	 */
	public String sign(X509Certificate cert, byte[] signature, String plainData, String sigHashAlg, String s_encode,
			String r_encode, boolean isKFTCMode) throws Exception {

		// Completes signature data produced elsewhere. It parses the ContentInfo, inserts
		// plainData when no content is embedded, records embedded content as text otherwise, adds
		// cert when the message has no certificates, and returns the DER re-encoding as Base64. A
		// parse failure is reported as a plain Exception, and when isKFTCMode is true the
		// ContentInfo wrapper is stripped before Base64 encoding.
		BERDecoder ber = null;
		ContentInfo p7 = null;
		SignedData signedData = null;
		String signText = null;

		try {
			ber = new BERDecoder(signature);
			p7 = new ContentInfo();
			p7.decode(ber);
			signedData = (SignedData) p7.getContent();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS#7 전자서명 데이터를 파싱하는 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("an error occurred during parsing PKCS#7 digital signature data.");
		}

		Data pData = null;
		byte[] plainRaw = null;
		String plainText = null;
		try {
			// A content that is not a Data object makes the cast throw; the exception is only
			// printed, plainRaw stays null, and the method takes the insertion branch as though no
			// content existed.
			pData = (Data) signedData.getContent();
			if (pData != null) {
				plainRaw = pData.getRawContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Charset for the inserted text: s_encode when non-empty, otherwise the platform default
		// charset.
		if (plainRaw == null || plainRaw.length == 0) { // 서명데이터에 원문이 없으면 입력받은 원문을 넣는다.
			plainText = plainData;

			if (s_encode != null && !s_encode.equals("")) { //캐릭터 셋 받았을때만
				plainRaw = plainText.getBytes(s_encode);
			} else {
				plainRaw = plainText.getBytes();
			}

			if (plainRaw == null)
				plainRaw = new byte[0];

			Data ddd = null;
			ddd = new Data(plainRaw);
			signedData.setContent(ddd);
		} else {
			// Charset for reading embedded content: s_encode when it is set and r_encode is null
			// or different, else r_encode when set, else the platform default. With s_encode UTF-8
			// and r_encode EUC-KR the bytes are read as UTF-8, and with both set to UTF-8 the
			// second branch also reads them as UTF-8.
			if (s_encode != null && !s_encode.equals("") && (r_encode == null || !r_encode.equals(s_encode))) {
				plainText = new String(plainRaw, s_encode);
			} else if (r_encode != null && !r_encode.equals("")) {
				plainText = new String(plainRaw, r_encode);
			} else {
				plainText = new String(plainRaw);
			}
			// Kept for getPlainTextinSignedData.
			getOrgdatainSigndata = plainText;
		}


		byte[] cert_pubkcy = cert.getPublicKey().getEncoded();
		PublicKeyInfo pkinfo = new PublicKeyInfo(cert_pubkcy);

		byte[] pk = pkinfo.getPublicKeyAsByteArray();

		new String(Base64Util.encode(pk));

		// A certificate is added only when the message carries none, so an existing certificate
		// set is never extended or replaced.
		Vector certs = signedData.getCertificatesAsVector();
		if (certs == null || certs.size() == 0) {
			signedData.addCertificate(cert);
		}

		// 인증서 재설정
		DEREncoder der = new DEREncoder();
		// Encoding p7 includes the inserted content and certificate because signedData is the
		// object p7 holds, not a copy built from it.
		p7.encode(der);

		byte[] p7der = der.toByteArray();

		byte[] rc_p7 = null;

		if (isKFTCMode) {
			rc_p7 = removeContentType(p7der);
			signText = new String(Base64Util.encode(rc_p7));
		} else {
			signText = new String(Base64Util.encode(p7der));
		}

		return signText;
	}


	public String sign(X509Certificate cert, byte[] signature, String plainData, String sigHashAlg, String s_encode,
			String r_encode) throws Exception {

		return sign(cert, signature, plainData, sigHashAlg, s_encode, r_encode, false);
	}


	/**
	 * 금결원 포맷의 PKCS7SignedData를 생성한다.
	 * 일반 전자서명과 달리 ContentInfo의 ContentType을 제거해서 전달한다.
	 * @param pubKeyPath
	 *            공개키 인증서 경로
	 * @param privKeyPath
	 *            개인키 경로
	 * @param privKeyPassword
	 *            개인키 패스워드
	 * @param plainData
	 *            서명할 문자열
	 * @param sigHashAlg
	 *            서명을 위한 해시 알고리즘
	 * @return 서명값
	 * @exception Exception
	 */
	public byte[] eb_sign(String pubKeyPath, String privKeyPath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String signatureAlg) throws Exception {
		// Produces the bare form: it signs through the path-based chain with an empty signTime,
		// then strips the ContentInfo wrapper. Both catch blocks rewrap the failure with only the
		// cause's text, so the error code set inside sign does not reach the caller.
		byte[] signData = null;
		byte[] eb_signData = null;
		try {
			// Make the SignedData using sign() method.
			signData = sign(pubKeyPath, privKeyPath, privKeyPassword, plainData, sigHashAlg, signatureAlg, "");

			// ContentInfo의 contentType을 제거한다.
			eb_signData = removeContentType(signData);
			return eb_signData;
		} catch (com.lordara.core.exception.INICoreException e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "publickey=[" + pubKeyPath + "], privKeyPath=[" + privKeyPath
					+ "], privKeyPassword=[" + "****" + "], plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new com.lordara.core.exception.INICoreException("INICoreException : " + e.toString());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "publickey=[" + pubKeyPath + "], privKeyPath=[" + privKeyPath
					+ "], privKeyPassword=[" + "****" + "], plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("Exception : " + e.toString());
		}
	}


	/**
	 * 금결원 포맷의 PKCS7SignedData를 생성한다.
	 * 일반 전자서명과 달리 ContentInfo의 ContentType을 제거해서 전달한다.
	 *
	 * @param cert
	 * @param encryptedkey
	 * @param pwd
	 * @param plain
	 * @param sigHashAlg
	 *            AlgorithmID
	 * @param signatureAlg
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] eb_sign(X509Certificate cert, byte[] encryptedkey, String pwd, byte[] plain,
			String sigHashAlg, String signatureAlg) throws Exception {
		// Same as the path-based eb_sign, but it starts from a parsed certificate and encrypted
		// key bytes.
		byte[] signData = null;
		byte[] eb_signData = null;
		try {
			// Make the SignedData using sign() method.
			signData = sign(cert, encryptedkey, pwd, plain, sigHashAlg, signatureAlg, "");

			// ContentInfo의 contentType을 제거한다.
			eb_signData = removeContentType(signData);
			return eb_signData;
		} catch (com.lordara.core.exception.INICoreException e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], encryptedkey=[" + Hex.dumpHex(encryptedkey)
					+ "], privKeyPassword=[" + "****" + "], plainData=["
					+ Hex.dumpHex(plain) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new com.lordara.core.exception.INICoreException("INICoreException : " + e.toString());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], encryptedkey=[" + Hex.dumpHex(encryptedkey)
					+ "], privKeyPassword=[" + "****" + "], plainData=["
					+ Hex.dumpHex(plain) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("Exception : " + e.toString());
		}
	}



	/**
	 * 금결원 포맷의 PKCS7SignedData 를 verify 한다.
	 *
	 * @param signdata 검증할 서명데이터
	 * @return true 검증성공, false 검증실패
	 * @throws INICoreException
	 */
	public boolean eb_verify(byte[] signdata) throws com.lordara.core.exception.INICoreException {
		// Verifies the bare form by restoring the ContentInfo wrapper and then making the same
		// choice as verify: version 255 goes to verifyPalm, and anything else to the library
		// verification, where every signer must pass. Every exception, including a failed wrap, is
		// printed and becomes false, and unlike verify this method records no signature fields.
		BERDecoder decoder = null;
		boolean result = false;
		SignedData sd = null;
		try {
			// 금결원 포맷 서명데이터에 contentType을 추가한다.
			signdata = addContentType(signdata);
			InputStream bais = new ByteArrayInputStream(signdata);
			decoder = new BERDecoder(bais);
			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);
			new PKCS7ManageCert();
			PKCS7KeyManager km = new PKCS7RSAKey();

			sd = (SignedData) ci.getContent();
			if (sd.getVersion() == 255) {
				if (verifyPalm(sd)) {
					return true;
				} else {
					return false;
				}
			} else {
				VerifyingSigner[] vs = sd.verify(km);

				// Stops at the first failing signer; with an empty array the loop never runs and
				// result stays false.
				for (int i = 0; i < vs.length; i++) {
					result = vs[i].getVerifyResult();
					if (result == false) {
						return result;
					}
				}
				return result;
			}
		} catch (ASN1Exception e) {
			e.printStackTrace();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
	}


	/**
	 * Base64 wrapper: decodes the text, adds the wrapper and re-encodes, so both input and output
	 * are Base64 text.
	 */
	public String addContentType(String b64SignedData) throws Exception {
		byte[] signedData = Base64Util.decode(b64SignedData.getBytes());
		byte[] converted = addContentType(signedData);
		byte[] b64Converted = Base64Util.encode(converted);
		return new String(b64Converted);
	}

	/**
	 * 금결원 포맷의 서명데이터에 ContentInfo의 Content Type을 추가한다.
	 * 비고) signMessage에 contentType이 포함되어 있을경우 error 발생
	 * @param signedData
	 * @return
	 * @throws Exception
	 */
	public byte[] addContentType(byte[] signedData) throws Exception {
		// Inverse of removeContentType. The input must be a bare SignedData, and any decode
		// failure is reported as IllegalArgumentException, whose message points to an already
		// present wrapper. The result is BER-encoded, whereas removeContentType produces DER.
		byte[] bSign = null;
		ByteArrayOutputStream bou = null;
		SignedData sd = null;

		try {
			DERDecoder dec = new DERDecoder(signedData);
			sd = new SignedData();
			sd.decode(dec);
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 서명 데이터에 ContentInfo ContentType을 추가하는 중 오류가 발생했습니다."
					+ "signData[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new IllegalArgumentException("Argument is not PKCS7 SignedData : maybe ContentType is exist");
		}

		try {
			bou = new ByteArrayOutputStream();
			BEREncoder ber = new BEREncoder(bou);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			ci.encode(ber);

			bSign = bou.toByteArray();

			return bSign;

		} finally {
			if (bou != null) bou.close();
		}
	}

	/**
	 * Base64 wrapper around removeContentType, with Base64 text both in and out.
	 */
	public String removeContentType(String b64SignedData) throws Exception {
		byte[] signedData = Base64Util.decode(b64SignedData.getBytes());
		byte[] converted = removeContentType(signedData);
		byte[] b64Converted = Base64Util.encode(converted);
		return new String(b64Converted);
	}

	/**
	 * PKCS7SignedData에서 금결원 포맷으로 만들기 위해 ContentInfo의 Content Type을 제거한다.
	 *
	 * @param signedData
	 * @return
	 * @throws Exception
	 */
	public byte[] removeContentType(byte[] signedData) throws Exception {
		// Decodes a full ContentInfo and DER-encodes only its SignedData, which drops the outer
		// content-type identifier. A ContentInfo holding anything other than SignedData fails the
		// cast, and that exception is logged and rethrown.
		byte[] bSign = null;
		ByteArrayOutputStream bou = null;

		try {
			DERDecoder dec = new DERDecoder(signedData);
			ContentInfo ci = new ContentInfo();
			ci.decode(dec);
			SignedData sd = (SignedData) ci.getContent();

			DEREncoder der1 = new DEREncoder();

			sd.encode(der1);

			bSign = der1.toByteArray();

			return bSign;
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "PKCS7SignedData 에서 금결원 포맷으로 만들기 위해 ContentInfo의 Content Type을 제거하는 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw ex;
		} finally {
			if (bou != null) bou.close();
		}
	}

	/**
	 * SignedData를 추가 서명한다.
	 *
	 * @param certPath
	 *            the certificate path
	 * @param privKeyPath
	 * @param privPw
	 * @param signedData
	 * @return
	 * @throws INICoreException
	 */
	public byte[] addSign(String certPath, String privKeyPath, String privPw, String signedData) throws INICoreException {
		// The text is converted with getBytes() in the platform default charset; no Base64
		// decoding happens here, so those bytes are handed on as the signature data.
		return addSign(certPath, privKeyPath, privPw, signedData.getBytes());
	}

	/**
	 * SignedData를 추가 서명한다.
	 *
	 * @param certPath
	 *            the certificate path
	 * @param privKeyPath
	 *            the private key path
	 * @param privPw
	 *            the private key password
	 * @param signedData
	 *            the pkcs7 signed data
	 * @return the pkcs7 signed data
	 * @throws INICoreException
	 */
	public byte[] addSign(String certPath, String privKeyPath, String privPw, byte[] signedData) throws INICoreException {
		// Reads the certificate and encrypted key files fully into memory and closes both streams
		// in finally before any signing starts. A missing file is logged with the inputs and
		// mapped to SE_1113, and the signing call sits outside this try, so its errors keep their
		// own codes.
		FileInputStream fin = null;
		FileInputStream fin2 = null;
		byte[] certKey = null;
		byte[] encryptedkey = null;

		try {
			fin = new FileInputStream(certPath);
			int size = fin.available();
			if ((size > Integer.MAX_VALUE) || (size < Integer.MIN_VALUE)) {
				throw new INICoreException("too a big file.");
			}
			certKey = new byte[size];
			int ignore = fin.read(certKey);

			fin2 = new FileInputStream(privKeyPath);
			size = fin2.available();
			if ((size > Integer.MAX_VALUE) || (size < Integer.MIN_VALUE)) {
				throw new INICoreException();
			}
			encryptedkey = new byte[size];
			ignore = fin2.read(encryptedkey);

		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "certPath: " + certPath);
			INISAFECore.CoreLogger(1, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(1, "privPw: ****");
			INISAFECore.CoreLogger(1, "signedData: " + Hex.dumpHex(signedData));
			INISAFECore.CoreLogger(1, "개인키 또는 공개키 파일이 존재하지 않습니다.");
			com.lordara.core.exception.INICoreException ex = new INICoreException(e);
			ex.setErrorCode("SE_1113"); //파일읽기에러코드
			throw ex;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "개인키 또는 공개키 파일을 읽는 중 오류가 발생했습니다."
					+ " publicKey=[" + certPath + "], privateKey=[" + privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new INICoreException(e);
			ex.setErrorCode("SE_1113"); //파일읽기에러코드
			throw ex;
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception ignore) {
			}
			try {
				if (fin2 != null)
					fin2.close();
			} catch (Exception ignore) {
			}
		}
		return addSign(certKey, encryptedkey, privPw, signedData);
	}

	/**
	 * SignedData를 추가 서명한다.
	 *
	 * @param certDER
	 *            the certificate
	 * @param encryptedkey
	 *            the private key
	 * @param privPw
	 *            the private key password
	 * @param signedData
	 *            the pkcs7 signed data
	 * @return the pkcs7 signed data
	 * @throws INICoreException
	 */
	public byte[] addSign(byte[] certDER, byte[] encryptedkey, String privPw, byte[] signedData) throws INICoreException {
		// Decrypts the PKCS#8 key with the password and adds a signature. Each listed
		// key-decryption exception maps to SE_1116, ASN.1 failures map to SE_1111, I/O failures to
		// SE_1113, and everything else to SE_1114.
		try {
			X509Certificate cert = x509CertificateInfo.loadCertificate(certDER);

			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			PBEKeySpec pbeKeySpec = new PBEKeySpec(privPw.toCharArray());

			java.security.PrivateKey privKey = epki.decrypt(pbeKeySpec);

			return addSign(cert, privKey, signedData);
		} catch (InvalidKeyException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (NoSuchPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1116");
			throw ex;
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1113");
			throw ex;
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		}
	}

	/**
	 * SignedData를 추가 서명한다.
	 *
	 * @param cert
	 *            the certificate
	 * @param privKey
	 *            the private key
	 * @param p7SignedData
	 *            the pkcs7 signed data
	 * @return the pkcs7 signed data
	 * @throws INICoreException
	 */
	public byte[] addSign(X509Certificate cert, PrivateKey privKey, byte[] p7SignedData)
			throws INICoreException {
		// Adds a signer by wrapping. The incoming message is verified first and rejected if any
		// signer fails. A new SignedData is then built whose content is the decoded earlier
		// SignedData, signed by one signer at the current time without an explicit digest or
		// signature algorithm, and BER-encoded inside a new ContentInfo. The earlier signatures
		// stay intact inside the new structure rather than joining its signer list.
		OutputStream os = null;
		boolean isP7Valid = false;

		try {

			// verify also overwrites signedData, signedDataObject and the signature fields;
			// setSignedData replaces signedData again with the new result further down.
			isP7Valid = verify(p7SignedData);
			INISAFECore.CoreLogger(4,
					"addSign parameter SignedData verifid [" + isP7Valid + "] :: start SigningSigner create");
			if (!isP7Valid) {
				INISAFECore.CoreLogger(1, "잘못된 포맷의 PKCS7 SignedData 입니다. 서명데이터를 추가할 수 없습니다."
						+ " "
						+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
				throw new INICoreException("PKCS7 SignedData is invalid format, so it cannot add to digital signature.");
			}

			InputStream bais = new ByteArrayInputStream(p7SignedData);
			BERDecoder decoder = new BERDecoder(bais);
			ContentInfo deContentInfo = new ContentInfo();
			deContentInfo.decode(decoder);

			SigningSigner ssigner = new SigningSigner();
			ssigner.setSigningKey(privKey, cert);
			ssigner.setSigningTime();
			SigningSigner[] assigner = new SigningSigner[1];
			assigner[0] = ssigner;

			SignedData signedData = new SignedData();
			// getContent returns the earlier SignedData object itself, so that whole structure
			// becomes the content signed here.
			signedData.setContent(deContentInfo.getContent());
			signedData.sign(assigner);

			os = new ByteArrayOutputStream();
			BEREncoder encoder = new BEREncoder(os);
			ContentInfo enContentInfo = new ContentInfo();
			enContentInfo.setContent(signedData);
			enContentInfo.encode(encoder);

			// The encoder's stream is the ByteArrayOutputStream passed to it, so the cast reads
			// back the BER bytes just written.
			byte[] signeddata = ((ByteArrayOutputStream) encoder.getOutputStream()).toByteArray();

			setSignedData(signeddata);

			return signeddata;

		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			// Any INICoreException, including the invalid-input one thrown above, is reported as
			// SE_1211; ASN.1 problems get SE_1111 and other failures SE_1114.
			ex.setErrorCode("SE_1211");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * PKCS7Signed Data에 원문을 제외한 추가 서명값을 붙인다.
	 * @param p7SignedDataDer PKCS7SignedData
	 * @param userCert
	 * @param priv 암호화된 개인키
	 * @param passwd 개인키 패스워드
	 * @param sigHashAlg
	 *            signedData의 hash algorithm. 서명할 메시지의 해시가 아니다.
	 * @param signatureAlg
	 *            사용자의 키종류, 옵션에 따라 RSA 또는 RSAPSS 또는 KCDSA
	 * @param signTime
	 * @param isHash
	 * @return byte[] signedData
	 * @throws INICoreException
	 */
	public byte[] addSignAndRemovePlainData(byte[] p7SignedDataDer, X509Certificate userCert, byte[] priv, char[] passwd,
			String sigHashAlg, String signatureAlg, String signTime, boolean isHash) throws INICoreException {

		// The key is decrypted first, so a wrong password or damaged key is reported as SE_1112
		// before any signature data is parsed.
		PrivateKey privKey = null;
		try {
			privKey = INIHandlerKeyPair.loadPrivateKey(priv, passwd);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1112");
			throw ex;
		}

		return addSignAndRemovePlainData(p7SignedDataDer, userCert, privKey, sigHashAlg, signatureAlg, signTime, isHash);
	}

	/**
	 * PKCS7Signed Data에 원문을 제외한 추가 서명값을 붙인다.
	 * @param p7SignedData PKCS7SignedData
	 * @param userCert
	 * @param privKey
	 * @param sigHashAlg
	 *            signedData의 hash algorithm. 서명할 메시지의 해시가 아니다.
	 * @param signatureAlg
	 *            사용자의 키종류, 옵션에 따라 RSA 또는 RSAPSS 또는 KCDSA
	 * @param signTime
	 * @param isHash
	 * @return byte[] signedData
	 * @throws INICoreException
	 */
	private byte[] addSignAndRemovePlainData(byte[] p7SignedData, X509Certificate userCert, PrivateKey privKey,
			String sigHashAlg, String signatureAlg, String signTime, boolean isHash) throws INICoreException {
		// Wraps the earlier SignedData as content like addSign does, but without verifying it
		// first. It puts the instance version on the signer, uses the caller's signing time and
		// digest algorithm, and signs through signWithOutPlainData. The content is then removed so
		// the output is detached, and the result is DER rather than BER.
		OutputStream os = null;

		try {
			InputStream bais = new ByteArrayInputStream(p7SignedData);
			BERDecoder decoder = new BERDecoder(bais);
			ContentInfo deContentInfo = new ContentInfo();
			deContentInfo.decode(decoder);

			SigningSigner ssigner = new SigningSigner();
			ssigner.setVersion(version); //version 설정
			ssigner.setSigningKey(privKey, userCert);

			Date date = null;
			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			ssigner.setSigningTime(date);

			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);
			ssigner.setDigestAlgorithm(aid);

			SigningSigner[] assigner = new SigningSigner[1];
			assigner[0] = ssigner;

			SignedData signedData = new SignedData();
			signedData.setContent(deContentInfo.getContent());

			signedData.signWithOutPlainData(assigner, signatureAlg, isHash);

			signedData.setContent((PKCS7Type) null);

			ContentInfo ci = new ContentInfo();
			ci.setContent(signedData);
			DEREncoder der = new DEREncoder();
			ci.encode(der);


			byte[] signeddata = der.toByteArray();

			setSignedData(signeddata);

			return signeddata;

		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * PKCS7Signed Data에 추가 서명값을 붙인다.
	 * @param p7SignedDataDer PKCS7SignedData
	 * @param userCert
	 * @param priv 암호화된 개인키
	 * @param passwd 개인키 패스워드
	 * @param sigHashAlg
	 *            signedData의 hash algorithm. 서명할 메시지의 해시가 아니다.
	 * @param signatureAlg
	 *            사용자의 키종류, 옵션에 따라 RSA 또는 RSAPSS 또는 KCDSA
	 * @param signTime
	 * @return byte[] signedData
	 * @throws INICoreException
	 */
	public byte[] addSign(byte[] p7SignedDataDer, X509Certificate userCert, byte[] priv, char[] passwd,
			String sigHashAlg, String signatureAlg, String signTime) throws INICoreException {

		// The key is decrypted first, so password or key problems surface as SE_1112 before the
		// signature data is touched.
		PrivateKey privKey = null;
		try {
			privKey = INIHandlerKeyPair.loadPrivateKey(priv, passwd);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1112");
			throw ex;
		}

		return addSign(p7SignedDataDer, userCert, privKey, sigHashAlg, signatureAlg, signTime);
	}

	/**
	 * PKCS7Signed Data에 추가 서명값을 붙인다.
	 * @param p7SignedData PKCS7SignedData
	 * @param cert
	 * @param privKey
	 * @param sigHashAlg
	 *            signedData의 hash algorithm. 서명할 메시지의 해시가 아니다.
	 * @param signatureAlg
	 *            사용자의 키종류, 옵션에 따라 RSA 또는 RSAPSS 또는 KCDSA
	 * @param signTime
	 * @return byte[] signedData
	 * @throws INICoreException
	 */
	private byte[] addSign(byte[] p7SignedData, X509Certificate cert, PrivateKey privKey, String sigHashAlg,
			String signatureAlg, String signTime) throws INICoreException {

		// Same wrapping as the public addSign that takes a certificate and private key, but with a
		// caller-chosen signing time, digest algorithm and signature algorithm, and with DER
		// output; the incoming message must still verify first.
		OutputStream os = null;
		boolean isP7Valid = false;

		try {

			isP7Valid = verify(p7SignedData);

			INISAFECore.CoreLogger(4,
					"addSign parameter SignedData verifid [" + isP7Valid + "] :: start SigningSigner create");
			if (!isP7Valid) {
				INISAFECore.CoreLogger(1, "잘못된 포맷의 PKCS7 SignedData 입니다. 서명데이터를 추가할 수 없습니다."
						+ " "
						+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
				throw new INICoreException("PKCS7 SignedData is invalid format, so it cannot add to digital signature.");
			}

			InputStream bais = new ByteArrayInputStream(p7SignedData);
			BERDecoder decoder = new BERDecoder(bais);
			ContentInfo deContentInfo = new ContentInfo();
			deContentInfo.decode(decoder);

			SigningSigner ssigner = new SigningSigner();
			ssigner.setSigningKey(privKey, cert);

			Date date = null;
			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			ssigner.setSigningTime(date);

			AlgorithmID aid = new AlgorithmID(sigHashAlg, null);
			ssigner.setDigestAlgorithm(aid);

			SigningSigner[] assigner = new SigningSigner[1];
			assigner[0] = ssigner;

			SignedData signedData = new SignedData();
			signedData.setContent(deContentInfo.getContent());

			signedData.sign(assigner, signatureAlg);

			ContentInfo ci = new ContentInfo();
			ci.setContent(signedData);
			DEREncoder der = new DEREncoder();
			ci.encode(der);


			byte[] signeddata = der.toByteArray();

			setSignedData(signeddata);

			return signeddata;

		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1211");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다."
					+ " "
					+ "signdata=[" + Hex.dumpHex(p7SignedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * PKCS7Signed Data에 추가 서명값을 붙인다.
	 * @param cert
	 * @param privKeyPath 개인키 경로
	 * @param privKeyPassword 개인키 패스워드
	 * @param p7SignedData PKCS7SignedData
	 * @return byte[] signedData
	 * @throws INICoreException
	 */
	public byte[] addSign(X509Certificate cert, String privKeyPath, String privKeyPassword, byte[] p7SignedData)
			throws INICoreException {

		// Loads the key from a file with the password, maps any failure to SE_1112, then adds the
		// signature at the current time.
		PrivateKey privKey = null;
		try {
			privKey = INIHandlerKeyPair.loadPrivateKey(privKeyPath, privKeyPassword);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다."
					+ " "
					+ "private key=[" + privKeyPath + "], password=[" + "****" + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1112");
			throw ex;
		}

		return addSign(cert, privKey, p7SignedData);
	}

	/**
	 * Adds cert to a SignedAndEnvelopedData and returns it Base64-encoded. When isKFRCMode is the
	 * string "1" the input is read and re-encoded as a bare SignedAndEnvelopedData; any other
	 * value, including null, expects and keeps a ContentInfo wrapper. Failures are logged and
	 * return null instead of throwing.
	 */
	public String signedAndEnveloped_encrypt(String isKFRCMode, byte[] signature, X509Certificate cert) {
		BERDecoder ber = null;
		ContentInfo p7 = null;
		SignedAndEnvelopedData signedAndEnvelopedData = null;

		byte[] signEnvDerBytes = null;

		String result = null;

		try {
			ber = new BERDecoder(signature);
			if ("1".equals(isKFRCMode)) {
				signedAndEnvelopedData = new SignedAndEnvelopedData();
				signedAndEnvelopedData.decode(ber);
			} else {
				p7 = new ContentInfo();
				p7.decode(ber);
				signedAndEnvelopedData = (SignedAndEnvelopedData) p7.getContent();
			}

			Vector certVec = signedAndEnvelopedData.getCRLsAsVector();

			if (certVec == null || certVec.size() == 0) {
				signedAndEnvelopedData.addCertificate(cert);
			}

			DEREncoder der = new DEREncoder();
			if ("1".equals(isKFRCMode))
				signedAndEnvelopedData.encode(der);
			else
				p7.encode(der);

			signEnvDerBytes = der.toByteArray();

			result = new String(Base64Util.encode(signEnvDerBytes));

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "SignedAndEnvelopedData 암호화 중 오류가 발생했습니다."
					+ " "
					+ "signature=[" + Hex.dumpHex(signature) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return result;
	}

	/**
	 * pkcs7SignedData의 서명검증. Base64로 인코딩된 데이터이든 순수바이트 데이터이든 상관없음.
	 *
	 * @param signedData
	 * @return
	 * @throws INICoreException
	 */
	public boolean verify(String signedData) throws INICoreException {
		// Accepts raw bytes or Base64 text: the text's bytes are tried first and, if that returns
		// false, the Base64 decoding of the same text. verify(byte[]) turns its own failures into
		// false, so the fallback in the catch runs only when something else throws, such as the
		// Base64 decode.
		try {
			return verify(signedData.getBytes()) || verify(Base64Util.decode(signedData.getBytes()));
		} catch (Exception e) {
			try {
				return verify(Base64Util.decode(signedData.getBytes()));
			} catch (Exception ex) {
				INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
						+ " "
						+ "signData=[" + signedData + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new com.lordara.core.exception.INICoreException(ex);
			}
		}
	}

	/**
	 * PKCS7Signed Data 에 대한 서명검증을 수행한다.
	 *
	 * @param signedData
	 *            the signed data
	 * @return true 검증 valid function, or false.
	 * @throws INICoreException
	 */
	public boolean verify(byte[] signedData) throws INICoreException {
		// Checks the signatures without extracting unauthenticated attributes.
		return verify(signedData, false);
	}

	/**
	 * PKCS7Signed Data 에 대한 서명검증을 수행한다.
	 *
	 * @param signedData
	 *            the signed data
	 * @param auth
	 *            unauthenticated attribute(r값, device 정보) 추출 여부
	 * @return true 검증 valid function, or false.
	 * @throws INICoreException
	 */
	public boolean verify(byte[] signedData, boolean auth) throws INICoreException {
		// Checks every signer of a wrapped SignedData and records signature fields for the
		// getters. Otherwise the library verification runs with a fresh key manager, and the loop
		// returns false at the first failing signer. Once all pass, signatureData holds the last
		// signer's signature and simpleSignatureData the first's. With auth true the encrypted
		// attributes are also decrypted and the re-encoded message is kept. Any exception,
		// including an empty signer array reaching vs[0], ends as false rather than a throw.
		this.signedData = signedData;

		// Create a DER Decoder stream from the input stream
		BERDecoder decoder = null;
		boolean result = false;

		try {

			InputStream bais = new ByteArrayInputStream(signedData);
			decoder = new BERDecoder(bais);

			// Create a new ContentInfo and decode the input into it.
			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			PKCS7KeyManager km = new PKCS7RSAKey();

			signedDataObject = (SignedData) ci.getContent();

			// Version 255 bypasses the library: the result comes from verifyPalm alone, and no
			// signature fields are recorded.
			if (signedDataObject.getVersion() == 255) {
				if (verifyPalm(signedDataObject)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			} else {
				// jPKCS7 version 1의 verify 호출
				VerifyingSigner[] vs = signedDataObject.verify(km);

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

				for (int i = 0; i < vs.length; i++) {
					result = vs[i].getVerifyResult();

					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] = [" + result + "]");
					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] SigningTime = ["
							+ vs[i].getSigningTime() + "]");

					if (result == false) {
						return result;
					}
					this.signatureData = vs[i].getSignature();
				}

				this.simpleSignatureData = vs[0].getSimpleSignatureData();

				INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");
				// Attribute extraction runs only after every signer has passed, so this call sets
				// those fields only for a message that verified.
				if (auth) {
					getSigningTimeAndDeviceInfo(vs);
					remove_random_signedData = removeUnauthenticatedAttribute(ci);
				}

				return result;
			}
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			return false;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1212");
			return false;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			return false;
		}
	}

	/**
	 * r값과 device type값을 추출한다.
	 *
	 * @param vs
	 *            검증된 서명자 정보
	 * @throws PKCS7Exception
	 */
	private void getSigningTimeAndDeviceInfo(VerifyingSigner[] vs) throws PKCS7Exception {
		// Attributes are read only from the first signer. Each value is decrypted with a key
		// derived from that signer's signing time, mode 2 meaning decrypt. When neither
		// 1.3.6.1.4.1.7150.3.1 nor 1.3.6.1.4.1.7150.3.2 is present, identifiers
		// 1.3.6.1.4.1.7150.3.3 and 1.3.6.1.4.1.7150.3.4 are tried with the alternate derivation
		// further down in this class.
		SignerInfo si = vs[0].getSignerInfo();

		byte[] encR = si.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.1");

		if (encR != null) {
			decryptedR = doCipherAttribute(encR, si.getSigningTime(), 2);
		}

		byte[] encdevice = si.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2");
		if (encdevice != null) {
			decryptedUnauthenticateAttr = doCipherAttribute(encdevice, si.getSigningTime(), 2);
		}

		if (encR == null && encdevice == null) {
			encR = si.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.3");

			if (encR != null) {
				decryptedR = doCipherAttributeWithWizvera(encR, si.getSigningTime(), 2);
			}

			encdevice = si.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.4");
			if (encdevice != null) {
				decryptedUnauthenticateAttr = doCipherAttributeWithWizvera(encdevice, si.getSigningTime(),
						2);
			}
		}

		// The decrypted block is split on '&' and then on '=' into the map, so "os=A&ver=2" gives
		// os->A and ver->2. A new map is created on every call, so it is empty when no block was
		// found.
		unauthAttr = new HashMap();
		if (decryptedUnauthenticateAttr != null) {
			String attr1[] = StringUtil.split(new String(decryptedUnauthenticateAttr), '&');
			String attr2[] = null;

			for (int i = 0; i < attr1.length; i++) {
				attr2 = StringUtil.split(attr1[i], '=');
				unauthAttr.put(attr2[0], attr2[1]);
			}
		}
	}


	/**
	 * pkcs7SignedData를 검증하고 unauthenticated attribute(r값, device 정보)를 추출한다.
	 *
	 * @param signedData
	 * @return true 검증 true, or false.
	 * @throws INICoreException
	 */
	public boolean authVerify(byte[] signedData) throws INICoreException {
		// Same checks as verify with auth set to true, but errors are thrown as INICoreException
		// with codes SE_1111, SE_1212 or SE_1114 instead of becoming false. The re-encoded message
		// field is cleared first, so after a failure it is null rather than holding an earlier
		// message.
		this.signedData = signedData;

		// Create a DER Decoder stream from the input stream
		BERDecoder decoder = null;
		boolean result = false;
		remove_random_signedData = null;

		try {
			InputStream bais = new ByteArrayInputStream(signedData);
			decoder = new BERDecoder(bais);

			// Create a new ContentInfo and decode the input into it.
			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			PKCS7KeyManager km = new PKCS7RSAKey();

			signedDataObject = (SignedData) ci.getContent();

			if (signedDataObject.getVersion() == 255) {
				if (verifyPalm(signedDataObject)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			} else {
				// jPKCS7 version 1의 verify 호출
				VerifyingSigner[] vs = signedDataObject.verify(km);

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

				for (int i = 0; i < vs.length; i++) {
					result = vs[i].getVerifyResult();

					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] = [" + result + "]");
					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] SigningTime = ["
							+ vs[i].getSigningTime() + "]");

					if (result == false) {
						return result;
					}
					this.signatureData = vs[i].getSignature();
				}

				this.simpleSignatureData = vs[0].getSimpleSignatureData();

				INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");
				getSigningTimeAndDeviceInfo(vs);
				remove_random_signedData = removeUnauthenticatedAttribute(ci);

				return result;
			}
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1212");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		}
	}

	/**
	 * Builds the value getPKCS7SignedData returns. The SignedData is first encoded with the flag
	 * set to true, then wrapped in a new ContentInfo, BER-encoded and Base64-encoded, so the
	 * result is Base64 text bytes. Encoding errors are only printed and can leave the result null.
	 */
	private byte[] removeUnauthenticatedAttribute(ContentInfo ci) {
		byte[] resultSignData = null;

		SignedData sd = (SignedData) ci.getContent();

		DEREncoder der1 = new DEREncoder();
		try {
			sd.encode(der1, true);
		} catch (ASN1Exception e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BEREncoder encoder = new BEREncoder(os);
		ContentInfo enContentInfo = new ContentInfo();
		enContentInfo.setContent(sd);
		try {
			enContentInfo.encode(encoder);
		} catch (ASN1Exception e) {
			e.printStackTrace();
		}
		try {
			resultSignData = Base64Util.encode(((ByteArrayOutputStream) encoder.getOutputStream())
					.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultSignData;
	}

	/**
	 * 복호화 된 유니크 Random(R) Data 구하기
	 *
	 * @return decryptedRandom (Authenticated Signature verify 에서 산출됨)
	 */
	public byte[] getPrivatekeyR() {
		// Returns the decrypted random value as Base64 text bytes; if encoding throws, the raw
		// bytes come back instead, so callers can receive either form.
		try {
			return Base64Util.encode(decryptedR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptedR;
	}

	/**
	 * Unauthenticated Attributes 구하기
	 *
	 * @return 복호화 된 unauthenticated Attributes (Authenticated Signature verify
	 *         에서 산출됨)
	 */
	public byte[] getUnauthenticateAttributes() {
		return decryptedUnauthenticateAttr;
	}

	/**
	 * Unauthenticated Attributes Property 구하기
	 *
	 * @return 복호화 된 unauthenticated attributes Properties (Authenticated Signature
	 *         verify에서 산출됨)
	 */
	public HashMap getUnauthenticateAttributeValue() {
		// Map built by getSigningTimeAndDeviceInfo; null until a verification with attribute
		// extraction has run.
		return (HashMap) unauthAttr;
	}

	public byte[] getPKCS7SignedData() {
		return remove_random_signedData;
	}

	/**
	 * PKCS7Signed Data 에 대한 서명검증을 수행한다.
	 *
	 * @param signedData
	 *            the signed data
	 * @param provider
	 *            the provider
	 * @return true
	 * @throws INICoreException
	 */
	public boolean verify(byte[] signedData, String provider) throws INICoreException {
		// Variant that passes a provider name to the library verification. Unlike verify(byte[],
		// boolean), it throws on errors, reads vs[0] before the loop so an empty signer array
		// throws, and extracts no unauthenticated attributes.
		this.signedData = signedData;

		// Create a DER Decoder stream from the input stream
		BERDecoder decoder = null;
		boolean result = false;

		try {

			InputStream bais = new ByteArrayInputStream(signedData);
			decoder = new BERDecoder(bais);

			// Create a new ContentInfo and decode the input into it.
			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			// Create a signature verifier key manager.
			new PKCS7ManageCert();
			PKCS7KeyManager km = new PKCS7RSAKey();

			signedDataObject = (SignedData) ci.getContent();

			if (signedDataObject.getVersion() == 255) {
				if (verifyPalm(signedDataObject)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			} else {
				// jPKCS7 version 1의 verify 호출
				VerifyingSigner[] vs = signedDataObject.verify(km, provider);

				simpleSignatureData = vs[0].getSimpleSignatureData();

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

				for (int i = 0; i < vs.length; i++) {
					result = vs[i].getVerifyResult();

					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] = [" + result + "]");
					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] SigningTime = ["
							+ vs[i].getSigningTime() + "]");

					if (result == false) {
						return result;
					}
					this.signatureData = vs[i].getSignature();

				}

				INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");

				return result;
			}
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1212");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		}
	}


	/**
	 * PKCS7Signed Data 에 대한 서명검증을 수행한다.
	 *
	 * @param signedData
	 *            the signed data
	 * @param paccel
	 *            the paccel client
	 * @return true
	 * @throws INICoreException
	 */
	public boolean verify(byte[] signedData, INISAFEPaccelClient paccel) throws INICoreException {
		// Same as the provider variant, but it hands the supplied client object to the library
		// verification instead of a provider name.
		this.signedData = signedData;

		// Create a DER Decoder stream from the input stream
		BERDecoder decoder = null;
		boolean result = false;

		try {

			InputStream bais = new ByteArrayInputStream(signedData);
			decoder = new BERDecoder(bais);

			// Create a new ContentInfo and decode the input into it.
			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			// Create a signature verifier key manager.
			new PKCS7ManageCert();
			PKCS7KeyManager km = new PKCS7RSAKey();

			signedDataObject = (SignedData) ci.getContent();

			if (signedDataObject.getVersion() == 255) {
				if (verifyPalm(signedDataObject)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			} else {
				// jPKCS7 version 1의 verify 호출
				VerifyingSigner[] vs = signedDataObject.verify(km, paccel);

				simpleSignatureData = vs[0].getSimpleSignatureData();

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

				for (int i = 0; i < vs.length; i++) {
					result = vs[i].getVerifyResult();

					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] = [" + result + "]");
					INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] SigningTime = ["
							+ vs[i].getSigningTime() + "]");

					if (result == false) {
						return result;
					}
					this.signatureData = vs[i].getSignature();

				}

				INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");

				return result;
			}
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1111");
			throw ex;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1212");
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
					e);
			ex.setErrorCode("SE_1114");
			throw ex;
		}
	}

	/**
	 * Palm OS (PDA) 데이터입력 화면에서 생성된 데이터 검증
	 *
	 * @param signedData
	 *            the signeddata
	 * @return true if the signature is valid, false otherwise
	 * @throws Exception
	 */
	public boolean verifyPalm(SignedData signedData) throws Exception {
		// Checks version-255 signed data directly through the JCA. It takes the first SignerInfo,
		// finds the certificate matching its issuer and serial number, and verifies the signer's
		// encrypted digest as a SHA1withECDSA signature over the raw content bytes; authenticated
		// attributes play no part. Any failure, including a missing signer or certificate, is
		// rethrown as a plain Exception carrying the cause's text.
		try {
			Vector certs = signedData.getCertificatesAsVector();
			X509Certificate[] x509 = new X509Certificate[certs.size()];
			for (int i = 0; i < certs.size(); i++) {
				x509[i] = (X509Certificate) certs.elementAt(i);
			}
			Data data = (Data) signedData.getContent();

			Enumeration signers = signedData.getSignerInfos();
			SignerInfo signerInfo = null;
			if (signers.hasMoreElements()) {
				signerInfo = (SignerInfo) signers.nextElement();
			}

			if (signerInfo == null) {
				throw new Exception("SignerInfo does not exist.");
			}

			IssuerAndSerialNumber issureInfo = signerInfo.getIssuerAndSerialNumber();
			byte[] sig = signerInfo.getEncryptedDigest();

			X509Certificate userCert = getCertificateToIssureInfo(x509, issureInfo);

			if (userCert == null) {
				INISAFECore.CoreLogger(1, "Palm(PDA) PKCS #7 서명값을 검증할 인증서를 찾지 못했습니다.");
				throw new Exception("cannot find certificate for the Palm(PDA) PKCS #7 signature verification.");
			}

			Signature s = Signature.getInstance("SHA1withECDSA");
			s.initVerify(userCert.getPublicKey());
			s.update(data.getRawContent());
			return s.verify(sig);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Palm(PDA) PKCS #7 서명 검증 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during the Palm(PDA) PKCS #7 signature verification. " + ": " + e.toString());
		}
	}

	/**
	 * 발급자와 일련번호가 일치하는 인증서를 찾는다. Palm(PDA)
	 *
	 * @param x509s
	 *            서명데이터 안의 인증서들
	 * @param issureInfo
	 *            서명자의 발급자 및 일련번호
	 * @return X509Certificate
	 * @throws Exception
	 */

	private X509Certificate getCertificateToIssureInfo(X509Certificate[] x509s, IssuerAndSerialNumber issureInfo)
			throws Exception {
		try {
			// Finds the certificate whose serial number equals the signer's and whose issuer DN
			// string contains every comma-separated piece of the signer's issuer name. Pieces keep
			// their spaces and their order does not matter: "CN=A" and " O=B" both occur in the
			// issuer text "CN=A, O=B", so that certificate matches. Null inputs or no match return
			// null.
			if (x509s == null || issureInfo == null) {
				return null;
			}

			BigInteger serialNumber = issureInfo.getSerialNumber();
			INISAFECore.CoreLogger(4, "serialNumber: " + serialNumber);

			Name issureDN = issureInfo.getName();
			INISAFECore.CoreLogger(4, "issureDN: " + issureDN);
			String names[] = issureDN.toString().split(",");

			for (int i = 0; i < x509s.length; i++) {
				if (x509s[i].getSerialNumber().equals(serialNumber)) {
					int j = 0;
					String tmp = x509s[i].getIssuerDN().toString();
					for (j = 0; j < names.length; j++) {
						if (tmp.indexOf(names[j]) < 0) {
							break;
						}
					}
					// j reaches names.length only when the inner loop ran to the end without a
					// break, which means every piece was found.
					if (j == names.length) {
						return x509s[i];
					}
				}
			}
			return null;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Palm(PDA) PKCS #7 서명값을 검증할 인증서를 찾는 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during finding certificate for the Palm(PDA) PKCS #7 signature verification."
							+ e.toString());
		}
	}

	public String getSigningTime() {
		// Signing time of the first signer, or null when there is none.
		return this.getSigningTime(0);
	}

	public String getSigningTime(int index) {
		List aList = this.getSigningTimes();

		// An index outside the list returns null instead of throwing.
		if ((0 <= index) && (index < aList.size())) {
			return (String) aList.get(index);
		}

		return null;
	}

	public List getSigningTimes() {
		// Re-decodes the stored signedData and runs the full library verification again to read
		// each signer's signing time, formatted as yyyy/MM/dd/HH:mm:ss in the default time zone.
		// It also replaces signedDataObject. Version 255 data, a null signedData and any failure
		// all give an empty list, and signers without a signing time are skipped.
		List rList = new ArrayList();

		if (this.signedData == null) {
			return rList;
		}

		try {
			InputStream bais = new ByteArrayInputStream(this.signedData);
			BERDecoder decoder = new BERDecoder(bais);
			ContentInfo ci = new ContentInfo();

			ci.decode(decoder);

			new PKCS7ManageCert();
			PKCS7KeyManager km = new PKCS7RSAKey();

			this.signedDataObject = (SignedData) ci.getContent();

			if (this.signedDataObject.getVersion() == 255) {
				if (this.verifyPalm(this.signedDataObject)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return rList;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return rList;
				}
			} else {
				// jPKCS7 version 1의 verify 호출
				VerifyingSigner[] vs = signedDataObject.verify(km);

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

				for (int i = 0; i < vs.length; i++) {
					Date signingTime = vs[i].getSigningTime();
					DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");

					if (dateformat != null && signingTime != null) {
						rList.add(dateformat.format(signingTime));
					}
				}

				return rList;
			}
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(e);
			ex.setErrorCode("SE_1111");

			return rList;
		} catch (INICoreException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(e);
			ex.setErrorCode("SE_1212");

			return rList;
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(e);
			ex.setErrorCode("SE_1114");

			return rList;
		}
	}

	/**
	 * 서명 데이터를 설정한다.
	 * @param signedData 서명 데이터
	 */
	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	/**
	 * 서명 데이터를 구한다.
	 * @return 서명 데이터
	 */
	public byte[] getSignedData() {
		return signedData;
	}

	/**
	 * PKCS7Manager의 서명데이터 버전을 설정한다. 처음에 기본값 1로 설정됨
	 * @param version version
	 */
	public void setVersion(int version) {
		// Affects only signatures built after the call; with 255, this instance's own output is
		// later sent to verifyPalm when verified.
		this.version = version;
	}

	/**
	 * 원문데이터를 구한다.
	 * @return 원문데이터
	 */
	public byte[] getbyteData() {
		// Requires signedDataObject from an earlier verification or parse, and the content must be
		// a Data object or the cast fails.
		ContentInfo info = signedDataObject.getContentInfo();
		return ((Data) info.getContent()).getRawContent();
	}

	/**
	 * PKCS7 SignedData를 PEM 형식으로 만들기 위해 BASE64로 인코딩한다.
	 *
	 * @return Base64인코딩된 서명데이터 문자열
	 */
	public String getSignedDataToPem() throws INICoreException {
		try {
			// Base64 of the stored message without PEM header lines; an I/O failure in the encoder
			// becomes INICoreException.
			return new String(Base64Util.encode(this.signedData));
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "서명데이터를 Base64인코딩 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(this.signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new com.lordara.core.exception.INICoreException(
					"SignedData Base64 Encoding IOException");
		}
	}

	/**
	 * getter of Data Object of PKCS7
	 * @return Data
	 */
	public Data getDataObject() {
		ContentInfo info = signedDataObject.getContentInfo();
		return (Data) info.getContent();
	}

	/**
	 * getter of SignedDataObject
	 * @return SignedDataObject
	 */
	public SignedData getSignedDataObject() {
		return this.signedDataObject;
	}

	/**
	 * PKCS7 SignedData Version 반환
	 * @return version
	 */
	public int getSignedDataObjectVersion() {
		return this.signedDataObject.getVersion();
	}

	/**
	 * SignedData 객체 안의 인증서 구하기
	 * @return signedDataObject 의 인증서들
	 */
	public Enumeration getSignedDataObjectCertificates() {
		return this.getSignedDataObject().getCertificates();
	}

	/**
	 * 원문데이터를 String으로 리턴한다.
	 * @return 문자열 원문 데이터
	 */
	public String getData() {
		ContentInfo info = signedDataObject.getContentInfo();
		// Returns Data.toString(), whose text form the library defines; parseData treats that text
		// as the plain data.
		return ((Data) info.getContent()).toString();
	}

	// ASN.1 태그와 길이 바이트를 건너뛴 값의 시작 위치를 구한다.
	private int extractValue(byte[] rawContent) {
		// Returns where the value starts in a DER or BER element by skipping its tag and length
		// bytes, assuming a one-byte tag. Short form 04 05 gives 2. Long form 04 82 01 00 has
		// length byte 0x82, so two length bytes follow and the result is 4. Indefinite length 0x80
		// also gives 2.
		int idx = 2;

		if (rawContent[1] != -128) { // not indefinite-length encoding
			if ((rawContent[1] & 0x80) != 0) { // long form
				idx += (0x7f & rawContent[1]);
			}
		}

		return idx;
	}

	/**
	 * 서명데이터에 signer infos 에 해당하는 인증서를 반환한다.
	 *
	 * @param sinerInfos
	 *            the enumeration of the cms certificate
	 * @param signer
	 *            the singer info
	 * @return the x509certificate
	 */
	private X509Certificate getCertificate(Enumeration sinerInfos, SignerInfo signer) {
		// Walks the certificate enumeration and returns the first certificate whose issuer and
		// serial number, built through IssuerAndSerialNumber.set, equal the signer's, or null when
		// none matches. The enumeration is consumed as it goes.
		IssuerAndSerialNumber issuerAndSerialNumber = signer.getIssuerAndSerialNumber();
		X509Certificate cert;

		while (sinerInfos.hasMoreElements()) {
			cert = (X509Certificate) sinerInfos.nextElement();

			IssuerAndSerialNumber iasn = new IssuerAndSerialNumber();

			iasn.set(cert);

			if (iasn.equals(issuerAndSerialNumber)) {
				// cert found
				return cert;
			}
		}

		return null;
	}

	/**
	 * 서명정보를 추출한다.
	 * @return 서명인증서, 속성정보, 서명 데이터, 알고리즘을 담은 배열들의 목록
	 */
	public ArrayList getSignatureObject() throws INICoreException {
		// Collects, for each signer, the pieces needed to check its signature outside the library:
		// [0] certificate, [1] bytes that were signed, [2] signature value, [3] algorithm name. It
		// decodes the stored signedData and replaces signedDataObject. Any exception is printed
		// and whatever was gathered so far is returned, so an empty or short list means parsing or
		// certificate lookup failed.
		ArrayList sigList = new ArrayList();
		BERDecoder decoder = null;
		byte[] rContent = null;

		try {
			InputStream bais = new ByteArrayInputStream(this.signedData);

			decoder = new BERDecoder(bais);

			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			this.signedDataObject = (SignedData) ci.getContent();

			// Version 255 data gives one entry from the first signer, with the raw content and
			// SHA1withECDSA, matching what verifyPalm checks.
			if (this.signedDataObject.getVersion() == 255) {
				// Palm data
				Object sigInfo[] = new Object[4];

				sigInfo[1] = ((Data) this.signedDataObject.getContent())
						.getRawContent();
				Enumeration signers = this.signedDataObject.getSignerInfos();
				SignerInfo signerInfo = null;
				if (signers.hasMoreElements()) {
					signerInfo = (SignerInfo) signers
							.nextElement();
				}
				sigInfo[2] = signerInfo.getEncryptedDigest();
				sigInfo[3] = "SHA1withECDSA";
				X509Certificate x509 = this.getCertificate(this.signedDataObject.getCertificates(),
						signerInfo);

				sigInfo[0] = x509;
				sigList.add(sigInfo);
			} else {
				DEREncoder enc = new DEREncoder();
				// The content is re-encoded in DER and extractValue skips its tag and length,
				// leaving the encoded content octets; for Data content these are the plain data
				// bytes.
				this.signedDataObject.getContentInfo().getContent().encode(enc);

				byte[] rawContent = enc.toByteArray();

				// 태그와 길이를 제외한 원문 값의 위치
				int offset = extractValue(rawContent);

				Enumeration sinerInfos = this.signedDataObject.getSignerInfos();
				SignerInfo signer;

				// Add all singerInfo objects to ArrayList
				while (sinerInfos.hasMoreElements()) {
					signer = (SignerInfo) sinerInfos.nextElement();

					// 실서명값에 넣을 원문 데이터 저장
					rContent = new byte[rawContent.length - offset];
					// The same content octets are copied for every signer, because they do not
					// depend on the signer.
					System.arraycopy(rawContent, offset, rContent, 0,
							rawContent.length - offset);

					X509Certificate x509 = this.getCertificate(this.signedDataObject.getCertificates(),
							signer);

					// sigInfo : Object 형식 추가
					Object sigInfo[] = new Object[4];

					// Signed bytes: the content octets for version 0 signers and for signers
					// without authenticated attributes; otherwise the DER of the authenticated
					// attributes, which is what the signature covers in that case.
					if (signer.getVersion() == 0) {
						// basic pkcs1 검증을 위한 실서명원문 데이터 설정 : 최초 버전
						sigInfo[1] = rContent;
					} else {
						// authenticated 검증을 위한 authenticated 속성 추출
						if (signer.hasAuthenticatedAttributes() == false) {
							// basic pkcs1 검증을 위한 실서명원문
							sigInfo[1] = rContent;
						} else {
							// authenticated 안의 값들 DER 인코딩 값만 추출
							sigInfo[1] = signer.getDERAuthAttrs();
						}
					}

					sigInfo[2] = signer.getEncryptedDigest();

					// A KCDSA certificate overrides that choice with the content octets and an
					// algorithm name of the form <hash>withKCDSA, such as SHA256withKCDSA when the
					// digest name is SHA256.
					if (x509.getPublicKey().getAlgorithm().indexOf("KCDSA") > -1) {
						// KCDSA는 원문 데이터와 "해시알고리즘withKCDSA"를 사용한다.
						sigInfo[1] = rContent;

						sigInfo[3] = signer.getDigestAlgorithm().getAlgName() + "withKCDSA";

					} else {
						sigInfo[3] = signer.getDigestAlgorithm().getAlgName();
					}

					sigInfo[0] = x509;
					sigList.add(sigInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sigList;
	}

	/*
	 * 원문 데이터를 name=value 형식으로 파싱하여 Properties로 만든다.
	 *
	 * @return Properties
	 */
	private Properties parseData() throws INICoreException {
		// Parses the text from getData into dataProperties in one of three shapes, and returns the
		// map only for the third shape. The first two return null but still fill the field, which
		// is what getDataProperties returns. Text with neither '=' nor '&' is URL-decoded once and
		// then split into pairs; text with '=' after its first character and no '&' is one pair;
		// anything else is split on '&' and '='.
		dataProperties = new Properties();

		String parsedData = "";
		// 입력 문자열 구조 1 : name=value
		// 입력 문자열 구조 2 : 아래 예제처럼 &를 다수 포함
		// 예를 들어 islogin%3Dno%26auth%3Dcert%26returnurl%3D%252Fpay%252Findex...

		if (getData() != null && getData().trim() != "") {
			// Fully encoded input such as a%3D1%26b%3D2 decodes to a=1&b=2 and yields a=1 and b=2.
			// Decoded pieces without '=' after their first character are skipped, and repeated
			// keys are joined with commas.
			if (getData().indexOf("=") < 0 && getData().indexOf("&") < 0) {
				try {
					parsedData = java.net.URLDecoder.decode(this.getData());
					StringTokenizer st = new StringTokenizer(parsedData, "&");
					while (st.hasMoreTokens()) {
						String pair = st.nextToken();
						int idx = pair.indexOf("=");
						if (idx > 0) {
							String key = java.net.URLDecoder.decode(pair.substring(0, idx));
							String value = java.net.URLDecoder.decode(pair.substring(idx + 1));
							dataProperties.setProperty(key, dataProperties.containsKey(key) ? dataProperties.getProperty(key) + "," + value : value);
						}
					}
				} catch (Exception e) {
					INISAFECore.CoreLogger(1, "PKCS7Signed의 원문 데이터를 URLDecode하는 중 오류가 발생했습니다."
							+ " "
							+ "data=[" + this.getData() + "]");
					parsedData = this.getData(); // 디코드 실패할 경우 파싱이 아니므로 데이터를 그대로
				}
				return null;

			} else if (getData().indexOf("=") > 0 && getData().indexOf("&") < 0) {
				// Single pair: the decoded text is split on '=' and only the first two tokens are
				// used, so a=b=c stores a->b and drops c. The one-argument URLDecoder.decode uses
				// the platform default charset.
				try {
					StringTokenizer st = new StringTokenizer(java.net.URLDecoder.decode(this.getData()), "=");
					if (st.hasMoreTokens()) {
						dataProperties.setProperty(st.nextToken(), st.nextToken());
					}

				} catch (Exception e) {
					INISAFECore.CoreLogger(1, "PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다."
							+ " "
							+ "data=[" + this.getData() + "]");
					parsedData = this.getData(); // 디코드 실패할 경우 파싱이 아니므로 데이터를 그대로
				}
				return null;
			} else {
				// Token 'delimiter'
				parsedData = "";
				try {
					// General case on the undecoded text. Each '&' piece is split on '=' with
					// StringTokenizer, which skips empty tokens, so k= stores k with an empty
					// value, and a piece made only of '=' throws and becomes SE_1114. Keys and
					// values are then URL-decoded, and repeated keys accumulate: a=1&b=2&a=3 gives
					// a->1,3 and b->2.
					StringTokenizer st = new StringTokenizer(getData(), "&");

					while (st.hasMoreTokens()) {
						StringTokenizer sta = new StringTokenizer(st.nextToken(), "=");
						String key = "";
						String value = "";

						if (sta.hasMoreTokens()) {
							key = sta.nextToken();
						} else {
							INISAFECore.CoreLogger(1, "Data parse Err: key is null");
							throw new Exception("Data parse Err: key is null");
						}

						if (sta.hasMoreTokens()) {
							value = sta.nextToken();
						} else {
							value = "";
						}

						try {
							// A decode failure returns null partway through, leaving the pairs
							// parsed so far in the field.
							key = java.net.URLDecoder.decode(key);
							value = java.net.URLDecoder.decode(value);
						} catch (Exception e) {
							INISAFECore.CoreLogger(1, "URLDecoder.decode() UnException!");
							LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
							return null;
						}
						parsedData += key + "=" + value + "&";

						if (dataProperties.containsKey(key)) {
							String tmp = dataProperties.getProperty(key) + "," + value;
							dataProperties.setProperty(key, tmp);
						} else {
							dataProperties.setProperty(key, value);
						}
					}

					parsedData = parsedData.substring(0, parsedData.length() - 1);
				} catch (INICoreException e) {
					INISAFECore.CoreLogger(1, "PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다."
							+ " "
							+ "data=[" + this.getData() + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
							e);
					ex.setErrorCode("SE_1213");
					throw ex;
				} catch (Exception e) {
					INISAFECore.CoreLogger(1, "PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다."
							+ " "
							+ "data=[" + this.getData() + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(
							e);
					ex.setErrorCode("SE_1114");
					throw ex;
				}
			}
		} else {
			return null;
		}

		return dataProperties;
	}

	/**
	 * 원문데이터를 name=value 형식으로 만들었을때 Properties를 구한다.
	 * @return Properties
	 */
	public Properties getDataProperties() throws INICoreException {
		// Parses only once per instance; after the first call the cached map is returned even if a
		// different message has been verified since.
		if (this.dataProperties == null) {
			this.parseData();
		}

		return this.dataProperties;
	}

	/**
	 * EnvelopedData를 생성한다. 평문의 암호화를 수행한다.
	 *
	 * @param target
	 *            암호화 대상 데이터
	 * @param yourCert
	 *            envelopedData생성에 사용할 인증서
	 * @param iv
	 *            SEED 암호화에 사용할 IV (null이면 random 생성한 데이터)
	 * @param sessionKeyPadding
	 * @param signatureHashAlg
	 * @return byte[] envData
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] target, X509Certificate yourCert, byte[] iv, String sessionKeyPadding,
			String signatureHashAlg) throws INICoreException {
		// Uses the caller's IV with a session key generated inside the library.
		return envelop_encrypt(target, yourCert, iv, null, sessionKeyPadding, signatureHashAlg);
	}


	/**
	 * EnvelopedData를 생성한다. 평문의 암호화를 수행한다.
	 *
	 * @param target
	 *            암호화 대상 데이터
	 * @param yourCert
	 *            envelopedData생성에 사용할 인증서
	 * @param iv
	 *            SEED 암호화에 사용할 IV (null이면 random 생성한 데이터)
	 * @param sk
	 *            SEED 암호화에 사용할 세션키 데이터 (null이면 내부 생성)
	 * @param sessionKeyPadding
	 * @param signatureHashAlg
	 * @return byte[] envData
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] target, X509Certificate yourCert, byte[] iv, byte[] sk,
			String sessionKeyPadding, String signatureHashAlg) throws INICoreException {
		// Encrypts target for the holder of yourCert with SEED-CBC content encryption. The
		// content-encryption identifier carries an OCTET STRING parameter built from iv, or from
		// 16 bytes of java.util.Random when iv is null. When sk is given, the session key and iv
		// are passed to seal; otherwise seal chooses the key. The result is a BER-encoded
		// ContentInfo, and any failure becomes INICoreException without an error code.
		byte[] out = null;
		ByteArrayOutputStream bos = null;
		String algID = "RSA";

		try {
			// Key transport stays RSA unless OAEP appears after the first character of
			// sessionKeyPadding, which selects the RSAES-OAEP identifier. "RSA/OAEP" has OAEP at
			// index 4 and selects it, while "OAEP" alone has it at index 0 and keeps RSA.
			if (sessionKeyPadding.indexOf("OAEP") > 0) {
				algID = "1.2.840.113549.1.1.7";
			}

			AlgorithmID aid = new AlgorithmID(algID);
			AlgorithmID encryptContentKeyId = new AlgorithmID("SEEDcbc");

			DEREncoder paramEnc = new DEREncoder();
			if (iv == null) {
				Random rand = new Random();
				byte[] randValue = new byte[16];
				rand.nextBytes(randValue);
				paramEnc.encodeOctetString(randValue);
			} else {
				paramEnc.encodeOctetString(iv);
			}
			byte[] params = paramEnc.toByteArray();

			encryptContentKeyId.setParameter(params);

			bos = new ByteArrayOutputStream();
			BEREncoder ber1 = new BEREncoder(bos);
			Data data = new Data();
			data.setContent(target);

			Sealer sealer = new Sealer();
			sealer.setKeyEncryptionAlgorithm(aid);
			sealer.setCertificate(yourCert);

			Sealer[] sealers = new Sealer[1];
			sealers[0] = sealer;

			EnvelopedData ed = new EnvelopedData();

			ed.setContent(data);

			if (sk != null) {
				SecretKey skey = new INICipher().Symmetric_makeSessionKey(sk, "SEED");
				ed.seal(encryptContentKeyId, iv, skey, sealers, sessionKeyPadding, signatureHashAlg);
			} else {
				ed.seal(encryptContentKeyId, sealers, sessionKeyPadding, signatureHashAlg);
			}

			ContentInfo ci = new ContentInfo();
			ci.setContent(ed);
			ci.encode(ber1);

			out = bos.toByteArray();

		} catch (Exception e) {
			if (iv != null) {
				INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(iv));
			}
			if (sk != null) {
				INISAFECore.CoreLogger(4, "encData: ****");
			}

			INISAFECore.CoreLogger(1, "envelopedData 암호화 중 오류가 발생했습니다."
					+ " "
					+ "data=[" + Hex.dumpHex(target) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new com.lordara.core.exception.INICoreException(e);
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception ex) {
			}
		}

		return out;
	}

	// 키알고리즘을 '-' 기준으로 나누어 알고리즘 이름으로 변환한다. (예: AES128-CBC -> id-aes128-CBC)
	private String getAlg(String keyAlg) {
		// Maps a name of the form ALG-MODE to the identifier name AlgorithmID receives. AES128-CBC
		// becomes id-aes128-CBC; any other algorithm is joined to its lower-cased mode with no
		// separator, so SEED-CBC becomes SEEDcbc, the spelling the SEED overload uses directly.
		// Names without '-' are returned unchanged.
		String alg = "";
		String mode = "";

		if (keyAlg.indexOf("-") > -1) {
			int i = keyAlg.indexOf("-");
			if (i == -1) i = keyAlg.length();
			alg = keyAlg.substring(0, i);
			mode = keyAlg.substring(i + 1, keyAlg.length());
			if ("AES128".equals(alg)) {
				keyAlg = "id-aes128-" + mode;
			} else if ("AES192".equals(alg)) {
				keyAlg = "id-aes192-" + mode;
			} else if ("AES256".equals(alg)) {
				keyAlg = "id-aes256-" + mode;
			} else {
				keyAlg = alg + mode.toLowerCase();
			}
		}
		return keyAlg;
	}

	//AES 지원을 위한 메소드
	public byte[] envelop_encrypt(byte[] target, X509Certificate cert, String sym_alg, byte[] iv,
			byte[] sk) throws INICoreException {
		// Variant with a selectable algorithm: getAlg translates sym_alg, the key is transported
		// under RSA, and the IV parameter follows the same rule as in the SEED overload. For AES
		// names a 16-, 24- or 32-byte key is drawn from a SHA-256 HashDRBG, and an explicit sk is
		// used instead when given. Non-AES names use sk when given and otherwise let seal create
		// the key. The padding and hash arguments to seal are empty strings.
		byte[] out = null;
		ByteArrayOutputStream bos = null;
		String algID = "RSA";

		try {
			AlgorithmID aid = new AlgorithmID(algID);
			sym_alg = getAlg(sym_alg);
			AlgorithmID encryptContentKeyId = new AlgorithmID(sym_alg);

			DEREncoder paramEnc = new DEREncoder();
			if (iv == null) {
				Random rand = new Random();
				byte[] randValue = new byte[16];
				rand.nextBytes(randValue);
				paramEnc.encodeOctetString(randValue);
			} else {
				paramEnc.encodeOctetString(iv);
			}
			byte[] params = paramEnc.toByteArray();

			encryptContentKeyId.setParameter(params);

			bos = new ByteArrayOutputStream();
			BEREncoder ber1 = new BEREncoder(bos);
			Data data = new Data();
			data.setContent(target);

			Sealer sealer = new Sealer();
			sealer.setKeyEncryptionAlgorithm(aid);
			sealer.setCertificate(cert);

			Sealer[] sealers = new Sealer[1];
			sealers[0] = sealer;

			EnvelopedData ed = new EnvelopedData();
			ed.setContent(data);

			// Key length from the translated name: 24 bytes when it contains 192, 32 when it
			// contains 256, and 16 for anything else, including id-aes128 names.
			if (sym_alg.toUpperCase().indexOf("AES") != -1) {
				int keysize = 16;
				if (sym_alg.indexOf("192") != -1) {
					keysize = 24;
				} else if (sym_alg.indexOf("256") != -1) {
					keysize = 32;
				}

				HashDRBG hashdrbg = new HashDRBG("SHA256");

				byte[] rKey = new byte[keysize];
				try {
					hashdrbg.nextBytes(rKey, 0, keysize);
				} catch (Exception e) {
				}

				// The generator's state is torn down and zeroized right after the key is drawn;
				// each call creates a new generator.
				hashdrbg.unInstantiateHashDRBG();
				hashdrbg.zeroize();

				if (sk != null) {
					String alg = sym_alg;
					if (sym_alg.toUpperCase().indexOf("AES") != -1) {
						alg = "AES";
					}
					SecretKey skey = new INICipher().Symmetric_makeSessionKey(sk, alg);
					ed.seal(encryptContentKeyId, iv, skey, sealers, "", "");
				} else {
					SecretKeyFactory secretFactory = SecretKeyFactory.getInstance("AES", "Lordara");
					SecretKeySpec scretSpec = new SecretKeySpec(rKey, "AES");
					SecretKey skey = secretFactory.generateSecret(scretSpec);
					ed.seal(encryptContentKeyId, iv, skey, sealers, "", "");
				}
			} else {
				if (sk != null) {
					SecretKey skey = new INICipher().Symmetric_makeSessionKey(sk, sym_alg);
					ed.seal(encryptContentKeyId, iv, skey, sealers, "", "");
				} else {
					ed.seal(encryptContentKeyId, iv, sealers, "", "");
				}
			}

			ContentInfo ci = new ContentInfo();
			ci.setContent(ed);
			ci.encode(ber1);

			out = bos.toByteArray();

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "envelopedData 암호화 중 오류가 발생했습니다."
					+ " "
					+ "data=[" + Hex.dumpHex(target) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new com.lordara.core.exception.INICoreException(e);
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception ex) {
			}
		}

		return out;
	}

	/**
	 * EnvelopedData를 생성한다. 평문의 암호화를 수행한다.
	 *
	 * @param target
	 *            암호화 대상 데이터
	 * @param yourCert
	 *            envelopedData생성에 사용할 인증서
	 * @param sessionKeyPadding
	 * @param signatureHashAlg
	 * @return byte[] envData
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] target, X509Certificate yourCert, String sessionKeyPadding,
			String signatureHashAlg)
			throws INICoreException {
		return envelop_encrypt(target, yourCert, null, null, sessionKeyPadding, signatureHashAlg);
	}


	/**
	 * 전자봉투 복호화를 수행한다.
	 *
	 * @param encData
	 *            암호화데이터
	 * @param certificatePath
	 *            인증서 파일이 있는 위치
	 * @param privateKeyPath
	 *            개인키 파일이 있는 위치
	 * @param privateKeyPwd
	 *            개인키 파일의 비밀번호
	 * @param signatureHashAlg
	 * @return byte[] decData
	 * @throws RuntimeException
	 */
	public byte[] envelop_decrypt(byte[] encData, String certificatePath, String privateKeyPath, String privateKeyPwd,
			String signatureHashAlg) {
		// Builds a key manager from the key file, password and certificate file, then opens the
		// envelope. Loading failures are thrown as RuntimeException rather than INICoreException,
		// so callers do not face a checked exception.
		INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(encData));
		INISAFECore.CoreLogger(4, "certificatePath: " + certificatePath);
		INISAFECore.CoreLogger(4, "privkateKeyPath: " + privateKeyPath);
		INISAFECore.CoreLogger(4, "privateKeyPwd: ****");

		PKCS7KeyManager mykm = null;

		try {
			mykm = new PKCS7RSAKey(privateKeyPath, privateKeyPwd, certificatePath);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "envelopedData 개인키/인증서 로딩 중 오류가 발생했습니다. ");
			INISAFECore.CoreLogger(1, "encData: " + Hex.dumpHex(encData));
			INISAFECore.CoreLogger(1, "certificatePath: " + certificatePath);
			INISAFECore.CoreLogger(1, "privkateKeyPath: " + privateKeyPath);
			INISAFECore.CoreLogger(1, "privateKeyPwd: ****");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new RuntimeException(e.getMessage(), e);
		}

		return envelop_decrypt(encData, mykm, signatureHashAlg);
	}

	public byte[] envelop_decrypt(byte[] encData, X509Certificate cert, PrivateKey prikey, String signatureHashAlg) {

		PKCS7KeyManager mykm = null;
		mykm = new PKCS7RSAKey(prikey, cert);

		return envelop_decrypt(encData, mykm, signatureHashAlg);
	}

	public byte[] envelop_decrypt(byte[] encData, X509Certificate cert, PrivateKey prikey) {
		// SHA1 is the hash name passed to the library when the caller gives none.
		return envelop_decrypt(encData, cert, prikey, "SHA1");
	}

	private byte[] envelop_decrypt(byte[] encData, PKCS7KeyManager mykm, String signatureHashAlg) {
		// Shared opener: decodes the BER ContentInfo, opens the EnvelopedData with the key manager
		// and hash name, and returns the raw Data bytes, or getPlainContent when the inner type is
		// SignedData. Any other inner type, and every other failure, ends as a RuntimeException
		// that carries the original cause.
		byte[] decct = null;

		try {
			INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(encData));

			BERDecoder dec = new BERDecoder(encData);
			ContentInfo ci = new ContentInfo();
			ci.decode(dec);

			EnvelopedData ed = (EnvelopedData) ci.getContent();
			ed.open(mykm, signatureHashAlg);

			if (ed.getContentType().equals(PKCS7Factory.data)) {
				Data data = (Data) ed.getContent();
				decct = data.getRawContent();
			} else if (ed.getContentType().equals(PKCS7Factory.signedData)) {
				decct = ed.getPlainContent();
			} else {
				INISAFECore.CoreLogger(1, "Data ContentType error");
				throw new com.lordara.core.exception.INICoreException("Data ContentType error");
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "envelopedData 복호화 중 오류가 발생했습니다. ");
			INISAFECore.CoreLogger(1, "encData: " + Hex.dumpHex(encData));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new RuntimeException(e.getMessage(), e);
		}

		return decct;
	}


	/**
	 * EnvelopedData에 ContentInfo의 Content Type을 추가한다.
	 *
	 * @param envelopedData
	 *            envelopedData byte[]
	 * @return byte[] envData
	 * @throws Exception
	 */
	public byte[] envelop_addContentType(byte[] envelopedData) throws Exception {
		// Envelope counterpart of addContentType: the bare EnvelopedData is BER-decoded, wrapped
		// in a ContentInfo and BER-encoded, and a decode failure becomes IllegalArgumentException.
		byte[] bSign = null;
		ByteArrayOutputStream bou = null;
		EnvelopedData ed = null;
		try {
			BERDecoder dec = new BERDecoder(envelopedData);
			ed = new EnvelopedData();
			ed.decode(dec);
		} catch (Exception ex) {
			ex.printStackTrace();
			INISAFECore.CoreLogger(1, "EnvelopedData 에 ContentInfo ContentType을 추가하는 중 오류가 발생했습니다."
					+ "envelopedData[" + Hex.dumpHex(envelopedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new IllegalArgumentException("Argument is not envelopedData : maybe ContentType is exist");
		}

		try {
			bou = new ByteArrayOutputStream();
			BEREncoder ber = new BEREncoder(bou);

			ContentInfo ci = new ContentInfo();
			ci.setContent(ed);
			ci.encode(ber);

			bSign = bou.toByteArray();

			return bSign;

		} finally {
			if (bou != null) {
				bou.close();
			}
		}
	}

	/**
	 * EnvelopedData에서 ContentInfo의 Content Type을 제거한다.
	 *
	 * @param envelopedData
	 * @return
	 * @throws Exception
	 */
	public byte[] envelop_removeContentType(byte[] envelopedData) throws Exception {
		// Envelope counterpart of removeContentType: decodes the wrapped form with BER and
		// DER-encodes only the EnvelopedData; errors are logged and rethrown unchanged.
		byte[] bSign = null;
		ByteArrayOutputStream bou = null;
		EnvelopedData ed = null;
		try {
			BERDecoder dec = new BERDecoder(envelopedData);
			ContentInfo ci = new ContentInfo();
			ci.decode(dec);

			ed = (EnvelopedData) ci.getContent();
			DEREncoder der1 = new DEREncoder();

			ed.encode(der1);

			bSign = der1.toByteArray();

			return bSign;
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, "EnvelopedData 에서 ContentInfo의 Content Type을 제거하는 중 오류가 발생했습니다."
					+ " "
					+ "envelopedData=[" + Hex.dumpHex(envelopedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw ex;
		} finally {
			if (bou != null) {
				bou.close();
			}
		}
	}

	/**
	 * envelopedData IV 데이터를 구한다.
	 * @return IV data
	 */
	public byte[] get_envelopedDataIVdata() {
		return this.initialVector;
	}

	/**
	 * envelopedData SecretKey 데이터를 구한다.
	 * @return SecretKey data
	 */
	public javax.crypto.SecretKey get_envelopedDataSKdata() {
		return this.sKey;
	}


	public byte[] getSimpleSignatureData() {
		return this.simpleSignatureData;
	}


	public byte[] getSignatureData() {
		if (this.signatureData == null) {
			return null;
		}

		return this.signatureData;
	}


	public String getPlainTextinSignedData() {
		return this.getOrgdatainSigndata;
	}

	/**
	 * Unauthenticated Attribute 추가를 위한 Property값을 수집하는 메소드
	 * @param name
	 *            attribute의 name.
	 * @param value
	 *            attribute의 value.
	 */
	public void setProperty(String name, String value) {
		// Appends name=value to SetP with '&' before every pair after the first, so
		// setProperty("a","1") followed by setProperty("b","2") leaves a=1&b=2. Nothing is
		// escaped, so a name or value containing '&' or '=' is split differently when
		// getSigningTimeAndDeviceInfo reads it back.
		String auth_value = name + "=" + value;
		if (SetP.length() > 0) {
			SetP.append("&");
		}
		SetP.append(auth_value);
	}

	/**
	 * 데이터 암호화 및 복호화하는 메소드
	 * @return byte[]
	 */
	public byte[] doCipherAttribute(byte[] attrValue, String signTime, int ciphermode) {
		Date date = null;
		try {
			// signTime uses the same Base64 seconds format as the signing methods; a parse failure
			// is logged and date stays null, and that null is passed on to the Date overload.
			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "시간 변환 중 오류가 발생했습니다."
					+ " "
					+ "signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return doCipherAttribute(attrValue, date, ciphermode);
	}

	/**
	 * 데이터 암호화 및 복호화하는 메소드
	 * @return byte[]
	 */
	public byte[] doCipherAttribute(byte[] attrValue, Date date, int ciphermode) {
		// Derives a 16-byte SEED key and IV from a timestamp and encrypts (mode 1) or decrypts
		// (mode 2) attrValue with SEED/CBC/PKCS5Padding. The Time is DER-encoded, the 13 value
		// bytes after its two header bytes are hashed with SHA-256 three times in a chain, and the
		// 32-byte result is split into key bytes 0-15 and IV bytes 16-31. Sender and receiver
		// therefore need only the same encoded time. Cipher failures are logged and return null.
		byte[] cipher_random = null;

		byte[] iv = new byte[16];
		byte[] skey = new byte[16];

		DEREncoder enc = new DEREncoder();
		Time time = new Time(date);

		INIMessageDigest inimd = new INIMessageDigest();
		byte ztime[] = new byte[13];

		try {
			time.encode(enc);
			time.getTime();

			// enc의 Type과 Length 를 제거하였음.
			System.arraycopy(enc.toByteArray(), 2, ztime, 0, 13);

			// iv, skey 산출 부분
			for (int i = 0; i < 3; i++) {
				// Each round hashes the previous output, 13 bytes in at first and 32 after that,
				// so ztime is 32 bytes long when the loop ends.
				ztime = inimd.doDigest(ztime, "SHA256");
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, date+"변환 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		System.arraycopy(ztime, 0, skey, 0, 16);
		System.arraycopy(ztime, 16, iv, 0, 16);

		javax.crypto.SecretKey sk = null;

		try {
			INICipher cipher = new INICipher();

			sk = cipher.Symmetric_makeSessionKey(skey, "SEED");
			// ciphermode goes straight to doSymmetric; the callers in this class pass 1 when
			// attaching attributes and 2 when reading them back.
			cipher_random = cipher.doSymmetric(ciphermode, sk, iv, "SEED/CBC/PKCS5Padding", attrValue);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Attribute "+ ((ciphermode == 1) ? "암호화" : "복호화")+ " 중 오류가 발생했습니다."
					+ " "
					+ "date=[" + date + "], AttributeValue=[" + Hex.dumpHex(attrValue) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return cipher_random;
	}

	/**
	 * 데이터 암호화 및 복호화하는 메소드
	 * @return byte[]
	 */
	public byte[] doCipherAttributeWithWizvera(byte[] attrValue, Date date, int ciphermode) {
		// Alternate derivation that getSigningTimeAndDeviceInfo applies to attributes
		// 1.3.6.1.4.1.7150.3.3 and 1.3.6.1.4.1.7150.3.4. The 13 time bytes are hashed once with
		// SHA-256, the digest is followed by a byte-reversed copy of itself to form 64 bytes, and
		// that block goes through seven chained SHA-256 rounds. Bytes 0-15 of the final 32 become
		// the SEED key and bytes 16-31 the IV, and the cipher step matches doCipherAttribute.
		byte[] cipher_random = null;

		byte[] iv = new byte[16];
		byte[] skey = new byte[16];

		DEREncoder enc = new DEREncoder();
		Time time = new Time(date);

		INIMessageDigest inimd = new INIMessageDigest();
		byte ztime[] = new byte[13];

		try {
			time.encode(enc);

			// enc의 Type과 Length 를 제거하였음.
			System.arraycopy(enc.toByteArray(), 2, ztime, 0, 13);

			// iv, skey 산출 부분
			byte tmp[] = inimd.doDigest(ztime, "SHA256");

			byte tmp2[] = new byte[32];

			int sz = tmp.length;
			int cnt = 0;

			// A digest starting 0x01 0x02 and ending 0x1F 0x20 gives a copy starting 0x20 0x1F and
			// ending 0x02 0x01.
			for (int i = sz - 1; i > -1; i--) {
				tmp2[cnt++] = tmp[i]; //뒤집어서 넣음
			}

			byte sum[] = new byte[64];
			System.arraycopy(tmp, 0, sum, 0, 32);
			System.arraycopy(tmp2, 0, sum, 32, 32);

			for (int i = 0; i < 7; i++) {
				sum = inimd.doDigest(sum, "SHA256");
			}

			cipher_random = sum;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, date+"변환 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		System.arraycopy(cipher_random, 0, skey, 0, 16);
		System.arraycopy(cipher_random, 16, iv, 0, 16);

		javax.crypto.SecretKey sk = null;

		try {
			INICipher cipher = new INICipher();

			sk = cipher.Symmetric_makeSessionKey(skey, "SEED");
			cipher_random = cipher.doSymmetric(ciphermode, sk, iv, "SEED/CBC/PKCS5Padding", attrValue);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Attribute "+ ((ciphermode == 1) ? "암호화" : "복호화")+ " 중 오류가 발생했습니다."
					+ " "
					+ "date=[" + date + "], AttributeValue=[" + Hex.dumpHex(attrValue) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return cipher_random;
	}

	/**
	 * 서명할 authenticated attribute(messageDigest, signingTime, contentType)를 생성한다.
	 * @param plainData
	 *            - 원문 데이터
	 * @param signTime
	 *            - 서명 시간 값
	 * @param hash
	 *            - 원문 해시 알고리즘
	 * @return DER 인코딩된 authenticated attributes
	 */
	public byte[] setAuthentedAttributes(byte[] plainData, String signTime, String hash) {
		// Builds the authenticated attributes that an external signer signs: a messageDigest of
		// plainData under hash, a signingTime from signTime or the current clock, and the Data
		// content type, returned as DER from getDERAuthAttrs. Each step logs and continues on
		// failure, so the result can lack attributes or be null. The same signTime must later go
		// to authSign, because authSign keys the attribute encryption from it while verification
		// uses the signingTime inside these attributes.
		byte[] authAttribute = null;

		// version 1의 signer info 생성
		SignerInfo signerinfo = new SignerInfo();
		java.util.Date date = null;
		INIMessageDigest inimd = null;
		byte[] messageDigest = null;
		Data data = null;

		inimd = new INIMessageDigest();

		/**
		 * 1. Message Digest값 설정
		 */
		try {
			messageDigest = inimd.doDigest(plainData, hash);

			signerinfo.setAttrMessageDigest(messageDigest);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MessageDiget 속성 생성 중 오류가 발생했습니다."
					+ " "
					+ "plainData=[" + Hex.dumpHex(plainData) + "], hashAlg=[" + hash+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		/**
		 * 2. 서명시간 설정.
		 */
		try {
			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime
						.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			signerinfo.setSigningTime(date);
		} catch (NumberFormatException e) {
			INISAFECore.CoreLogger(1, "서명 시간 값 변환 중 오류가 발생했습니다."
					+ " "
					+ "signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "서명 시간 값 변환 중 오류가 발생했습니다."
					+ " "
					+ "signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} catch (PKCS7Exception e) {
			INISAFECore.CoreLogger(1, "signingTime 속성 생성 중 오류가 발생했습니다."
					+ " "
					+ "signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		/**
		 * 3. 컨텐트 타입 설정
		 */
		try {
			data = new Data();
			signerinfo.setAttrContentType(data.getType());
		} catch (PKCS7Exception e) {
			INISAFECore.CoreLogger(1, "Data ContentType 속성 생성 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		/**
		 * 4. AuthenticatedAttributes값 읽어오기
		 */
		try {
			authAttribute = signerinfo.getDERAuthAttrs();
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "SignerInfo의 AuthentedAttribute 속성 생성 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return authAttribute;
	}

	/**
	 * 외부에서 만든 서명값으로 PKCS7Signed Data를 생성한다.
	 *
	 * @param cert
	 * @param plainData 원문 데이터
	 * @param attrValue 서명한 authenticated attribute
	 * @param signature 서명 값
	 * @param R authenticated시 사용할 R값
	 * @param hashAlg 서명을 위한 해시 알고리즘
	 * @param signTime 서명 시간 값
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] authSign(X509Certificate cert, byte[] plainData, byte[] attrValue, byte[] signature, byte[] R,
			String hashAlg, String signTime) throws Exception {
		// Assembles SignedData around a signature produced elsewhere, with attrValue expected in
		// the DER form setAuthentedAttributes returns. It sets version and digest algorithm on a
		// signer, copies issuer and serial number from cert, and attaches the encrypted R when
		// given and the SetP block when non-empty. The supplied authenticated attributes are
		// merged only when version is 1. It then installs the signature value and puts content,
		// certificate and signer into a DER-encoded ContentInfo. Nothing is signed or checked
		// here.
		ByteArrayOutputStream os = null;
		Data data = null;
		Date date = null;

		byte[] signedData = null;

		try {
			os = new ByteArrayOutputStream();
			/**
			 * 1. SignerInfo에 들어갈 digestAlg 지정하기
			 */
			AlgorithmID aid = new AlgorithmID(hashAlg, null);

			/**
			 * 2. Data 객체 생성해서 Plain Data들 넣기
			 */
			data = new Data();
			data.setContent(plainData);

			/**
			 * 3. SignedData 생성에 앞서, SigningSigner 생성 및 값 설정
			 */
			SigningSigner ss = new SigningSigner();
			ss.setVersion(version); //version 설정

			ss.setDigestAlgorithm(aid); // 서명자 정보에 dig 알고리즘 지정

			// This date only keys the attribute encryption; no signing time is set on the signer,
			// so any signing time in the message comes from the supplied attributes.
			if (signTime != null && !signTime.equals("")) {
				long signingTime = (long) (Integer.parseInt(new String(Base64Util.decode(signTime
						.getBytes()))) * (long) 1000);
				date = new Date(signingTime);
			} else {
				date = new Date();
			}

			// SignedData 객체 생성
			SignerInfo si = ss.getSignerInfo();

			//si 의 인증서 정보 설정
			si.getIssuerAndSerialNumber().set(cert);

			if (R != null) {
				byte[] encR = doCipherAttribute(R, date, 1); // r 값 암호화하고 서명 값에 붙이기
				si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.1", encR);
			}

			if (SetP.length() > 0) {
				byte[] encDevice = doCipherAttribute(SetP.toString().getBytes(), date, 1); // device type 암호화하고 서명 값에 붙이기
				si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2", encDevice);
			}

			/**
			 * 4. 기존의 서명 데이터에서 authenticated 호출부분
			 */
			if (version == 1) {
				// With any version other than 1, attrValue is ignored and the signer carries no
				// authenticated attributes.
				DERDecoder dec = new DERDecoder(attrValue);
				Attributes authenticatedAttributes = new Attributes();

				//decode를 통해서 auth객체 생성
				authenticatedAttributes.decode(dec);

				// auth속성들을 signerinfo에 추가
				Enumeration authAttr = authenticatedAttributes.elements();
				while (authAttr.hasMoreElements()) {
					si.addAuthenticatedAttribute((Attribute) authAttr.nextElement());
				}
			}

			/**
			 * 5. 서명값 설정
			 */
			si.setEncryptedDigest(signature);

			SignedData sd = new SignedData();
			sd.setVersion(version);
			sd.addMessageDigestAlgorithm(aid);
			// 전자서명된 데이터를 담은 data객체를 SignedData의 Content에 설정
			sd.setContent(data);
			// The certificate is added explicitly because no signing step runs that could add it.
			sd.addCertificate(cert);
			sd.addSignerInfo(si);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			DEREncoder der = new DEREncoder();

			ci.encode(der);

			signedData = der.toByteArray();

			setSignedData(signedData);
			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7"
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], plainData=[" + Hex.dumpHex(plainData)
					+ "], authenticatedAttribute=[" + Hex.dumpHex(attrValue)
					+ "], pkcs1=[" + Hex.dumpHex(signature)
					+ "], hashAlg=[" + hashAlg + "]"
					+ ", signTime=[" + signTime + "]");
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(e);
			ex.setErrorCode("SE_1111");
			e.printStackTrace();
			throw ex;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7Signed Data 생성 중 오류가 발생했습니다."
					+ " cert=[" + Hex.dumpHex(cert.getEncoded())
					+ "], plainData=[" + Hex.dumpHex(plainData)
					+ "], authenticatedAttribute=[" + Hex.dumpHex(attrValue)
					+ "], pkcs1=[" + Hex.dumpHex(signature)
					+ "], hashAlg=[" + hashAlg + "]"
					+ ", signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			com.lordara.core.exception.INICoreException ex = new com.lordara.core.exception.INICoreException(e);
			ex.setErrorCode("SE_1114");
			throw ex;
		} finally {
			try {
				os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * R값 없이 외부에서 만든 서명값으로 PKCS7Signed Data를 생성한다.
	 *
	 * @param cert
	 *            the cert
	 * @param plainData
	 *            the plain data
	 * @param attrValue
	 *            the attr value
	 * @param signature
	 *            the signature
	 * @param hashAlg
	 *            the hash alg
	 * @param signTime
	 *            the sign time
	 *
	 * @return the byte[]
	 * @throws Exception
	 *             the exception
	 */
	public byte[] sign(X509Certificate cert, byte[] plainData, byte[] attrValue, byte[] signature,
			String hashAlg, String signTime) throws Exception {
		// Same assembly without a random value; any pairs collected in SetP are still attached.
		return authSign(cert, plainData, attrValue, signature, null, hashAlg, signTime);
	}

	/**
	 * 서명데이터에 unauthenticated attribute를 추가한다.
	 *
	 * @param p7SignedData
	 * @param attroid
	 * @param attrValue
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] addUnauthenticatedAttributes(byte[] p7SignedData, String attroid, byte[] attrValue)
			throws Exception {
		// Single-attribute wrapper around the map form.
		HashMap map = new HashMap();
		map.put(attroid, attrValue);
		return addUnauthenticatedAttributes(p7SignedData, map);
	}

	/**
	 * 서명데이터에 unauthenticated attribute들을 추가한다.
	 *
	 * @param p7SignedData
	 * @param map attribute oid와 값
	 * @return byte[] signedData
	 * @throws Exception
	 */
	public byte[] addUnauthenticatedAttributes(byte[] p7SignedData, HashMap map) throws Exception {
		// Adds unauthenticated attributes to the first signer of an existing message. Every signer
		// must verify and the first signer must carry a signing time, or the call fails. Entries
		// are added in the map's iteration order, and the message is re-encoded as a BER
		// ContentInfo. These attributes lie outside the signed set, so the existing signatures
		// stay valid. Any failure is logged and returns null instead of throwing.
		this.signedData = p7SignedData;

		BERDecoder decoder = null;
		boolean result = false;
		byte[] bSign = null;

		String attroid = null;
		byte[] attrValue = null;
		Date date = null;

		try {
			InputStream bais = new ByteArrayInputStream(this.signedData);
			decoder = new BERDecoder(bais);

			ContentInfo ci = new ContentInfo();
			ci.decode(decoder);

			PKCS7KeyManager km = new PKCS7RSAKey();

			this.signedDataObject = (SignedData) ci.getContent();

			/**
			 * 1. 원문과 서명값이 일치하는지 검증하기
			 */
			VerifyingSigner[] vs = signedDataObject.verify(km);
			INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + vs.length + "]");

			// The message is rejected if any signer fails, even though only the first signer's
			// information is changed below.
			for (int i = 0; i < vs.length; i++) {
				result = vs[i].getVerifyResult();

				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] = [" + result
						+ "]");
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + i + "] SigningTime = ["
						+ vs[i].getSigningTime() + "]");

				if (result == false) {
					INISAFECore.CoreLogger(1, "서명 데이터 검증에 실패했습니다."
							+ "PKCS7SignedData=[" + new String(Base64Util.encode(p7SignedData)) + "]");
					throw new Exception("서명 데이터 검증에 실패했습니다.PKCS7SignedData=["
							+ new String(Base64Util.encode(p7SignedData)) + "]");
				}
			}

			SignerInfo si = vs[0].getSignerInfo();

			/**
			 * 2. 서명 날짜 확인
			 */
			date = si.getSigningTime();
			if (date == null) {
				INISAFECore.CoreLogger(1, "서명 데이터에 서명시간이 포함되어 있어야 합니다."
						+ " "
						+ "signingTime=[" + si.getSigningTime() + "]");
				throw new Exception("서명 데이터에 서명시간이 포함되어 있어야 합니다. ");
			}

			/**
			 * 3. UnauthenticatedAttributes 생성시작
			 */
			Iterator it = map.keySet().iterator();

			// Setting a value for an identifier the signer already carries goes through
			// setUnauthenticatedAttributeValue, and what happens to the old value is decided
			// there.
			while (it.hasNext()) {
				attroid = (String) it.next();
				attrValue = (byte[]) map.get(attroid);

				// unauthenticatedAttributes에 속성을 추가한다.
				si.setUnauthenticatedAttributeValue(attroid, attrValue);

			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			BEREncoder encoder = new BEREncoder(os);
			ContentInfo enContentInfo = new ContentInfo();
			enContentInfo.setContent(signedDataObject);
			// The modified SignerInfo belongs to signedDataObject, so encoding that object
			// includes the added attributes.
			enContentInfo.encode(encoder);

			bSign = os.toByteArray();
			return bSign;

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터에 ["+attroid+"]필드 추가 중 오류가 발생했습니다."
					+ " "
					+ "signData=[" + Hex.dumpHex(this.signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}

}
