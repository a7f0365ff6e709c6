/*
 * Stand-in for the maker's com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo (INISAFE PKCS library, not available):
 * a PKCS#8 EncryptedPrivateKeyInfo { encryptionAlgorithm, encryptedData }.
 * - pbeWithSHA1AndSEED-CBC (1.2.410.200004.1.15, the Korean key encryption, parameters PBEParameter { salt,
 *   iterationCount }) is done here, by the scheme of the project's license.crypto.PBEWithSHAAndSEED: the password's
 *   bytes and the salt hashed with SHA-1 iterationCount times; the first 16 bytes are the SEED key, the SHA-1 of the
 *   next 4 the IV; SEED/CBC/PKCS5Padding of the "Lordara" provider.
 * - any other PBE (PBES2, the PKCS#12 PBEs) goes to the JDK's PBE ciphers by its OID.
 * decrypt gives the key of the JDK or BouncyCastle for its algorithm, but an RSA key as an RSAPrivateCrtKeyImpl that
 * keeps its PKCS#8 bytes with their attributes (INIHandlerKeyPair.getVIDRandom reads them).
 */
package com.lordara.pkcs.pkcs8;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PBEParameter;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

public class EncryptedPrivateKeyInfo {

	private static final String SEED_PBE = "1.2.410.200004.1.15";
	private static final String PBES2 = "1.2.840.113549.1.5.13";
	private static final String RSA = "1.2.840.113549.1.1.1";

	private AlgorithmID algorithm;
	private byte[] encryptedData;

	public EncryptedPrivateKeyInfo(byte[] encoded) throws ASN1Exception, IOException {
		decode(new DERDecoder(encoded));
	}

	public EncryptedPrivateKeyInfo(InputStream in) throws ASN1Exception {
		decode(new DERDecoder(in));
	}

	/** encrypts the key under the password by the algorithm (with its parameters) */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo keyInfo, PBEKeySpec password, AlgorithmID algorithm)
			throws ASN1Exception, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException {
		this.algorithm = algorithm;
		this.encryptedData = cipher(Cipher.ENCRYPT_MODE, password.getPassword()).doFinal(keyInfo.getEncoded());
	}

	private void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		algorithm = new AlgorithmID();
		algorithm.decode(dec);
		encryptedData = dec.decodeOctetString();
		dec.endOf(seq);
	}

	public AlgorithmID getAlgorithmID() {
		return algorithm;
	}

	public byte[] getEncoded() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		algorithm.encode(enc);
		enc.encodeOctetString(encryptedData);
		enc.endOf(seq);
		return enc.toByteArray();
	}

	public PrivateKey decrypt(PBEKeySpec password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException {
		byte[] der = cipher(Cipher.DECRYPT_MODE, password.getPassword()).doFinal(encryptedData);
		String keyAlg;
		try {
			keyAlg = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(der).getPrivateKeyAlgorithm().getAlgorithm().getId();
		} catch (RuntimeException e) {
			throw new InvalidKeyException("the decrypted data is no PKCS#8 PrivateKeyInfo: " + e);
		}
		if (keyAlg.equals(RSA))
			return new RSAPrivateCrtKeyImpl(der);
		return KeyFactory.getInstance(keyAlg).generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	private Cipher cipher(int mode, char[] password) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException {
		if (SEED_PBE.equals(algorithm.getAlg())) {
			PBEParameter param;
			try {
				param = PBEParameter.getInstance(algorithm.getParameter());
			} catch (RuntimeException e) {
				throw new InvalidAlgorithmParameterException("bad PBE parameters: " + e);
			}
			MessageDigest sha1 = MessageDigest.getInstance("SHA1", LordaraProvider.NAME);
			byte[] salt = param.getSalt();
			byte[] derived = new byte[password.length + salt.length];
			for (int i = 0; i < password.length; i++)
				derived[i] = (byte) password[i];
			System.arraycopy(salt, 0, derived, password.length, salt.length);
			for (int i = param.getIterationCount().intValue(); i > 0; i--)
				derived = sha1.digest(derived);
			byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(derived, 16, 20)), 16);
			Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
			c.init(mode, new SecretKeySpec(derived, 0, 16, "SEED"), new IvParameterSpec(iv));
			return c;
		}
		AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm.getAlg());
		try {
			params.init(algorithm.getParameter());
		} catch (IOException | NullPointerException e) {
			throw new InvalidAlgorithmParameterException("bad parameters of " + algorithm.getAlg() + ": " + e);
		}
		// PBES2 is named by its key derivation and cipher, e.g. "PBEWithHmacSHA256AndAES_256"
		String name = PBES2.equals(algorithm.getAlg()) ? params.toString() : algorithm.getAlg();
		Cipher c = Cipher.getInstance(name);
		c.init(mode, SecretKeyFactory.getInstance(name).generateSecret(new PBEKeySpec(password)), params);
		return c;
	}
}
