/*
 * Stand-in for the JCA provider of the nCipher (Entrust nShield) HSM, registered under the name "nCipherKM",
 * a device and its vendor's software. Certificate path validation with HSM selector "1" verifies certificate
 * signatures with Signature.getInstance(alg, "nCipherKM"). This stand-in offers those signature algorithms and
 * hands them on to the JDK's providers; like the real one, it is registered by the deployment
 * (java.security's security.provider.N=com.ncipher.provider.km.nCipherKM, or Security.addProvider).
 */
package com.ncipher.provider.km;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class nCipherKM extends Provider
{
	public nCipherKM()
	{
		super("nCipherKM", "1.0", "nCipher HSM provider (stand-in handing on to the JDK)");
		String[] rsa = { "SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA" };
		for(int i = 0; i < rsa.length; i++)
			putService(new Delegate(this, "SunRsaSign", rsa[i]));
		String[] ec = { "SHA1withECDSA", "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA" };
		for(int i = 0; i < ec.length; i++)
			putService(new Delegate(this, "SunEC", ec[i]));
	}

	/** A Signature service whose engine objects come from the JDK provider named. */
	private static final class Delegate extends Service
	{
		private final Service target;

		Delegate(Provider owner, String jdkProvider, String algorithm)
		{
			this(owner, Security.getProvider(jdkProvider).getService("Signature", algorithm));
		}

		private Delegate(Provider owner, Service target)
		{
			super(owner, "Signature", target.getAlgorithm(), target.getClassName(), null, null);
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
