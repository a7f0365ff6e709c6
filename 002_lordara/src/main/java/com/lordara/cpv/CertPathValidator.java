/*
 * Validates a certificate chain held by a CertPathContext, walking from the certificate nearest
 * the trust anchor down to the target. validate reverses the context's chain, and makeInitialEntry
 * seeds a state entry from the anchor that the TrustManager finds. One CertChainEntry per
 * certificate then processes the previous entry's state. Every entry but the last calls prepare
 * and the last calls wrapUp; its policy set and working public key, together with the anchor
 * certificate, form the result.
 */
package com.lordara.cpv;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.AlgorithmParameters;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;

public class CertPathValidator {

    /** the certificate path validation context */
    private CertPathContext context = null;

    public CertPathValidator(CertPathContext aContext) {
        context = aContext;
    }

    public CertPathValidateResult validate() throws PathValidateException {

        // The chain is reversed so that index 0 is the certificate issued by the anchor; a context
        // chain {target, intermediate, top} is walked as {top, intermediate, target}. The chain
        // must be non-empty, because makeInitialEntry reads certChain[0].
        X509Certificate[] orgChain = context.getCertChain();
        X509Certificate[] certChain;
        // alignment
        certChain = new X509Certificate[orgChain.length];
        for(int i=0;i<orgChain.length;i++){
            certChain[i] = orgChain[orgChain.length-i-1];
        }

        // 초기 설정값 생성 요청하고 반환값을 initialEntry를 패치한다.
        CertChainEntry initialEntry = makeInitialEntry(certChain);
        // 현재 target Certificate에 해당하는 CertChainEntry
        CertChainEntry currentEntry = null;
        CertChainEntry prevEntry = initialEntry;
        
        if(Debug.isDebug()) {
            System.out.println(initialEntry.toString());
        }
        
        // Each entry's process receives the state left by its predecessor, starting from the
        // anchor entry, so this loop's order carries validation state down the path.
        for (int i=0; i<certChain.length;i++) {
            currentEntry = new CertChainEntry(i, context, certChain[i], certChain.length);
            if (currentEntry == null)
                throw new PathValidateException("an error occurred during the certificate path validation.");
            // current Entry처리
            currentEntry.process(prevEntry);
            
            // Only non-final certificates prepare state for a successor; the final one wraps up
            // and the loop ends.
            if (i != certChain.length - 1) { // prepare
                currentEntry.prepare();
                if(Debug.isDebug()) {
                    System.out.println(currentEntry.toString());
                }
                prevEntry = currentEntry;
            }
            else { // wrap-up
                currentEntry.wrapUp();
                if(Debug.isDebug()) {
                    System.out.println(currentEntry.toString());
                }
                break;
            }
        }

        CertPathValidateResult cpvResult = new CertPathValidateResult();
        
        if (currentEntry == null) {
            throw new PathValidateException("an error occurred during the certificate path validation.");
        }
        else {
            // The first node the iterator returns is used only to reach its root node as the
            // policy tree; a null or empty set reports no tree.
            HashSet validPolicySet = currentEntry.getValidPolicySet();
            if (validPolicySet != null && validPolicySet.size() > 0) {
                Iterator itr = validPolicySet.iterator();
                PolicyNode node = (PolicyNode) itr.next();
                cpvResult.setPolicyTree(node.getRootNode());
            } else {
                cpvResult.setPolicyTree(null);
            }
            // The reported key is the working public key held by the final entry after wrapUp.
            cpvResult.setPublicKey(currentEntry.getWorkingPublicKey());
            cpvResult.setTrustAnchorCert(initialEntry.getCert());
        }
            
        return cpvResult;
    }

    private CertChainEntry makeInitialEntry(X509Certificate[] certChain) throws InvalidTrustAnchorException {
    
        TrustManager manager = context.getTrustManager();
    
        if(manager == null)
            throw new InvalidTrustAnchorException("Trust anchor manager does not exist.");
    
        // The anchor is looked up as the issuer of the top certificate. A missing TrustManager or
        // a missing issuer both raise InvalidTrustAnchorException before any certificate is
        // processed.
        X509Certificate trustAnchorCert = manager.findIssuerCert(certChain[0]);
        if(trustAnchorCert == null)
            throw new InvalidTrustAnchorException("Proper trust anchor does not exist.");
        // make init Entry
        CertChainEntry initialEntry = new CertChainEntry(0, context, trustAnchorCert, certChain.length);
        
        // Make a <Name> object corresponding to trust anchor name
        Name trustedIssuerName = new Name(trustAnchorCert.getSubjectDN().getName());
        // trustAnchor 인증서의 public key
        PublicKey trustedPublicKey = trustAnchorCert.getPublicKey();
    
        AlgorithmID trustedPublicKeyAlgorithm = null;
        AlgorithmParameters trustedPublicKeyParameters = null;
    
        // initial policy setting:
        // VALID[0] = {anyPolicy(2.5.29.32.0)}
        PolicyNode initialPolicyNode = new PolicyNode();
        // The anchor entry starts with a single non-critical anyPolicy root node that expects
        // anyPolicy, so the first certificate's policies can attach beneath it.
        initialPolicyNode.setParent(null);
        initialPolicyNode.setValidPolicy(CertificatePolicies.anyPolicy);
        initialPolicyNode.setCritical(false);
        initialPolicyNode.addExpectedPolicy(PolicyInfo.anyPolicy);
        initialEntry.addValidPolicy(initialPolicyNode);
    
        // permitted subtree = entire name space
        initialEntry.setPermittedSubTrees(GeneralSubTrees.getWidestSubTrees());
        // excluded subtree = an empty GeneralSubTrees
        initialEntry.setExcludedSubTrees(new GeneralSubTrees());
    
        // explicit policy setting
        // explicit_policy = TRUE이면 policyRequired로 설정.
        if (context.isInitialExplicitPolicy()) {
            // Each counter starts at zero when the context's initial flag is set and otherwise at
            // chain length plus one; with three certificates an unset flag gives 4. The maximum
            // path length below equals the chain length, which is 3 in that case.
            initialEntry.setExplicitPolicy(0);
        }
        // explicit_policy = FALSE이면 Certification path length + 1로 설정.
        else {
            initialEntry.setExplicitPolicy(certChain.length + 1);
        }
    
        // anyPolicyInhibit 설정
        if (context.isInitialAnyPolicyInhibit()) {
            initialEntry.setInhibitAnyPolicy(0);
        } else {
            initialEntry.setInhibitAnyPolicy(certChain.length + 1);
        }
        
        // policy mapping 설정
        if (context.isInitialPolicyMappingInhibit()) {
            initialEntry.setPolicyMapping(0);
        } else {
            initialEntry.setPolicyMapping(certChain.length + 1);
        }
        // path length 설정
        initialEntry.setMaxPathLength(certChain.length);
    
        // used variable setting
        initialEntry.setWorkingIssuerName(trustedIssuerName);
        // The working issuer name and public key come from the anchor certificate, while the
        // algorithm ID and parameters stay null.
        initialEntry.setWorkingPublicKey(trustedPublicKey);
        initialEntry.setWorkingPublicKeyAlgorithm(trustedPublicKeyAlgorithm);
        initialEntry.setWorkingPublicKeyParameters(trustedPublicKeyParameters);
    
        return initialEntry;
    }
    
}
