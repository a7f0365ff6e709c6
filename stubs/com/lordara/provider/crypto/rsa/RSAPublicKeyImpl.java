/*
 * Stand-in for the maker's com.lordara.provider.crypto.rsa.RSAPublicKeyImpl (its provider, not shipped): an RSA public
 * key of modulus and public exponent, X.509-encoded (SubjectPublicKeyInfo) by BouncyCastle.
 */
package com.lordara.provider.crypto.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RSAPublicKeyImpl implements RSAPublicKey
{
	private final BigInteger modulus;
	private final BigInteger publicExponent;
	private final byte[] encoded;

	public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) throws InvalidKeyException
	{
		this.modulus = modulus;
		this.publicExponent = publicExponent;
		try {
			encoded = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
					new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded(ASN1Encoding.DER);
		} catch(IOException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public BigInteger getModulus()
	{
		return modulus;
	}

	public BigInteger getPublicExponent()
	{
		return publicExponent;
	}

	public String getAlgorithm()
	{
		return "RSA";
	}

	public String getFormat()
	{
		return "X.509";
	}

	public byte[] getEncoded()
	{
		return encoded.clone();
	}
}
