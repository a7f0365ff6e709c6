/*
 * Turns a DER-encoded certificate into flat fields for display. The constructor hands the bytes to
 * the base class, then parseCertificate parses them again with a separate base-class instance and
 * copies each value through a setter. Extensions are rendered to strings by their extension
 * classes, VID hashed data is pulled from a subjectAltName otherName, and a SHA1 thumbprint is
 * computed over the full encoding. The fields are filled only during construction, and toString
 * joins them into a CRLF-separated report.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;

public class X509CertImpl extends com.lordara.x509.X509CertImpl {
    private int version;
    private BigInteger serialNumber;
    private String subjectDN;
    private String issuerDN;
    private String sigAlgName;
    private Date notBefore;
    private Date notAfter;
    private String publicKeyAlgName;
    private byte[] publicKey;
    private String publicKeyAlgInfo;
    private String subjectKeyIdentifier;
    private String authorityKeyIdentifier;
    private String keyUsage;
    private String subjectAltName;
    private String crlDistPoint;
    private String aia;
    private String policy;
    private byte[] thumbPrint;
    private byte[] vid;

    /**
     * Any exception from the superclass parse or from parseCertificate propagates, so a caller
     * never receives a half-filled object.
     */
    public X509CertImpl(byte[] derEncoded) throws Exception {
        super(derEncoded);
        parseCertificate(derEncoded);
    }

    /**
     * Copies the basic fields first, then handles each optional extension in turn. Any extension
     * that is absent leaves its field null.
     */
    private void parseCertificate(byte[] derEncoded) throws Exception {
        // 인증서를 파싱한다.
        com.lordara.x509.X509CertImpl x509 = new com.lordara.x509.X509CertImpl(derEncoded);

        setVersion(x509.getVersion());
        setSerialNumber(x509.getSerialNumber());
        // Subject and issuer strings come from different calls, toString() and getName(), so their
        // formatting may differ.
        setSubjectDN(x509.getSubjectDN().toString());
        setIssuerDN(x509.getIssuerDN().getName());
        setSigAlgName(x509.getSigAlgName());
        setNotBefore(x509.getNotBefore());
        setNotAfter(x509.getNotAfter());
        // Stores both the algorithm name and the encoded key bytes; setPublicKey keeps its own
        // copy of the bytes.
        setPublicKeyAlgName(x509.getPublicKey().getAlgorithm());
        setPublicKey(x509.getPublicKey().getEncoded());

        // RSA 알고리즘이면 키 길이까지 설정한다.
        if (x509.getPublicKey().getAlgorithm().toUpperCase().indexOf("RSA") != -1) {
            setPublicKeyAlgInfo(x509.getPublicKey().getAlgorithm() + "("
                    + ((RSAPublicKey) x509.getPublicKey()).getModulus().bitLength() + " bits)");
        } else {
            setPublicKeyAlgInfo(x509.getPublicKey().getAlgorithm());
        }

        // Subject Key Identifier
        byte[] tempVal = null;
        // getExtensionValue returns null when the extension is missing, which skips the setter and
        // leaves the field null.
        if ((tempVal = x509.getExtensionValue("2.5.29.14")) != null) {
            setSubjectKeyIndent(new SubjectKeyIdentifier(tempVal).toString());
        }

        // Authority Key Identifier
        tempVal = null;
        // This lookup passes an ASN1OID object, while the other lookups pass the dotted string.
        if ((tempVal = x509.getExtensionValue(new ASN1OID("2.5.29.35"))) != null) {
            setAuthorityKey(new AuthorityKeyIdentifier(tempVal).toString());
        }

        // KeyUsage
        boolean[] bKeyUsage = x509.getKeyUsage();
        // A null array means the certificate has no key usage extension, and keyUsage then stays
        // null.
        if (bKeyUsage != null) {
            String strKeyUsage = "";
            // Each index of bKeyUsage maps to the name at the same index here, so the order must
            // follow the key usage bit positions.
            String[] keyUsageValue = { "Digital Signature", "Non-Repudiation", "KeyEncipherment", "DataEncipherment",
                    "KeyAgreement", "KeyCertSign", "CRLSign", "EncipherOnly", "DecipherOnly" };
            // Each set bit appends its name followed by CRLF. For example, bits {true, true,
            // false, ...} give "Digital Signature\r\nNon-Repudiation\r\n". If no bits are set, the
            // result is an empty string.
            for (int i = 0; i < bKeyUsage.length; i++) {
                if (bKeyUsage[i] == true) {
                    strKeyUsage += keyUsageValue[i] + "\r\n";
                }
            }
            setKeyUsage(strKeyUsage);
        }

        // SubjectAltName 이면서 VID 를 찾아낸다.
        tempVal = null;
        // Walks the general names of subjectAltName to find VID data, then stores the whole
        // extension as a string.
        if ((tempVal = x509.getExtensionValue("2.5.29.17")) != null) {
            SubjectAltName subjectAltName = null;
            byte[] vidValue = null;
            if (tempVal != null) {
                subjectAltName = x509.getSubjectAltName();
                GeneralName gl = null;
                Enumeration enumeration = subjectAltName.elements();
                while (enumeration.hasMoreElements()) {
                    gl = (GeneralName) enumeration.nextElement();

                    // Find SubjectAltName extn of VID.
                    if (gl.getType() == 0) { // 0: otherName
                        AnotherName an = (AnotherName) gl.getGeneralNameInterface();
                        ASN1OID oid = an.getOID();

                        // Only the first otherName with this OID is used, because the break below
                        // ends the scan.
                        if (oid.equals("1.2.410.200004.10.1.1")) {
                            byte[] identifyBytes = an.getBytes();

                            IdentifyData lIdData = new IdentifyData();

                            // A decode ASN1Exception is caught here. If decoding leaves no user
                            // info or no VID, the code below raises a generic Exception instead.
                            try {
                                lIdData.decode(identifyBytes);
                            } catch (ASN1Exception e) {
                            }

                            VIDUserInfo lVidUser = lIdData.getUserInfo();
                            if (lVidUser != null) {
                                VID lVid = lVidUser.getVID();
                                if (lVid != null) {
                                    vidValue = lVid.getHashedData();
                                } else {
                                    throw new Exception("ASN1 Decode exception occured");
                                }
                            } else {
                                throw new Exception("ASN1 Decode exception occured");
                            }
                            break;
                        }
                    }
                }
                // vidValue stays null when no matching otherName was found, and setVid ignores
                // null.
                setVid(vidValue);

                // The SAN string is taken from a fresh getSubjectAltName() call, not from the
                // subjectAltName variable.
                setSubjectAltName(x509.getSubjectAltName().toString());
            }
        }

        // CRL Dist Point 를 설정한다.
        tempVal = null;
        if ((tempVal = x509.getExtensionValue("2.5.29.31")) != null) {
            setCrlDistPoint(new CRLDistPoints(tempVal).toString());
        }

        // Authority Information Access
        tempVal = null;
        if ((tempVal = x509.getExtensionValue("1.3.6.1.5.5.7.1.1")) != null) {
            setAia(new AuthorityInfoAccess(tempVal).toString());
        }

        // 인증서 정책을 설정한다.
        tempVal = null;
        if ((tempVal = x509.getExtensionValue("2.5.29.32")) != null) {
            setPolicy(new CertificatePolicies(tempVal).toString());
        }

        // ThumbPrint
        INIMessageDigest inimsgdig = new INIMessageDigest();
        // The thumbprint is the SHA1 digest of the complete DER encoding returned by getEncoded().
        setThumbPrint(inimsgdig.doDigest(x509.getEncoded(), "SHA1"));
    }

    /**
     * This override and the others below return the copied fields, not values read live from the
     * base class.
     */
    @Override
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubjectDn() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getIssuerDn() {
        return issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    @Override
    public String getSigAlgName() {
        return sigAlgName;
    }

    public void setSigAlgName(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    @Override
    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    @Override
    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public String getPublicKeyAlgName() {
        return publicKeyAlgName;
    }

    public void setPublicKeyAlgName(String publicKeyAlgName) {
        this.publicKeyAlgName = publicKeyAlgName;
    }

    public byte[] getPublicKeyByte() {
        return publicKey;
    }

    /**
     * Copies the array so that later changes to the caller's buffer do not reach this object. A
     * null argument throws NullPointerException at publicKey.length.
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = new byte[publicKey.length];
        System.arraycopy(publicKey, 0, this.publicKey, 0, publicKey.length);
    }

    public String getPublicKeyAlgInfo() {
        return publicKeyAlgInfo;
    }

    public void setPublicKeyAlgInfo(String publicKeyAlgInfo) {
        this.publicKeyAlgInfo = publicKeyAlgInfo;
    }

    public String getSubjectKeyIndent() {
        return subjectKeyIdentifier;
    }

    /**
     * Despite its name, this stores the rendered Subject Key Identifier text.
     */
    public void setSubjectKeyIndent(String subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public String getAuthorityKey() {
        return authorityKeyIdentifier;
    }

    public void setAuthorityKey(String authorityKeyIdentifier) {
        this.authorityKeyIdentifier = authorityKeyIdentifier;
    }

    public String getKeyUsages() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getSubjectAltNames() {
        return subjectAltName;
    }

    public void setSubjectAltName(String subjectAltName) {
        this.subjectAltName = subjectAltName;
    }

    public String getCrlDistPoint() {
        return crlDistPoint;
    }

    public void setCrlDistPoint(String crlDistPoint) {
        this.crlDistPoint = crlDistPoint;
    }

    public String getAia() {
        return aia;
    }

    public void setAia(String aia) {
        this.aia = aia;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public byte[] getThumbPrint() {
        return thumbPrint;
    }

    /**
     * Copies the array the same way as setPublicKey. A null argument throws NullPointerException.
     */
    public void setThumbPrint(byte[] thumbPrint) {
        this.thumbPrint = new byte[thumbPrint.length];
        System.arraycopy(thumbPrint, 0, this.thumbPrint, 0, thumbPrint.length);
    }

    public byte[] getVid() {
        return vid;
    }

    /**
     * A null argument is ignored, so any previous VID is kept and never cleared.
     */
    public void setVid(byte[] vid) {
        if (vid != null) {
            this.vid = new byte[vid.length];
            System.arraycopy(vid, 0, this.vid, 0, vid.length);
        }
    }

    /**
     * Calls toString() on serialNumber, notBefore and notAfter, which construction always sets.
     */
    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        String br = new String("\r\n");

        strBuff.append("Version : " + version + br);
        strBuff.append("SerialNumber : " + serialNumber.toString() + br);
        strBuff.append("SubjectDN : " + subjectDN + br);
        strBuff.append("IssuerDN : " + issuerDN + br);
        strBuff.append("SignatureAlgorithmName : " + sigAlgName + br);
        strBuff.append("Validity :" + br);
        strBuff.append("    NotBefore : " + notBefore.toString() + br);
        strBuff.append("    NotAfter : " + notAfter.toString() + br);
        strBuff.append("PublicKeyAlgorithmName : " + publicKeyAlgName + br);

        // A null publicKey prints "<null>", while the public key bytes are otherwise shown in hex.
        if (publicKey != null) {
            strBuff.append("PublicKey : " + Hex.dumpHex(publicKey) + br);
        } else {
            strBuff.append("PublicKey : <null>" + br);
        }
        strBuff.append("PublicKeyAlgorithmInfo : " + publicKeyAlgInfo + br);

        // These extension strings are added without labels. A null field is printed as the text
        // "null", and keyUsage likewise prints "null" after its heading when absent.
        strBuff.append(subjectKeyIdentifier + br);
        strBuff.append(authorityKeyIdentifier + br);
        strBuff.append("KeyUsage : " + br + keyUsage + br);
        strBuff.append(subjectAltName + br);
        strBuff.append(crlDistPoint + br);
        strBuff.append(aia + br);
        strBuff.append(policy + br);

        // The thumbprint and VID are shown as hex dumps, or as "<null>" when unset.
        if (thumbPrint != null) {
            strBuff.append("ThumbPrint : " + Hex.dumpHex(thumbPrint) + br);
        } else {
            strBuff.append("ThumbPrint : <null>" + br);
        }

        if (vid != null) {
            strBuff.append("VID : " + Hex.dumpHex(vid) + br);
        } else {
            strBuff.append("VID : <null>" + br);
        }

        return strBuff.toString();
    }
}
