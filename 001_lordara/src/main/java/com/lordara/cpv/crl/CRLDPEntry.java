package com.lordara.cpv.crl;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.DistPoint;

/**
 * CRL Distribution Point entry.<p>
 * CRLDPEntry objects will be used by CRLManager to find proper CRL.
 * @see CRLChecker
 * @see com.lordara.cpv.crl.manager.CRLManager
 */

public class CRLDPEntry
{
	/**
	 * What CRLManager needs to find one CRL: the distribution point, the issuer name, the delta
	 * flag and a fallback directory server.
	 */
	private DistPoint distPoint;
	private Name issuerName;
	/**
	 * true when the lookup is for a delta CRL; CRLChecker sets it for freshest CRL points and for
	 * the delta retry on a base point.
	 */
	private boolean forDeltaCRL;

	/** 
	 * default directory server url
	 */
	private String defaultDirectoryServer;

	/** empty constructor */
	public CRLDPEntry()
	{
	}

	/**
	 * Constructor.
	 */
	public CRLDPEntry(DistPoint dp, Name issuer)
	{
		// Defaults to a base CRL lookup with the same fallback server string CRLChecker uses.
		this(dp, issuer, false, "ldap://127.0.0.1");
	}

	/**
	 * Constructor.
	 */
	public CRLDPEntry(DistPoint dp, Name issuer, boolean deltaCRL, String defaultDirectoryServer)
	{
		// Stored as given with no null checks; the empty constructor leaves every field null or
		// false.
		distPoint = dp;
		issuerName = issuer;
		forDeltaCRL = deltaCRL;
		this.defaultDirectoryServer = defaultDirectoryServer;
	}

	/**
	 * Gets default directory server url.
	 */
	public String getDefaultDirectoryServer()
	{
		return defaultDirectoryServer;
	}

	/**
	 * Sets default directory server url.
	 */
	public void setDefaultDirectoryServer(String defaultDirectoryServer)
	{
		this.defaultDirectoryServer = defaultDirectoryServer;
	}

	/** 
	 * Gets distribution point
	 * @return distribution point of this entry
	 */
	public DistPoint getDp()
	{
		return distPoint;
	}

	/** 
	 * Sets distribution point
	 * @param point distribution point of this entry
	 */
	public void setDp(DistPoint point)
	{
		this.distPoint = point;
	}

	/** 
	 * Whether it's for DeltaCRL.
	 * @return whether it's for DeltaCRL
	 */
	public boolean isForDeltaCRL()
	{
		return forDeltaCRL;
	}

	/** 
	 * Sets whether it's for DeltaCRL
	 * @param deltaCRL whether it's for DeltaCRL
	 */
	public void setForDeltaCRL(boolean deltaCRL)
	{
		this.forDeltaCRL = deltaCRL;
	}

	/** 
	 * Gets issuer's dn.
	 * @return issuer's DN
	 */
	public Name getIssuerName()
	{
		return issuerName;
	}

	/** 
	 * Sets issuer's dn.
	 * @param issuerName issuer's DN
	 */
	public void setIssuerName(Name issuerName)
	{
		this.issuerName = issuerName;
	}
}
