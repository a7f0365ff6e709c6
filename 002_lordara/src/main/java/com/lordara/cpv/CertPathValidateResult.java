package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The result for the validation of the <code>CertificateChain</code> by <code>CertPathValidator</code>
 */
public class CertPathValidateResult {

    /** the policy tree for the certificate chain. the value will be an root node of the policy tree. 
     *  it will be null, if no proper policy node remains.
     */
    private PolicyNode rootPolicyNode = null;

    /** the public key of the target certificate 
     */
    private PublicKey publicKey = null;

    /** the TrustAnchor Certificate.
    */
    private X509Certificate trustAnchorCert = null;

    /**
     * Empty constructor
     */
    public CertPathValidateResult() {
    }

    /**
     * The arguments are stored as given and any may be null. A null policy tree means no valid
     * policy node remained after validation.
     */
    public CertPathValidateResult(PolicyNode aPolicyTree, PublicKey aPublicKey, X509Certificate aTrustAnchorCert) {
        rootPolicyNode = aPolicyTree;
        publicKey = aPublicKey;
        trustAnchorCert = aTrustAnchorCert;
    }
    
    // getters

    /**
     * Gets publicKey.
     * 
     * @return <code>PublicKey</code> publicKey
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Gets PolicyTree.
     * 
     * @return <code>PolicyNode</code> PolicyTree
     */
    public PolicyNode getPolicyTree() {
        return rootPolicyNode;
    }

    /**
     * Gets trustAnchor
     * 
     * @return <code>X509Certificate</code> The X509Certificate of the trustAnchor
     */
    public X509Certificate getTrustAnchorCert() {
        return trustAnchorCert;
    }

    public Object clone() {
        return null;
    }
    
    public String toString() {
        return null;
    }

    // setters
    protected void setPublicKey(PublicKey aPublicKey) {
        publicKey = aPublicKey;
    }

    protected void setPolicyTree(PolicyNode aRootPolicyNode) {
        rootPolicyNode = aRootPolicyNode;
    }

    protected void setTrustAnchorCert(X509Certificate aTrustAnchorCert) {
        trustAnchorCert = aTrustAnchorCert;
    }
}
