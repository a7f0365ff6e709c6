/*
 * Stand-in for the client of INISAFE Paccel (com.lordara.paccel.INISAFEPaccelClient), the maker's HSM /
 * crypto-accelerator server, a separate product. Certificate path validation with HSM selector "2" asks it to
 * verify signatures; this stand-in checks them locally with the JDK instead of on the server.
 */
package com.lordara.paccel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class INISAFEPaccelClient
{
	/** mechanism: RSA PKCS#1 v1.5 signature with SHA-1 */
	private static final int SHA1_RSA = 0x51600000;
	/** mechanism: RSA PKCS#1 v1.5 signature with SHA-256 */
	private static final int SHA256_RSA = 0x52600000;

	/**
	 * Verifies the signature sig over tbs with the public key, by the mechanism mech.
	 *
	 * @throws NoSuchAlgorithmException for a mechanism it does not know
	 */
	public boolean verify(int mech, PublicKey key, byte[] tbs, byte[] sig)
		throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		String alg;
		if(mech == SHA1_RSA)
			alg = "SHA1withRSA";
		else if(mech == SHA256_RSA)
			alg = "SHA256withRSA";
		else
			throw new NoSuchAlgorithmException("Paccel mechanism 0x" + Integer.toHexString(mech));

		Signature s = Signature.getInstance(alg);
		s.initVerify(key);
		s.update(tbs);
		return s.verify(sig);
	}
}
