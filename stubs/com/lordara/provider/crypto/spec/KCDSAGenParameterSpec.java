/*
 * Stand-in for the maker's com.lordara.provider.crypto.spec.KCDSAGenParameterSpec (its provider, not shipped): the
 * bit lengths of the KCDSA primes p and q that the provider's "KCDSA" AlgorithmParameterGenerator makes (see KCDSA).
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KCDSAGenParameterSpec implements AlgorithmParameterSpec
{
	private final int primePLength;
	private final int subprimeQLength;

	public KCDSAGenParameterSpec(int primePLength, int subprimeQLength)
	{
		this.primePLength = primePLength;
		this.subprimeQLength = subprimeQLength;
	}

	public int getPrimePLength()
	{
		return primePLength;
	}

	public int getSubprimeQLength()
	{
		return subprimeQLength;
	}
}
