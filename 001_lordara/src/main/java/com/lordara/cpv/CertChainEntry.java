/*
 * Runs one step of X.509 certification path validation for a single certificate. It carries the
 * path state from the entry before it: name-constraint subtrees, the explicit-policy,
 * policy-mapping and inhibit-any-policy counters, the remaining path length, the working issuer
 * name and public key, and the valid policy node set. A caller passes the previous entry to
 * process, which copies that state and then checks key usage, basic constraints, the signature,
 * validity time, revocation status, the issuer name, name constraints and certificate policies,
 * throwing a PathValidateException subclass at the first failure. prepare then updates the copied
 * state from this certificate's extensions so it can feed the next entry, and wrapUp does the
 * adjustments for the final certificate, including intersecting the policy tree with the user's
 * initial policies. Settings, time, the revocation checker and the chain come from
 * CertPathContext, and the static certVerifyFlag is shared by every instance.
 */
package com.lordara.cpv;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.exception.BasicConstraintsViolateException;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.InhibitAnyPolicy;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.PolicyMappings;
import com.lordara.x509.extensions.PolicyQualifier;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CertChainEntry {

	/**
	 * Certificate-role codes accepted by the constructor and kept in certType.
	 */
	public static final int ROOTCA_CERT  = 0;
	public static final int RELAYCA_CERT = 1;
	public static final int USER_CERT    = 2;
	

	/**
	 * Certificate under test, re-parsed into the library's own implementation so that extension
	 * and TBS accessors are available; it stays null if re-encoding fails in the constructor.
	 */
	private X509CertImpl               cert;
	/**
	 * True when the certificate carries a certificate policies extension; it is set only in
	 * process while the previous entry still has a valid policy set, and it is read by the
	 * explicit-policy checks.
	 */
	private boolean                    policiesPresent;
	private CertPathContext            context;
	/**
	 * Count of certificates remaining before an acceptable policy is required; prepare and wrapUp
	 * decrement it and policy constraints can lower it, and zero or below means a policy is
	 * required.
	 */
	private int                        explicitPolicy;
	private IssuerAndSerialNumber      issuerAndSerialNumber;
	/**
	 * Name subtrees that the subject name and alternative names must not fall under; setFromEntry
	 * shares this object by reference with the entry it was copied from.
	 */
	private GeneralSubTrees            excludedSubTrees;
	/**
	 * Name subtrees that the subject name and alternative names must match; prepare narrows it by
	 * intersecting it with this certificate's name constraints, and process refuses to run the
	 * name checks when it is null.
	 */
	private GeneralSubTrees            permittedSubTrees;
	/**
	 * Leaf nodes of the policy tree that remain valid after this certificate; null stands for an
	 * empty set, so consumers test for null rather than for size.
	 */
	private HashSet                    validPolicySet;
	/**
	 * Certificates remaining before anyPolicy stops being expanded into the parent nodes' expected
	 * policies.
	 */
	private int                        inhibitAnyPolicy;
	/**
	 * Number of further non-self-signed CA certificates allowed below this one; prepare throws
	 * once it is used up.
	 */
	private int                        maxPathLength;
	/**
	 * Certificates remaining before policy mappings stop being applied; at zero, prepare deletes
	 * nodes for mapped issuer policies instead of mapping them.
	 */
	private int                        policyMapping;
	/**
	 * Key expected to have signed the next certificate; process verifies this certificate against
	 * the value copied from the previous entry, and prepare replaces it with this certificate's
	 * key.
	 */
	private PublicKey                  workingPublicKey;
	private AlgorithmID                workingPublicKeyAlgorithm;
	private AlgorithmParameters        workingPublicKeyParameters;
	/**
	 * Expected issuer DN for the next certificate; prepare sets it to this certificate's subject
	 * DN.
	 */
	private Name                       workingIssuerName;
	/**
	 * Position of this entry in the chain; process compares it with the chain length in both the
	 * name-constraint and the anyPolicy decisions.
	 */
	private int			   depth;
	private int			   certType = ROOTCA_CERT;

	/**
	 * Static flag shared by all entries: while it is true, self-signed certificates skip the
	 * signature check; it becomes true after the first successful self-signed verification.
	 */
	public static boolean certVerifyFlag = false;
	
	/**
	 * Builds an entry for one chain position by copying the given certificate through its
	 * encoding; a failed re-parse is only logged and leaves cert null.
	 */
	public CertChainEntry(int depth,CertPathContext context, X509Certificate cert,int certType) {
		this.depth = depth;
		this.context = context;
		this.certType = certType;

		if(cert != null && cert instanceof X509Certificate) {
			try {
				// Re-parsing from the encoding yields an X509CertImpl whatever provider produced
				// the input.
				this.cert = new X509CertImpl(cert.getEncoded());
			} catch (Exception e) {
				Debug.handleException(e);
			}

		} else if (cert != null && cert instanceof X509CertImpl) {
			this.cert = (X509CertImpl)cert;
		}
		this.issuerAndSerialNumber = new IssuerAndSerialNumber();
		this.issuerAndSerialNumber.set(this.cert);
	}
	
	
	/**
	 * Dumps the working path state and the current certificate for debugging; a null member prints
	 * only its heading.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("PermittedSubtrees : \n");
		if (permittedSubTrees != null) permittedSubTrees.toString(buf,1);

		buf.append("ExcludedSubtrees : \n");
		if (excludedSubTrees != null) excludedSubTrees.toString(buf,1);

		buf.append("Explicit Policy : ");	
		buf.append(explicitPolicy);
		buf.append("\n");

		buf.append("Policy Mapping : ");	
		buf.append(policyMapping);
		buf.append("\n");

		buf.append("Inhibit Any-Policy : ");	
		buf.append(inhibitAnyPolicy);
		buf.append("\n");

		buf.append("Max Path Length : ");	
		buf.append(maxPathLength);
		buf.append("\n");
	
		buf.append("Valid Policy Nodes : \n");
		if(validPolicySet != null) {
			Iterator iter = validPolicySet.iterator();
			while(iter.hasNext()) {
				PolicyNode node = (PolicyNode)iter.next();
				buf.append(node.toString(1));
				buf.append("\n");
			}
		}

		buf.append("Working Issuer Name : ");
		if (workingIssuerName != null) buf.append(workingIssuerName.toString(true));
		buf.append("\n");

		buf.append("Working PublicKey : \n");	
		if (workingPublicKey != null) buf.append(Hex.prettyDump(workingPublicKey.getEncoded()));
		buf.append("\n");

		buf.append("Working PublicKey Algorithm : \n");	
		if (workingPublicKeyAlgorithm != null) buf.append(workingPublicKeyAlgorithm.toString());
		buf.append("\n");

		buf.append("Working PublicKey Parameters : \n");	
		if (workingPublicKeyParameters != null) buf.append(workingPublicKeyParameters.toString());
		buf.append("\n");

		buf.append("Current Certificate : \n");	
		if (cert != null) buf.append(cert.toString());

		return buf.toString();
	}

	/**
	 * Copies the path state handed down by the previous entry. Subtree objects, names and keys are
	 * shared by reference, and the valid policy set is not copied because process reads it from
	 * the previous entry directly.
	 */
	public void setFromEntry(CertChainEntry entry) {
		setPermittedSubTrees(entry.getPermittedSubTrees());
		setExcludedSubTrees(entry.getExcludedSubTrees());
		setExplicitPolicy(entry.getExplicitPolicy());
		setPolicyMapping(entry.getPolicyMapping());
		setInhibitAnyPolicy(entry.getInhibitAnyPolicy());
		setMaxPathLength(entry.getMaxPathLength());
			
		setWorkingIssuerName(entry.getWorkingIssuerName());
		setWorkingPublicKey(entry.getWorkingPublicKey());
		setWorkingPublicKeyAlgorithm(entry.getWorkingPublicKeyAlgorithm());
		setWorkingPublicKeyParameters(entry.getWorkingPublicKeyParameters());
	}

	/**
	 * Verifies a raw signature through the named JCA provider and is used on the HSM path; any
	 * lookup, key or signature error is printed and reported as false, so false covers both a
	 * mismatch and an error.
	 */
	public boolean verify(byte[] data, byte[] signature, String algName, PublicKey publicKey, String provider) {
		Signature sig;
		boolean result = false;

		try {
			sig = Signature.getInstance(algName, provider);
			sig.initVerify(publicKey);
			sig.update(data);
			result = sig.verify(signature);
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		} catch (NoSuchProviderException nspe) {
			nspe.printStackTrace();
		} catch (InvalidKeyException ike) {
			ike.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return result;
	}	

	/**
	 * Validates this certificate against the state of prevEntry, whose counters, subtrees, issuer
	 * name and working key are used as they stand. The checks run in a fixed order and the first
	 * failure throws; on success, this entry's valid policy set is built for the next prepare or
	 * wrapUp call.
	 */
	public void process(CertChainEntry prevEntry) throws PathValidateException {
		setFromEntry(prevEntry);

		if (cert == null) {
			throw new PathValidateException("Cert is null");
		}

		
		
		CertChainEntry entry = this;
		// Java's key usage array indexes bits in X.509 order, so indexes 0 to 2 are
		// digitalSignature, nonRepudiation and keyEncipherment, and 5 and 6 are keyCertSign and
		// cRLSign; the array is null when the extension is absent.
		boolean[] keyUsage = entry.cert.getKeyUsage();

		// CA certificates with a key usage need keyCertSign and cRLSign; others need a signing or encipherment bit
		CertChainEntry entry1 = entry;
		BasicConstraints basicConstraints1 = entry.getBasicConstraints();
		boolean check1 = false;
		// A CA with no key usage extension passes outright; a certificate that is neither a CA nor
		// has key usage leaves check1 false and fails.
		if ((entry1.cert.getKeyUsage() == null) && (basicConstraints1 != null) && basicConstraints1.isCA()) {
			check1 = true;
		} else {
			CertChainEntry entry2 = entry;
			BasicConstraints basicConstraints2 = entry.getBasicConstraints();

			if ((entry2.cert.getKeyUsage() != null) && (basicConstraints2 != null) && basicConstraints2.isCA()) {
				if (keyUsage != null) {
					check1 = keyUsage[5] && keyUsage[6];
				}
			} else if (keyUsage != null) {
				check1 = keyUsage[0] || keyUsage[1] || keyUsage[2];
			}
		}
		
		if (!check1) {
			throw new KeyUsageViolateException("[" + cert.getSubjectDN() + "][" + cert.getKeyUsage() + "]");			
		}

		
		
		
		CertChainEntry entry5 = entry;
		BasicConstraints basicConstraints3 = entry.getBasicConstraints();
		CertChainEntry entry6 = entry;
		BasicConstraints basicConstraints4 = entry.getBasicConstraints();

		boolean check3 = false;

		// This branch is taken only for a CA without key usage, since basicConstraints4 must be
		// non-null for the second test to hold; such a CA passes only when getPathLen returns
		// Integer.MAX_VALUE.
		if (((((entry6.cert.getKeyUsage() == null)) || ((basicConstraints4 == null)))) && ((basicConstraints4 == null ? false : basicConstraints4.isCA()))) {
			if (basicConstraints3 == null) {
				check3 = false;
			} else {			
				if (((basicConstraints3.isCA() && (Integer.MAX_VALUE == basicConstraints3.getPathLen())))) {
					check3 = true;
				}else {
					check3 = false;
				}				
			}
			
		}
		else if (((((entry5.cert.getKeyUsage() != null)) && ((basicConstraints3 != null)))) && ((basicConstraints3 == null ? false : basicConstraints3.isCA()))) {
			if (basicConstraints3 == null) {
				check3 = false;
			} else {			
				if (((basicConstraints3.isCA() && (basicConstraints3.getPathLen() >= 0)))) {
					check3 = true;
				}
			}
			
		}
		else if (basicConstraints3 == null) {
			check3 = true;
		} else if (!basicConstraints3.isCA()) {
			check3 = (basicConstraints3.getPathLen() != -1) ? false : true;
		}

		if (!check3) {
			throw new BasicConstraintsViolateException(cert.toString());
		}




		// Signature check: a self-signed certificate is verified against its own key, but only
		// while certVerifyFlag is false; every other certificate is verified against the working
		// key inherited from the previous entry. The whole check is skipped when the context
		// disables signature verification.
		try {

			
			INISAFECore.CoreLogger(4,"현재 검증 하는 인증서 dn: "+cert.getSubjectDN().toString());
		
			// Setting "1" routes verification through the verify helper with the HSM provider
			// named in the call, where a false result becomes a PathValidateException; otherwise
			// X509Certificate.verify is used and throws on failure.
			if(context.getHSMSelecte().equals("1")) {
				INISAFECore.CoreLogger(4,"인증서 검증 시 HSM(nCipher)을 사용합니다.");
				
				if (cert.isSelfSigned() && context.isVerifyCertSign()) {
					if(!certVerifyFlag) {
						INISAFECore.CoreLogger(4,"최상위 인증서 서명 검증을 수행합니다.");
						
						boolean result = verify(cert.getTBSCertificate(),cert.getSignature(),cert.getSigAlgName(),cert.getPublicKey(),"nCipherKM");
						
						if(!result) {
							INISAFECore.CoreLogger(1,"최상위 인증서 서명 검증 중 오류가 발생했습니다.");
							throw new PathValidateException("an error occurred during the root certificate signature validation .");
						}
						
						// The flag is set only after success, so a failed root check is attempted
						// again on the next self-signed entry.
						certVerifyFlag = true;
					}
				} else if (context.isVerifyCertSign()) {					
					if(!verify(cert.getTBSCertificate(),cert.getSignature(),cert.getSigAlgName(),workingPublicKey,"nCipherKM")) {
						INISAFECore.CoreLogger(1,"인증서 서명 검증 중 오류가 발생했습니다. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]");
						throw new PathValidateException("an error occurred during the certificate signature validation. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]");
					}
						
				}
			}else {
				if (cert.isSelfSigned() && context.isVerifyCertSign()) {
					if(!certVerifyFlag) {
						INISAFECore.CoreLogger(4,"최상위 인증서 서명 검증을 수행합니다.");
						cert.verify(cert.getPublicKey());
						certVerifyFlag = true;
					}
				} else if (context.isVerifyCertSign()) {					
					cert.verify(workingPublicKey);						
				}
			}
			


		} catch (InvalidKeyException e) {
			// Each key, encoding, algorithm, provider or signature failure is logged and rethrown
			// as CertSigVerifyFailException; a PathValidateException thrown inside the try is not
			// caught and propagates unchanged.
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		} catch (CertificateException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		} catch (NoSuchAlgorithmException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		} catch (NoSuchProviderException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		} catch (SignatureException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
	    }
		
		
		
		// The check time is the system clock shifted by the NTP difference when NTP is enabled, so
		// a differ of 1500 moves it 1.5 s later than the local clock; otherwise the context's time
		// is used.
		Date currentTime;
		if(INISAFECore.NTPEnable()) {
			long differ = INISAFECore.getNTPnSysTimeDiff();			
			currentTime = new Date(System.currentTimeMillis()+differ);
		} else {
			currentTime = context.getCurrentTime();			
		}
		Date notBefore = cert.getNotBefore();
		Date notAfter = cert.getNotAfter();
		

	    
		// Both bounds are strict comparisons, so a time exactly equal to notBefore or notAfter is
		// still accepted.
		if(currentTime.before(notBefore)) {
		    throw new CertTimeVerifyFailException("Certificate is not valid yet.");
		}else if(currentTime.after(notAfter)) {
			INISAFECore.CoreLogger(4,"========================================");
			INISAFECore.CoreLogger(4,"cert: "+this.cert);
			INISAFECore.CoreLogger(4,"currentTime: "+currentTime);
			INISAFECore.CoreLogger(4,"notAfter: "+notAfter);
			INISAFECore.CoreLogger(4,"========================================");			
		    throw new CertTimeVerifyFailException("Certificate is expired.");
		}

		
		
		if (context.isCheckCertStatus()) {
			// The context's single status manager is pointed at this certificate before it is
			// asked for a status.
			CertStatusManager certStatusChecker = context.getCertStatusChecker();
			certStatusChecker.setCertificate(cert);
			try {
				if(!certStatusChecker.isValid()) {
					throw new CertRevokedException("Certificate is revoked.");
				}
			} catch (UndeterminedCertStatusException ucse) {
				Debug.handleException(ucse);
				// An undetermined status is tolerated only when the context says to ignore it.
				if (!context.isIgnoreUndeterminedCertStatus()) {
					throw ucse;
				}				
			} catch (Exception e) {
				// This generic handler also catches the CertRevokedException thrown above, which
				// is why that exception is rethrown unchanged before any other error is turned
				// into UndeterminedCertStatusException.
				Debug.handleException(e);
				if (e instanceof CertRevokedException) {
					throw (PathValidateException)e;
				}
				
				if (!context.isIgnoreUndeterminedCertStatus()) {
					throw new UndeterminedCertStatusException(e);
				}				
			}
		}
		

		// The issuer DN must equal the working issuer name, which is the previous certificate's
		// subject as set by its prepare; this check runs only when signature verification is
		// enabled.
		if(context.isVerifyCertSign()) {			
			if(!this.workingIssuerName.equals(cert.getIssuerDN())) {				
				System.out.println("workingIssuerName : "+this.workingIssuerName);
				System.out.println("cert.getIssuerDN(): "+cert.getIssuerDN());				
				throw new IssuerNotMatchedException("Issuer not matched.");
			}
		}
		

		// Name constraints apply to every non-self-signed certificate, and to a self-signed one
		// only when depth equals the chain length.
		if(!cert.isSelfSigned() || depth == context.getCertChain().length) {			

			boolean checkPermitted = false;
			boolean checkSANPermitted = false;
					
			Name subjectName = new Name(cert.getSubjectDN().getName());
			
			
					
			byte[] sanExtension = cert.getExtensionValue("2.5.29.17");
			SubjectAltName sanSubjectAltName = null;
			try {	
			    if(sanExtension != null) sanSubjectAltName = new SubjectAltName(sanExtension);
			} catch(ASN1Exception e) {
			    Debug.handleException(e);
			    throw new PathValidateException("Subject Alternative Name extension cannot be parsed. : " + e.getMessage());
			}
			
	
			// A null permitted set is an error, so the starting entry has to supply a permitted
			// subtree set.
			if(permittedSubTrees == null) {
				throw new PathValidateException("permittedSubTrees is null");
			}
		
			// An empty subject DN passes the permitted check without consulting the subtrees.
			if(subjectName.isNullDN()) {
				checkPermitted = true;
			}
			else {
				// A subtree yielding 0 or 1 marks the subject as permitted and -1 is ignored; any
				// other result from a subtree whose type differs from the subject's resets the
				// flag and stops the scan. With an empty subtree list, a non-empty subject is
				// never permitted.
				for(int i=0;i<permittedSubTrees.size();i++) {
					GeneralName gname = permittedSubTrees.getName(i);	
					int res = subjectName.constrains(gname.getGeneralNameInterface());
	
					if (res != -1) {
						if(res == 0 || res == 1 )
						{
						    checkPermitted = true;
						}
						else {
				
						    if (gname.getType() != subjectName.getType())
						    {
							checkPermitted = false;
							break;
						    }
						}
					}
				}
			}
			
			if (sanSubjectAltName != null) {
	
				// Each alternative name is checked on its own; a null name or one of the listed
				// types passes, and the scan stops at the first name that is not permitted, so
				// checkSANPermitted ends as that name's result.
				Enumeration sans = sanSubjectAltName.elements();
		
				while(sans.hasMoreElements()) {
				    GeneralName san = (GeneralName)sans.nextElement();
				    checkSANPermitted = false;
				    if (san.isNullName()) {
					checkSANPermitted = true;
					continue;	
				    }
		
				    // these name types are accepted without checking the permitted subtrees
				    if (san.getType() == 8 ||
					san.getType() == 3 ||
					san.getType() == 5 || 
					san.getType() == 0 ) {
					    checkSANPermitted = true;
					    continue;
					
				    }
					
					// Same rules as the subject scan: 0 or 1 permits, -1 is ignored, and any other
					// result from a subtree of a different type ends the search with failure.
					for(int i=0;i<permittedSubTrees.size();i++) {
						
						GeneralName gname = permittedSubTrees.getName(i);	
						
						int res = san.getGeneralNameInterface().constrains(
							gname.getGeneralNameInterface());
						
						if (res != -1) {
							if(res == 0 || res == 1 ) {
								checkSANPermitted = true;
							}
							else {
								if (gname.getType() != san.getType()) {
									checkSANPermitted = false;
									break;
								}
							}
						}
					}
							
					if (!checkSANPermitted)
						break;	
				}
			} else
				checkSANPermitted = true;
			
			if (!checkPermitted) {
				throw new NameConstraintsViolationException("Subject Name violates name constraints. (Not exist in permitted names.)");
			}
			
			if (!checkSANPermitted) {
				throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Not exist in permitted names.)");
			}
			
			
			// Every excluded subtree is tested against the subject and then against every
			// alternative name, with no types exempted, and a result of 0 or 1 for either fails
			// the path.
			if(excludedSubTrees == null) {
				throw new PathValidateException("excludedSubTrees is null");
			}

			for(int i=0;i<excludedSubTrees.size();i++) {
				GeneralName gname = excludedSubTrees.getName(i);
		
				int res = subjectName.constrains(gname.getGeneralNameInterface());
					
				if (res == 0 || res == 1)
				{
				    throw new NameConstraintsViolationException("Subject Name violates name constraints. (Exist in excluded names.)");	
				}
				
				if (sanSubjectAltName != null) {
					Enumeration sans = sanSubjectAltName.elements();
					while(sans.hasMoreElements()) {
						GeneralName san = (GeneralName)sans.nextElement();	
						int res1 = san.getGeneralNameInterface().constrains(gname.getGeneralNameInterface());
						
						if (res1 == 0 || res1 == 1)
						{
						    throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Exist in excluded names.)");
						}
					}					
				}						
					
			}
			
		}
		
		

		
		
		// Policy processing: a fresh set receives the child nodes this certificate adds, while the
		// previous entry's nodes stay in its own set and act as the parents.
		validPolicySet = new HashSet();
		HashSet currentPolicySet = prevEntry.getValidPolicySet();
		CertificatePolicies certPolicies = null;
		if(currentPolicySet != null) {
			byte[] policyExtension = cert.getExtensionValue("2.5.29.32");

			try {	
				if (policyExtension != null) {
					certPolicies = new CertificatePolicies(policyExtension);
					policiesPresent = true;
				} else {
					policiesPresent = false;
				}
			} catch(ASN1Exception e) {
				Debug.handleException(e);
			}

			if (certPolicies != null) {
				Enumeration certPolicyInfos = certPolicies.elements();

				while (certPolicyInfos.hasMoreElements()) {
					PolicyInfo spi = (PolicyInfo)certPolicyInfos.nextElement();

					// Specific policies attach under the parents that expect them. anyPolicy
					// expands every parent's expected policies when the previous inhibit count is
					// positive, or when this certificate is self-signed and depth is below the
					// chain length, since && binds tighter than ||.
					if (!spi.isAnyPolicy()) {
						addMatchingPolicyNodes(currentPolicySet, spi, certPolicies.isCritical());
					} else {
						if ((prevEntry.getInhibitAnyPolicy() > 0)||(depth < context.getCertChain().length)&&(cert.isSelfSigned())) {
							addAnyPolicyNodes(currentPolicySet, spi, certPolicies.isCritical());
						}
					}
				}
				
			} else {
				// A missing extension empties the policy tree for the rest of the path, because
				// later entries see a null previous set.
				validPolicySet = null;
			}
		} else {
			validPolicySet = null;
		}

		// An empty set is normalised to null, the form that the later tests use.
		if ((validPolicySet != null) && (validPolicySet.size() <= 0)) {
			validPolicySet = null;
		}

		// The failure needs this certificate to list policies; for example, explicitPolicy 0 with
		// a policies extension whose OIDs no parent expects throws here.
		if (policiesPresent && (explicitPolicy <= 0) && (validPolicySet == null))  {
			throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}

	private BasicConstraints getBasicConstraints() {
		BasicConstraints basicConstraints = null;

		try {	
			byte[] basicConstraintsExtension = cert.getExtensionValue("2.5.29.19");
			if (basicConstraintsExtension != null) {
				basicConstraints = new BasicConstraints(basicConstraintsExtension);
			}
		} catch(ASN1Exception e) {
			e.printStackTrace();
		}

		return basicConstraints;	
	}

	/**
	 * Turns this CA certificate's extensions into the state its successor inherits: it applies
	 * policy mappings, sets the working issuer name and key, merges name constraints, counts down
	 * and caps the policy counters, and enforces CA status, path length and key usage. A
	 * certificate without basic constraints, or one that is not a CA, always throws.
	 */
	public void prepare() throws PathValidateException {
		byte[] policyMappingsExtension = cert.getExtensionValue("2.5.29.33");
		PolicyMappings policyMappings = null;
		try {
			if (policyMappingsExtension != null) {
				policyMappings = new PolicyMappings(policyMappingsExtension);
			}
		} catch (ASN1Exception e) {
			e.printStackTrace();
		}


		if ((policyMappings != null) && (validPolicySet != null)) {
			Enumeration policyMappingsPolicy = policyMappings.elements();

			while (policyMappingsPolicy.hasMoreElements()) {
				PolicyMappings.PolicyMapping mapping = (PolicyMappings.PolicyMapping)policyMappingsPolicy.nextElement();
				ASN1OID mappingIssuer = mapping.getIssuerPolicy();
				ASN1OID mappingSubject = mapping.getSubjectPolicy();

				// A mapping to or from anyPolicy is rejected outright.
				if ((mappingIssuer.equals(PolicyInfo.anyPolicy)||(mappingSubject.equals(PolicyInfo.anyPolicy)))) {
					throw new InvalidPolicyMappingException("Any-policy is not allowed in policy mappings.");
				}

				// New nodes are collected separately and added after the scan, so validPolicySet
				// is not changed while its iterator is in use.
				HashSet mappedNodes = new HashSet();
				Iterator valNodeIter = validPolicySet.iterator();
				while (valNodeIter.hasNext()) {
					PolicyNode valNode = (PolicyNode)valNodeIter.next();					

					// While mapping is allowed, a node for the issuer policy now expects the
					// subject policy instead. An anyPolicy node drops the issuer policy from its
					// expectations, expects the subject policy itself, and gains a child for the
					// issuer policy carrying its qualifiers. Once policyMapping is zero, nodes for
					// the issuer policy are removed instead.
					if (policyMapping > 0) {
						if (valNode.isPolicy(mappingIssuer)) {
							if (valNode.getExpectedPolicies().containsKey(mappingIssuer))
							{
								valNode.getExpectedPolicies().remove(mappingIssuer);
							}

							valNode.addExpectedPolicy(mappingSubject);
						}
						else if (valNode.isPolicy(PolicyInfo.anyPolicy)) {
							if (valNode.getExpectedPolicies().containsKey(mappingIssuer)){
								valNode.getExpectedPolicies().remove(mappingIssuer);
							}

							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicyInfo = new PolicyInfo(mappingIssuer);

							Enumeration pqi = valNode.getValidPolicy().elementsQualifiers();
							while (pqi.hasMoreElements()) {
								newPolicyInfo.addQualifier((PolicyQualifier)pqi.nextElement());
							}

							newNode.setCritical(valNode.isCritical());
							newNode.setValidPolicy(newPolicyInfo);
							valNode.addExpectedPolicy(mappingSubject);
							newNode.setParent(valNode);
							valNode.addChild(newNode);
							mappedNodes.add(newNode);
						}
					}
					else {
						if (valNode.isPolicy(mappingIssuer)) {
							valNodeIter.remove();
						}
					}
				}
				validPolicySet.addAll(mappedNodes);
			}
		}

		// The next certificate must name this subject as its issuer and must be signed by this
		// key.
		workingIssuerName = new Name(cert.getSubjectDN().getName());
		// For an X.509-encoded key with the same algorithm as the working key, missing algorithm
		// parameters are taken from the working key before the key is rebuilt; a null working key
		// ends in PublicKeyInfoFailException through the catch.
		if (cert.getPublicKey().getFormat().equals("X.509")) {
			try {
				PublicKeyInfo pki = new PublicKeyInfo(cert.getPublicKey().getEncoded());

				if (workingPublicKey.getAlgorithm().equals(pki.getAlgorithm())) {
					if (pki.getAlgParameter() == null) {
						PublicKeyInfo pkiOld = new PublicKeyInfo(workingPublicKey.getEncoded());
						pki.setAlgParameter(pkiOld.getAlgParameter());
					}
				}

				workingPublicKey = pki.getPublicKey();
			} catch (Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
			}
		} else {
			workingPublicKey = cert.getPublicKey();
		}


		byte[] nameConstraintsExtension = cert.getExtensionValue("2.5.29.30");
		NameConstraints nameConstraints = null;
		try {
			if (nameConstraintsExtension != null) {
				nameConstraints = new NameConstraints(nameConstraintsExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
			throw new PathValidateException("Name Constraints extension cannot be parsed. : " + e.getMessage());
		}

		if (nameConstraints != null) {
			GeneralSubTrees permitted = nameConstraints.getPermittedSubTrees();
			GeneralSubTrees excluded = nameConstraints.getExcludedSubTrees();

			// Non-empty permitted subtrees narrow the inherited set by intersection, and non-empty
			// excluded subtrees are merged into the inherited excluded set.
			if(permitted.size() > 0)
			{
				permittedSubTrees = permittedSubTrees.intersect(permitted);
			}	

		

			if(excluded.size()>0)	
			{
				excludedSubTrees.union(excluded);
			}

		}


		// Self-signed certificates do not consume the counters; for example, explicitPolicy 3,
		// policyMapping 1 and inhibitAnyPolicy 0 become 2, 0 and 0 for a non-self-signed
		// certificate.
		if (!cert.isSelfSigned()) {
			if (explicitPolicy > 0) explicitPolicy--;
			if (policyMapping > 0) policyMapping--;
			if (inhibitAnyPolicy > 0) inhibitAnyPolicy--;
		}


		byte[] pcExtension = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints policyConstraints = null;
		try {
			if (pcExtension != null) {
				policyConstraints = new PolicyConstraints(pcExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		if (policyConstraints != null) {
			int constraint = policyConstraints.getRequireExplicitPolicy();
			if((constraint >= 0) && (constraint < explicitPolicy))
			{
				explicitPolicy = constraint;
			}	

			constraint = policyConstraints.getInhibitPolicyMapping();
			if((constraint >= 0) && (constraint < policyMapping)) 
			{
				policyMapping = constraint;
			}
		}


		byte[] iapExtension = cert.getExtensionValue("2.5.29.54");
		InhibitAnyPolicy anyPolicyConstraint = null;
		try {
			if (iapExtension != null) {
				anyPolicyConstraint = new InhibitAnyPolicy(iapExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		if (anyPolicyConstraint != null) 
		{
			int skipCerts = anyPolicyConstraint.getSkipCerts();
			if ((skipCerts >= 0) && (skipCerts < inhibitAnyPolicy)) {
		    	inhibitAnyPolicy = skipCerts;
			}
		}

		
		BasicConstraints basicConstraints = null;
		byte[] bcExtension = cert.getExtensionValue("2.5.29.19");
		try {		
			if (bcExtension != null) {
				basicConstraints = new BasicConstraints(bcExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		// Basic constraints must be present and must mark a CA; a parse failure is logged and then
		// reported as an absent extension.
		if (basicConstraints == null) {
			throw new NotCACertificateException("Certificate is not a CA certificate : Basic Constraints extension not exist.");	
		}

		if (basicConstraints.isCA())  {
			// Each non-self-signed CA uses one step of the path length, which must be positive
			// beforehand, and the certificate's own pathLen then caps what remains. For example,
			// maxPathLength 3 with pathLen 0 gives 0, so the next non-self-signed CA throws
			// MaxPathLengthLimitException.
			if (!cert.isSelfSigned()) {
				if (maxPathLength <= 0) {
					throw new MaxPathLengthLimitException("Max path length is exceeded.");
				}			
				maxPathLength--;
			}

			if (basicConstraints != null) {
				if (basicConstraints.getPathLen() < maxPathLength) maxPathLength = basicConstraints.getPathLen();
			}
				
		} else {			
			throw new NotCACertificateException("Certificate is not a CA certificate : Not a CA certificate.");
		}

		byte[] kuExtension = cert.getExtensionValue("2.5.29.15");
		KeyUsage keyUsage = null;
		try {
			if (kuExtension != null) {
				keyUsage = new KeyUsage(kuExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		if ((keyUsage != null) && !keyUsage.isProperUsage(1024)) {
			throw new KeyUsageViolateException("Key usage is not correct : Key usage does not include keyCertSign bit.");
		}
	}

	


	/**
	 * Final adjustments after the last certificate has been processed: counts down explicitPolicy,
	 * applies a requireExplicitPolicy of zero, settles the working key, and intersects the valid
	 * policy tree with the context's initial policy set before the last explicit-policy check.
	 */
	public void wrapUp() throws PathValidateException {
		if (!cert.isSelfSigned()) {
			if (explicitPolicy > 0) explicitPolicy--;
		}

	
		byte[] pcExtension = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints policyConstraints = null;
		try {
			if (pcExtension != null) {
				policyConstraints = new PolicyConstraints(pcExtension);
			}
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		if (policyConstraints != null) {
			int constraint = policyConstraints.getRequireExplicitPolicy();
			// Only a requirement of zero matters at the end of the path; any other value leaves
			// the counter as it is.
			if(constraint == 0)
			{
				explicitPolicy = constraint;
			}
		}

		// Non-X.509 keys are taken as they are; an X.509 key replaces the working key only when it
		// shares the working key's algorithm and inherits that key's parameters.
		if (!cert.getPublicKey().getFormat().equals("X.509")) {
			workingPublicKey = cert.getPublicKey();
		} else {
			try {
				PublicKeyInfo pki = new PublicKeyInfo(cert.getPublicKey().getEncoded());
	
				if (workingPublicKey.getAlgorithm().equals(pki.getAlgorithm())) {
					if (pki.getAlgParameter() == null) {
						PublicKeyInfo pkiOld = new PublicKeyInfo(workingPublicKey.getEncoded());
						pki.setAlgParameter(pkiOld.getAlgParameter());
						workingPublicKey = pki.getPublicKey();
					}
				}
			} catch (Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
			}
		}
		// The intersection is skipped when there is no tree, when there is no initial set, or when
		// the initial set contains anyPolicy.
		HashMap initPolicySet = context.getUserInitialPolicySet();

		if ((validPolicySet != null) && (initPolicySet != null)) {
			if (initPolicySet.get(PolicyInfo.anyPolicy) == null) {
				HashMap mapper = new HashMap();

				// Walks from each valid node up through its ancestors; whenever an ancestor is
				// anyPolicy, the node just below it is recorded by policy OID, and the valid node
				// is removed if that node's policy is neither anyPolicy nor in the initial set.
				Iterator valSetIter = validPolicySet.iterator();
				while (valSetIter.hasNext()) {
					PolicyNode valParent = (PolicyNode) valSetIter.next();
					PolicyNode child = valParent;
					valParent = valParent.getParent();	

					while (valParent != null) {
						if (valParent.isPolicy(PolicyInfo.anyPolicy)) {
							mapper.put(child.getValidPolicy().getPolicyID(), child);

							ASN1OID childPolicy = child.getValidPolicy().getPolicyID();
							if (!childPolicy.equals(PolicyInfo.anyPolicy)) {
								if (initPolicySet.get(childPolicy) == null) {
									valSetIter.remove();
									break;
								}
							}
						}

						child = valParent;
						valParent = valParent.getParent();						
					}
				}

				// Initial policies that no recorded node covers still need nodes of their own.
				HashSet extraSet = new HashSet();
				Iterator s = initPolicySet.keySet().iterator();

				while (s.hasNext()) {
					Object elem = s.next();
					if (!mapper.containsKey(elem)) extraSet.add(elem);

				}

				HashSet extraNodes = new HashSet();
				// Each valid anyPolicy node is replaced by one sibling per uncovered initial
				// policy; the sibling is attached to the node's parent and carries its qualifiers
				// and criticality. For example, an initial set of A and B with a recorded node for
				// A replaces an anyPolicy leaf with a single node for B.
				Iterator anyNodeIter = validPolicySet.iterator();
				while (anyNodeIter.hasNext()) {
					PolicyNode parent = (PolicyNode) anyNodeIter.next();

					if (parent.isPolicy(PolicyInfo.anyPolicy) && initPolicySet.get(PolicyInfo.anyPolicy) == null) {
						s = extraSet.iterator();

						while (s.hasNext()) {
							ASN1OID oid = (ASN1OID) s.next();

							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicyInfo = new PolicyInfo(oid);

							Enumeration pqi = parent.getValidPolicy().elementsQualifiers();
							while (pqi.hasMoreElements()) {
								newPolicyInfo.addQualifier((PolicyQualifier) pqi.nextElement());
							}

							newNode.setValidPolicy(newPolicyInfo);
							newNode.setCritical(parent.isCritical());
							newNode.addExpectedPolicy(oid);
							newNode.setParent(parent.getParent());
							parent.getParent().addChild(newNode);
							extraNodes.add(newNode);
						}

						anyNodeIter.remove();
					}
				}
				// The siblings are added only after the scan, so the set is not changed under its
				// iterator.
				validPolicySet.addAll(extraNodes);
			}
		}


		// Same normalisation to null and the same explicit-policy failure as at the end of
		// process, now applied to the intersected tree.
		if ((validPolicySet != null) && (validPolicySet.size() <= 0)) {
			validPolicySet = null;
		}

		if (policiesPresent && (explicitPolicy <= 0) && (validPolicySet == null))  {
			throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}

	/**
	 * Gives every node in validNodes one child per policy it expects; each child carries the
	 * anyPolicy qualifiers and criticality, expects its own OID, and is added to this entry's set.
	 * validNodes is the previous entry's set, so adding to validPolicySet does not disturb the
	 * iteration.
	 */
	private void addAnyPolicyNodes(HashSet validNodes, PolicyInfo anyPolicy, boolean isCritical) {
		Iterator parentIter = validNodes.iterator();

		while (parentIter.hasNext()) {
			PolicyNode parent = (PolicyNode)parentIter.next();
			HashMap iExpectedPolicies = parent.getExpectedPolicies();
			Iterator iterExpectedPolicies = iExpectedPolicies.keySet().iterator();

			while (iterExpectedPolicies.hasNext()) {
				PolicyNode newNode = new PolicyNode();
				ASN1OID expectedPolicy = (ASN1OID)iterExpectedPolicies.next();
				PolicyInfo newPolicyInfo = new PolicyInfo(expectedPolicy);

				Enumeration pqi = anyPolicy.elementsQualifiers();
				while (pqi.hasMoreElements()) {
					newPolicyInfo.addQualifier((PolicyQualifier)pqi.nextElement());
				}

				newNode.setValidPolicy(newPolicyInfo);
				newNode.setCritical(isCritical);
				newNode.addExpectedPolicy(expectedPolicy);

				newNode.setParent(parent);

				parent.addChild(newNode);
				validPolicySet.add(newNode);
			}
		}

	}

	
	/**
	 * Gives each node in validNodes that expects the policy OID one child for that policy, with
	 * the certificate's qualifiers and the extension's criticality, and adds the child to this
	 * entry's set; a parent that does not expect the OID gets no child, so its branch ends there.
	 */
	private void addMatchingPolicyNodes(HashSet validNodes, PolicyInfo matchPolicy, boolean isCritical) {

		Iterator parentIter = validNodes.iterator();
		while (parentIter.hasNext()) {
			PolicyNode parent = (PolicyNode)parentIter.next();
			if (parent.hasExpectedPolicy(matchPolicy.getPolicyID())) {
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicyInfo = new PolicyInfo(matchPolicy.getPolicyID());

				Enumeration pqi = matchPolicy.elementsQualifiers();
				while (pqi.hasMoreElements()) {
					newPolicyInfo.addQualifier((PolicyQualifier)pqi.nextElement());
				}

				newNode.setValidPolicy(newPolicyInfo);
				newNode.setCritical(isCritical);
				newNode.addExpectedPolicy(matchPolicy.getPolicyID());

				newNode.setParent(parent);

				parent.addChild(newNode);
				validPolicySet.add(newNode);
			}
		}
	}



	protected X509Certificate getCert() {
		return cert;
	}

	/**
	 * Re-parses the given certificate from its encoding; on any failure the exception is dropped
	 * and the previous cert stays.
	 */
	protected void setCert(X509Certificate cert) {
		if (cert instanceof X509Certificate) {
			try {
				this.cert = new X509CertImpl(cert.getEncoded());
			} catch (Exception e) {}
		} else if (cert instanceof X509CertImpl) {
			this.cert = (X509CertImpl)cert;
		}
	}

	protected GeneralSubTrees getExcludedSubTrees() {
		return excludedSubTrees;
	}

	protected void setExcludedSubTrees(GeneralSubTrees excludedSubTrees) {
		this.excludedSubTrees = excludedSubTrees;
	}

	protected int getExplicitPolicy() {
		return explicitPolicy;
	}

	protected void setExplicitPolicy(int explicitPolicy) {
		this.explicitPolicy = explicitPolicy;
	}

	protected int getInhibitAnyPolicy() {
		return inhibitAnyPolicy;
	}

	protected void setInhibitAnyPolicy(int inhibitAnyPolicy) {
		this.inhibitAnyPolicy = inhibitAnyPolicy;
	}

	protected int getMaxPathLength() {
		return maxPathLength;
	}

	protected void setMaxPathLength(int maxPathLength) {
		this.maxPathLength = maxPathLength;
	}

	protected GeneralSubTrees getPermittedSubTrees() {
		return permittedSubTrees;
	}

	protected void setPermittedSubTrees(GeneralSubTrees permittedSubTrees) {
		this.permittedSubTrees = permittedSubTrees;
	}

	protected int getPolicyMapping() {
		return policyMapping;
	}

	protected void setPolicyMapping(int policyMapping) {
		this.policyMapping = policyMapping;
	}

	protected HashSet getValidPolicySet() {
		return validPolicySet;
	}

	protected void setValidPolicySet(HashSet validPolicySet) {
		this.validPolicySet = validPolicySet;
	}

	/**
	 * Creates the set on first use, so adding works even after null has marked the tree as empty.
	 */
	protected void addValidPolicy(PolicyNode newNode) {
		if (validPolicySet == null) {
			validPolicySet = new HashSet();
		}
		validPolicySet.add(newNode);
	}

	protected Name getWorkingIssuerName() {
		return workingIssuerName;
	}

	protected void setWorkingIssuerName(Name workingIssuerName) {
		this.workingIssuerName = workingIssuerName;
	}

	protected PublicKey getWorkingPublicKey() {
		return workingPublicKey;
	}

	protected void setWorkingPublicKey(PublicKey workingPublicKey) {
		this.workingPublicKey = workingPublicKey;
	}

	protected AlgorithmID getWorkingPublicKeyAlgorithm() {
		return workingPublicKeyAlgorithm;
	}

	protected void setWorkingPublicKeyAlgorithm(AlgorithmID workingPublicKeyAlgorithm) {
		this.workingPublicKeyAlgorithm = workingPublicKeyAlgorithm;
	}

	protected AlgorithmParameters getWorkingPublicKeyParameters() {
		return workingPublicKeyParameters;
	}

	protected void setWorkingPublicKeyParameters(AlgorithmParameters workingPublicKeyParameters) {
		this.workingPublicKeyParameters = workingPublicKeyParameters;
	}

	protected CertPathContext getContext() {
		return context;
	}

	protected void setContext(CertPathContext context) {
		this.context = context;
	}

	protected int getDepth() {
		return depth;
	}

	protected void setDepth(int depth) {
		this.depth = depth;
	}
}
