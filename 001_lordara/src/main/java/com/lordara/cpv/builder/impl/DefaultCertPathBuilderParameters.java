package com.lordara.cpv.builder.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Default parameter class for building certificate path.<p>
 *
 * Example : Build a certification path with a certificate chain, a trust manager and a status manager
 * <PRE><CODE>
 *  DefaultCertPathBuilderParameters parameters = new DefaultCertPathBuilderParameters();
 *  parameters.setCertChain(chain);
 *  parameters.setTrustManager(trustMgr);
 *  parameters.setCertStatusChecker(statusMgr);
 *
 *  CertPathBuilder builder = CertPathBuilder.getInstance("Default");
 *  CertPathContext certpath = builder.build(parameters);
 * </CODE></PRE>
 *
 * @see 	com.lordara.cpv.builder.CertPathBuilder
 */
public class DefaultCertPathBuilderParameters implements CertPathBuilderParameters
{
	/**
	 * Raw list: only X509Certificate elements may be added, otherwise getCertChain's toArray
	 * throws ArrayStoreException.
	 */
	private ArrayList certChainList		= new ArrayList();
	/**
	 * Defaults to the moment these parameters were created, not when build runs; set it explicitly
	 * to validate at another time.
	 */
	private Date currentTime			= new Date();

	/**
	 * Used as a set: each policy OID is stored as both key and value. Empty unless policies are
	 * added.
	 */
	private HashMap userInitialPolicySet = new HashMap();

	//default settings are done here.
	private boolean initialAnyPolicyInhibit			= false;
	/**
	 * Defaults: explicit policy required, status checking and signature verification on, the
	 * remaining options off.
	 */
	private boolean initialExplicitPolicy			= true;
	private boolean initialPolicyMappingInhibit		= false;
	private boolean checkCertStatus					= true;
	private boolean verifyCertSign					= true;
	private boolean ignoreUndeterminedCertStatus	= false;

	/**
	 * Plain string, "0" unless setHSMUseable is called; no value is checked here.
	 */
	private String hsmSelecte = "0";
	private INISAFEPaccelClient paccel;

	private CertStatusManager certStatusChecker;
	private TrustManager trustManager;

	/** empty constructor */
	public DefaultCertPathBuilderParameters()
	{
	}

	/** get list of certificate chain that had been set */
	public ArrayList getCertChainList()
	{
		// Returns the live list, not a copy; changes made by the caller change the chain the
		// builder uses.
		return certChainList;
	}

	/** set list of certificate chain to build cert path */
	public void setCertChainList(ArrayList list)
	{
		// Replaces the list by reference; a null list makes getCertChain, setCertChain and addCert
		// throw NullPointerException.
		this.certChainList = list;
	}

	/** get certificate list as array */
	public X509Certificate[] getCertChain()
	{
		// Copies into a new array on every call; an empty list gives a zero-length array.
		return (X509Certificate[]) certChainList.toArray(new X509Certificate[0]);
	}

	/** add certificates of the array to the list to build cert path */
	public void setCertChain(X509Certificate[] certChain)
	{
		// Appends rather than replaces, so two calls give both chains in order. A null array is
		// ignored; null elements inside it are added as they are.
		if (certChain == null)
			return;
		for (int i = 0; i < certChain.length; i++)
			certChainList.add(certChain[i]);
	}

	/** add a certificate */
	public void addCert(X509Certificate cert)
	{
		certChainList.add(cert);
	}

	/** get CertStatusChecker what will be used to check revocation status of certificates */
	public CertStatusManager getCertStatusChecker()
	{
		return certStatusChecker;
	}

	/** set CertStatusChecker what will be used to check revocation status of certificates */
	public void setCertStatusChecker(CertStatusManager certStatusChecker)
	{
		this.certStatusChecker = certStatusChecker;
	}

	/** tells if builder will ignore UNDETERMINED status of certificates */
	public boolean isIgnoreUndeterminedCertStatus()
	{
		return ignoreUndeterminedCertStatus;
	}

	/** set if builder will ignore UNDETERMINED status of certificates */
	public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus)
	{
		this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
	}

	/** get TrustManager what will be used to validate nearest certificate of certification path */
	public TrustManager getTrustManager()
	{
		return trustManager;
	}

	/**
	 * set TrustManager what will be used to validate nearest certificate of certification path.
	 */
	public void setTrustManager(TrustManager trustManager)
	{
		this.trustManager = trustManager;
	}

	/** get current time the certificate path building will be done */
	public Date getCurrentTime()
	{
		return currentTime;
	}

	/** set current time the certificate path building will be done */
	public void setCurrentTime(Date currentTime)
	{
		// Stored as given; null is not rejected here.
		this.currentTime = currentTime;
	}

	/** get initial anyPolicy inhibit option */
	public boolean isInitialAnyPolicyInhibit()
	{
		return initialAnyPolicyInhibit;
	}

	/** set initial anyPolicy inhibit option */
	public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit)
	{
		this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
	}

	/** get initial explicit policy option */
	public boolean isInitialExplicitPolicy()
	{
		return initialExplicitPolicy;
	}

	/** set initial explicit policy option */
	public void setInitialExplicitPolicy(boolean initialExplicitPolicy)
	{
		this.initialExplicitPolicy = initialExplicitPolicy;
	}

	/** get initial policy mapping inhibit option */
	public boolean isInitialPolicyMappingInhibit()
	{
		return initialPolicyMappingInhibit;
	}

	/** set initial policy mapping inhibit option */
	public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit)
	{
		this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
	}

	/** get policy set that user concerns while building path */
	public HashMap getUserInitialPolicySet()
	{
		return userInitialPolicySet;
	}

	/** set policy set that user concerns while building path */
	public void setUserInitialPolicySet(HashMap userInitialPolicySet)
	{
		// Replaces by reference, so later addUserInitialPolicy calls write into the caller's map.
		this.userInitialPolicySet = userInitialPolicySet;
	}

	/** add a policy that user concerns while building path */
	public void addUserInitialPolicy(ASN1OID policy)
	{
		userInitialPolicySet.put(policy, policy);
	}

	/** add a policy that user concerns while building path */
	public void addUserInitialPolicy(String policy)
	{
		// Parsing of the dotted string is left to ASN1OID; any exception it throws propagates to
		// the caller.
		ASN1OID oid = new ASN1OID(policy);
		userInitialPolicySet.put(oid, oid);
	}

 	/** get status check option */
	public boolean isCheckCertStatus()
	{
		return checkCertStatus;
	}

	/** set status check option */
	public void setCheckCertStatus(boolean checkCertStatus)
	{
		this.checkCertStatus = checkCertStatus;
	}

 	/** get signature verify option */
	public boolean isVerifyCertSign()
	{
		return verifyCertSign;
	}

	/** set signature verify option */
	public void setVerifyCertSign(boolean verifyCertSign)
	{
		this.verifyCertSign = verifyCertSign;
	}

	/**
	 * HSM configuration
	 *
	 * @param hsm HSM information
	 */
	public void setHSMUseable(String hsm)
	{
		hsmSelecte = hsm;
	}

	/**
	 * Returns HSM selecting information
	 *
	 * @return HSM information
	 */
	public String getHSMSelecte()
	{
		return hsmSelecte;
	}

	/**
	 * INISAFE Paccel client used with HSM "2"
	 *
	 * @param paccel Paccel client
	 */
	public void setPaccelInitial(INISAFEPaccelClient paccel)
	{
		// Only stored and returned; nothing here ties it to the HSM selection value.
		this.paccel = paccel;
	}

	/**
	 * Returns the INISAFE Paccel client used with HSM "2"
	 *
	 * @return Paccel client
	 */
	public INISAFEPaccelClient getPaccelInitial()
	{
		return paccel;
	}
}
