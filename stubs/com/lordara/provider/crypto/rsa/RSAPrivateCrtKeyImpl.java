/*
 * Stand-in for the maker's com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl (its provider, not shipped): an RSA
 * private key in CRT form. Made from a PKCS#8 PrivateKeyInfo it keeps those very bytes as its encoding, attributes
 * included (INIHandlerKeyPair.getVIDRandom reads the VID random from them); made from its numbers it is encoded by
 * BouncyCastle.
 */
package com.lordara.provider.crypto.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey
{
	private final RSAPrivateKey key;
	private final byte[] encoded;

	/** @param encoded a PKCS#8 PrivateKeyInfo of an RSA key */
	public RSAPrivateCrtKeyImpl(byte[] encoded) throws InvalidKeyException
	{
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
			if(!PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm()))
				throw new InvalidKeyException("not an RSA key: " + info.getPrivateKeyAlgorithm().getAlgorithm());
			key = RSAPrivateKey.getInstance(info.parsePrivateKey());
			this.encoded = encoded.clone();
		} catch(IOException | RuntimeException e) {
			throw new InvalidKeyException("invalid RSA private key: " + e);
		}
	}

	public RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP,
			BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient) throws InvalidKeyException
	{
		key = new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
		try {
			encoded = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key)
					.getEncoded(ASN1Encoding.DER);
		} catch(IOException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public BigInteger getModulus()
	{
		return key.getModulus();
	}

	public BigInteger getPublicExponent()
	{
		return key.getPublicExponent();
	}

	public BigInteger getPrivateExponent()
	{
		return key.getPrivateExponent();
	}

	public BigInteger getPrimeP()
	{
		return key.getPrime1();
	}

	public BigInteger getPrimeQ()
	{
		return key.getPrime2();
	}

	public BigInteger getPrimeExponentP()
	{
		return key.getExponent1();
	}

	public BigInteger getPrimeExponentQ()
	{
		return key.getExponent2();
	}

	public BigInteger getCrtCoefficient()
	{
		return key.getCoefficient();
	}

	public String getAlgorithm()
	{
		return "RSA";
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		return encoded.clone();
	}
}
