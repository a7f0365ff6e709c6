/*
 * Plain stand-in for KCDSA (the Korean certificate-based DSA, TTAS.KO-12.0001) in the maker's crypto provider, which
 * neither BouncyCastle nor the JDK has. LordaraProvider offers it as AlgorithmParameterGenerator, AlgorithmParameters
 * and KeyPairGenerator "KCDSA", so that INIHandlerKeyPair.getKCDSAKeyPair runs:
 * - the domain parameters p, q, g are made by the JDK's DSA generator (FIPS 186-3 primes, not KCDSA's own prime
 *   generation), for the sizes it knows (1024/160, 2048/224, 2048/256, 3072/256);
 * - the key pair follows KCDSA: x random in [1, q-1], y = g^(x^-1 mod q) mod p;
 * - keys are encoded as X.509 / PKCS#8 with the KCDSA OID 1.2.410.200004.1.1 and the parameters SEQUENCE { p, q, g }.
 * No KCDSA signature is offered.
 */
package com.lordara.provider.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

public final class KCDSA
{
	private static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.2.410.200004.1.1");

	private KCDSA()
	{
	}

	public static final class ParameterGenerator extends AlgorithmParameterGeneratorSpi
	{
		private KCDSAGenParameterSpec spec;
		private SecureRandom random;

		protected void engineInit(int size, SecureRandom random)
		{
			throw new InvalidParameterException("KCDSA needs a KCDSAGenParameterSpec");
		}

		protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException
		{
			if(!(genParamSpec instanceof KCDSAGenParameterSpec))
				throw new InvalidAlgorithmParameterException("KCDSA needs a KCDSAGenParameterSpec");
			this.spec = (KCDSAGenParameterSpec) genParamSpec;
			this.random = random;
		}

		protected AlgorithmParameters engineGenerateParameters()
		{
			if(spec == null)
				throw new IllegalStateException("KCDSA parameter generator not initialised");
			try {
				java.security.AlgorithmParameterGenerator dsa = java.security.AlgorithmParameterGenerator.getInstance("DSA", "SUN");
				dsa.init(new DSAGenParameterSpec(spec.getPrimePLength(), spec.getSubprimeQLength()), random != null ? random : new SecureRandom());
				DSAParameterSpec d = dsa.generateParameters().getParameterSpec(DSAParameterSpec.class);
				AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
				params.init(new KCDSAParameterSpec(d.getP(), d.getQ(), d.getG()));
				return params;
			} catch(GeneralSecurityException e) {
				throw new ProviderException("KCDSA parameters: " + e, e);
			}
		}
	}

	public static final class Parameters extends AlgorithmParametersSpi
	{
		private KCDSAParameterSpec spec;

		protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
		{
			if(!(paramSpec instanceof KCDSAParameterSpec))
				throw new InvalidParameterSpecException("not a KCDSAParameterSpec");
			spec = (KCDSAParameterSpec) paramSpec;
		}

		protected void engineInit(byte[] params) throws IOException
		{
			DSAParameter d = DSAParameter.getInstance(params);
			spec = new KCDSAParameterSpec(d.getP(), d.getQ(), d.getG());
		}

		protected void engineInit(byte[] params, String format) throws IOException
		{
			engineInit(params);
		}

		protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException
		{
			if(!paramSpec.isAssignableFrom(KCDSAParameterSpec.class))
				throw new InvalidParameterSpecException("KCDSA parameters give a KCDSAParameterSpec");
			return paramSpec.cast(spec);
		}

		protected byte[] engineGetEncoded() throws IOException
		{
			return new DSAParameter(spec.getP(), spec.getQ(), spec.getG()).getEncoded(ASN1Encoding.DER);
		}

		protected byte[] engineGetEncoded(String format) throws IOException
		{
			return engineGetEncoded();
		}

		protected String engineToString()
		{
			return "KCDSA parameters, p of " + spec.getP().bitLength() + " bits, q of " + spec.getQ().bitLength() + " bits";
		}
	}

	public static final class KeyPairGenerator extends KeyPairGeneratorSpi
	{
		private KCDSAParameterSpec spec;
		private SecureRandom random;

		public void initialize(int keysize, SecureRandom random)
		{
			throw new InvalidParameterException("KCDSA needs a KCDSAParameterSpec");
		}

		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
		{
			if(!(params instanceof KCDSAParameterSpec))
				throw new InvalidAlgorithmParameterException("KCDSA needs a KCDSAParameterSpec");
			this.spec = (KCDSAParameterSpec) params;
			this.random = random != null ? random : new SecureRandom();
		}

		public KeyPair generateKeyPair()
		{
			if(spec == null)
				throw new IllegalStateException("KCDSA key pair generator not initialised");
			BigInteger q = spec.getQ();
			BigInteger x;
			do {
				x = new BigInteger(q.bitLength(), random);
			} while(x.signum() == 0 || x.compareTo(q) >= 0);
			BigInteger y = spec.getG().modPow(x.modInverse(q), spec.getP());
			try {
				AlgorithmIdentifier alg = new AlgorithmIdentifier(OID, new DSAParameter(spec.getP(), q, spec.getG()));
				return new KeyPair(
						new PublicKey(new SubjectPublicKeyInfo(alg, new ASN1Integer(y)).getEncoded(ASN1Encoding.DER)),
						new PrivateKey(new PrivateKeyInfo(alg, new ASN1Integer(x)).getEncoded(ASN1Encoding.DER)));
			} catch(IOException e) {
				throw new ProviderException("KCDSA key encoding: " + e, e);
			}
		}
	}

	/** A KCDSA key: its algorithm, its format and its encoding. */
	private abstract static class Key implements java.security.Key
	{
		private final byte[] encoded;

		Key(byte[] encoded)
		{
			this.encoded = encoded;
		}

		public String getAlgorithm()
		{
			return "KCDSA";
		}

		public byte[] getEncoded()
		{
			return encoded.clone();
		}
	}

	public static final class PublicKey extends Key implements java.security.PublicKey
	{
		PublicKey(byte[] encoded)
		{
			super(encoded);
		}

		public String getFormat()
		{
			return "X.509";
		}
	}

	public static final class PrivateKey extends Key implements java.security.PrivateKey
	{
		PrivateKey(byte[] encoded)
		{
			super(encoded);
		}

		public String getFormat()
		{
			return "PKCS#8";
		}
	}
}
