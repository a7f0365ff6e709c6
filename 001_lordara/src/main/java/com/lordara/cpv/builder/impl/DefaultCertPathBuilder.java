/*
 * Turns a DefaultCertPathBuilderParameters into a CertPathContext by copying its certificate
 * chain, trust and status managers, time, policy options and HSM settings; no path search or
 * validation happens here. Callers reach it through CertPathBuilder.build, which delegates to
 * engineBuild.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * Default CertPathBuilderSpi implementation that copies the builder parameters into a CertPathContext.
 *
 * @see		CertPathBuilderSpi
 */
public class DefaultCertPathBuilder extends CertPathBuilderSpi
{
	/*
	 * (non-Javadoc)
	 * @see com.lordara.cpv.builder.CertPathBuilderSpi#engineBuild(com.lordara.cpv.builder.CertPathBuilderParameters)
	 */
	@Override
	protected CertPathContext engineBuild(CertPathBuilderParameters params) throws InvalidAlgorithmParameterException
	{
		// Any other parameter type is rejected before the cast, including null, because instanceof
		// is false for null.
		if (!(params instanceof DefaultCertPathBuilderParameters))
		{
			throw new InvalidAlgorithmParameterException("Parameters must be DefaultCertPathBuilderParameters.");
		}

		DefaultCertPathBuilderParameters PARAMS = (DefaultCertPathBuilderParameters) params;
		// The chain arrives as a new array in the order certificates were added; an empty list
		// yields a zero-length array, not null.
		X509Certificate[] certs = PARAMS.getCertChain();

		TrustManager trMgr = PARAMS.getTrustManager();

		CertStatusManager statusMgr = PARAMS.getCertStatusChecker();
		PARAMS.isIgnoreUndeterminedCertStatus();

		CertPathContext certPathContext = new CertPathContext(certs);
		certPathContext.setTrustManager(trMgr);
		certPathContext.setCertStatusChecker(statusMgr);
		// Unless the caller set it, this is the time the parameters object was created.
		certPathContext.setCurrentTime(PARAMS.getCurrentTime());
		certPathContext.setCheckCertStatus(PARAMS.isCheckCertStatus());
		certPathContext.setVerifyCertSign(PARAMS.isVerifyCertSign());
		certPathContext.setIgnoreUndeterminedCertStatus(PARAMS.isIgnoreUndeterminedCertStatus());
		certPathContext.setInitialAnyPolicyInhibit(PARAMS.isInitialAnyPolicyInhibit());
		certPathContext.setInitialExplicitPolicy(PARAMS.isInitialExplicitPolicy());
		certPathContext.setInitialPolicyMappingInhibit(PARAMS.isInitialPolicyMappingInhibit());
		certPathContext.setUserInitialPolicySet(PARAMS.getUserInitialPolicySet());
		// The HSM string (default "0") and the Paccel client below are handed over unchecked.
		certPathContext.setHSMUseable(PARAMS.getHSMSelecte());
		certPathContext.setPaccelInitial(PARAMS.getPaccelInitial());
		return certPathContext;
	}

}
