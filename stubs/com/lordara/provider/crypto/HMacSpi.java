/*
 * Stand-in for the HMAC engines of the maker's provider (INISAFE Crypto, not shipped), offered by LordaraProvider:
 * HMAC (RFC 2104) over BouncyCastle's digests, whose result a MacParameterSpec cuts to its first bytes
 * (INIMAC's truncated MAC), and the "HMAC" SecretKeyFactory that takes a raw key as it is.
 */
package com.lordara.provider.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import com.lordara.provider.crypto.spec.MacParameterSpec;

public abstract class HMacSpi extends MacSpi
{
	private final HMac mac;
	private int length;

	protected HMacSpi(Digest digest)
	{
		mac = new HMac(digest);
		length = mac.getMacSize();
	}

	protected int engineGetMacLength()
	{
		return length;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(key == null || key.getEncoded() == null)
			throw new InvalidKeyException("HMAC needs a key with an encoding");
		int full = mac.getMacSize();
		if(params instanceof MacParameterSpec)
		{
			int l = ((MacParameterSpec) params).getMacLength();
			if(l < 1 || l > full)
				throw new InvalidAlgorithmParameterException("MAC length must be 1.." + full + " bytes: " + l);
			length = l;
		}
		else if(params == null)
			length = full;
		else
			throw new InvalidAlgorithmParameterException("HMAC takes only a MacParameterSpec");
		mac.init(new KeyParameter(key.getEncoded()));
	}

	protected void engineUpdate(byte input)
	{
		mac.update(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		mac.update(input, offset, len);
	}

	protected byte[] engineDoFinal()
	{
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return Arrays.copyOf(out, length);
	}

	protected void engineReset()
	{
		mac.reset();
	}

	public static final class SHA1 extends HMacSpi
	{
		public SHA1() { super(new SHA1Digest()); }
	}

	public static final class SHA256 extends HMacSpi
	{
		public SHA256() { super(new SHA256Digest()); }
	}

	public static final class SHA384 extends HMacSpi
	{
		public SHA384() { super(new SHA384Digest()); }
	}

	public static final class SHA512 extends HMacSpi
	{
		public SHA512() { super(new SHA512Digest()); }
	}

	/** SecretKeyFactory "HMAC": the key of a SecretKeySpec, with the algorithm name the spec gives. */
	public static final class KeyFactory extends SecretKeyFactorySpi
	{
		protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException
		{
			if(!(spec instanceof SecretKeySpec))
				throw new InvalidKeySpecException("HMAC keys come from a SecretKeySpec");
			return (SecretKeySpec) spec;
		}

		protected KeySpec engineGetKeySpec(SecretKey key, Class<?> specClass) throws InvalidKeySpecException
		{
			if(!specClass.isAssignableFrom(SecretKeySpec.class))
				throw new InvalidKeySpecException("HMAC keys give only a SecretKeySpec");
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		}

		protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
		{
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		}
	}
}
