package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificateIssuer;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.FreshestCRL;
import com.lordara.x509.extensions.IssuingDistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 *
 * CRLChecker can find and parse CRL for given certificate.<p>
 * Also, it can check the CRL's signature and tells if given certificate has already been revoked
 * according to the CRL.<p>
 * CRLChecker can check if given certificate has already been revoked according to the specified CRL.<br>
 * <P>Example : Search user certificate's CRL and check it
 * <pre>
 *	CRLChecker checker = new CRLChecker(userCert);
 *	if(checker.isRevoked()) System.out.println("Revoked.");
 *</pre>
 *
 * @see 	CertStatusInfo
 * @see 	CRLs
 */
public class CRLChecker
{
	private X509Certificate cert;
	private TrustManager crlIssuerManager;
	private CRLs userCRLs;
	private CRLs userDeltaCRLs;

	private boolean useDeltaCRL;
	private boolean verifyCRL;
	private boolean lookUpCRLWithNoDP;

	//for example, ldap://127.0.0.1:389 or http://directory.example/ca/
	private String defaultDirectoryServerUrl;

	private CertStatusInfo statusInfo;
	/**
	 * The result is computed on the first getter call and cached; only reset clears it.
	 */
	private boolean checked;

	//this mask shows that checker is concerned with those reason
	private boolean concernedReasonMask[] = new boolean[9];

	//if done, checker stops alive crl searching
	private boolean done;

	/** Constructor.
	 *
	 * @param cert certificate to be checked
	 */
	public CRLChecker(X509Certificate cert)
	{
		this(cert, null);
	}

	/** Constructor.
	 *
	 * @param cert certificate to be checked
	 * @param crlIssuerManager manager which contains trust CA certificates for CRL signature check
	 */
	public CRLChecker(X509Certificate cert, TrustManager crlIssuerManager)
	{
		// Defaults: CRL signatures are not verified and delta CRLs are not used.
		this(cert, crlIssuerManager, false, false);
	}

	/** Constructor.
	 *
	 * @param cert certificate to be checked
	 * @param crlIssuerManager manager which contains trust CA certificates for CRL signature check
	 * @param verifyOption tells if CRL will be verified
	 * @param useDeltaCRL tell if checker will use deltaCRL when check revocation status
	 */
	public CRLChecker(X509Certificate cert, TrustManager crlIssuerManager, boolean verifyOption, boolean useDeltaCRL)
	{
		this.cert = cert;
		this.crlIssuerManager = crlIssuerManager;
		this.useDeltaCRL = useDeltaCRL;
		verifyCRL = verifyOption;

		// Fallback server passed into every CRLDPEntry this checker creates.
		defaultDirectoryServerUrl = "ldap://127.0.0.1";
	}

	/** Returns a CertStatusInfo object which contains revocation status information */
	public CertStatusInfo getStatusInfo() throws CRLException
	{
		if (!checked)
			checkStatus();
		return statusInfo;
	}

	/** Returns whether the given certificate has already been revoked.*/
	public boolean isRevoked() throws CRLException
	{
		if (!checked)
			checkStatus();
		if (statusInfo == null)
			return false;
		// -1: not revoked, 255: unknown
		else if (statusInfo.getStatus() != -1 && statusInfo.getStatus() != 255)
			return true;
		return false;
	}

	/** Returns status (error code) of given certificate.<br> */
	public int getCertStatus() throws CRLException
	{
		if (!checked)
			checkStatus();
		if (statusInfo == null)
			return -1;
		return statusInfo.getStatus();
	}

	/** Returns revoke date */
	public Date getRevokeDate() throws CRLException
	{
		if (!checked)
			checkStatus();
		// checkStatus always leaves statusInfo non-null unless it throws, so no null check is
		// needed here.
		return statusInfo.getRevokeDate();
	}

	/**
	 * Returns user's CRLs.
	 * @return user's CRLs
	 */
	public CRLs getUserCRLs()
	{
		return userCRLs;
	}

	/**
	 * Sets user's CRLs.<br>
	 * When checker check CRL, it compares CRL with user given CRLs, not loaded CRL.
	 * @param userCRLs user's CRLs
	 */
	public void setUserCRLs(CRLs userCRLs)
	{
		this.userCRLs = userCRLs;
	}

	/**
	 * Returns user's Delta-CRLs.<br>
	 * @return user's Delta-CRLs
	 * @see #setUserCRLs
	 */
	public CRLs getUserDeltaCRLs()
	{
		return userDeltaCRLs;
	}

	/**
	 * Sets user's Delta-CRLs.<br>
	 * When checker check CRL, it compares CRL with user given Delta-CRLs, not loaded CRL.
	 * @param userDeltaCRLs user's Delta-CRLs
	 */
	public void setUserDeltaCRLs(CRLs userDeltaCRLs)
	{
		this.userDeltaCRLs = userDeltaCRLs;
	}

	/**
	 * Sets a concerned reason of CRL.<p>
	 * Sets more than one reason is possible.<br>
	 * If no reason is specified, all reasons are concerned.
	 * @param reason concerned reason
	 * @exception ArrayIndexOutOfBoundsException if reason code isn't valid
	 */
	public void setConcernedReason(int reason)
	{
		//if not set any reason, all reasons will interest checker
		boolean setReason = false;

		// Mask rule: false means the reason still has to be covered by a CRL, true means covered
		// or not of interest. A fresh mask is all false, so every reason counts. The first call
		// sets every entry true and then clears the given one, so only the reasons passed here
		// stay concerned. For example, calling with 1 and then 2 leaves only indices 1 and 2
		// false. A reason outside 0..8 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < concernedReasonMask.length; i++)
		{
			if (concernedReasonMask[i] == true)
			{
				setReason = true;
				break;
			}
		}

		if (setReason == false)
		{
			for (int i = 0; i < concernedReasonMask.length; i++)
			{
				concernedReasonMask[i] = true;
			}
		}

		concernedReasonMask[reason] = false;
	}

	/**
	 * Sets concerned reason mask.<p>
	 * @param mask boolean[] which contains concerned reasons to be checked
	 * @see #setConcernedReason
	 */
	public void setConcernedReasonMask(boolean mask[])
	{
		// Stored by reference, and processCRL writes into it. A mask with fewer than nine entries
		// makes processCRL throw ArrayIndexOutOfBoundsException.
		concernedReasonMask = mask;
	}

	/** Initializes checker */
	public void reset()
	{
		statusInfo = null;
		done = false;
		// Restores "all reasons concerned". The certificate, user CRLs and options are kept.
		concernedReasonMask = new boolean[9];
		checked = false;
	}

	/**
	 * Checks the status of given certificate.<p>
	 * Checker searches CRL for checking status of certificate automatically.
	 * @throws CRLException if there's no valid CRLDP entry in user certificate and lookup without CRLDP is off.
	 */
	private void checkStatus() throws CRLException
	{
		if (checked && statusInfo != null)
			return;

		// User-supplied CRLs replace distribution point lookup entirely; the certificate's
		// extensions are not read.
		if(userCRLs != null && userCRLs.size() > 0)
		{
			checkUserCRLs();
			return;
		}

		final String OBJ_CRLDP	= "2.5.29.31";
		final String OBJ_DCRLDP = "2.5.29.46";

		//get the CRLDP entry in certificate
		Name certIssuerName = new Name(cert.getIssuerDN().toString());
		byte[] dpData = cert.getExtensionValue(OBJ_CRLDP);

		CRLDistPoints dps = null;
		try
		{
			// Any exception while decoding the extension value, including a missing extension,
			// leads to the fallback or to CRLException.
			dps = new CRLDistPoints(dpData);
		}
		catch (Exception excp)
		{
			Debug.handleException(excp);

			if (lookUpCRLWithNoDP)
			{
				dps = new CRLDistPoints();
				DistPoint dp = new DistPoint();
				// Fallback: the issuer's DN is used as the distribution point name.
				dp.addDistPointName(certIssuerName.toString(true));
				dps.add(dp);
			}
			else
			{
				//if there's no valid CRLDP in certificate itself, no way to find CRL.
				throw new CRLException(excp);
			}
		}

		Enumeration dpEnum = dps.elements();
		while (dpEnum.hasMoreElements())
		{
			//get next distribution point
			DistPoint dp = (DistPoint) dpEnum.nextElement();
			// false marks a lookup for the base CRL.
			CRLDPEntry dpe = new CRLDPEntry(dp, certIssuerName, false, defaultDirectoryServerUrl);

			X509CRL deltaCRL = null;
			X509CRL crl = null;
			try
			{
				crl = CRLManager.getCRL(dpe);

				//verify CRL signature
				verifyCRLSignature(crl, dpe.getDp());
			}
			catch (CRLManagerException excp)
			{
				//if CRL not found, pass it
				Debug.handleException(excp);
				// A fetch or verify failure skips only this distribution point. If every point
				// fails, the status ends as 255.
				continue;
			}
			catch (CRLVerifyException excp)
			{
				//bad signature, pass it
				Debug.handleException(excp);
				continue;
			}
			catch (Exception excp)
			{
				//other exception
				continue;
			}

			// Delta lookup order: points from the base CRL's extension, then the certificate's,
			// then the base distribution point itself, but only when neither has the extension.
			// The first delta that verifies and matches the base CRL is used.
			if (useDeltaCRL)
			{
				//delta crl dps given in crl
				byte[] crlCrlDps = crl.getExtensionValue(OBJ_DCRLDP);
				//delta crl dps given in certificate
				byte[] certCrlDps = cert.getExtensionValue(OBJ_DCRLDP);

				//get DeltaCRLDPEntry from crl, check delta crl and if matched, stop search	
				try
				{
					if (crlCrlDps != null)
					{
						FreshestCRL crlCrlDPE = new FreshestCRL(crlCrlDps);
						Enumeration deltaEnum = crlCrlDPE.elements();
						//get valid(first) delta crl dp entry
						while (deltaEnum.hasMoreElements())
						{
							DistPoint deltaDp = (DistPoint) deltaEnum.nextElement();
							dpe = new CRLDPEntry(deltaDp, certIssuerName, true, defaultDirectoryServerUrl);

							// A fetch or verify failure here leaves both loops through the outer
							// catch. The remaining delta points, including the certificate's, are
							// not tried, and the base CRL is used alone.
							deltaCRL = CRLManager.getCRL(dpe);

							//verify CRL signature
							verifyCRLSignature(deltaCRL, dpe.getDp());
							try
							{
								if (CRLManager.checkCRLMatch(crl, deltaCRL))
								{
									break;
								}
							}
							catch (CRLManagerException crlMgrExcp)
							{
								Debug.handleException(crlMgrExcp);
							}
							// A mismatched delta is dropped and the next point is tried.
							deltaCRL = null;
						}
					}

					if (deltaCRL == null)
					{
						if (certCrlDps != null)
						{
							FreshestCRL certCrlDPE = new FreshestCRL(certCrlDps);
							Enumeration deltaEnum = certCrlDPE.elements();
							//get valid(first) delta crl dp entry
							while (deltaEnum.hasMoreElements())
							{
								DistPoint deltaDp = (DistPoint) deltaEnum.nextElement();
								dpe = new CRLDPEntry(deltaDp, certIssuerName, true, defaultDirectoryServerUrl);

								deltaCRL = CRLManager.getCRL(dpe);

								//verify CRL signature
								verifyCRLSignature(deltaCRL, dpe.getDp());
								try
								{
									if (CRLManager.checkCRLMatch(crl, deltaCRL))
									{
										break;
									}
								}
								catch (CRLManagerException crlMgrExcp)
								{
									Debug.handleException(crlMgrExcp);
								}
								deltaCRL = null;
							}
						}
					}

					if (deltaCRL == null)
					{
						if (crlCrlDps == null && certCrlDps == null)
						{
							dpe = new CRLDPEntry(dp, certIssuerName, true, defaultDirectoryServerUrl);

							try
							{
								deltaCRL = CRLManager.getCRL(dpe);

								//verify CRL signature
								verifyCRLSignature(deltaCRL, dpe.getDp());
							}
							catch (CRLManagerException crlMgrExcp)
							{
								//if CRL not found, pass it
								deltaCRL = null;
							}

							if (CRLManager.checkCRLMatch(crl, deltaCRL) == false)
							{
								deltaCRL = null;
							}
						}
					}
				}
				catch (ASN1Exception excp)
				{
					// Undecodable freshest CRL data skips this whole distribution point, including
					// the base CRL already fetched.
					Debug.handleException(excp);
					continue;
				}
				catch (CRLManagerException crlMgrExcp)
				{
					Debug.handleException(crlMgrExcp);
					deltaCRL = null;
				}
				catch (CRLVerifyException crlVerifyExcp)
				{
					Debug.handleException(crlVerifyExcp);
					deltaCRL = null;
				}
			}

			// dp limits which revocation reasons this CRL is taken to cover.
			processCRL(crl, deltaCRL, dp);
				
			if (done)
				break;
		}

		// If the reasons were not all covered, the status becomes 255 even when the last CRL found
		// the certificate not revoked.
		if (statusInfo == null || !done)
		{
			if (statusInfo == null)
				statusInfo = new CertStatusInfo();
			//no more CRL or crl not found because of error.
			//set unknown 
			statusInfo.setStatus(255);
		}

		checked = true;
	}

	/**
	 * Checks the status of given certificate.<p>
	 * With user's CRLs.
	 */
	private void checkUserCRLs()
	{
		X509CRL crl = null;

		Enumeration crlEnum = userCRLs.elements();

		while (crlEnum.hasMoreElements())
		{
			crl = (X509CRL) crlEnum.nextElement();
			try
			{
				//verify CRL signature
				verifyCRLSignature(crl, null);
			}
			catch (CRLVerifyException excp)
			{
				Debug.handleException(excp);
				continue;
			}

			X509CRL deltaCRL = null;
			if (useDeltaCRL && userDeltaCRLs != null && userDeltaCRLs.size() > 0)
			{
				Enumeration enumDelta = userDeltaCRLs.elements();
				while (enumDelta.hasMoreElements())
				{
					deltaCRL = (X509CRL) enumDelta.nextElement();

					try
					{
						//verify CRL signature
						verifyCRLSignature(deltaCRL, null);

						if (CRLManager.checkCRLMatch(crl, deltaCRL))
							break;
					}
					catch (CRLManagerException crlMgrExcp)
					{
						Debug.handleException(crlMgrExcp);
					}
					catch (CRLVerifyException excp)
					{
						Debug.handleException(excp);
					}
					deltaCRL = null;
				}
			}

			// A null dp is replaced by an empty DistPoint in processCRL.
			processCRL(crl, deltaCRL , null);

			if (done)
				break;
		}

		// Unlike checkStatus, a not-revoked result is kept here even if not every reason was
		// covered.
		if (statusInfo == null)
		{
			if (statusInfo == null)
				statusInfo = new CertStatusInfo();
			//no more CRL or crl not found because of error.
			//set unknown 
			statusInfo.setStatus(255);
		}

		checked = true;
	}

	/**
	 * common processor for CRL/DeltaCRL
	 * @param crl
	 * @param deltaCRL
	 * @param dp
	 */
	private void processCRL(X509CRL crl, X509CRL deltaCRL, DistPoint dp)
	{
		if(dp == null)
			dp = new DistPoint();
		final String OBJ_IDP	= "2.5.29.28";

		IssuingDistPoint crlIdp = null;
		//get crl reason from distpoint
		byte dpeReasonBuf[] = new byte[9];
		byte[] idpExt = crl.getExtensionValue(OBJ_IDP);
		if(idpExt != null)
		{
			try
			{
				crlIdp = new IssuingDistPoint(idpExt);
			}
			catch (ASN1Exception e)
			{
				Debug.handleException(e);
				// An undecodable issuing distribution point skips this CRL and leaves statusInfo
				// unchanged.
				return;
			}
		}

		// Reasons covered by this CRL: the intersection of the issuing point's reasons and the
		// distribution point's reasons, or only the distribution point's when the CRL has no
		// issuing point. Indices 0..8 match the mask.
		for(int i=0;i<=8;i++)
		{
			if(crlIdp != null)
			{
				if(crlIdp.containReason(i) && dp.isAReason(i))
				{
					dpeReasonBuf[i] = 0x01;
				}
			}
			else
			{
				if(dp.isAReason(i))
				{
					dpeReasonBuf[i] = 0x01;
				}
			}
		}

		//verify if CRL reason and concerned reason are same
		boolean hit = false;
		for(int i=0;i<=8;i++)
		{
			if(dpeReasonBuf[i] == 0x01 && concernedReasonMask[i] == false)
			{
				hit = true;
			}
		}
		// A CRL that covers no reason still concerned is skipped.
		if(!hit)
		{
			return;
		}

		//check certificate status
		try
		{
			// Overwrites the previous result, so only the last processed CRL's status remains.
			statusInfo = findCertStatus(cert, crl, deltaCRL);
		}
		catch (CRLException excp)
		{
			Debug.handleException(excp);
			return;
		}

		//if the certificate was found revoked, its status has been decided.
		if (statusInfo.getStatus() != -1)
		{
			//let's stop and finish
			done = true;
		}
		else
		{
			//no info, check next CRLDPEntry later
			//update concernedReasonTable
			for(int i=0;i<=8;i++)
			{
				// Reasons covered by a not-revoked result stop counting; the search ends once all
				// nine are covered.
				if(dpeReasonBuf[i] == 0x01)
				{
					concernedReasonMask[i] = true;
				}
			}
			//check if every reason is true
			boolean finito = true;
			for(int i=0;i<=8;i++)
			{
				if(concernedReasonMask[i] == false)
				{
					finito = false;
				}
			}
			if(finito == true)
			{
				done = true;
			}
		}

	}

	/**
	 * Looks up the certificate's status in the delta CRL first, then in the base CRL.
	 * @param cert certificate that status will be checked
	 * @param crl base CRL
	 * @param deltaCRL delta CRL
	 * @return CertStatusInfo of given certificate
	 * @throws CRLException if a CRL entry's reason code can't be decoded.
	 */
	private CertStatusInfo findCertStatus(X509Certificate cert, X509CRL crl, X509CRL deltaCRL) throws CRLException
	{
		Name certIssuerName = new Name(cert.getIssuerDN().toString());
		CertStatusInfo csInfo = new CertStatusInfo();

		// The delta is consulted first; the base CRL is read only when the delta gives -1.
		if (useDeltaCRL && deltaCRL != null)
		{
			applyCRLStatus(csInfo, cert, deltaCRL);
		}

		if (csInfo.getStatus() == -1)
		{
			applyCRLStatus(csInfo, cert, crl);
		}

		//removeFromCRL means the certificate is no longer revoked
		if (csInfo.getStatus() == 8)
		{
			csInfo.setStatus(-1);
		}

		return csInfo;
	}

	private void verifyCRLSignature(X509CRL crl, DistPoint dp) throws CRLVerifyException
	{
		// With verification off or a null CRL, nothing is checked and nothing is thrown.
		if (crl != null && verifyCRL)
		{
			// verify crl's signature
			CRLVerifier crlVerifier = new CRLVerifier(crl, dp, cert, crlIssuerManager);
			//this routine throws CRLVerifyException.
			crlVerifier.verify();
		}
	}

	/**
	 * Applies CRL status to CertStatusInfo
	 * @param csInfo
	 * @param cert
	 * @param crl
	 * @throws CRLException
	 */
	private void applyCRLStatus(CertStatusInfo csInfo, X509Certificate cert, X509CRL crl) throws CRLException
	{
		Name certIssuerName = new Name(cert.getIssuerDN().toString());
		Name crlIssuerName = new Name(crl.getIssuerDN().toString());

		// find revoked certificate's entry
		X509CRLEntry entry = null;
		// Matched by serial number only; the issuer is checked afterwards.
		entry = crl.getRevokedCertificate(cert.getSerialNumber());

		if(entry != null)
		{
			//check certificate issuer extension
			if(!matchesCertificateIssuer(entry, certIssuerName, crlIssuerName))
			{
				//no more info about this certificate , checking next CRL
				return;
			}

			// found it, check reason
			csInfo.setRevokeDate(entry.getRevocationDate());
			try
			{
				byte[] crlerEncoded = entry.getExtensionValue("2.5.29.21");
				if (crlerEncoded != null)
				{
					CRLReason crler = new CRLReason(crlerEncoded);
					csInfo.setStatus(crler.getCRLReason());
				}
				else //no CRLER in CRL entry
				{
					// Status 0 is neither -1 nor 255, so isRevoked reports such an entry as
					// revoked.
					csInfo.setStatus(0);
				}
			}
			catch (ASN1Exception e)
			{
				Debug.handleException(e);
				// processCRL catches this and skips the CRL, keeping any earlier statusInfo.
				throw new CRLException(e);
			}
		}
	}

	/**
	 * matchesCertificateIssuer.<p>
	 * Checks if crl entry's issuer is same with certIssuerName.
	 * @param entry discribes revoked certificate.
	 * @param certIssuerName certificate's issuer name
	 * @param crlIssuerName crl's issuer name
	 */
	private static boolean matchesCertificateIssuer(X509CRLEntry entry, Name certIssuerName, Name crlIssuerName)
	{
		if (entry == null || certIssuerName == null)
			return false;

		// When the entry has a certificate issuer extension, only the names listed there count and
		// the CRL issuer is ignored. Otherwise the CRL issuer must equal the certificate issuer.
		byte[] encodedIssuers = entry.getExtensionValue("2.5.29.29");
		if (encodedIssuers != null)
		{
			try
			{
				CertificateIssuer issuer = new CertificateIssuer(encodedIssuers);

				// check if issuer list contains any of names.
				Enumeration issuerEnum = issuer.elements();
				while (issuerEnum.hasMoreElements())
				{
					GeneralName gn = (GeneralName) issuerEnum.nextElement();

					if (gn.equals(certIssuerName))
						return true;
				}
				return false;
			}
			catch (ASN1Exception e)
			{
				Debug.handleException(e);
				return false;
			}
		}
		else
		{
			if (certIssuerName.equals(crlIssuerName))
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns given user certificate.
	 * @return cert certificate to be checked
	 */
	public X509Certificate getCert()
	{
		return cert;
	}

	/**
	 * Sets given user certificate.
	 * @param cert certificate to be checked
	 */
	public void setCert(X509Certificate cert)
	{
		// Does not clear the cached result; call reset before checking again.
		this.cert = cert;
	}

	/**
	 * Returns trust CA certificate manager for CRL signature check
	 * @return trust CA certificate manager for CRL signature check
	 */
	public TrustManager getCRLIssuerManager()
	{
		return crlIssuerManager;
	}

	/**
	 * Sets trust CA certificate manager for CRL signature check
	 * @param crlIssuerManager trust CA certificate manager for CRL signature check
	 */
	public void setCRLIssuerManager(TrustManager crlIssuerManager)
	{
		this.crlIssuerManager = crlIssuerManager;
	}

	/**
	 * Tells whether checker will use DeltaCRL when check revocation status
	 * @return whether checker will use DeltaCRL
	 */
	public boolean isUseDeltaCRL()
	{
		return useDeltaCRL;
	}

	/**
	 * Sets whether checker will use DeltaCRL when check revocation status
	 * @param useDelta whether checker will use DeltaCRL
	 */
	public void setUseDeltaCRL(boolean useDelta)
	{
		this.useDeltaCRL = useDelta;
	}

	/**
	 * Tells whether checker will verify CRL
	 * @return whether checker will verify CRL
	 */
	public boolean isVerifyCRL()
	{
		return verifyCRL;
	}

	/**
	 * Sets whether checker will verify CRL
	 * @param verifyCrl whether checker will verify CRL
	 */
	public void setVerifyCRL(boolean verifyCrl)
	{
		verifyCRL = verifyCrl;
	}

	/**
	 * Tells whether checker will lookup CRL with no CRLDP.<p>
	 * Occasionally, checker could not find CRL when certificate hasn't CRL Distribution Point
	 * entry (CRLDP), because checker uses CRLDP entry which on certificate.<p>
	 * If you will find CRL with no CRLDP, you can configure checker by setting it true.
	 * @return whether checker will lookup CRL with no CRLDP
	 * @see #setLookUpCRLWithNoDP
	 */
	public boolean isLookUpCRLWithNoDP()
	{
		return lookUpCRLWithNoDP;
	}

	/**
	 * Sets whether checker will lookup CRL with no CRLDP.<p>
	 *
	 * @param lookup whether checker will lookup CRL with no CRLDP
	 */
	public void setLookUpCRLWithNoDP(boolean lookup)
	{
		lookUpCRLWithNoDP = lookup;
	}

	/**
	 * Returns default directory server URL
	 * @return default directory server URL
	 */
	public String getDefaultDirectoryServerUrl()
	{
		return defaultDirectoryServerUrl;
	}

	
	/**
	 * Sets default directory server URL.<p>
	 *
	 * @param url default directory server URL
	 */
	public void setDefaultDirectoryServerUrl(String url)
	{
		defaultDirectoryServerUrl = url;
	}
}
