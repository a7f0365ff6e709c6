package com.lordara.core.crypto;

import com.lordara.asn1.ASN1BitString;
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
 * Key Pair 생성을 위한 Class 
 *
 */
public class INIHandlerKeyPair extends CryptoVerification {

	/**
	 * <b>설명</b>
	 *    개인키를 로드한다.
	 * <p>
	 * @param filename 개인키 파일 경로
	 * @param password 개인키 비밀번호
	 * @return 개인키 객체
	 * @throws INICoreException 개인키 로드 중 발생되는 예외처리
	 */
	public static PrivateKey loadPrivateKey(String filename,
											String password)
											throws INICoreException {
		
		File privateKeyFile = null;
		FileInputStream fis = null;
		char[] charPassword = null;
		
		try {			
			privateKeyFile = new File(filename);
			if(! privateKeyFile.exists()) {
				throw new FileNotFoundException(filename);
			}
			
			charPassword = password.toCharArray();
			
			fis = new FileInputStream(filename);
			DataInputStream dis = new DataInputStream(fis);
			int size = dis.available();
			if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE) {
				throw new INICoreException();
			}
			
			byte[] encryptedkey = new byte[size];
			dis.readFully(encryptedkey);
			
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			
			// decrypt
			PBEKeySpec pbeKeySpec = new PBEKeySpec(charPassword);
			PrivateKey privateKey = epki.decrypt(pbeKeySpec);
			
			return privateKey;
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 찾을 수 없습니다. (개인키 파일 경로 : "+filename+")");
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
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {}
			}
		}
	}
	
	/**
	 * <b>설명</b>
	 *    개인키를 로드한다.
	 * <p>
	 * @param encryptedkey 개인키 바이트
	 * @param password 개인키 비밀번호
	 * @return 개인키 객체
	 * @throws INICoreException 개인키 로드 중 발생되는 예외처리
	 */			
	public static PrivateKey loadPrivateKey(byte[] encryptedkey,
											String password)  
											throws InvalidKeyException,
											       NoSuchAlgorithmException,
											       InvalidKeySpecException,
											       com.lordara.cryptox.NoSuchPaddingException,
											       InvalidAlgorithmParameterException,
											       com.lordara.cryptox.IllegalBlockSizeException,
											       NoSuchProviderException,
											       com.lordara.cryptox.BadPaddingException,
											       InvalidParameterSpecException,
											       ASN1Exception,
											       IOException,
											       INICoreException{
		
		char[] charPassword = null;
		try {
			charPassword = password.toCharArray();
			PrivateKey privateKey = loadPrivateKey(encryptedkey, charPassword);
			return privateKey;			
		} catch (Exception e) {			
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");						
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}
	
	/**
	 * <b>설명</b>
	 *    개인키를 로드한다.
	 * <p>
	 * @param skey 개인키 파일 경로
	 * @param passWord 개인키 비밀번호
	 * @return 개인키 객체
	 * @throws INICoreException 개인키 로드 중 발생되는 예외처리
	 */					
	public static PrivateKey loadPrivateKey(String skey, char[] passWord) throws INICoreException {
		
		// skey : PEM 포맷 암호화 개인키 파일 경로
		
		FileInputStream fis = null;
		PEMInputStream pin = null;
		byte[] data = null;
		PrivateKey privatekey = null;
		
		try {
			
			fis = new FileInputStream(skey);
			pin = new PEMInputStream(fis, "ENCRYPTED PRIVATE KEY");
			data = pin.readAllBytes();
			
			privatekey = loadPrivateKey(data, passWord);
			
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try {
				if(fis!=null) fis.close();
			} catch (Exception e) {
				//do nothing
			}
			
			try {
				if(pin!=null) pin.close();
			} catch (Exception e) {
				//do nothing
			}
		}
		
		return privatekey;
	}

	/**
	 * <b>설명</b>
	 *    개인키를 로드한다.
	 * <p>
	 * @param encryptedkey 개인키 바이트
	 * @param password 개인키 비밀번호
	 * @return 개인키 객체
	 * @throws INICoreException 개인키 로드 중 발생되는 예외처리
	 */		
	public static PrivateKey loadPrivateKey(byte[] encryptedkey,
											char[] password) 
											throws InvalidKeyException, 
												   NoSuchAlgorithmException, 
												   InvalidKeySpecException, 
												   com.lordara.cryptox.NoSuchPaddingException, 
												   InvalidAlgorithmParameterException, 
												   com.lordara.cryptox.IllegalBlockSizeException, 
												   NoSuchProviderException, 
												   com.lordara.cryptox.BadPaddingException, 
												   InvalidParameterSpecException, 
												   ASN1Exception, 
												   IOException, 
												   INICoreException{
		

		PBEKeySpec pbeKeySpec = null;
		try {
			// 개인키 암호화 문자열을 바탕으로 개인키 객체 생성
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			pbeKeySpec = new PBEKeySpec(password);
			PrivateKey privateKey = epki.decrypt(pbeKeySpec);
			return privateKey;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			if(pbeKeySpec != null) {
				pbeKeySpec.clearPassword();
			}
		}
	}
	
	/**
	 * <b>설명</b>
	 *    개인키를 로드한다.(PEM/OpenSSL 포맷 지원)
	 * <p>
	 * @param fileName
	 * @param passWord
	 * @return
	 * @throws Exception
	 */			
	public static PrivateKey loadPrivateKeyOfPEM(String fileName, String passWord) throws Exception {
		PrivateKey privateKey = null;
		byte[] bytes = null;
		FileInputStream fis = null;
		DataInputStream dis = null;	
		
		try {
			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
			int size = dis.available();
			
			if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE) {
				throw new Exception();
			}
			
			bytes = new byte[size];
			dis.readFully(bytes);			
			
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			INISAFECore.CoreLogger(1, "개인키 파일 경로: "+fileName);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("It cannot load a private key");
		} finally{
			try {
				if(dis != null){
					dis.close();					
				}
			} catch (Exception e) {
				//do nothing
			}
			
			try {
				if(fis != null){
					fis.close();
				}
			} catch (Exception e) {
				//do nothing
			}
		}
			
		try {
			char []passwd = passWord.toCharArray();
			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			
			privateKey = OpenSSLPEM.getDecryptedPrivateKey(new String(bytes), pbeSpec);	
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("It cannot load a private key");
		}
		
		return privateKey;
	}
	
	/**
	 * <b>설명</b>
	 *		(PEM/OpenSSL  포맷 지원) 사용자 개인키를 로딩한다.
	 * <p>
	 * @param path 사용자 개인키의 경로
	 * @param passwd 사용자 개인키의 비밀번호
	 * @return PrivateKey 사용자개인키객체
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(String path, String passwd) throws INICoreException {
		
		PrivateKey userPrivateKey = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			int size = fis.available();
			
			if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE) {
				throw new INICoreException();
			}
			
			byte[] ccByte = new byte[size];
			fis.read(ccByte);
			String priv = new String(ccByte);
			userPrivateKey = OpenSSLPEM.getDecryptedPrivateKey(priv, new PBEKeySpec(passwd.toCharArray()));
		} catch (IOException ie) {
			INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. 개인키 경로:"+path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);						
			throw new INICoreException(ie);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다. 개인키 경로:"+path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try {
				if(fis != null) fis.close();
			} catch (Exception ignore) {}
		}
		
		return userPrivateKey;
	}
	
	/**
	 * <b>설명</b>
	 *		(PEM/OpenSSL  포맷 지원) 사용자 개인키를 로딩한다.
	 * <p>
	 * @param encryptedkey 개인키 암호화 문자열
	 * @param passwd 개인키 비밀번호
	 * @return PrivateKey
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(byte[] encryptedkey, String passwd) throws INICoreException {
		
		PrivateKey userPrivateKey = null;
		try {
			char[] charPasswd = passwd.toCharArray();
			userPrivateKey = loadUserPrivateKey(encryptedkey, charPasswd);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new INICoreException(e);
		}
		
		return userPrivateKey;
	}
	
	/**
	 * <b>설명</b>
	 *		(PEM/OpenSSL  포맷 지원) 사용자 개인키를 로딩한다.
	 * <p>
	 * @param encryptedkey 개인키 암호화 문자열
	 * @param passwd 개인키 비밀번호
	 * @return PrivateKey
	 * @throws INICoreException
	 */ 
	public static PrivateKey loadUserPrivateKey(byte[] encryptedkey, char[] passwd) throws INICoreException {
		
		PrivateKey userPrivateKey = null;
		try {
			String priv = new String(encryptedkey);
			userPrivateKey = loadUserPrivateKey(priv, passwd);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);						
			throw new INICoreException(e);
		}
		
		return userPrivateKey;
	}
	
	/**
	 * <b>설명</b>
	 *		(PEM/OpenSSL  포맷 지원) 사용자 개인키를 로딩한다.
	 * <p>
	 * @param encryptedkey
	 * @param passwd
	 * @return PrivateKey
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(String encryptedkey, char[] passwd) throws INICoreException {
		
		PrivateKey userPrivateKey = null;
		PBEKeySpec pbeKeySpec = null;
		try {
			pbeKeySpec = new PBEKeySpec(passwd);
			userPrivateKey = OpenSSLPEM.getDecryptedPrivateKey(encryptedkey, pbeKeySpec);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			if(pbeKeySpec != null) {
				pbeKeySpec.clearPassword();
			}
		}
		
		return userPrivateKey;
	}
	
	/**
	 * <b>설명</b>
	 *    RSA Public Key를 PEM파일로 인코딩(바이트 배열) ASN1EXception을 던질수도 있다고 해서 IOException 같이 throw
	 * <p>
	 * @param pubKey RSA Public Key
	 * @return ASN1데이터 인코딩 값
	 * @throws ASN1Exception, IOException
	 */
	
	public static byte[] encodePemPubKey(RSAPublicKey pubKey) throws ASN1Exception, IOException {
		DEREncoder enc = new DEREncoder();
		
		int secid = enc.encodeSequence();
		// Encode Modulus
		enc.encodeInteger(pubKey.getModulus());
		// Encode Exponent
		enc.encodeInteger(pubKey.getPublicExponent());
		
		enc.endOf(secid);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PEMOutputStream pos = new PEMOutputStream(bos, "RSA PUBLIC KEY");
		pos.write(enc.toByteArray());
		pos.flush();

		return bos.toByteArray();
	}

	/**
	 * <b>설명</b>
	 *    PEM 인코딩 스트링을 RSA Public Key로 변환 ASN1, IO Exception 을 던질수 있다고 함.
	 * <p>
	 * @param keyString PEM으로 인코딩된 RSA Public Key
	 * @return RSA Public Key
	 * @throws ASN1Exception, IOException, InvalidKeyException
	 */	
	
	public static RSAPublicKey decodePemPubKey(String keyString) throws IOException, InvalidKeyException, ASN1Exception {
		// Keystring은 -----BEGIN XXXXX KEY----- skip --- 이렇게 포맷되어있다
		String START_TAG = "KEY-----";
		String END_TAG = "-----END";
			
		int startInd = keyString.indexOf(START_TAG);
		int endInd = keyString.indexOf(END_TAG);
		
		String B64 = keyString.substring(startInd + START_TAG.length(), endInd);
		byte[] decedB64 = Base64Util.decode(B64.getBytes());
		
		DERDecoder dec = new DERDecoder(decedB64);
		
		int id = dec.decodeSequence();
		BigInteger mod = dec.decodeInteger();
		BigInteger pubExp = dec.decodeInteger();
		
		dec.endOf(id);
		
		RSAPublicKeyImpl pubKey = new RSAPublicKeyImpl(mod, pubExp);
		return pubKey;
	}

	/**
	 * <b>설명</b>
	 *    개인키를 주어진 패스워드로 암호화한다.
	 * <p>
	 * @param privKey  RSA개인키
	 * @param password 암호화 패스워드 
	 * @return [암호화된 개인키] == EncryptedPrivateKeyInfo.getEncoded()
	 * @throws Exception
	 */
	
	public static byte[] getEncryptedPrivateKey(PrivateKey privKey, String password) 
			throws Exception {
		char []passwd = password.toCharArray();
		return getEncryptedPrivateKey(privKey, passwd);
	}			
	
	
	/**
	 * <b>설명</b>
	 *    개인키를 주어진 패스워드로 암호화한다.
	 * <p>
	 * @param privKey  RSA개인키
	 * @param password 암호화 패스워드 
	 * @return [암호화된 개인키] == EncryptedPrivateKeyInfo.getEncoded()
	 * @throws Exception
	 */
	
	public static byte[] getEncryptedPrivateKey(PrivateKey privKey, char[] password) 
			throws Exception {
		
		PrivateKeyInfo keyInfo = new PrivateKeyInfo(privKey);
		PBEKeySpec spec = new PBEKeySpec(password);
		
		AlgorithmID encAlg = new AlgorithmID("1.2.410.200004.1.15");
		AlgorithmParameters pbeParams = AlgorithmParameters.getInstance("PBE");
		
		SecureRandom random = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
		byte[] iv = new byte[8]; 
		random.nextBytes(iv);
		pbeParams.init(new PBEParameterSpec(iv, 2048));
		encAlg.setParameter(pbeParams.getEncoded());
		EncryptedPrivateKeyInfo encKeyInfo = 
			new EncryptedPrivateKeyInfo(keyInfo, spec, encAlg);
		
		spec.clearPassword();
		
		return encKeyInfo.getEncoded();
	}

	/**
	 * <b>설명</b>
	 *     PKCS#8 형태 개인키로 생성시 사용 
	 * <p>
	 * @param password 패스워드
	 * @return 2개의 개체를 반환하기 때문에 Object[] 배열로 반환
	 * @throws Exception
	 */
	public static final Object[] generateWithPKCS8(String password) throws Exception {
		try {
			Object[] obj = generate();
			PublicKey publicKey = (PublicKey) obj[0];
			PrivateKey privateKey = (PrivateKey) obj[1];

			// Encrypt Private key
			AlgorithmID pbeAlgoID = new AlgorithmID("1.2.410.200004.1.15");

			AlgorithmParameters pbeParams = AlgorithmParameters.getInstance("PBE");
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[8];
			random.nextBytes(salt);
			pbeParams.init(new PBEParameterSpec(salt, 2048));
			pbeAlgoID.setParameter(pbeParams.getEncoded());

			PrivateKeyInfo pkinfo = new PrivateKeyInfo(privateKey);

			pkinfo.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);

			EncryptedPrivateKeyInfo epkinfo =
				new EncryptedPrivateKeyInfo(pkinfo, new PBEKeySpec(password.toCharArray()), pbeAlgoID);
			
			Object[] result = new Object[2];
			result[0] = publicKey;
			result[1] = epkinfo;
			return result;
		}
		catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * <b>설명</b>
	 *	1024사이즈의 키 페어를 생성한다.
	 * <p>
	 * @return KeyPair 생성된 KeyPair<br>
	 * 반환값은 Object[] 배열로 publicKey는 0번째, privateKey는 1번째에 있다.<br>
	 * publicKey  : PublicKey, privateKey : PrivateKey 객체<br>
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public static final Object[] generate() throws NoSuchAlgorithmException, NoSuchProviderException {
		return generate(1024);
	}	
	
	/**
	 * <b>설명</b>
	 *	지정된 사이즈의 키 페어를 생성한다.
	 * <p>
	 * @param keySize 생성할 키 페어의 사이즈 값
	 * @return KeyPair 생성된 KeyPair<br> 
	 * 반환값은 Object[] 배열로 publicKey는 0번째, privateKey는 1번째에 있다.<br>
	 * publicKey  : PublicKey, privateKey : PrivateKey 객체<br> 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */	
	public static final Object[] generate(int keySize)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException {

		SecureRandom sr = SecureRandom.getInstance("FIPS186-2Appendix3");

		KeyPairGenerator kg =
			KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);

		kg.initialize(keySize, sr); // 사이즈키 값 입력한다.

		KeyPair kp = kg.generateKeyPair();

		// get keys
		PublicKey publicKey = kp.getPublic();
		PrivateKey privateKey = kp.getPrivate();
		Object[] obj = new Object[2];
		obj[0] = publicKey;
		obj[1] = privateKey;
		return obj;
	}

	/**
	* <b>설명</b>
	*	개인키 비밀번호 변경한다.
	* <p>
	* @param keyfile 개인키 파일 경로
	* @param oldPassword 기존 비밀번호
	* @param newPassword 변경할 비밀번호
	* @return byte[] 개인키 암호화 문자열
	* @throws INICoreException
	*/
	public static byte[] doPrivateKeyChangePassword(String keyfile,
														String oldPassword,
														String newPassword) throws INICoreException{
		File originFile = new File(keyfile);
		FileInputStream fis = null;
		EncryptedPrivateKeyInfo epki = null;
		AlgorithmID encAlg = null;
		PBEKeySpec pbeKeySpec = null;
		PrivateKey privateKey = null;
		PrivateKeyInfo pkInfo = null;
		byte[] new_enc_key = null;
		EncryptedPrivateKeyInfo epkInfo = null;

		try {
			fis = new FileInputStream(originFile);
			epki = new EncryptedPrivateKeyInfo(fis);
			encAlg = epki.getAlgorithmID();
			pbeKeySpec = new PBEKeySpec(oldPassword.toCharArray());
			privateKey = epki.decrypt(pbeKeySpec);
			pbeKeySpec = new PBEKeySpec(newPassword.toCharArray()); //new passwd
			pkInfo = new PrivateKeyInfo(privateKey);
			pkInfo.setPrivateKeyAlgorithm(new AlgorithmID(privateKey.getAlgorithm()));
			epkInfo = new EncryptedPrivateKeyInfo(pkInfo, pbeKeySpec, encAlg);
			new_enc_key = epkInfo.getEncoded();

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
				if(fis != null) fis.close();
			} catch (Exception e) {}
		}
		return new_enc_key;
	}

	/**
	* <b>설명</b>
	*	개인키 비밀번호 변경한다.
	* <p>
	* @param priKey 개인키
	* @param oldPassword 기존 비밀번호
	* @param newPassword 변경할 비밀번호
	* @return byte[] 개인키 암호화 문자열
	* @throws INICoreException
	*/	
	public static byte[] doPrivateKeyChangePassword(byte[] priKey, char[] oldPassword, char[] newPassword ) 
			throws INICoreException {
		EncryptedPrivateKeyInfo epki = null;
		AlgorithmID encAlg = null;
		PBEKeySpec pbeKeySpecOld = null;
		PBEKeySpec pbeKeySpecNew = null;
		PrivateKey privateKey = null;
		PrivateKeyInfo pkInfo = null;
		byte[] new_enc_key = null;
		EncryptedPrivateKeyInfo epkInfo = null;
		
		try {
			epki = new EncryptedPrivateKeyInfo(priKey);
			encAlg = epki.getAlgorithmID();
			pbeKeySpecOld = new PBEKeySpec(oldPassword);
			privateKey = epki.decrypt(pbeKeySpecOld);
			pbeKeySpecNew = new PBEKeySpec(newPassword); 
			pkInfo = new PrivateKeyInfo(privateKey);
			pkInfo.setPrivateKeyAlgorithm(new AlgorithmID(privateKey.getAlgorithm()));
			epkInfo = new EncryptedPrivateKeyInfo(pkInfo, pbeKeySpecNew, encAlg);
			new_enc_key = epkInfo.getEncoded();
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
			if(pbeKeySpecOld != null) pbeKeySpecOld.clearPassword();
			if(pbeKeySpecNew != null) pbeKeySpecNew.clearPassword();
		}
		return new_enc_key;
	}


	/**
	* <b>설명</b>
	*  개인키에 담긴 랜덤값(R)을 가져온다.
	* <p>
	* @param keypath 사용자 개인키 
	* @param password 패스워드
	* @return byte[] 반환 값
	* @throws INICoreException
	*/	
	public static byte[] getVIDRandom(String keypath, String password) throws INICoreException {
		PrivateKey pkey = null;
		byte[] random = null;
		
		try{
			pkey = loadPrivateKey(keypath, password);
			random = getVIDRandom(pkey);
		}catch(INICoreException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
		
		return random;
	}

	/**
	* <b>설명</b>
	*  개인키에 담긴 랜덤값(R)을 가져온다.
	* <p>
	* @param key 개인키 바이트
	* @param password 패스워드
	* @return byte[] 반환 값
	* @throws INICoreException
	*/		
	public static byte[] getVIDRandom(byte[] key, char[] password ) throws INICoreException {
		return getVIDRandom(key, password, true);
	}

	/**
	* <b>설명</b>
	*  개인키에 담긴 랜덤값(R)을 가져온다.
	* <p>
	* @param key 개인키 바이트
	* @param password 패스워드 
	* @param b64 b64 포멧 사용 여부
	* @return byte[] 반환 값
	* @throws INICoreException
	*/
	public static byte[] getVIDRandom(byte[] key, char[] password, boolean b64) throws INICoreException {
		// private key 객체 가져오기
		PrivateKey pkey = null;
		byte[] random = null;
		
		try {
			pkey = loadPrivateKey(key, password);
			random = getVIDRandom(pkey, b64);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new INICoreException(e);
		}
		
		return random;
	}

	/**
	* <b>설명</b>
	*  개인키에 담긴 랜덤값(R)을 가져온다.
	* <p>
	* @param pkey 개인키 객체
	* @return byte[] 반환 값
	* @throws INICoreException
	*/	
	public static byte[] getVIDRandom(PrivateKey pkey) throws INICoreException {
		return getVIDRandom(pkey, true);
	}

	/**
	* <b>설명</b>
	*  개인키에 담긴 랜덤값(R)을 가져온다.
	* <p>
	* @param pkey 개인키 객체
	* @param b64 b64 포멧 사용 여부
	* @return byte[] 반환 값
	* @throws INICoreException
	*/
	public static byte[] getVIDRandom(PrivateKey pkey, boolean b64) throws INICoreException {
		byte[] R = null;
		// 해당 PrivateKey의 R값을 가져온다.
		PrivateKeyInfo pkinfo = null;
		Attribute randAttr = null;
		
		try {
			pkinfo = new PrivateKeyInfo(pkey.getEncoded());
			randAttr = pkinfo.getAttribute("1.2.410.200004.10.1.1.3");
			if (randAttr == null || randAttr.size()<=0) {
				//개인키에 R 값이 없는 경우 LOG를 출력한다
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
		
		
		// 첫 번째 값을 가져와 BerDecoding
		try {
			BERDecoder dec = new BERDecoder(randAttr.attributeAt(0));
			ASN1BitString randomBitStr = dec.decodeBitString();
			R = randomBitStr.getAsByteArray();
			
			// 필요하다면 base64 인코딩
			if (b64)
				R = Base64Util.encode(R, false);
		} catch (Exception e) {
			return null;
		}
		
		return R;
	}

	/**
	* <b>설명</b>
	* pkcs#8로 포맷되어있는 사용자 개인키를 java를 이용하여 parsing 가능한 형태의 사용자 개인키를 얻는다.
	* <p>
	* @param pKey pkcs#8로 포맷되어있는 사용자 개인키
	* @return byte[] java 형태의 사용자 개인키
	* @throws INICoreException
	*/	
	public static byte[] getEncryptedPrivateKeyInfo(byte[] pKey) throws INICoreException {
		
		EncryptedPrivateKeyInfo epki = null;
		byte[] binKey = null;
		
		try {
			epki = new EncryptedPrivateKeyInfo(Base64Util.decode(pKey));
			binKey = epki.getEncoded();
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new INICoreException(e);
		}
		return binKey;		
	}



	/**
	* <b>설명</b>
	* 개인키객체를 로딩한다.
	* <p>
	* @param privatekey 사용자 개인키
	* @return PrivateKey 개인키객체
	*/	
	public static PrivateKey getPrivateKey(byte [] privatekey){
		RSAPrivateCrtKeyImpl rpk=null;
		try {
			rpk=new RSAPrivateCrtKeyImpl(privatekey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return rpk;
	}

	/**
	* <b>설명</b>
	* KCDSA 키쌍을 생성한다.
	* <p>
	* @return Object[] 키쌍 객체 배열
	* @throws INICoreException
	*/	
	public static Object[] getKCDSAKeyPair() throws INICoreException {
		return getKCDSAKeyPair(2048, 224);
	}		

	/**
	* <b>설명</b>
	*	KCDSA 키쌍을 생성한다.
	* <p>
	* @param pSize KCDSA p Size
	* @param qSize KCDSA q Size
	* @return Object[] 키쌍 객체 배열
	* @throws INICoreException
	*/			
	public static Object[] getKCDSAKeyPair(int pSize, int qSize) throws INICoreException {
		Object[] obj = new Object[2];
		try {
			KCDSAGenParameterSpec kgen = new KCDSAGenParameterSpec(pSize, qSize);
			SecureRandom random = SecureRandom.getInstance("FIPS186-2Appendix3", LordaraProvider.NAME);
			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			apg.init(kgen);
			AlgorithmParameters ap = apg.generateParameters();
			KCDSAParameterSpec myspec = ap.getParameterSpec(KCDSAParameterSpec.class);
			KeyPairGenerator kg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			kg.initialize(myspec,random);
			KeyPair kp = kg.generateKeyPair();
			obj[0] = kp.getPublic();
			obj[1] = kp.getPrivate();
		} catch (Exception e) {
			throw new INICoreException(e);
		}
		return obj;
	}
	

	/**
	* <b>설명</b>
	* DER 포맷의 RSAPrivateKey에서 RSA의 private key 값을 가져온다.
	* <p>
	* @param der der 포맷 형식 바이트 
	* @return RSAPrivateCrtKey
	* @throws INICoreException
	*/		
	public static RSAPrivateCrtKey decodeRSAPrivateKey(byte[] der) throws INICoreException {
		try {
			DERDecoder dec = new DERDecoder(der);
			
		    int id = dec.decodeSequence();
		
		    // version (INTEGER)
		    dec.decodeIntegerAsInt();
		
		    // modulus (INTEGER)
		    BigInteger modulus = dec.decodeInteger();
		
		    // publicExponent (INTEGER)
		    BigInteger publicExponent = dec.decodeInteger();
		
		    // privateExponent (INTEGER)
		    BigInteger privateExponent = dec.decodeInteger();
		
		    // primeP (INTEGER)
		    BigInteger primeP = dec.decodeInteger();
		
		    // primeQ (INTEGER)
		    BigInteger primeQ = dec.decodeInteger();
		
		    // primeExponentP (INTEGER)
		    BigInteger privateExponentP = dec.decodeInteger();
		
		    // primeExponentQ (INTEGER)
		    BigInteger privateExponentQ = dec.decodeInteger();
		
		    // crtCoefficient (INTEGER)
		    BigInteger crtCoefficient = dec.decodeInteger();
		
		    dec.endOf(id);
		    return new RSAPrivateCrtKeyImpl(modulus, publicExponent, privateExponent,
		        primeP, primeQ, privateExponentP, privateExponentQ, crtCoefficient);
		}
		catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
	      throw new INICoreException("decodeRSAPrivateKey:Exception:[" + e.getMessage() + "]");
	    }
	}

	/**
	* <b>설명</b>
	* PFX 포맷을 생성한다. (KeyStore를 사용함)
	* <p>
	* @param cert 사용자 인증서 배열 
	* @param privateKey 개인키 객체
	* @param passWord 패스워드
	* @return byte[] PKCS12 포맷 형식 바이트 배열
	* @throws Exception
	*/
	public static byte[] savePKCS12(Certificate[] cert, 
									PrivateKey privateKey,
									String passWord) throws Exception {
		KeyStore kstore; // PKCS12
		
		String alias = "User";
		
		try {
			// add as provider
			LordaraPKCS12Provider.addAsProvider();
			kstore = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
			kstore.load(null, null);
			
			String pass = passWord;
			kstore.setKeyEntry(alias, privateKey, pass.toCharArray(), cert);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			kstore.store(baos, pass.toCharArray());
			
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
	}

	/**
	* <b>설명</b>
	* PFX 포맷을 생성한다.
	* <p>
	*  @param cert 인증서 배열
	*  @param privateKey PrivateKey 배열 
	*  @param password 암호 문자열
	*  @return 	byte[] PKCS12 포맷 형식 바이트 배열
	*/		
	public static byte[] savePKCS12(Certificate[] cert, PrivateKey[] privateKey, String password) throws Exception {
		char []passwd = password.toCharArray();
		return savePKCS12(cert, privateKey, passwd);
	}

	/**
	* <b>설명</b>
	* PFX 포맷을 생성한다.
	* <p>
	*  @param cert 인증서 배열
	*  @param privateKey PrivateKey 배열 
	*  @param password 암호 문자열
	*  @return 	byte[] PKCS12 포맷 형식 바이트 배열
	*/
	public static byte[] savePKCS12(Certificate[] cert, PrivateKey[] privateKey, char[] password) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//인증서와 개인키로부터 PFX 데이터를 생성한다.
		String alias = "User_";
		
		try {
			PKCS12 p12= new PKCS12();
			
			for (int i = 0; i < cert.length; i++) {
		         p12.addKeyPair(alias+i, privateKey[i], cert[i]);
		    }
			p12.store(password, baos);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return baos.toByteArray();
	}

	/**
	* <b>설명</b>
	* PFX 파일을 로드한다.
	* <p>
	*  @param filePath pfx 파일 경로 
	*  @param password pfx파일 패스워드 
	*  @return byte[][] index 0은 인증서 바이트이고, index 1은 개인키 바이트로 구성되어 있다.
	*/	
	public static byte[][] loadPKCS12(String filePath,
									 String password) throws Exception {
		
		// PKCS12 file load 하기
		byte[][] obj = new byte[2][];
		CryptoVerification.changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		FileInputStream fis = new FileInputStream(filePath);
		PKCS12 p12 = new PKCS12();
		
		boolean verify = p12.load(password.toCharArray(), fis);
		
		if(!verify) {
			throw new Exception("invalid mac");
		}
		
		Enumeration enu = p12.getKeyPairs();
		
		CertificateAndPrivateKey capk = (CertificateAndPrivateKey) enu.nextElement();
		X509Certificate cert = (X509Certificate) capk.getCertificate();
		obj[0] = cert.getEncoded();
		PrivateKey privKey = capk.getPrivateKey();
		obj[1] = INIHandlerKeyPair.getEncryptedPrivateKey(privKey, password);
		
		return obj;
	}

	/**
	* <b>설명</b>
	* PFX파일의 정보를  리스트로 가져온다
	* <p>
	* @param filePath pfx 파일 경로
	* @param password pfx파일 패스워드 
	* @return Vector 인증서,개인키 배열 객체 
	* @throws Exception
	*/		
	public static Vector loadsPKCS12fromFile(String filePath, String password) throws Exception {
		// PKCS12 file load 하기
		CryptoVerification.changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		FileInputStream fis = new FileInputStream(filePath);
		PKCS12 p12 = new PKCS12();
		Vector v = new Vector();
		boolean verify = false;
		try {
			verify = p12.load(password.toCharArray(), fis);
			
			if(!verify) {
				throw new Exception("invalid mac");
			}
			
			Enumeration enu = p12.getKeyPairs();
			
			while(enu.hasMoreElements()) {
				byte[][] obj = new byte[2][];
				CertificateAndPrivateKey capk = (CertificateAndPrivateKey) enu.nextElement();
				X509Certificate cert = (X509Certificate) capk.getCertificate();
				obj[0] = cert.getEncoded();
				PrivateKey privKey = capk.getPrivateKey();
				obj[1] = INIHandlerKeyPair.getEncryptedPrivateKey(privKey, password);
				v.add(obj);
			}
			return v;
		}
		catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			
			if((e.toString()).indexOf("BadPaddingException") > -1)
				throw new Exception("BadPaddingException");
			else
			if((e.toString()).indexOf("NoSuchAlgorithmException") > -1)
				throw new Exception("NoSuchAlgorithmException");
			else
			if((e.toString()).indexOf("NoSuchProviderException") > -1)
				throw new Exception("NoSuchProviderException");
			else
			if((e.toString()).indexOf("ASN1Exception") > -1)
				throw new Exception("ASN1Exception");
			else
			if((e.toString()).indexOf("PKCS12Exception") > -1)
				throw new Exception("PKCS12Exception");
			else throw new Exception((e.toString()+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. "));
		}
		catch (Exception e) {
			INISAFECore.CoreLogger(1, " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new Exception((e.toString()+ ", PKCS12 인증서 로드 중에 오류가 발생했습니다. "));
		}
	}

	/**
	* <b>설명</b>
	* PFX파일의 정보를리스트로 가져온다.<br>
	* byte[][] index 0은 인증서 바이트이고, index 1은 개인키 바이트로 구성되어 있으며 List 형태로 되어 있다.
	* <p>
	* @param pkcs12String pfx 파일 형식 문자열
	* @param password pfx파일 패스워드 
	* @return Vector 인증서,개인키 배열 객체
	* @throws Exception
	*/
	public static Vector loadsPKCS12(String pkcs12String, String password) throws Exception {
		char[] chrPass = password.toCharArray();
		return loadsPKCS12(pkcs12String, chrPass);
	}

	/**
	* <b>설명</b>
	* PFX파일의 정보를리스트로 가져온다.<br>
	* byte[][] index 0은 인증서 바이트이고, index 1은 개인키 바이트로 구성되어 있으며 List 형태로 되어 있다.
	* <p>
	* @param pkcs12String pfx 파일 형식 문자열  
	* @param password 패스워드 
	* @return Vector 인증서,개인키 배열 객체
	* @throws Exception
	*/	
	public static Vector loadsPKCS12(String pkcs12String, char[] password) throws Exception {
		CryptoVerification.changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		boolean verify = false;
		PKCS12 p12 = new PKCS12();
		Vector v = new Vector();
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(Base64Util.decode(pkcs12String.getBytes()));
			verify = p12.load(password, bis);
			
			if(!verify) {
				throw new Exception("invalid mac");
			}
			
			Enumeration enu = p12.getKeyPairs();
			
			while(enu.hasMoreElements()) {
				byte[][] obj = new byte[2][];
				CertificateAndPrivateKey capk = (CertificateAndPrivateKey) enu.nextElement();
				X509Certificate cert = (X509Certificate) capk.getCertificate();
				obj[0] = cert.getEncoded();
				PrivateKey privKey = capk.getPrivateKey();
				obj[1] = INIHandlerKeyPair.getEncryptedPrivateKey(privKey, password);
				v.add(obj);
			}
			
			return v;
		}
		catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			
			if((e.toString()).indexOf("BadPaddingException") > -1)
				throw new Exception("BadPaddingException");
			else
			if((e.toString()).indexOf("NoSuchAlgorithmException") > -1)
				throw new Exception("NoSuchAlgorithmException");
			else
			if((e.toString()).indexOf("NoSuchProviderException") > -1)
				throw new Exception("NoSuchProviderException");
			else
			if((e.toString()).indexOf("ASN1Exception") > -1)
				throw new Exception("ASN1Exception");
			else
			if((e.toString()).indexOf("PKCS12Exception") > -1)
				throw new Exception("PKCS12Exception");
			else throw new Exception((e.toString() + ", PKCS12 인증서 로드 중에 오류가 발생했습니다. "));
		}
		catch (Exception e) {
			INISAFECore.CoreLogger(1, " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception((e.toString() + ", PKCS12 인증서 로드 중에 오류가 발생했습니다. "));
		}
	}
}
