package com.lordara.core.crypto;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.OpenSSLPEM;
import com.lordara.core.util.PEMInputStream;
import com.lordara.core.util.PEMOutputStream;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The Class INIHandlerKeyPair.<br>
 * <br>
 * 키 쌍의 생성,로드,저장,변경,형식 변환 등의 핸들러 기능<br>
 * <br>
 * Method List<br>
 * <br>
 * 1) 암호화된 개인키 로드 : loadPrivateKey<br>
 * 2) Object[] 형태로 키 쌍 생성 : generate<br>
 * 3) private 키 비밀번호 변경 : doPrivateKeyChangePassword<br>
 * 4) pem 형태의 pubkey를 publickey 객체로 변경 : decodePemPubKey<br>
 * 5) PEM 형태로 암호화된 개인키(서명용, 암호용) 복호화 : loadUserPrivateKey<br>
 * 6) RSAPrivateKey DER 디코딩 : decodeRSAPrivateKey<br>
 * 7) public 키 PEM 생성 : encodePemPubKey <br>
 * 8) 개인키(서명용, 암호용)를 암호화하여 DER 형태로 반환 : getEncryptedPrivateKey<br>
 * 9) 인코딩된 RSA 개인키를 PrivateKey로 변환 : getPrivateKey<br>
 * 10) base64 encoding된 암호화 개인키를 디코딩하여 반환 : getEncryptedPrivateKeyInfo<br>
 * 11) KCDSA 키 쌍 반환 : getKCDSAKeyPair<br>
 * 12) 개인키 Attribute의 R값 반환 : getVIDRandom<br>
 * 13) Object[] 형태로 pkcs8 형태의 키 쌍 생성 : generateWithPKCS8<br>
 * 14) pkcs12 형태의 데이터 생성 : savePKCS12<br>
 * 15) pkcs12 형태의 파일을 불러옴 : loadPKCS12<br>
 * 16) pkcs12 형태의 인증서 및 키를 로드 및 변환: loadsPKCS12<br>
 */
public class INIHandlerKeyPair extends CryptoVerification{

	/**
	 * 사용자가 설정한 위치에 저장되어 있는 암호화된 개인키를 PrivateKey형태로 반환하는 메소드
	 *
	 * @param path 개인키 파일 경로
	 * @param password 개인키 파일을 복호화하기 위하여 필요한 비밀번호
	 * @return 개인키 파일을 복호화한 객체
	 * @throws INICoreException * @see INICoreException
	 */
	public static PrivateKey loadPrivateKey(String path, String password)
			throws INICoreException {
		FileInputStream fis = null;
		DataInputStream dis = null;
		byte[] strprivateKey = null;
		try {

			java.io.File file = new java.io.File(path);
			if (file.exists() == false) {
				throw new FileNotFoundException(path);
			}
			char[] pw = password.toCharArray();

			EncryptedPrivateKeyInfo epki = null;

			fis = new FileInputStream(path);
			dis = new DataInputStream(fis);

			int length = dis.available();
			if ((length > Integer.MAX_VALUE) || (length < Integer.MIN_VALUE)) {
				throw new INICoreException();
			}
			strprivateKey = new byte[length];
			dis.readFully(strprivateKey);

			epki = new EncryptedPrivateKeyInfo(strprivateKey);
			return epki.decrypt(new PBEKeySpec(pw));

		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 찾을 수 없습니다. (개인키 파일 경로 : " + path + ")");
			throw new INICoreException("FileNotFoundException : " + e.toString());
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "파일을 여는 중 에러가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IOException : " + e.toString());
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "잘못된 형식의 개인키 파일입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("ASN1Exception : " + e.toString());
		} catch (InvalidKeyException e) {
			INISAFECore.CoreLogger(1, "잘못된 형식의 개인키 파일입니다.");
			throw new INICoreException("InvalidKeyException : " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(1, "지원하지 않는 알고리즘 입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("NoSuchAlgorithmException : " + e.toString());
		} catch (InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidKeySpecException : " + e.toString());
		} catch (NoSuchPaddingException e) {
			INISAFECore.CoreLogger(1, "지원하지 않는 패딩 형식입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("NoSuchPaddingException : " + e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidAlgorithmParameterException : " + e.toString());
		} catch (IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IllegalBlockSizeException : " + e.toString());
		} catch (NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("NoSuchProviderException : " + e.toString());
		} catch (BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("BadPaddingException : " + e.toString());
		} catch (InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidParameterSpecException : " + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 암호화된 개인키 바이트로부터 개인키를 재생시키는 메소드<br>
	 * 개인키는 PKCS8의 EncryptedPrivateKeyInfo 형식을 따라야 함
	 *
	 * @see com.lordara.cryptox.NoSuchProviderException
	 * @see com.lordara.cryptox.NoSuchPaddingException
	 * @see com.lordara.cryptox.BadPaddingException
	 * @see com.lordara.cryptox.IllegalBlockSizeException
	 * @param encodedPriKey 암호화된 개인키
	 * @param pass 개인키를 복호화하기 위한 비밀번호
	 * @return PrivateKey 반환되는 개인키
	 * @throws InvalidKeyException * @see INICoreException
	 * @throws NoSuchAlgorithmException * @see INICoreException
	 * @throws InvalidKeySpecException * @see INICoreException
	 * @throws com.lordara.cryptox.NoSuchPaddingException * @see INICoreException
	 * @throws InvalidAlgorithmParameterException * @see INICoreException
	 * @throws com.lordara.cryptox.IllegalBlockSizeException * @see INICoreException
	 * @throws NoSuchProviderException * @see INICoreException
	 * @throws com.lordara.cryptox.BadPaddingException * @see INICoreException
	 * @throws InvalidParameterSpecException * @see INICoreException
	 * @throws ASN1Exception * @see INICoreException
	 * @throws IOException * @see INICoreException
	 * @throws INICoreException * @see INICoreException
	 *
	 */
	public static PrivateKey loadPrivateKey(byte[] encodedPriKey, String pass)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, com.lordara.cryptox.NoSuchPaddingException,
			InvalidAlgorithmParameterException, com.lordara.cryptox.IllegalBlockSizeException,
			NoSuchProviderException, com.lordara.cryptox.BadPaddingException,
			InvalidParameterSpecException, ASN1Exception, IOException, INICoreException {

		PrivateKey result;
		try {
			result = loadPrivateKey(encodedPriKey, pass.toCharArray());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
		return result;
	}

	/**
	 * PEM 형태의 개인키 파일로부터 개인키를 재생시키는 메소드 <br>
	 * 개인키 파일은 PKCS8의 EncryptedPrivateKeyInfo 형식을 따라야 함
	 *
	 * @param path 개인키 파일의 경로
	 * @param pass 개인키를 복호화하기 위한 비밀번호
	 * @return PrivateKey 반환되는 개인키
	 * @throws INICoreException * @see INICoreException
	 *
	 */
	public static PrivateKey loadPrivateKey(String path, char[] pass)
			throws INICoreException {
		FileInputStream fis = null;
		PEMInputStream pis = null;
		try {
			fis = new FileInputStream(path);
			pis = new PEMInputStream(fis, "ENCRYPTED PRIVATE KEY");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = pis.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			byte[] encodedPriKey = bos.toByteArray();
			return loadPrivateKey(encodedPriKey, pass);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
			try {
				pis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * encode된 개인키를 decrypt하는 메소드
	 *
	 * @see #loadPrivateKey(String, String)
	 * @see com.lordara.cryptox.NoSuchProviderException
	 * @see com.lordara.cryptox.NoSuchPaddingException
	 * @see com.lordara.cryptox.BadPaddingException
	 * @see com.lordara.cryptox.IllegalBlockSizeException
	 *
	 * @param encodedPriKey 암호화된 개인키
	 * @param pass 복호화 비밀번호
	 * @throws ASN1Exception * @see INICoreException
	 * @throws IOException * @see INICoreException
	 * @throws InvalidKeyException * @see INICoreException
	 * @throws NoSuchAlgorithmException * @see INICoreException
	 * @throws InvalidKeySpecException * @see INICoreException
	 * @throws com.lordara.cryptox.NoSuchPaddingException * @see INICoreException
	 * @throws InvalidAlgorithmParameterException * @see INICoreException
	 * @throws com.lordara.cryptox.IllegalBlockSizeException * @see INICoreException
	 * @throws NoSuchProviderException * @see INICoreException
	 * @throws com.lordara.cryptox.BadPaddingException * @see INICoreException
	 * @throws InvalidParameterSpecException * @see INICoreException
	 * @return PrivateKey 반환되는 개인키
	 *
	 */
	public static PrivateKey loadPrivateKey(byte[] encodedPriKey, char[] pass)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, com.lordara.cryptox.NoSuchPaddingException,
			InvalidAlgorithmParameterException, com.lordara.cryptox.IllegalBlockSizeException,
			NoSuchProviderException, com.lordara.cryptox.BadPaddingException,
			InvalidParameterSpecException, ASN1Exception, IOException, INICoreException {

		PBEKeySpec keySpec = null;
		EncryptedPrivateKeyInfo epki = null;
		PrivateKey result;
		try {
			try {
				epki = new EncryptedPrivateKeyInfo(encodedPriKey);
				keySpec = new PBEKeySpec(pass);
				result = epki.decrypt(keySpec);
			} catch (Exception e) {
				INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new INICoreException(e);
			}
		} finally {
			if (keySpec != null) {
				keySpec.clearPassword();
			}
		}
		return result;
	}

	/**
	 * openssl로 만들어진 암호화된 개인키를 PrivateKey형태로 반환하는 메소드
	 *
	 * @param priKeyFile 개인키 파일의 경로
	 * @param priKeyFilePass 개인키 파일의 비밀번호
	 * @return PrivateKey 평문화된 개인키
	 * @throws Exception * @see Exception
	 *
	 */
	public static PrivateKey loadPrivateKeyOfPEM(String priKeyFile,
			String priKeyFilePass) throws Exception {

		FileInputStream fis = null;
		DataInputStream dis = null;
		byte[] strprivateKey = null;

		try {
			fis = new FileInputStream(priKeyFile);
			dis = new DataInputStream(fis);
			int len = dis.available();
			if ((len > Integer.MAX_VALUE) || (len < Integer.MIN_VALUE)) {
				throw new Exception();
			}
			strprivateKey = new byte[len];
			dis.readFully(strprivateKey);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			INISAFECore.CoreLogger(1, "개인키 파일 경로: " + priKeyFile);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("It cannot load a private key");
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		try {
			char[] password = priKeyFilePass.toCharArray();
			PBEKeySpec keySpec = new PBEKeySpec(password);
			return OpenSSLPEM.getDecryptedPrivateKey(new String(strprivateKey),
					keySpec);

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("It cannot load a private key");
		}
	}

	/**
	 * 사용자 설정 경로의 암호화된 개인키로부터 개인키 생성
	 *
	 * @param path 개인키 파일의 경로
	 * @param pass 개인키 복호화를 위한 비밀번호
	 * @return 평문화된 개인키
	 * @throws INICoreException * @see INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(String path, String pass)
			throws INICoreException {
		FileInputStream fis = null;
		try {

			byte[] strprivateKey = null;
			PrivateKey ret = null;

			fis = new FileInputStream(path);

			int len = fis.available();
			if ((len > Integer.MAX_VALUE) || (len < Integer.MIN_VALUE)) {
				throw new INICoreException();
			}
			strprivateKey = new byte[len];
			fis.read(strprivateKey);

			ret = OpenSSLPEM.getDecryptedPrivateKey(
					new String(strprivateKey), new PBEKeySpec(pass
							.toCharArray()));
			return ret;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. 개인키 경로:"
					+ path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다. 개인키 경로:"
					+ path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	public static PrivateKey loadUserPrivateKey(byte[] strprivateKey, String pass)
			throws INICoreException {
		PrivateKey result;
		try {
			result = loadUserPrivateKey(strprivateKey, pass.toCharArray());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
		return result;
	}

	public static PrivateKey loadUserPrivateKey(byte[] strprivateKey, char[] pass)
			throws INICoreException {
		PrivateKey result;
		try {
			result = loadUserPrivateKey(new String(strprivateKey), pass);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
		return result;
	}

	public static PrivateKey loadUserPrivateKey(String strprivateKey, char[] pass)
			throws INICoreException {
		PBEKeySpec keySpec = null;
		try {
			PrivateKey ret = null;

			keySpec = new PBEKeySpec(pass);
			ret = OpenSSLPEM.getDecryptedPrivateKey(strprivateKey, keySpec);
			return ret;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			if (keySpec != null) {
				keySpec.clearPassword();
			}
		}
	}

	/**
	 * RSAPublicKey를 PEM 형식으로 반환<br>
	 * PEM 형식 : "-----BEGIN RSA PUBLIC KEY-----" +
	 * "Base64 Message" + "-----END RSA PUBLIC KEY-----";<br>
	 * DER Encode는 pubkey가 Modulus, Public Exponent 2개의 Integer로 구성된 Sequence에 대해서만 사용가능
	 *
	 * @param pub RSAPublic Key
	 * @return byte[] PEM 형식의 RSAPublic Key
	 * @throws ASN1Exception public key를 DEREncoding하는 중 오류
	 * @throws IOException * @see INICoreException
	 */
	public static byte[] encodePemPubKey(RSAPublicKey pub)
			throws ASN1Exception, IOException {
		DEREncoder derEnc = new com.lordara.asn1.DEREncoder();
		int detailEnc = derEnc.encodeSequence();
		derEnc.encodeInteger(pub.getModulus());
		derEnc.encodeInteger(pub.getPublicExponent());
		derEnc.endOf(detailEnc);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PEMOutputStream pemout = new PEMOutputStream(bout, "RSA PUBLIC KEY");
		byte[] der = derEnc.toByteArray();
		pemout.write(der);
		pemout.flush();

		return bout.toByteArray();
	}

	/**
	 * Public Key의 PEM 형태 String을 decode하여 RSAPublic Key로 변환
	 *
	 * @param encodedPubkey Pem 형태의 pubkey
	 * @return RSAPublicKey Pem 형태의 pubkey를 decode한 RSAPublic Key
	 * @throws IOException * @see INICoreException
	 * @throws InvalidKeyException * @see INICoreException
	 * @throws ASN1Exception public key를 DERDecoding하는 중 오류
	 */
	public static RSAPublicKey decodePemPubKey(String encodedPubkey)
			throws IOException, InvalidKeyException, ASN1Exception {

		String headerDelim = "KEY-----";
		String footerDelim = "-----END";

		int beginIdx = encodedPubkey.indexOf(headerDelim);
		int endIdx = encodedPubkey.indexOf(footerDelim);

		String base64Msg = encodedPubkey.substring(beginIdx
				+ headerDelim.length(), endIdx);

		DERDecoder derDec = new com.lordara.asn1.DERDecoder(
				Base64Util.decode(base64Msg.getBytes()));

		int mark = derDec.decodeSequence();
		BigInteger modulus = derDec.decodeInteger();
		BigInteger pubExponent = derDec.decodeInteger();
		derDec.endOf(mark);

		return new RSAPublicKeyImpl(modulus, pubExponent);
	}

	/**
	 * 개인키를 암호화하여 DER형태로 반환하는 메소드
	 *
	 * @param pvKey 암호화 할 개인키
	 * @param pvpasswd 입력한 문자열
	 * @throws Exception * @see INICoreException
	 * @return byte[] 암호화된 개인키 반환값
	 *
	 */
	public static byte[] getEncryptedPrivateKey(PrivateKey pvKey, String pvpasswd)
			throws Exception {
		return getEncryptedPrivateKey(pvKey, pvpasswd.toCharArray());
	}

	public static byte[] getEncryptedPrivateKey(PrivateKey pvKey, char[] pvpasswd)
			throws Exception {
		PrivateKeyInfo pki = new PrivateKeyInfo(pvKey);

		PBEKeySpec pbeks = new PBEKeySpec(pvpasswd);
		AlgorithmID alID = new AlgorithmID(
				"1.2.410.200004.1.15");
		AlgorithmParameters param = AlgorithmParameters.getInstance("PBE");
		SecureRandom random = SecureRandom.getInstance(
				"FIPS186-2Appendix3", "Lordara");

		// PBEParameter
		byte[] salt8 = new byte[8];
		random.nextBytes(salt8);
		param.init(new PBEParameterSpec(salt8, 2048));
		alID.setParameter(param.getEncoded());

		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(pki, pbeks,
				alID);

		pbeks.clearPassword();
		return epki.getEncoded();
	}

	/**
	 * RSA 키 생성 메소드 <br>
	 * 공개키와 pkcs8형태의 EncryptedPrivateKeyInfo를 반환한다.
	 *
	 * @param pvpasswd 개인키 암호화 비밀번호
	 * @return Object[] 공개키, 암호화된 개인키
	 * @throws Exception * @see Exception
	 */
	public static final Object[] generateWithPKCS8(String pvpasswd)
			throws Exception {
		try {
			Object[] result = null;
			Object[] oKey = null;
			oKey = generate();
			PublicKey pubKey = (PublicKey) oKey[0];
			PrivateKey priKey = (PrivateKey) oKey[1];

			AlgorithmID algPri = new AlgorithmID(
					"PBEWithMD5AndDES");

			AlgorithmParameterGenerator algParamGen = AlgorithmParameterGenerator
					.getInstance("PBE", "Lordara");
			SecureRandom random = new SecureRandom();
			algParamGen.init(32, random);
			algPri.setParameter(algParamGen.generateParameters().getEncoded());

			EncryptedPrivateKeyInfo epkInfo;
			PrivateKeyInfo pki = new PrivateKeyInfo(priKey);

			pki.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);
			epkInfo = new EncryptedPrivateKeyInfo(pki,
					new javax.crypto.spec.PBEKeySpec(pvpasswd.toCharArray()),
					algPri);

			result = new Object[2];
			result[0] = (PublicKey) pubKey;
			result[1] = (EncryptedPrivateKeyInfo) epkInfo;
			return result;

		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * Key Pair Object 반환 (PublicKey, PrivateKey)
	 *
	 * @return Object[] 1024 bit key pair
	 * @throws NoSuchAlgorithmException NoSuchAlgorithmException
	 */
	public static final Object[] generate() throws NoSuchAlgorithmException, NoSuchProviderException {

		return generate(1024);
	}

	/**
	 * Key Pair Object 반환 (PublicKey, PrivateKey)
	 *
	 * @param bits 셋팅할 사이즈 설정
	 * @return Object[] key pair 반환
	 * @throws NoSuchAlgorithmException NoSuchAlgorithmException
	 */
	public static final Object[] generate(int bits)
			throws NoSuchAlgorithmException, NoSuchProviderException {

		Object[] result = null;
		PublicKey pub;
		PrivateKey priv;

		SecureRandom srand = SecureRandom
				.getInstance("FIPS186-2Appendix3");

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
		kpg.initialize(bits, srand);
		KeyPair keyPair = kpg.generateKeyPair();
		pub = keyPair.getPublic();
		priv = keyPair.getPrivate();

		result = new Object[2];
		result[0] = (PublicKey) pub;
		result[1] = (PrivateKey) priv;
		return result;
	}

	/**
	 * Private key의 pin number변경 (파일)<br>
	 * 주어진 경로의 EncryptedPrivateKeyInfo를 복호화한 후 새 비밀번호로 다시 암호화한다.
	 *
	 * @param fullpath file 절대 경로(파일path + 파일명)
	 * @param oldpin 기존 비밀번호
	 * @param newpin 변경 비밀번호
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] path에 해당하는 파일과 비밀번호를 복호화하여 newpin으로 셋팅한 후
	 *         EncrytedPrivateKeyInfo로 변경된 PrivateKey를 반환한다.
	 */
	public static byte[] doPrivateKeyChangePassword(String fullpath,
			String oldpin, String newpin) throws INICoreException {
		File pwdFile = new File(fullpath);
		FileInputStream fi = null;

		try {
			fi = new FileInputStream(pwdFile);

			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(fi);
			AlgorithmID alid = epki.getAlgorithmID();
			PrivateKey prvkey = null;

			PBEKeySpec olds = new PBEKeySpec(oldpin.toCharArray());
			prvkey = epki.decrypt(olds);

			PBEKeySpec news = new PBEKeySpec(newpin.toCharArray());

			PrivateKeyInfo pki = new PrivateKeyInfo(prvkey);
			AlgorithmID priAlgo = new AlgorithmID(prvkey
					.getAlgorithm());
			pki.setPrivateKeyAlgorithm(priAlgo);
			epki = new EncryptedPrivateKeyInfo(pki, news, alid);

			return epki.getEncoded();

		} catch (FileNotFoundException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidKeyException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try {
				fi.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Private key의 pin number변경 (byte[])<br>
	 * 주어진 PrivateKey를 EncryptedPrivateKeyInfo로 변환
	 *
	 * @param keyBytes 개인키 바이트 배열
	 * @param oldpin 기존 비밀번호
	 * @param newpin 변경 비밀번호
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] 비밀번호 변경된 EncryptKeyInfo
	 */
	public static byte[] doPrivateKeyChangePassword(byte[] keyBytes,
			char[] oldpin, char[] newpin) throws INICoreException {

		PBEKeySpec olds = null;
		PBEKeySpec news = null;
		byte[] result;
		try {

			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(keyBytes);
			AlgorithmID alid = epki.getAlgorithmID();
			PrivateKey prvkey = null;

			olds = new PBEKeySpec(oldpin);
			prvkey = epki.decrypt(olds);

			news = new PBEKeySpec(newpin);

			PrivateKeyInfo pki = new PrivateKeyInfo(prvkey);
			AlgorithmID priAlgo = new AlgorithmID(prvkey
					.getAlgorithm());
			pki.setPrivateKeyAlgorithm(priAlgo);
			epki = new EncryptedPrivateKeyInfo(pki, news, alid);

			result = epki.getEncoded();
		} catch (FileNotFoundException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidKeyException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			if (olds != null) {
				olds.clearPassword();
			}
			if (news != null) {
				news.clearPassword();
			}
		}

		return result;
	}

	/**
	 * 개인키 파일로부터 vid random 값(R)을 가져오는 메소드
	 *
	 * @param priKeyFilePath 개인키 절대 경로
	 * @param priKeyFilePass 개인키 패스워드
	 * @return byte[] Base64 인코딩된 R값
	 * @throws INICoreException * @see INICoreException
	 */
	public static byte[] getVIDRandom(String priKeyFilePath,
			String priKeyFilePass) throws INICoreException {
		PrivateKey priKey = null;
		try {
			priKey = loadPrivateKey(priKeyFilePath, priKeyFilePass);
			return getVIDRandom(priKey);
		} catch (INICoreException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * vid random 조회
	 *
	 * @param privKeyInfo 개인키 바이트 배열
	 * @param keypasswd 키 비밀번호
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] R값
	 */
	public static byte[] getVIDRandom(byte[] privKeyInfo, char[] keypasswd)
			throws INICoreException {

		PrivateKey priKey = null;
		try {
			priKey = loadPrivateKey(privKeyInfo, keypasswd);
			return getVIDRandom(priKey);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * 사용자 설정 개인키로부터 랜덤값(R)을 가져오는 메소드<br>
	 * 개인키의 PrivateKeyInfo에서 OID 1.2.410.200004.10.1.1.3 Attribute로부터 랜덤값(R)을
	 * 가져와 Base64 인코딩하여 반환한다.
	 *
	 * @param priKey 개인키
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] R값
	 */
	public static byte[] getVIDRandom(PrivateKey priKey) throws INICoreException {
		return getVIDRandom(priKey, true);
	}

	/**
	 * 사용자 설정 개인키로부터 랜덤값(R)을 가져오는 메소드<br>
	 * getVIDRandom(PrivateKey)과 동일하나 Base64인코딩된 값의 반환 유무를 res로 하여 결정한다.
	 * 따라서 res가 true일 경우 getVIDRandom(PrivateKey)와 동일하다.
	 *
	 * @param priKey 개인키
	 * @param res Base64 인코딩 여부
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] R값, 없거나 디코딩에 실패하면 null
	 */
	public static byte[] getVIDRandom(PrivateKey priKey, boolean res)
			throws INICoreException {
		Attribute priAttr;
		try {
			PrivateKeyInfo privInfo = new PrivateKeyInfo(priKey.getEncoded());
			priAttr = privInfo.getAttribute("1.2.410.200004.10.1.1.3");
			if ((priAttr == null) || (priAttr.size() <= 0)) {
				INISAFECore.CoreLogger(3, "랜덤값(R)이 존재하지 않습니다.");
				return null;
			}
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		// obtain R value
		byte[] R = null;

		try {
			BERDecoder decoder = new BERDecoder(priAttr.attributeAt(0));
			R = decoder.decodeBitString().getAsByteArray();
			if (res) {
				R = Base64Util.encode(R, false);
			}
		} catch (Exception e) {
			return null;
		}

		return R;
	}

	/**
	 * Base64로 인코딩된 EncryptedPrivateKeyInfo를 디코딩하여 DER 형태로 반환
	 *
	 * @param encodedPKCS8 Base64 인코딩된 암호화된 개인키
	 * @throws INICoreException * @see INICoreException
	 * @return byte[] encodedPKCS8
	 */
	public static byte[] getEncryptedPrivateKeyInfo(byte[] encodedPKCS8)
			throws INICoreException {
		try {
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(Base64Util.decode(encodedPKCS8));
			return epki.getEncoded();
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	public static PrivateKey getPrivateKey(byte[] encodePrivateKey)
	{
		RSAPrivateCrtKeyImpl result = null;
		try {
			result = new com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl(encodePrivateKey);
		} catch(InvalidKeyException e) {
			e.printStackTrace();
		}
		return result;
	}

	// KCDSA Key
	public static Object[] getKCDSAKeyPair() throws INICoreException {
		return getKCDSAKeyPair(2048, 224);
	}

	/**
	 * 주어진 PQ수 Size로 KCDSA키 쌍 생성하여 반환
	 *
	 * @param PSize P Size
	 * @param QSize Q Size
	 * @throws INICoreException * @see INICoreException
	 * @return Object[] 공개키, 개인키
	 */
	public static Object[] getKCDSAKeyPair(int PSize, int QSize)
			throws INICoreException {
		Object[] result = new Object[2];

		try {
			AlgorithmParameterGenerator agpg;
			KCDSAGenParameterSpec gps = new KCDSAGenParameterSpec(PSize, QSize);

			SecureRandom srand = SecureRandom
					.getInstance("FIPS186-2Appendix3", LordaraProvider.NAME);

			agpg = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			agpg.init(gps);
			AlgorithmParameters algParam = agpg.generateParameters();

			KCDSAParameterSpec k_param = algParam
					.getParameterSpec(KCDSAParameterSpec.class);

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			kpg.initialize(k_param, srand);
			KeyPair keyPair = kpg.generateKeyPair();

			result[0] = keyPair.getPublic();
			result[1] = keyPair.getPrivate();

		} catch (Exception e) {
			throw new INICoreException(e);
		}

		return result;
	}

	/**
	 * RSAPrivateKey 형식의 byte배열로 PrivateKey 생성
	 *
	 * @param encode Encoded RSAPrivateKey Binary
	 * @return RSAPrivateCrtKey PrivateKey
	 * @throws INICoreException * @see INICoreException
	 */
	public static RSAPrivateCrtKey decodeRSAPrivateKey(byte[] encode)
			throws INICoreException {
		try {

			DERDecoder derDec = new DERDecoder(encode);
			int mark = derDec.decodeSequence();
			derDec.decodeIntegerAsInt();
			BigInteger modulus = derDec.decodeInteger();
			BigInteger publicExponent = derDec.decodeInteger();
			BigInteger privateExponent = derDec.decodeInteger();
			BigInteger prime1 = derDec.decodeInteger();
			BigInteger prime2 = derDec.decodeInteger();
			BigInteger exp1 = derDec.decodeInteger();
			BigInteger exp2 = derDec.decodeInteger();
			BigInteger coeff = derDec.decodeInteger();
			derDec.endOf(mark);

			return new com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl(modulus,
					publicExponent, privateExponent, prime1, prime2, exp1,
					exp2, coeff);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("decodeRSAPrivateKey:Exception:["
					+ e.getMessage() + "]");
		}
	}

	/**
	 * savePKCS12 <br>
	 * 인증서 체인과 개인키를 PKCS12 KeyStore에 담아 바이트 배열로 반환
	 *
	 * @see KeyStore
	 *
	 * @param arg_chain 인증서 체인
	 * @param pvKey 개인키
	 * @param passwd PKCS12 비밀번호
	 * @throws Exception 에러메세지
	 * @return byte[] PKCS12 데이터
	 */
	public static byte[] savePKCS12(Certificate[] arg_chain, PrivateKey pvKey,
			String passwd) throws Exception {
		String alias = "User";
		String pw = passwd;

		try {
			LordaraPKCS12Provider.addAsProvider();
			KeyStore keyStore = KeyStore.getInstance("PKCS12",
					"InitechPKCS12Provider");
			keyStore.load(null, null);
			keyStore.setKeyEntry(alias, pvKey, pw.toCharArray(), arg_chain);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			keyStore.store(bos, pw.toCharArray());
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	public static byte[] savePKCS12(Certificate[] arg_chain, PrivateKey[] pvKey,
			String passwd) throws Exception {
		return savePKCS12(arg_chain, pvKey, passwd.toCharArray());
	}

	public static byte[] savePKCS12(Certificate[] arg_chain, PrivateKey[] pvKey,
			char[] passwd) throws Exception {

		byte[] configEnc = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String alias = "User_";
		try {
			PKCS12 ks = new PKCS12();

			for (int i = 0; i < arg_chain.length; i++) {
				ks.addKeyPair(alias + i, pvKey[i], arg_chain[i]);
			}
			ks.store(passwd, bos);
			configEnc = bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return configEnc;
	}

	/**
	 * PKCS12 cert & pri : loadPKCS12 <br>
	 * PKCS12 파일에서 첫 번째 인증서와 암호화된 개인키를 반환
	 *
	 * @param filePath pkcs12 파일 경로
	 * @param password 비밀번호
	 * @throws Exception * @see Exception
	 * @return byte[][] 인증서, 암호화된 개인키
	 *
	 */
	public static byte[][] loadPKCS12(String filePath, String password)
			throws Exception {
		CertificateAndPrivateKey kp = null;
		byte[][] result = new byte[2][];

		try {
			com.lordara.core.crypto.CryptoVerification
					.changeNoProvenMode();

			LordaraPKCS12Provider.addAsProvider();

			FileInputStream fis = new FileInputStream(filePath);
			PKCS12 ks = new PKCS12();
			boolean val = false;

			val = ks.load(password.toCharArray(), fis);

			if (!val)
				throw new Exception("invalid mac");

			Enumeration enu = ks.getKeyPairs();

			kp = (CertificateAndPrivateKey) enu.nextElement();
			result[0] = ((X509Certificate) kp.getCertificate()).getEncoded();
			result[1] = getEncryptedPrivateKey(kp.getPrivateKey(), password);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * PKCS12 cert & pri : loadsPKCS12fromFile <br>
	 * PKCS12 파일의 모든 인증서와 암호화된 개인키를 반환
	 *
	 * @param filePath pkcs12 파일 경로
	 * @param password 비밀번호
	 * @throws Exception * @see Exception
	 * @return Vector 인증서, 암호화된 개인키 쌍 목록
	 *
	 */
	public static Vector loadsPKCS12fromFile(String filePath, String password)
			throws Exception {
		CertificateAndPrivateKey kp = null;

		try {
			com.lordara.core.crypto.CryptoVerification
					.changeNoProvenMode();

			LordaraPKCS12Provider.addAsProvider();
			FileInputStream fis = new FileInputStream(filePath);

			PKCS12 ks = new PKCS12();
			Vector vec = new Vector();
			boolean val = false;
			try {
				val = ks.load(password.toCharArray(), fis);

				if (!val)
					throw new Exception("invalid mac");

				Enumeration enu = ks.getKeyPairs();
				while (enu.hasMoreElements()) {
					byte[][] result = new byte[2][];
					kp = (CertificateAndPrivateKey) enu.nextElement();
					result[0] = ((X509Certificate) kp.getCertificate()).getEncoded();
					result[1] = getEncryptedPrivateKey(kp.getPrivateKey(), password);
					vec.add(result);
				}

				return vec;
			} catch (IOException ioe) {
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);

				if (ioe.toString().indexOf("BadPaddingException") >= 0) {
					throw new Exception("BadPaddingException");
				} else if (ioe.toString().indexOf("NoSuchAlgorithmException") >= 0) {
					throw new Exception("NoSuchAlgorithmException");
				} else if (ioe.toString().indexOf("NoSuchProviderException") >= 0) {
					throw new Exception("NoSuchProviderException");
				} else if (ioe.toString().indexOf("ASN1Exception") >= 0) {
					throw new Exception("ASN1Exception");
				} else if (ioe.toString().indexOf("PKCS12Exception") >= 0) {
					throw new Exception("PKCS12Exception");
				} else {
					throw new Exception(ioe.toString()
							+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
				}
			} catch (Exception e) {
				INISAFECore.CoreLogger(1,
						" PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception(e.toString()
						+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * PKCS12 cert & pri : loadsPKCS12 <br>
	 * Base64 인코딩된 PKCS12 데이터의 모든 인증서와 암호화된 개인키를 반환
	 *
	 * @param encodedPKCS12 Base64 인코딩된 PKCS12 데이터
	 * @param password 비밀번호
	 * @throws Exception * @see Exception
	 * @return Vector 인증서, 암호화된 개인키 쌍 목록
	 *
	 */
	public static Vector loadsPKCS12(String encodedPKCS12, String password)
			throws Exception {
		return loadsPKCS12(encodedPKCS12, password.toCharArray());
	}

	public static Vector loadsPKCS12(String encodedPKCS12, char[] password)
			throws Exception {
		CertificateAndPrivateKey kp = null;

		try {
			com.lordara.core.crypto.CryptoVerification
					.changeNoProvenMode();
			// add PKCS12 Provider.
			LordaraPKCS12Provider.addAsProvider();

			PKCS12 ks = new PKCS12();
			Vector vec = new Vector();
			boolean val = false;
			try {
				val = ks.load(password, new ByteArrayInputStream(Base64Util
						.decode(encodedPKCS12.getBytes())));
				if (!val)
					throw new Exception("invalid mac");
				Enumeration enu = ks.getKeyPairs();
				while (enu.hasMoreElements()) {
					byte[][] result = new byte[2][];
					kp = (CertificateAndPrivateKey) enu.nextElement();
					result[0] = ((X509Certificate) kp.getCertificate()).getEncoded();
					result[1] = getEncryptedPrivateKey(kp.getPrivateKey(), password);
					vec.add(result);
				}

				return vec;
			} catch (IOException ioe) {
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);

				if (ioe.toString().indexOf("BadPaddingException") >= 0) {
					throw new Exception("BadPaddingException");
				} else if (ioe.toString().indexOf("NoSuchAlgorithmException") >= 0) {
					throw new Exception("NoSuchAlgorithmException");
				} else if (ioe.toString().indexOf("NoSuchProviderException") >= 0) {
					throw new Exception("NoSuchProviderException");
				} else if (ioe.toString().indexOf("ASN1Exception") >= 0) {
					throw new Exception("ASN1Exception");
				} else if (ioe.toString().indexOf("PKCS12Exception") >= 0) {
					throw new Exception("PKCS12Exception");
				} else {
					throw new Exception(ioe.toString()
							+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
				}
			} catch (Exception e) {
				INISAFECore.CoreLogger(1,
						" PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception(e.toString()
						+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			}
		} catch (Exception e) {
			throw e;
		}

	}
}
