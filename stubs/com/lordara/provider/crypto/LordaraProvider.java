/*
 * Stand-in for the maker's crypto provider (INISAFE Crypto, com.lordara.provider.crypto.LordaraProvider), a separate
 * product. A real java.security.Provider named "Lordara" whose services hand the work on to BouncyCastle or the JDK.
 */
package com.lordara.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LordaraProvider extends Provider
{
	public static final String NAME = "Lordara";
	public static final String VERSION = "4.1.0";
	public static final double VERSION_DOUBLE = 4.1;

	/** BouncyCastle, not registered with java.security.Security: only this provider hands work to it. */
	static final Provider BC = new BouncyCastleProvider();

	private static boolean provenMode = false;

	public LordaraProvider()
	{
		super(NAME, VERSION, "Lordara crypto provider (stand-in handing on to BouncyCastle and the JDK)");

		// digests
		from(BC, "MessageDigest", "MD5");
		from(BC, "MessageDigest", "SHA-1", "SHA1", "SHA");
		from(BC, "MessageDigest", "SHA-224", "SHA224");
		from(BC, "MessageDigest", "SHA-256", "SHA256");
		from(BC, "MessageDigest", "SHA-384", "SHA384");
		from(BC, "MessageDigest", "SHA-512", "SHA512");

		// ciphers with their key factories and key generators (SEED and ARIA only BouncyCastle has);
		// PKCS7Manager asks for the SEED key factory as "SEEDcbc"
		for(String alg : new String[] { "SEED", "ARIA", "AES", "DESede" }) {
			from(BC, "Cipher", alg);
			from(BC, "SecretKeyFactory", alg, alg.equals("SEED") ? new String[] { "SEEDcbc" } : new String[0]);
			from(BC, "KeyGenerator", alg);
		}
		from(BC, "Cipher", "RSA");
		// INICipher asks for the key generator by the name before the first "/", e.g. "ARIA256"
		for(String bits : new String[] { "128", "192", "256" })
			putService(new Service(this, "KeyGenerator", "ARIA" + bits,
					"org.bouncycastle.jcajce.provider.symmetric.ARIA$KeyGen" + bits, null, null));

		// HMAC, also under AlgorismMapTable's names, with the truncated MAC of MacParameterSpec; raw HMAC keys
		for(String hash : new String[] { "SHA1", "SHA256", "SHA384", "SHA512" })
			putService(new Service(this, "Mac", "Hmac" + hash, HMacSpi.class.getName() + "$" + hash,
					Arrays.asList("HMACwith" + hash), null));
		putService(new Service(this, "SecretKeyFactory", "HMAC", HMacSpi.KeyFactory.class.getName(), null, null));

		// RSA key pairs and signatures (INIHandlerKeyPair, INISignature)
		from(BC, "KeyPairGenerator", "RSA");
		for(String hash : new String[] { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" })
			from(BC, "Signature", hash + "withRSA");

		// KCDSA: a plain stand-in (KCDSA)
		putService(new Service(this, "AlgorithmParameterGenerator", "KCDSA", KCDSA.ParameterGenerator.class.getName(), null, null));
		putService(new Service(this, "AlgorithmParameters", "KCDSA", KCDSA.Parameters.class.getName(), null, null));
		putService(new Service(this, "KeyPairGenerator", "KCDSA", KCDSA.KeyPairGenerator.class.getName(), null, null));

		// random; "FIPS186-2Appendix3" (FIPS 186-2 appendix 3.1) is a plain stand-in: SHA1PRNG
		from(jdk("SUN"), "SecureRandom", "SHA1PRNG", "FIPS186-2Appendix3");

		// certificates and CRLs as com.lordara.x509.X509CertImpl / X509CRLImpl
		putService(new Service(this, "CertificateFactory", "X.509", "com.lordara.x509.X509CertificateFactory",
				Arrays.asList("X509"), null));
	}

	/** Offers the service type.algorithm of the provider given under this provider, with the aliases given. */
	private void from(Provider source, String type, String algorithm, String... aliases)
	{
		Service s = source.getService(type, algorithm);
		if(s == null)
			throw new ProviderException(source.getName() + " has no " + type + "." + algorithm);
		putService(new Delegate(this, s, algorithm, aliases));
	}

	private static Provider jdk(String name)
	{
		Provider p = Security.getProvider(name);
		if(p == null)
			throw new ProviderException("no JDK provider " + name);
		return p;
	}

	/** Registers the provider (once) and sets the crypto mode; selfTest runs SelfTest's known-answer tests. */
	public static synchronized void addAsProvider(boolean proven, boolean selfTest)
	{
		if(Security.getProvider(NAME) == null)
			Security.addProvider(new LordaraProvider());
		provenMode = proven;
		if(selfTest)
			SelfTest.run();
	}

	/** Leaves proven (검증) mode for non-proven (비검증) mode. */
	public static synchronized void changeMode()
	{
		provenMode = false;
	}

	public static Boolean isProvenMode()
	{
		return Boolean.valueOf(provenMode);
	}

	/** A service of this provider whose engine objects come from the source provider's service. */
	private static final class Delegate extends Service
	{
		private final Service target;

		Delegate(Provider owner, Service target, String algorithm, String[] aliases)
		{
			super(owner, target.getType(), algorithm, target.getClassName(), Arrays.asList(aliases), null);
			this.target = target;
		}

		public Object newInstance(Object parameter) throws NoSuchAlgorithmException
		{
			return target.newInstance(parameter);
		}

		public boolean supportsParameter(Object parameter)
		{
			return target.supportsParameter(parameter);
		}
	}
}
