/*
 * Stand-in for the maker's com.lordara.provider.crypto.spec.KCDSAParameterSpec (its provider, not shipped): the KCDSA
 * domain parameters p, q and g (see KCDSA).
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterSpec implements AlgorithmParameterSpec
{
	private final BigInteger p;
	private final BigInteger q;
	private final BigInteger g;

	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g)
	{
		this.p = p;
		this.q = q;
		this.g = g;
	}

	public BigInteger getP()
	{
		return p;
	}

	public BigInteger getQ()
	{
		return q;
	}

	public BigInteger getG()
	{
		return g;
	}
}
