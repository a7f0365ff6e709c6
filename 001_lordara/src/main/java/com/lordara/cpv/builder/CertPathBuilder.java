package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

/**
 * Wrapper class of CertPathBuilderSpi
 *
 * @see		CertPathBuilderSpi
 */
public class CertPathBuilder
{
	/**
	 * Provider that does the actual work; build passes every call to it unchanged.
	 */
	private CertPathBuilderSpi spi;

	/**
	 * CertPathBuilder constructor
	 *
	 * @param spi CertPathBuilderSpi which will used to build certificate path.
	 */
	public CertPathBuilder(CertPathBuilderSpi spi)
	{
		// Stored as given; a null provider only fails, with NullPointerException, when build is
		// called.
		this.spi = spi;
	}

	/**
	 * Instantiates a CertPathBuilder object that implements the specified algorithm.
	 *
	 * @param algorithm The name of the requested certpathbuilder algorithm.
	 * @return The new CertPathBuilder object.
	 * @exception NoSuchAlgorithmException if algorithm is not available in the default provider package.
	 */
	public static CertPathBuilder getInstance(String algorithm) throws NoSuchAlgorithmException
	{
		//currently only default is provided
		if (algorithm == null || algorithm.equals("Default"))
			return new CertPathBuilder(new DefaultCertPathBuilder());
		else
			throw new NoSuchAlgorithmException("CertPathBuilder : Algorithm "+algorithm+" does not exist.");
	}

	/**
	 * Build a certpath by using the specified parameters.
	 *
	 * @param params The algorithm-specific set of parameters to be used for building the certpath.
	 * @exception InvalidAlgorithmParameterException If the specified parameters are invalid for this CertPathBuilder.
	 */
	public CertPathContext build(CertPathBuilderParameters params) throws InvalidAlgorithmParameterException
	{
		// Exceptions from the provider for unsuitable parameters reach the caller as they are; no
		// checking happens here.
		return spi.engineBuild(params);
	}
}
