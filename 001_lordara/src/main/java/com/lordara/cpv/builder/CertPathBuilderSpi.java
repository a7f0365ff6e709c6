package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

/**
 * CertPathBuilderSpi defines the service Provider Interface for the CertPathBuilder class.
 * <P>
 * A custom provider overrides engineBuild() which builds a certificate path.
 *
 * @see         com.lordara.cpv.builder.impl.DefaultCertPathBuilder
 */
public abstract class  CertPathBuilderSpi
{
	/**
	 * Build a certpath by using the specified parameters.
	 *
	 * @param params The algorithm-specific set of parameters to be used for building the certpath.
	 * @exception InvalidAlgorithmParameterException If the specified parameters are invalid for this CertPathBuilder.
	 */
	protected abstract CertPathContext engineBuild(CertPathBuilderParameters params) throws InvalidAlgorithmParameterException;
}
