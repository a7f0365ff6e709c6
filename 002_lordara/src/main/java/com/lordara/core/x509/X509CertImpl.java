/*
 * Builds a display snapshot of an encoded X.509 certificate. The constructor passes the bytes to
 * the base class, then init parses them again and copies each value into a private field, mostly
 * as text. Optional extensions are fetched by OID and, when present, rendered through their
 * extension classes' toString, so an absent extension leaves its field null. The subject
 * alternative name step also extracts a hashed VID from a matching otherName entry, and a SHA1
 * thumbprint is taken over the encoded certificate. The getters return these cached fields, and
 * toString joins them into a CRLF-separated report.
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

/**
 * This class is wrapper of com.lordara.x509.X509CertImpl
 */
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
	private String subjectKeyIndent;
	private String authorityKey;
	private String keyUsage;
	private String subjectAltName;
	private String crlDistPoint;
	private String aia;
	private String policy;
	private byte[] thumbPrint;
	private byte[] vid;
	
    
	/**
	 * The constructor
	 * 
	 * @param cert
	 *            the encoded certificate
	 * @throws Exception
	 */
	public X509CertImpl(byte[] cert) throws Exception {
		super(cert);
		// init runs only after super(cert) has succeeded, so bytes the base class rejects never
		// reach it; any exception from the second parse or from an extension decoder propagates
		// out of the constructor.
		init(cert);
	}
	
	
	/**
	 * Initialization of this class with given byte array.
	 * 
	 * @param cert
	 * @throws Exception
	 */
	private void init(byte[] cert) throws Exception {
		// This is a second, independent parse of the same bytes, and every cached value below is
		// read from this instance rather than from inherited state.
		com.lordara.x509.X509CertImpl icert = new com.lordara.x509.X509CertImpl(
				cert);

		setVersion(icert.getVersion());
		setSerialNumber(icert.getSerialNumber());
		// The subject text comes from the DN object's toString while the issuer text uses getName,
		// so the two strings may be formatted differently.
		setSubjectDN(icert.getSubjectDN().toString());
		setIssuerDN(icert.getIssuerDN().getName());
        setSigAlgName(icert.getSigAlgName());
        setNotBefore(icert.getNotBefore());
        setNotAfter(icert.getNotAfter());
		setPublicKeyAlgName(icert.getPublicKey().getAlgorithm());
		setPublicKey(icert.getPublicKey().getEncoded());

        // The algorithm name is matched case-insensitively on the substring RSA, and only then is
        // the key cast to RSAPublicKey to read its modulus size; an RSA key with a 2048-bit
        // modulus yields "RSA(2048 bits)". Any other algorithm keeps its bare name.
        if(icert.getPublicKey().getAlgorithm().toUpperCase().indexOf("RSA") != -1) {
            // RSAPublicKey
            setPublicKeyAlgInfo(icert.getPublicKey().getAlgorithm()
				+ "(" +
				((RSAPublicKey)icert.getPublicKey()).getModulus().bitLength()
				+ " bits)");
        }
        else {
            setPublicKeyAlgInfo(icert.getPublicKey().getAlgorithm());
        }
        
		// Each extension lookup returns null when the certificate lacks that OID, and the matching
		// field then stays null; otherwise the raw value goes straight to the extension's parser.
		byte[] oidValue = icert.getExtensionValue("2.5.29.14");
		if (oidValue != null) {
			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(oidValue);
			setSubjectKeyIndent(ski.toString());
		}

		oidValue = icert.getExtensionValue(new ASN1OID("2.5.29.35"));
		if (oidValue != null) {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(oidValue);
			setAuthorityKey(aki.toString());
		}
		
	    // Flags are read by position, so bit i selects keyUsageNames[i] and each set bit appends
	    // that name plus CRLF; flags {true, false, true} give "Digital
	    // Signature\r\nKeyEncipherment\r\n". A null array leaves the field null, and an array with
	    // no set bits stores an empty string.
	    boolean[] bKeyUsages = icert.getKeyUsage();
	    if (bKeyUsages != null) {
	        String strKeyUsage = "";
	        String[] keyUsageNames = { 
	                "Digital Signature", 
	                "Non-Repudiation", 
	                "KeyEncipherment", 
	                "DataEncipherment",
	                "KeyAgreement",
	                "KeyCertSign",
	                "CRLSign", 
	                "EncipherOnly",
	                "DecipherOnly" }; 
	        for (int i = 0; i < bKeyUsages.length; i++) {
	            if (bKeyUsages[i]) {
	                strKeyUsage += keyUsageNames[i] + "\r\n";
	            }
	        }
	        
	        setKeyUsage(strKeyUsage);
	    }

		oidValue = icert.getExtensionValue("2.5.29.17");
		if (oidValue != null) {
			if (oidValue != null) {
				
				// The names come from the parsed certificate's getSubjectAltName rather than being
				// decoded from oidValue.
				SubjectAltName san = icert.getSubjectAltName();
				GeneralName gn = null;
				AnotherName another = null;
				ASN1OID typeid = null;
	            byte[] anotherValue = null;
				byte[] vidData = null;
	            Enumeration elements = san.elements();
	            while(elements.hasMoreElements()) {
	                gn = (GeneralName)elements.nextElement();
	                // only otherName entries carry the VID
	                if(gn.getType() != 0 ){
	                    continue;
	                }
	                
	                // A type-0 entry is cast to AnotherName, and its OID decides whether the
	                // entry's bytes are decoded as IdentifyData.
	                another = (AnotherName) gn.getGeneralNameInterface();
	                typeid = another.getOID();
	                if (!typeid.equals("1.2.410.200004.10.1.1")) {
	                	continue;
	                }
	                anotherValue = another.getBytes();
	                
	    			IdentifyData idata = new IdentifyData();
	    			try {
	    				idata.decode(anotherValue);
	    			} catch (ASN1Exception e) {
	    			}
	    			// Decoding must yield both user info and a VID; if either is null, the whole
	    			// constructor fails with a generic Exception instead of just skipping the VID.
	    			VIDUserInfo uinfo = idata.getUserInfo();
	    			if (uinfo == null) {
	    				throw new Exception("ASN1 Decode exception occured");
	    			}
	    			VID vid = uinfo.getVID();
	    			if(vid == null) {
	    				throw new Exception("ASN1 Decode exception occured");
	    			}
	    			// Only the hashed form of the VID is kept, and the break means a later
	    			// matching entry cannot replace the first.
	    			vidData = vid.getHashedData();
	    			break;
	            }
				// If no entry matched, vidData is still null here, so the vid field stays null.
				setVid(vidData);
				
				setSubjectAltName(icert.getSubjectAltName().toString());
			}
		}
		
		oidValue = icert.getExtensionValue("2.5.29.31");
		if (oidValue != null) {
			CRLDistPoints cps = new CRLDistPoints(oidValue);
			setCrlDistPoint(cps.toString());
		}
		
		oidValue = icert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (oidValue != null) {
			AuthorityInfoAccess aia = new AuthorityInfoAccess(oidValue);
			setAia(aia.toString());
		}
		
		oidValue = icert.getExtensionValue("2.5.29.32");
		if (oidValue != null) {
			CertificatePolicies cp = new CertificatePolicies(oidValue);
			setPolicy(cp.toString());
		}
		
		// The thumbprint is the SHA1 digest, computed by INIMessageDigest, of the full encoding of
		// the certificate parsed in init.
		INIMessageDigest md = new INIMessageDigest();
		setThumbPrint(md.doDigest(icert.getEncoded(), "SHA1"));
	}

	/**
	 * Gets version
	 * 
	 * @return
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets version
	 * 
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Gets serial number
	 * 
	 * @return
	 */
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * setSerialNumber.
	 * 
	 * @param serialNumber
	 */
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

	public String getSigAlgName() {
		return sigAlgName;
	}

	public void setSigAlgName(String sigAlgName) {
		this.sigAlgName = sigAlgName;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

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
	
	public void setPublicKey(byte[] publicKey) {
		// The array is copied, so later changes to the caller's array do not alter the stored key;
		// a null argument throws NullPointerException here.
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
		return subjectKeyIndent;
	}

	public void setSubjectKeyIndent(String subjectKeyIndent) {
		this.subjectKeyIndent = subjectKeyIndent;
	}

	public String getAuthorityKey() {
		return authorityKey;
	}

	public void setAuthorityKey(String authorityKey) {
		this.authorityKey = authorityKey;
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

	public void setSubjectAltName(String subjectAlgName) {
		this.subjectAltName = subjectAlgName;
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
	
	public void setThumbPrint(byte[] thumbPrint) {
		// The digest is copied the same way, so a null argument throws.
		this.thumbPrint = new byte[thumbPrint.length];
		System.arraycopy(thumbPrint, 0, this.thumbPrint, 0, thumbPrint.length);
	}

	public byte[] getVid() {
		return vid;
	}
	
	public void setVid(byte[] vid) {
		// A null argument is ignored rather than clearing the field, so any earlier value is kept.
		if (vid != null) {
			this.vid = new byte[vid.length];
			System.arraycopy(vid, 0, this.vid, 0, vid.length);
		}
	}

	/**
	 * Fields are appended in a fixed order with CRLF after each. Extension fields carry no label
	 * because their text comes from the extension classes, and an absent one is written as the
	 * word null by string concatenation.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		String newLine = "\r\n";

		result.append("Version : " + version + newLine);
		// serialNumber, notBefore and notAfter are dereferenced directly, so they must have been
		// set, as init does.
		result.append("SerialNumber : " + serialNumber.toString() + newLine);
		result.append("SubjectDN : " + subjectDN + newLine);
		result.append("IssuerDN : " + issuerDN + newLine);
		result.append("SignatureAlgorithmName : " + sigAlgName + newLine);
		result.append("Validity :" + newLine);
		result.append("    NotBefore : " + notBefore.toString() + newLine);
		result.append("    NotAfter : " + notAfter.toString() + newLine);
		result.append("PublicKeyAlgorithmName : " + publicKeyAlgName + newLine);
        if(publicKey != null) {
            result.append("PublicKey : " + Hex.dumpHex(publicKey) + newLine);
        }
        else {
            result.append("PublicKey : <null>" + newLine);
        }
		result.append("PublicKeyAlgorithmInfo : " + publicKeyAlgInfo + newLine);
		result.append(subjectKeyIndent + newLine);
		result.append(authorityKey + newLine);
		result.append("KeyUsage : " + newLine + keyUsage + newLine);
		result.append(subjectAltName + newLine);
		result.append(crlDistPoint + newLine);
		result.append(aia + newLine);
		result.append(policy + newLine);
		if(thumbPrint != null) {
			result.append("ThumbPrint : " + Hex.dumpHex(thumbPrint) + newLine);
		}
		else {
			result.append("ThumbPrint : <null>" + newLine);
		}
		if(vid != null) {
			result.append("VID : " + Hex.dumpHex(vid) + newLine);
		}
		else {
			result.append("VID : <null>" + newLine);
		}
		return result.toString();
	}
}
