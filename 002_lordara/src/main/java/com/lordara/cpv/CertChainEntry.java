/*
 * Holds the per-certificate state of a certificate path check and advances it one certificate at a
 * time. process(prevEntry) copies the working issuer, key, name-constraint trees and policy
 * counters from the previous entry, then checks key usage, basic constraints, signature, validity
 * time, revocation, issuer match and name constraints, and grows the valid policy node set from
 * the previous entry's set. prepare() then updates that state from this certificate's extensions
 * for the next certificate. wrapUp() finishes the last certificate and intersects the policy set
 * with the context's user initial policies. Failures are reported by throwing
 * PathValidateException subclasses.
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
import com.lordara.paccel.INISAFEPaccelClient;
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

/**
 * Represents an entry to store list of parameters and functions to share
 * these parameters.
 * These parameters are already processed for next entry.
 */

public class CertChainEntry
{
	/**
	 * The three type codes are what getEntryTypeByDepth returns, chosen from the entry's depth and
	 * the chain length.
	 */
	public static final int ROOTCA_CERT = 0;
				/// Root CA certificate.
	public static final int RELAYCA_CERT = 1;
				/// Relay CA certificate.
	public static final int USER_CERT = 2;
				/// User certificate

	//** Permitted subtrees state variable. */
 	private GeneralSubTrees permittedSubTrees;

	//** Excluded subtrees state variable. */
	private GeneralSubTrees excludedSubTrees;

	//** Explicit policy state variable. */
	private int explicitPolicy;

	//** Inhibit any-policy state variable. */
	private int inhibitAnyPolicy;

	//** Policy mapping state variable. */
	private int policyMapping;

	//** Maximum path length state variable. */
	private int maxPathLength;

	//** Certificate Path Context. */
	private CertPathContext context;

	//** Issuer name state variable. */
	private Name workingIssuerName;

	//** Public key state variable. */
	private PublicKey workingPublicKey;

	//** Public key parameters state variable. */
	private AlgorithmParameters workingPublicKeyParameters;

	//** Public key algorithm state variable. */
	private AlgorithmID workingPublicKeyAlgorithm;

	//** Validation policy set state variable. */
	private HashSet validPolicySet;

	//** Certificate depth. */
	private int depth;
	
	//** Number of certificates in certificate chain. */
	private int length = 0;

	//** Current certificate. */
	private X509CertImpl cert;
	
	//** Issuer and serial number of current certificate. */
	private IssuerAndSerialNumber iasn;
	
	//** Whether the current certificate has a CertificatePolicies extension. */
	private boolean haveCertificatePolicy;
	
	/**
	 * Static, so it is shared by every entry in the JVM: once one self-signed certificate has been
	 * verified it becomes true, and process then skips the signature check for every later
	 * self-signed certificate in this or any other chain.
	 */
	public static boolean certVerifyFlag = false;
	/**
	 * Constructs a certificate path entry from parameters.
	 * @param depth depth of certificate
	 * @param ctx certificate path context
	 * @param cert the certificate to be processed
	 * @param length number of certificates in the chain
	 */
	public CertChainEntry(int depth, CertPathContext ctx,
			X509Certificate cert, int length)
	{
		// depth feeds the name-constraint and anyPolicy tests in process, and together with length
		// it decides the result of getEntryTypeByDepth.
		this.depth = depth;
		this.context = ctx;
		this.length = length;
		// Every non-null argument passes this first test, so the certificate is always re-parsed
		// from its encoded form into an X509CertImpl. If parsing throws, the exception is only
		// logged and cert stays null, which process later rejects with "Cert is null".
		if(cert != null && cert instanceof X509Certificate) {
			try
			{
				this.cert = new X509CertImpl(cert.getEncoded());
			}
			catch(Exception ex)
			{
				Debug.handleException(ex);
			}
		} else if(cert != null && cert instanceof X509CertImpl)
			this.cert = (X509CertImpl)cert;
		
		// Built once here from the parsed certificate; no other method of this class reads or
		// updates it.
		this.iasn = new IssuerAndSerialNumber();
		iasn.set(this.cert);
	}



	/**
	 * Text representation of this entry.
	 */
	public String toString()
	{
		// Prints every label in a fixed order but skips the value of any state that is still null,
		// so the dump also works for an entry that has not yet run process.
		StringBuffer buf = new StringBuffer();

		buf.append("PermittedSubtrees : \n");
		if( permittedSubTrees != null )
			permittedSubTrees.toString(buf, 1);
		buf.append("ExcludedSubtrees : \n");
		if( excludedSubTrees != null )
			excludedSubTrees.toString(buf, 1);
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
		if( validPolicySet != null )
		{
			Iterator itr = validPolicySet.iterator();
			while(itr.hasNext())
			{
				PolicyNode node = (PolicyNode) itr.next();
				buf.append(node.toString(1));
				buf.append("\n");
			}
		}
		buf.append("Working Issuer Name : ");
		if( workingIssuerName != null )
			buf.append(workingIssuerName.toString(true));
		buf.append("\n");
		buf.append("Working PublicKey : \n");
		if( workingPublicKey != null )
			buf.append(Hex.prettyDump((workingPublicKey.getEncoded())));
		buf.append("\n");
		buf.append("Working PublicKey Algorithm : \n");
		if( workingPublicKeyAlgorithm != null )
			buf.append(workingPublicKeyAlgorithm.toString());
		buf.append("\n");
		buf.append("Working PublicKey Parameters : \n");
		if( workingPublicKeyParameters != null )
			buf.append(workingPublicKeyParameters.toString());
		buf.append("\n");
		buf.append("Current Certificate : \n");
		if( cert != null )
			buf.append(cert.toString());

		return buf.toString();
	}




	/**
	 * Copies another entry and set it to this entry.
	 * @param src source certificate path entry.
	 */
	public void setFromEntry(CertChainEntry src)
	{
		// Assigns the previous entry's objects by reference, so the subtree objects and the
		// working key are shared between the two entries. The valid policy set, certificate, depth
		// and haveCertificatePolicy are not carried over; process reads the previous policy set
		// directly from prevEntry instead.
		this.setPermittedSubTrees(src.getPermittedSubTrees());
		this.setExcludedSubTrees(src.getExcludedSubTrees());
		this.setExplicitPolicy(src.getExplicitPolicy());
		this.setPolicyMapping(src.getPolicyMapping());
		this.setInhibitAnyPolicy(src.getInhibitAnyPolicy());
		this.setMaxPathLength(src.getMaxPathLength());
		this.setWorkingIssuerName(src.getWorkingIssuerName());
		this.setWorkingPublicKey(src.getWorkingPublicKey());
		this.setWorkingPublicKeyAlgorithm(src.getWorkingPublicKeyAlgorithm());
		this.setWorkingPublicKeyParameters(src.getWorkingPublicKeyParameters());
	}
	/**
	 * Checks a raw signature with a JCA Signature from the named provider. Each listed checked
	 * exception (unknown algorithm or provider, bad key, signature error) is printed and yields
	 * false, so a false result covers both a mismatched signature and a setup problem; process
	 * treats both as a path failure.
	 */
	public boolean verify(byte[] msg, byte[] sigdata, String alg, PublicKey pubkey, String provider)
	{
		Signature sig = null;
		boolean result = false;
		try 
		{
			sig = Signature.getInstance(alg, provider);
			sig.initVerify(pubkey);
			sig.update(msg);
			result = sig.verify(sigdata);
		} catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
		
		return result;
	}

	
	/**
	 * Process this entry. Verify the correctness of the certificate and
	 * calculate the new parameters.
	 * @param prevEntry previous entry in path.
	 * @throws PathValidateException certificate path validate fail.
	 * @throws CertSigVerifyFailException signature verify fail.
	 */
	public void process(CertChainEntry prevEntry)
		throws PathValidateException
	{
		Date currentTime = null;
		byte[] v = null;
		boolean verify = false;
		
		// Must come first: the signature step below verifies with the working public key and the
		// issuer step compares with the working issuer name, and both come from prevEntry.
		setFromEntry(prevEntry);
		
		// A null cert means parsing failed in the constructor or in setCert; every later step
		// dereferences cert.
		if(cert == null)
			throw new PathValidateException("Cert is null");
		
		/* Check KeyUsage. */
		verify = checkKeyUse();
		// checkKeyUse and checkBasicConstraints pick their rule from how the certificate
		// classifies itself through isRootCA and isRelayCA, not from its depth in the chain.
		if( !verify ) {
			throw new KeyUsageViolateException("["+cert.getSubjectDN()+"]["+cert.getKeyUsage()+"]");
		}
		
		/* Check BasicConstraints. */
		verify = checkBasicConstraints();
		if(!verify) {
			throw new BasicConstraintsViolateException(cert.toString());
		}
		
		/* Step (a) : Verify the signature of the certificate. */
		try 
		{
			// The branch is chosen by the context's HSM selection string: "1" verifies with a JCA
			// Signature from a hardware provider, "2" uses the client object held by the context,
			// and any other value uses the certificate's own verify. In each branch a self-signed
			// certificate is checked with its own key and any other with the working key; nothing
			// is checked when isVerifyCertSign is false.
			INISAFECore.CoreLogger(4, "\ud604\uc7ac \uac80\uc99d \ud558\ub294 \uc778\uc99d\uc11c dn: "+cert.getSubjectDN().toString()); // 현재 검증 하는 인증서 dn
			if(context.getHSMSelecte().equals("1")){
				INISAFECore.CoreLogger(4, "\uc778\uc99d\uc11c \uac80\uc99d \uc2dc HSM(nCipher)\uc744 \uc0ac\uc6a9\ud569\ub2c8\ub2e4."); // 인증서 검증 시 HSM(nCipher)을 사용합니다.
				if(cert.isSelfSigned() && context.isVerifyCertSign()) { // 최상위 인증서 서명 검증
					if(certVerifyFlag == false) {
						INISAFECore.CoreLogger(4, "\ucd5c\uc0c1\uc704 \uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d\uc744 \uc218\ud589\ud569\ub2c8\ub2e4."); // 최상위 인증서 서명 검증을 수행합니다.
						// Uses the TBS bytes, signature bytes and algorithm name straight from the
						// certificate with its own public key; since verify turns every exception
						// into false, the only failure signal here is the false result, turned
						// into PathValidateException.
						verify = verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), cert.getPublicKey(), "nCipherKM");
						if(!verify) {
							INISAFECore.CoreLogger(1, "\ucd5c\uc0c1\uc704 \uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4."); // 최상위 인증서 서명 검증 중 오류가 발생했습니다.
							throw new PathValidateException("an error occurred during the root certificate signature validation .");
						}
						// Set only after a successful check, so a failure leaves later self-signed
						// certificates still subject to verification.
						certVerifyFlag = true;
					}
				} else if(context.isVerifyCertSign()) { // 중간 인증서 서명 검증
					// Non-self-signed certificates are checked with workingPublicKey, which
					// setFromEntry copied from the previous entry, where prepare stores that
					// certificate's key.
					verify = verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), workingPublicKey, "nCipherKM");
					if(!verify) {
						INISAFECore.CoreLogger(1, "\uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]"); // 인증서 서명 검증 중 오류가 발생했습니다.
						throw new PathValidateException("an error occurred during the certificate signature validation. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]");
					}
				}
			} else if(context.getHSMSelecte().equals("2")) {
				INISAFECore.CoreLogger(4, "\uc778\uc99d\uc11c \uac80\uc99d \uc2dc HSM(INISAFE Paccel)\uc744 \uc0ac\uc6a9\ud569\ub2c8\ub2e4."); // 인증서 검증 시 HSM(INISAFE Paccel)을 사용합니다.
				INISAFEPaccelClient paccel = context.getPaccelInitial();
				if(cert.isSelfSigned() && context.isVerifyCertSign()) {
					if(certVerifyFlag == false) {
						INISAFECore.CoreLogger(4, "\ucd5c\uc0c1\uc704 \uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d\uc744 \uc218\ud589\ud569\ub2c8\ub2e4."); // 최상위 인증서 서명 검증을 수행합니다.
						// Only SHA1withRSA and SHA256withRSA, compared ignoring case, go to the
						// client, each with its own fixed mechanism code. Other algorithms fall
						// back to cert.verify, which reports failure by throwing rather than
						// returning, so verify is set to true only after it returns.
						if(cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA")) {
							verify = paccel.verify(0x51600000, cert.getPublicKey(), cert.getTBSCertificate(), cert.getSignature());
						} else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) {
							verify = paccel.verify(0x52600000, cert.getPublicKey(), cert.getTBSCertificate(), cert.getSignature());
						} else {
							cert.verify(cert.getPublicKey());
							verify = true;
						}
						if(!verify) {
							INISAFECore.CoreLogger(1, "\ucd5c\uc0c1\uc704 \uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4."); // 최상위 인증서 서명 검증 중 오류가 발생했습니다.
							throw new PathValidateException("an error occurred during the root certificate signature validation .");
						}
						certVerifyFlag = true;
					}
				} else if(context.isVerifyCertSign()) {
					if(cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA")) {
						verify = paccel.verify(0x51600000, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					} else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) {
						verify = paccel.verify(0x52600000, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					} else {
						cert.verify(workingPublicKey);
						verify = true;
					}
					if(!verify) {
						INISAFECore.CoreLogger(1, "\uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]"); // 인증서 서명 검증 중 오류가 발생했습니다.
						throw new PathValidateException("an error occurred during the certificate signature validation. Certificate SubjectDN=["+cert.getSubjectDN().toString()+"]");
					}
				}
			} else {
				// Without a hardware option the certificate's own verify is used; failures arrive
				// only as the exceptions caught below.
				if(cert.isSelfSigned() && context.isVerifyCertSign())	{
					if(certVerifyFlag == false) {
						INISAFECore.CoreLogger(4, "\ucd5c\uc0c1\uc704 \uc778\uc99d\uc11c \uc11c\uba85 \uac80\uc99d\uc744 \uc218\ud589\ud569\ub2c8\ub2e4."); // 최상위 인증서 서명 검증을 수행합니다.
						cert.verify(cert.getPublicKey());
						certVerifyFlag = true;
					}
				} else if(context.isVerifyCertSign()) {
					cert.verify(workingPublicKey);
				}
			}
		} catch(InvalidKeyException e) {
			// All five checked exceptions are logged and rethrown as CertSigVerifyFailException,
			// while a false result from the provider or client paths above is a plain
			// PathValidateException instead.
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(CertificateException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(NoSuchAlgorithmException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(NoSuchProviderException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		catch(SignatureException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		}
		
		/* Step (b) : Compare the specified time with the time in the certificate. **/
		
		if(INISAFECore.NTPEnable()){
			// With NTP enabled, the check time is the local clock shifted by the stored offset in
			// milliseconds, e.g. a clock reading of 1,000,000 with an offset of -500 gives
			// 999,500. Otherwise the context supplies the time, which must not be null for the
			// comparisons below.
			long difftime = 0L;
			difftime = INISAFECore.getNTPnSysTimeDiff();
			
			currentTime = new Date(System.currentTimeMillis()+difftime);
		}else{
			currentTime = context.getCurrentTime();
		}
		
		
		Date notBefore = cert.getNotBefore();
		Date notAfter = cert.getNotAfter();
		// Both bounds are inclusive: a check time equal to notBefore or notAfter passes, because
		// only strictly before or strictly after is rejected.
		if(currentTime.before(notBefore)) {
			throw new CertTimeVerifyFailException("Certificate is not valid yet.");
		}
		if(currentTime.after(notAfter)) {
			INISAFECore.CoreLogger(4, "========================================");
			INISAFECore.CoreLogger(4, "cert: " + cert);
			INISAFECore.CoreLogger(4, "currentTime: " + currentTime);
			INISAFECore.CoreLogger(4, "notAfter: " + notAfter);
			INISAFECore.CoreLogger(4, "========================================");
			
			throw new CertTimeVerifyFailException("Certificate is expired.");
		}
		
		/* Step (c) : Check the revocation status of the certificate. */
		if(context.isCheckCertStatus()) {
			// The context's checker holds the certificate to test, so setCertificate must precede
			// isValid for each entry.
			CertStatusManager checker = context.getCertStatusChecker();
			checker.setCertificate(cert);
			
			try	{
				// A false result is reported as revoked, and the handler below rethrows a
				// CertRevokedException unchanged so it is not turned into an undetermined status.
				if(!checker.isValid()) {
					throw new CertRevokedException("Certificate is revoked.");
				}
			} catch(UndeterminedCertStatusException e) {
				// When the context allows ignoring undetermined status, both an undetermined
				// result and any other exception from the checker are only logged, and validation
				// goes on as if the certificate were good.
				Debug.handleException(e);
				if(!context.isIgnoreUndeterminedCertStatus())
					throw e;
			} catch (Exception e) {
				Debug.handleException(e);
				if(e instanceof CertRevokedException)
					throw (PathValidateException)e;
				if(!context.isIgnoreUndeterminedCertStatus())
					throw new UndeterminedCertStatusException(e);
			}
		}
		
		/* Step (1) : Check the issuer in the certificate. */
		boolean issuer_check = this.workingIssuerName.toString().equals(this.cert.getIssuerDN().toString());
		// Names are compared by their string forms, so two encodings that print differently count
		// as different issuers. A mismatch is fatal only when signature checking is enabled, and
		// both names are printed to standard output first.
		if(this.context.isVerifyCertSign() && !issuer_check) {
			System.out.println("workingIssuerName : " + workingIssuerName);
			System.out.println("cert.getIssuerDN(): " + cert.getIssuerDN());
			throw new IssuerNotMatchedException("Issuer not matched.");
		}

		/* Step (2) : Check in the name constraints. */
		if((!this.cert.isSelfSigned())||(this.depth == this.context.getCertChain().length)) {
			// Runs for every certificate that is not self-signed, and for a self-signed one only
			// when depth equals the length of the context's chain.
			boolean subjectDNpermitted = false;
			boolean SANpermitted = false;
			Name subjectName = new Name(this.cert.getSubjectDN().getName());	

			// The subjectAltName extension is optional, but one that is present and fails to parse
			// fails the path instead of being ignored.
			v = this.cert.getExtensionValue("2.5.29.17");
			SubjectAltName san = null;
			try	{
				if( v != null )
					san = new SubjectAltName(v);	
			} catch(ASN1Exception e) {
				Debug.handleException(e);
				throw new PathValidateException("Subject Alternative Name extension cannot be parsed. : " + e.getMessage());
			}
			
			// Both trees come from the previous entry through setFromEntry and must already be
			// set; a null one fails the path.
			if(this.permittedSubTrees == null )
				throw new PathValidateException("permittedSubTrees is null");
			
				// A null subject DN is permitted outright. Otherwise a constrains() result of -1
				// skips that subtree, 0 or 1 marks a match, and any other result against a subtree
				// of a different type clears the flag and stops the scan. With an empty permitted
				// set the loop never runs, so a non-null subject is rejected.
				if(subjectName.isNullDN())
					subjectDNpermitted = true;
				else {
					for(int i = 0;i < this.permittedSubTrees.size();i++) {
						GeneralName permittedName = this.permittedSubTrees.getName(i);

						int scope = subjectName.constrains(permittedName.getGeneralNameInterface());	
					 	if(scope == -1)
							continue;
						/* 0 : same tree, 1 : within subtree */
						if(scope == 0 || 
						   scope == 1) {
							subjectDNpermitted = true;							
						}
						else if(permittedName.getType() != subjectName.getType() )
							{
								subjectDNpermitted = false;
								break;
							}
					}
				}
			
			// Without the extension only the subject DN is constrained. Otherwise each alternative
			// name must pass on its own: null names and the four listed type codes are accepted
			// with no subtree check, and the first unpermitted name ends the loop. An extension
			// with no names leaves SANpermitted false and is rejected.
			if(san == null )
				{
					SANpermitted = true;
				}
			else
				{
					Enumeration namee = san.elements();
					GeneralName subjectAltName;
					while (namee.hasMoreElements() ) 
					{ 
						subjectAltName = (GeneralName)namee.nextElement();
						SANpermitted = false;

						/*
						 * If subjectAltName of child certificate is a null name whose value is "",
						 * subjectAltName is permitted in parent certificate.
						 */
						if(subjectAltName.isNullName())
							{
								SANpermitted = true;
								continue;
							}
						/*
						  These name types are not checked against the permitted subtrees.
						*/
						if ( subjectAltName.getType() == 8 || subjectAltName.getType() == 3 ||
							 subjectAltName.getType() == 5 || subjectAltName.getType() == 0 ) 
							{
								SANpermitted = true;
								continue;
							}

						for( int i = 0; i < this.permittedSubTrees.size(); i++ ) 
							{
								GeneralName permittedName = this.permittedSubTrees.getName(i);
								int san_scope = subjectAltName.getGeneralNameInterface().constrains(permittedName.getGeneralNameInterface());												
								if(san_scope == -1)
									continue;
												
								if(san_scope == 0 || 
								   san_scope == 1) 
									SANpermitted = true;
								else if(permittedName.getType() != subjectAltName.getType() )
									{
										SANpermitted = false;
										break;
									}						 
							}

						if( !SANpermitted)
							break;
					}
				}

			if(!subjectDNpermitted)
				throw new NameConstraintsViolationException("Subject Name violates name constraints. (Not exist in permitted names.)");
									
			if(!SANpermitted)
				throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. " +
															"(Not exist in permitted names.)");


			// Excluded subtrees are checked only after both permitted checks pass. A scope of 0 or
			// 1 against any excluded name rejects the subject DN, and every alternative name is
			// tested against each excluded name without the type exemptions used above.
			if(this.excludedSubTrees == null )
				throw new PathValidateException("excludedSubTrees is null");
			/* Check excluded subtrees in the name constraints. */
			for(int i = 0;i < this.excludedSubTrees.size();i++) {
				GeneralName excludedName = this.excludedSubTrees.getName(i);
				int scope = subjectName.constrains(excludedName.getGeneralNameInterface());
				if( scope == 0 ||
					scope == 1) {
						throw new NameConstraintsViolationException("Subject Name violates name constraints. (Exist in excluded names.)");
					}
				if(san != null )
					{
						Enumeration namee = san.elements();
						GeneralName subjectAltName;
						while (namee.hasMoreElements() ) 
							{ 
								subjectAltName = (GeneralName)namee.nextElement();
								int san_scope = subjectAltName.getGeneralNameInterface().constrains(excludedName.getGeneralNameInterface());
								if(san_scope != -1) {
									if( san_scope == 0 ||
										san_scope == 1)
										throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. " +
																					"(Exist in excluded names.)");
										
								}
							}
					}
			}
		}
		
		/* Step (3) : Calculate the new valid-policy-tree. */
		this.validPolicySet = new HashSet();
		// The new set grows from the previous entry's set, not from state copied by setFromEntry.
		// A null parent set, or a certificate without a certificatePolicies extension, leaves this
		// entry with no valid policies; an extension that fails to parse is logged and treated
		// like an absent one.
		HashSet parentPolicySet = prevEntry.getValidPolicySet();
		CertificatePolicies cps = null;
		if( parentPolicySet != null ) {
			v = this.cert.getExtensionValue("2.5.29.32");
			try
			{
				if( v != null ) {
					cps = new CertificatePolicies(v);
					haveCertificatePolicy = true;
				} else
					haveCertificatePolicy = false;
			}
			catch( ASN1Exception e )
			{
				Debug.handleException(e);
			}
			
			if(cps == null)
				this.validPolicySet = null;
			else {
				Enumeration pinfoe = cps.elements();
				while( pinfoe.hasMoreElements() ) {
					PolicyInfo pi = (PolicyInfo)pinfoe.nextElement();
					// Each non-any policy adds a child under every parent that expects it.
					// anyPolicy expands only while the previous entry's inhibit-any-policy counter
					// is positive, or for a self-signed certificate before the end of the chain.
					if( !pi.isAnyPolicy() ) 
						setupNonAnyPolicyNode(parentPolicySet, pi, cps.isCritical());
					else
					{
						/* setup anyPolicy when "inhibit any policy" is positive
						   or a self-signed certificate is not the last one in the chain
						*/
						if( (prevEntry.getInhibitAnyPolicy() > 0)
							|| ((depth < this.context.getCertChain().length) && this.cert.isSelfSigned()))
							setupAnyPolicyNode(parentPolicySet, pi, cps.isCritical());
						}
				}
			}
		}
		else
		{
			this.validPolicySet = null;
		}
		
		// An empty set is normalised to null, so later checks and the next entry need only a null
		// test.
		if(this.validPolicySet != null )
		{
			if(this.validPolicySet.size() <= 0)
				this.validPolicySet = null;
		}

		// A certificate that carried certificatePolicies fails once the explicit-policy counter is
		// zero and no valid policy survived; certificates without the extension skip this check.
		// For example, with explicitPolicy 0 and policy OIDs that no parent expected, the set ends
		// up empty, becomes null, and the path fails.
		if( haveCertificatePolicy && explicitPolicy <= 0 ) {
			if(validPolicySet == null )
				throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}

	/**
	 * Picks a rule by certificate class: a root (per isRootCA) must be a CA whose pathLen equals
	 * Integer.MAX_VALUE, and a relay CA must be a CA with a non-negative pathLen. Anything else
	 * passes with no BasicConstraints, or with a non-CA value whose pathLen is -1.
	 */
	private boolean checkBasicConstraints()
	{
		boolean result = false;
		BasicConstraints bc = getBasicConstraints();

		if(isRootCA()) {
			if(bc != null) {
				result = bc.isCA()&&(Integer.MAX_VALUE == bc.getPathLen());
			}
		} else if(isRelayCA()) {
			if(bc != null) {
				result = bc.isCA()&&(bc.getPathLen() >= 0);
			}
		} else {
			if(bc != null) {
				result = !bc.isCA()&&(bc.getPathLen() == -1);
			} else { 
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Root certificates pass without looking at KeyUsage. Relay CAs need both bits noted below,
	 * other certificates need at least one of bits 0 to 2, and either class fails when the
	 * certificate has no KeyUsage.
	 */
	private boolean checkKeyUse()
	{
		boolean result = false;
		boolean[] key_use = this.cert.getKeyUsage();
		
		if(isRootCA()) {
			result = true;
		} else if(isRelayCA()) {
			if(key_use != null) {
				/* keyCertSign and cRLSign */
				result = key_use[5] &&
						 key_use[6];
			}
		} else {
			if(key_use != null) {
				/* digitalSignature, nonRepudiation or keyEncipherment */
				result = key_use[0] ||
						 key_use[1] ||
						 key_use[2];
			}
		}
		
		return result;
	}
	
	/**
	 * A certificate counts as a relay CA only when it has both KeyUsage and BasicConstraints and
	 * the latter has the CA flag. Since a root needs KeyUsage to be absent, no certificate can be
	 * both a root and a relay CA.
	 */
	private boolean isRelayCA() {
		BasicConstraints bc = getBasicConstraints();
		boolean[] key_use = this.cert.getKeyUsage();
		
		if(key_use == null || bc == null) {
			return false;
		}

		return bc.isCA(); 
	}
	
	/**
	 * A certificate is treated as a root only when KeyUsage is absent and BasicConstraints is
	 * present with the CA flag, whether or not it is self-signed and wherever it sits in the
	 * chain.
	 */
	private boolean isRootCA() {
		BasicConstraints bc = getBasicConstraints();
		boolean[] key_use = this.cert.getKeyUsage();
		
		if(key_use != null || bc == null) {
			return false;
		} 

		return bc.isCA();
	}
	
	/**
	 * Parses the basicConstraints extension afresh on each call; a missing extension and one that
	 * fails to parse both give null, the latter after printing the stack trace.
	 */
	private BasicConstraints getBasicConstraints() {
		BasicConstraints bc = null;
		try {
			byte[] bc_value = this.cert.getExtensionValue("2.5.29.19");
			if(bc_value != null) {
				bc = new BasicConstraints(bc_value);
			}
		} catch (ASN1Exception e) {
			e.printStackTrace();
		}
		return bc;
	}
	
	/**
	 * Classifies by position: with length 3, depths 0, 1 and 2 map to ROOTCA_CERT, RELAYCA_CERT
	 * and USER_CERT. With length 1, depth 0 yields ROOTCA_CERT because that test comes first.
	 */
	private int getEntryTypeByDepth() {
		if(this.depth == ROOTCA_CERT)	{
			return ROOTCA_CERT;	
		} else if (this.depth == this.length-1) {
			return USER_CERT;
		} else {
			return RELAYCA_CERT;
		}
	}

	/**
	 * Turns this CA certificate's extensions into the state the next entry inherits. It relies on
	 * process having run first, because it rewrites the valid policy set built there and reads the
	 * working key copied from the previous entry. A certificate without basicConstraints, or one
	 * without the CA flag, makes it throw.
	 */
	public void prepare()
		throws PathValidateException
	{
		byte[] v = this.cert.getExtensionValue("2.5.29.33");
		PolicyMappings pms = null;
		try {
			if( v != null )
				pms = new PolicyMappings(v);	
		} catch(ASN1Exception e) {
			e.printStackTrace();
		}
		
		// A policyMappings extension that fails to parse is printed and ignored, and no mapping is
		// applied when no valid policy set remains.
		if( pms != null ) {
			if( this.validPolicySet != null ) {
				Enumeration en = pms.elements();
				while(en.hasMoreElements()) {
					PolicyMappings.PolicyMapping pm = (PolicyMappings.PolicyMapping)en.nextElement();
					 
					ASN1OID issuerDomainPolicy = pm.getIssuerPolicy();
					ASN1OID subjectDomainPolicy = pm.getSubjectPolicy();
	
					// Mappings are applied one after another; mapping to or from anyPolicy rejects
					// the whole path.
					if(issuerDomainPolicy.equals(PolicyInfo.anyPolicy) || subjectDomainPolicy.equals(PolicyInfo.anyPolicy))
						throw new InvalidPolicyMappingException("Any-policy is not allowed in policy mappings.");
	
					/* Nodes created while iterating are added after the loop. */
					HashSet mappedNodes = new HashSet();
					Iterator itr = this.validPolicySet.iterator();
					while(itr.hasNext()) {
						PolicyNode node = (PolicyNode) itr.next();
						// While mapping is still allowed, a node for the issuer-domain policy
						// swaps that expectation for the subject-domain one: a node for A
						// expecting A, with A mapped to B, ends up expecting B. An anyPolicy node
						// instead gains the subject policy as an expectation plus a new child for
						// the issuer policy, with the qualifiers copied.
						if(this.policyMapping > 0) {
							if(node.isPolicy(issuerDomainPolicy)) {
								if(node.getExpectedPolicies().containsKey(issuerDomainPolicy))
									node.getExpectedPolicies().remove(issuerDomainPolicy);
								node.addExpectedPolicy(subjectDomainPolicy);
								continue;
							}
							if(node.isPolicy(PolicyInfo.anyPolicy)) {
								if(node.getExpectedPolicies().containsKey(issuerDomainPolicy))
									node.getExpectedPolicies().remove(issuerDomainPolicy);
								PolicyNode newNode = new PolicyNode();
								PolicyInfo newPolicy = new PolicyInfo(issuerDomainPolicy);
								PolicyQualifier pq;
								Enumeration qe = node.getValidPolicy().elementsQualifiers();
								while(qe.hasMoreElements()) {
									pq = (PolicyQualifier)qe.nextElement();
									newPolicy.addQualifier(pq);
								}
								newNode.setCritical(node.isCritical());
								newNode.setValidPolicy(newPolicy);
								node.addExpectedPolicy(subjectDomainPolicy);
								newNode.setParent(node);
								node.addChild(newNode);
								mappedNodes.add(newNode);
							}
						} else {
							// Once the mapping counter has reached zero, nodes for the
							// issuer-domain policy are dropped through the iterator, the only
							// change to the set allowed during the walk.
							if(node.isPolicy(issuerDomainPolicy))
								itr.remove();
						}
					}
					// Adding to a HashSet while iterating over it, other than through the
					// iterator, makes the iterator fail, which is why the children wait until
					// here.
					this.validPolicySet.addAll(mappedNodes);
				}
			}
		}
	
		/* Step (i) : Set working-issuer-name to the one in the certificate. */
		this.workingIssuerName = new Name(this.cert.getSubjectDN().getName());		
		
		/* Step (ii) : Set the working-public-key to the one in the certificate. */
		/* Inherit the algorithm parameters of the previous key when the certificate's key has none. */
        if(this.cert.getPublicKey().getFormat().equals("X.509")) {
			try
            {
                PublicKeyInfo tKeyInfo = new PublicKeyInfo(this.cert.getPublicKey().getEncoded());
                // Parameters are inherited only when the algorithm names match and this key
                // carries none, so keys of one algorithm can carry parameters only in an earlier
                // certificate. Any failure while re-encoding becomes PublicKeyInfoFailException.
                if(workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm()) && tKeyInfo.getAlgParameter() == null) {
                    PublicKeyInfo prevKeyInfo = new PublicKeyInfo(this.workingPublicKey.getEncoded());
                    tKeyInfo.setAlgParameter(prevKeyInfo.getAlgParameter());
                }                     
                this.workingPublicKey = tKeyInfo.getPublicKey();
            } catch (Exception e) {
                throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
            }
        } else {
			// Keys not in X.509 format are taken as they are, without parameter inheritance.
			this.workingPublicKey = this.cert.getPublicKey();
		}
				
		/* Step (iv) : Check in the name constraints. 
		 * 1) Modify the permitted subtrees state variable.
		 * 2) Modify the excluded subtrees state variable. */
		v = this.cert.getExtensionValue("2.5.29.30");
		NameConstraints nc = null;
		try {
			if(v != null)
				nc = new NameConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
			throw new PathValidateException("Name Constraints extension cannot be parsed. : " + e.getMessage());
		}
		// Without nameConstraints both trees stay as inherited. A non-empty permitted part narrows
		// the permitted tree by intersection, whose result replaces the field, while a non-empty
		// excluded part is merged through union on the inherited excluded object, which
		// setFromEntry shares with the previous entry.
		if( nc != null ) {
			/* Change name constraints state variables. */
			GeneralSubTrees newPermittedTree = nc.getPermittedSubTrees();
			GeneralSubTrees newExcludedTree = nc.getExcludedSubTrees();

			if( newPermittedTree.size() > 0 )
				this.permittedSubTrees = this.permittedSubTrees.intersect(newPermittedTree);
			if( newExcludedTree.size() > 0 )
				this.excludedSubTrees.union( newExcludedTree );
		}
		
		
		/* Step (v),(vi,c) : Check the certificate if it is not a self-signed certificate. */
		if(!this.cert.isSelfSigned()) {
			// Self-signed certificates do not use up the three policy counters, and each counter
			// stops at zero. For example, explicitPolicy 2 becomes 1 here, and a policyConstraints
			// requireExplicitPolicy of 0 then lowers it to 0.
			if(this.explicitPolicy > 0 )
				this.explicitPolicy--;
			if(this.policyMapping > 0 )
				this.policyMapping--;
			if(this.inhibitAnyPolicy > 0 )
				this.inhibitAnyPolicy--;
		}

		/* Step (vii),(d) : Process the PolicyConstraints extension. */
		v = this.cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		try {
			if(v != null) 
				pc = new PolicyConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		if( pc != null) {
			// Constraint values only ever lower a counter: a negative value changes nothing, and a
			// value no smaller than the current counter is ignored. A parse failure is logged and
			// leaves both counters as they are.
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			if(requireExplicitPolicy >= 0 &&
			   requireExplicitPolicy < this.explicitPolicy)
				this.explicitPolicy = requireExplicitPolicy;
			int inhibitPolicyMapping = pc.getInhibitPolicyMapping();
			if(inhibitPolicyMapping >= 0 &&
			   inhibitPolicyMapping < this.policyMapping)
				this.policyMapping = inhibitPolicyMapping;
		}

		/* Step (viii),(e) : Process the InhibitAnyPolicy extension. */
		v = this.cert.getExtensionValue("2.5.29.54");
		InhibitAnyPolicy ia = null;
		try {
			if( v != null )
				ia = new InhibitAnyPolicy(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		if( ia != null ) {
			// skipCerts lowers inhibitAnyPolicy the same way: a counter of 3 with skipCerts 1
			// becomes 1.
			int skipCerts = ia.getSkipCerts();
			if ( skipCerts >= 0 && skipCerts < this.inhibitAnyPolicy )
				this.inhibitAnyPolicy = skipCerts;
		}
		
		/* Step (ix),(f),(g),(i) : Process the BasicConstraint extension. */
		v = this.cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		try {
			if(v != null)
				bc = new BasicConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		if( bc != null ) {
			// A present basicConstraints without the CA flag fails here, a missing one fails in
			// the else branch below, and one that fails to parse counts as missing.
			if(!bc.isCA())
				throw new NotCACertificateException("Certificate is not a CA certificate : " +
										 "Not a CA certificate.");
			if(this.cert.isSelfSigned()) {
				// Do nothing.
			} else {
				// Each non-self-signed CA uses up one step and must have one left: maxPathLength 0
				// fails, 3 becomes 2. A smaller pathLen then replaces the result, e.g. pathLen 0
				// after decrementing to 2 gives 0, so the next non-self-signed CA fails here.
				if(this.maxPathLength <= 0) {
					throw new MaxPathLengthLimitException("Max path length is exceeded.");
				}
				this.maxPathLength--;
			}
			/* Apply pathLenConstraint. */
			if( bc != null && bc.getPathLen() < this.maxPathLength )
				this.maxPathLength = bc.getPathLen();

			/* Step (j) : Process the KeyUsage extension. */
			v = this.cert.getExtensionValue("2.5.29.15");
			KeyUsage ku = null;
			try {
				if( v != null )
					ku = new KeyUsage(v);
			}
			catch(ASN1Exception e) {
				Debug.handleException(e);
			}
			// keyUsage is optional for this step: only a present extension without keyCertSign
			// fails, and one that fails to parse is logged and skipped.
			if( ku != null ) {
				/* 1024 : keyCertSign */
				boolean ksProperUsage = ku.isProperUsage(1024);
				if( !ksProperUsage )
					throw new KeyUsageViolateException("Key usage is not correct : " +
									"Key usage does not include keyCertSign bit.");
			}
						
		} else
			throw new NotCACertificateException("Certificate is not a CA certificate : " +
					"Basic Constraints extension not exist.");
	}
	
	/**
	 * Finishes the last certificate of the path: it settles the explicit-policy counter, refreshes
	 * the working key and intersects the valid policy set with the context's user initial policy
	 * set. It relies on process having built the policy set first, and it ends with the same
	 * explicit-policy failure rule as process.
	 */
	public void wrapUp()
		throws PathValidateException
	{
		/* Decrease the readiness of explicit policy. */
		if(!this.cert.isSelfSigned() && this.explicitPolicy > 0 )
			this.explicitPolicy--;
	
		/* Process the PolicyConstraints extension. */
		byte[] v = this.cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		try {
			if(v != null) 
				pc = new PolicyConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		// For the final certificate only a requireExplicitPolicy of exactly 0 has an effect,
		// forcing the counter to 0; other values are ignored.
		if( pc != null) {
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			if(requireExplicitPolicy == 0)
				this.explicitPolicy = requireExplicitPolicy;
		}
		
		/* Set the working-public-key to the one in the certificate. */
		if(this.cert.getPublicKey().getFormat().equals("X.509")) {
			try
            {
                PublicKeyInfo tKeyInfo = new PublicKeyInfo(this.cert.getPublicKey().getEncoded());
                if(workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm()) && tKeyInfo.getAlgParameter() == null) {
                    PublicKeyInfo prevKeyInfo = new PublicKeyInfo(this.workingPublicKey.getEncoded());
                    tKeyInfo.setAlgParameter(prevKeyInfo.getAlgParameter());
                    this.workingPublicKey = tKeyInfo.getPublicKey();
                }
            } catch (Exception e) {
                throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
            }
        } else {
			this.workingPublicKey = this.cert.getPublicKey();
		}
				
		/* Wrap up the valid policy tree. */
		HashSet intersection = null;
		HashMap valid_policy_node_set;
		HashMap user_initial_policy_set = this.context.getUserInitialPolicySet();
		
		// The set is pruned only when both a valid policy set and a user initial policy set exist.
		// If the user set contains anyPolicy, the set is kept whole.
		if(this.validPolicySet != null && user_initial_policy_set != null) {
			if (user_initial_policy_set.get(PolicyInfo.anyPolicy) != null)	{
				intersection = (HashSet)this.validPolicySet.clone();		
			} else {
				valid_policy_node_set = new HashMap();	
				Iterator itr = this.validPolicySet.iterator();
				while(itr.hasNext()) {
					PolicyNode child;
					// Each node in the set is walked up toward the root. At every step whose
					// parent is anyPolicy, the child's policy is recorded by OID, with a later
					// node for the same OID overwriting an earlier one. A recorded policy that is
					// neither anyPolicy nor in the user set removes the starting node and stops
					// its walk.
					PolicyNode leaf = (PolicyNode)itr.next();
					
					PolicyNode parent = leaf.getParent();
					child = leaf;
					
					while (parent != null) {
						if (parent.isPolicy(PolicyInfo.anyPolicy)) {
							valid_policy_node_set.put(child.getValidPolicy().getPolicyID(), child);
							
							ASN1OID child_valid_policy = child.getValidPolicy().getPolicyID();
							if(!child_valid_policy.equals(PolicyInfo.anyPolicy) && ((user_initial_policy_set.get(child_valid_policy)) == null)) {
								itr.remove();
								break;
							}	
						}
						child = parent;
						parent = parent.getParent();
					}
				}
				
				// User policies never recorded in the walk are collected here so that anyPolicy
				// nodes can be expanded into them: with user policies {A, B} and only A recorded,
				// B is collected.
				HashSet not_included_user_policy = new HashSet();
				
				itr = user_initial_policy_set.keySet().iterator();	
				while(itr.hasNext()) {
					ASN1OID user_policy = (ASN1OID)itr.next();
					if (!valid_policy_node_set.containsKey(user_policy)) {
						not_included_user_policy.add(user_policy);	
					}
				}
				
				/* Nodes created while iterating are added after the loop. */
				HashSet addedNodes = new HashSet();
				itr = this.validPolicySet.iterator();
				while(itr.hasNext()) {
					PolicyNode node = (PolicyNode)itr.next();
					// Each anyPolicy node in the set is replaced by one new sibling per collected
					// user policy, attached to the anyPolicy node's parent with its qualifiers and
					// criticality copied. With B collected, an anyPolicy leaf becomes a single
					// leaf for B. The anyPolicy node must therefore have a parent.
					if(node.isPolicy(PolicyInfo.anyPolicy) && user_initial_policy_set.get(PolicyInfo.anyPolicy) == null) {
						Iterator t_itr = not_included_user_policy.iterator();
						while(t_itr.hasNext()) {
							ASN1OID user_policy = (ASN1OID)t_itr.next();
							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicy = new PolicyInfo(user_policy);
							PolicyQualifier pq;
							Enumeration qe = node.getValidPolicy().elementsQualifiers();
							while (qe.hasMoreElements()) {
								pq = (PolicyQualifier)qe.nextElement();
								newPolicy.addQualifier(pq);
							}
							newNode.setValidPolicy(newPolicy);
							newNode.setCritical(node.isCritical());
							newNode.addExpectedPolicy(user_policy);
							newNode.setParent(node.getParent());
							node.getParent().addChild(newNode);
							addedNodes.add(newNode);
						}
						itr.remove();
					}
				}
				this.validPolicySet.addAll(addedNodes);
			}
		}
		
		// As in process, an empty set becomes null before the final explicit-policy check.
		if(this.validPolicySet != null)	{
			if(this.validPolicySet.size() <= 0)
				this.validPolicySet = null;	
		}

		if( haveCertificatePolicy && explicitPolicy <= 0 ) {
			if(validPolicySet == null )
				throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}
	
	/**
	 * Every policy OID expected by every parent node becomes a child carrying the anyPolicy
	 * entry's qualifiers and the extension's criticality. A parent expecting A and B gains two
	 * children, A and B, each expecting itself, while a parent expecting nothing gains none.
	 */
	private void setupAnyPolicyNode(HashSet parentPolicySet, PolicyInfo pi, boolean critical)
	{
		Iterator itr = parentPolicySet.iterator();
		while(itr.hasNext()) {
			PolicyNode pnode = (PolicyNode) itr.next();
			HashMap expPol = pnode.getExpectedPolicies();
			Iterator expPolEn = expPol.keySet().iterator();
			while(expPolEn.hasNext()) {
				ASN1OID expoid = (ASN1OID)expPolEn.next();
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(expoid);
				PolicyQualifier pq;
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(expoid);
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				this.validPolicySet.add(newNode);
			}
		}
	}
	
	/**
	 * Adds one child for the policy under each parent that expects its OID and none under the
	 * rest, so a policy that no parent expects adds nothing to the set.
	 */
	private void setupNonAnyPolicyNode( HashSet parentPolicySet, PolicyInfo pi, boolean critical )
	{
		Iterator itr = parentPolicySet.iterator();
		PolicyNode pnode;
		while(itr.hasNext()) {
			pnode = (PolicyNode) itr.next();
			if(pnode.hasExpectedPolicy(pi.getPolicyID()))
			{
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(pi.getPolicyID());
				PolicyQualifier pq;
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(pi.getPolicyID());
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				this.validPolicySet.add(newNode);
			}

		}
	}

	/**
	 * Returns the parsed X509CertImpl, or null if the certificate could not be parsed at
	 * construction.
	 */
	protected X509Certificate getCert()
	{
		return cert;
	}

	/**
	 * Like the constructor, it re-parses any non-null certificate from its encoding. A parse
	 * failure is ignored and keeps the previous cert, and a null argument also leaves cert
	 * unchanged.
	 */
	protected void setCert(X509Certificate cert)
	{
		if(cert instanceof X509Certificate) {
			try
			{
				this.cert = new X509CertImpl(cert.getEncoded());
			} catch(Exception ex) {}
		} else if (cert instanceof X509CertImpl)
			this.cert = (X509CertImpl)cert;
	}

	protected GeneralSubTrees getExcludedSubTrees()
	{
		return excludedSubTrees;
	}

	protected void setExcludedSubTrees(GeneralSubTrees excludedSubTrees)
	{
		this.excludedSubTrees = excludedSubTrees;
	}

	protected int getExplicitPolicy()
	{
		return explicitPolicy;
	}

	protected void setExplicitPolicy(int explicitPolicy)
	{
		this.explicitPolicy = explicitPolicy;
	}

	protected int getInhibitAnyPolicy()
	{
		return inhibitAnyPolicy;
	}

	protected void setInhibitAnyPolicy(int inhibitAnyPolicy)
	{
		this.inhibitAnyPolicy = inhibitAnyPolicy;
	}

	protected int getMaxPathLength()
	{
		return maxPathLength;
	}

	protected void setMaxPathLength(int maxPathLength)
	{
		this.maxPathLength = maxPathLength;
	}

	protected GeneralSubTrees getPermittedSubTrees()
	{
		return permittedSubTrees;
	}

	protected void setPermittedSubTrees(GeneralSubTrees permittedSubTrees)
	{
		this.permittedSubTrees = permittedSubTrees;
	}

	protected int getPolicyMapping()
	{
		return policyMapping;
	}

	protected void setPolicyMapping(int policyMapping)
	{
		this.policyMapping = policyMapping;
	}

	/**
	 * Returns the live set, not a copy, so the next entry's process attaches its children to these
	 * same node objects.
	 */
	protected HashSet getValidPolicySet()
	{
		return validPolicySet;
	}

	protected void setValidPolicySet(HashSet validPolicySet)
	{
		this.validPolicySet = validPolicySet;
	}

	/**
	 * Creates the set on first use, so nodes can be added to an entry whose set is still null.
	 */
	protected void addValidPolicy( PolicyNode node )
	{
		if( this.validPolicySet == null )
			this.validPolicySet = new HashSet();
		validPolicySet.add(node);
	}

	protected Name getWorkingIssuerName()
	{
		return workingIssuerName;
	}

	protected void setWorkingIssuerName(Name workingIssuerName)
	{
		this.workingIssuerName = workingIssuerName;
	}

	protected PublicKey getWorkingPublicKey()
	{
		return workingPublicKey;
	}

	protected void setWorkingPublicKey(PublicKey workingPublicKey)
	{
		this.workingPublicKey = workingPublicKey;
	}

	protected AlgorithmID getWorkingPublicKeyAlgorithm()
	{
		return workingPublicKeyAlgorithm;
	}

	protected void setWorkingPublicKeyAlgorithm(AlgorithmID workingPublicKeyAlgorithm)
	{
		this.workingPublicKeyAlgorithm = workingPublicKeyAlgorithm;
	}

	protected AlgorithmParameters getWorkingPublicKeyParameters()
	{
		return workingPublicKeyParameters;
	}

	protected void setWorkingPublicKeyParameters(AlgorithmParameters workingPublicKeyParameters)
	{
		this.workingPublicKeyParameters = workingPublicKeyParameters;
	}

	protected CertPathContext getContext()
	{
		return context;
	}

	protected void setContext(CertPathContext context)
	{
		this.context = context;
	}

	protected int getDepth()
	{
		return depth;
	}

	protected void setDepth(int depth)
	{
		this.depth = depth;
	}
}
