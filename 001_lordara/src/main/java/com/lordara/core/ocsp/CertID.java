package com.lordara.core.ocsp;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;

/**
 * This class encapsulates the information needed to uniquely identify
 * a certificate whose revocation status is being checked. 
 * 
 * A CertID is defined in the IETF PKIX (Public Key Infrastructure) specification.<br>
 * It has the following ASN.1 definition:
 *    <PRE>
 *       CertID          ::=     SEQUENCE {
 *           hashAlgorithm       AlgorithmIdentifier,
 *           issuerNameHash      OCTET STRING, -- Hash of Issuer's DN
 *           issuerKeyHash       OCTET STRING, -- Hash of Issuers public key
 *           serialNumber        CertificateSerialNumber }
 *    </PRE>
 */
public class CertID extends com.lordara.asn1.useful.ASN1Object {

	/**
	 * All fields stay null after the no-argument constructor until set or decode runs; equals,
	 * encode and toString need them non-null.
	 */
	protected AlgorithmID hashAlg;
	protected byte[] idh;
	protected byte[] ikh;
	protected java.math.BigInteger serial;
    
	/** Constructor */
	public CertID () {
		hashAlg = null;
		idh = null;
		ikh = null;
		serial = null;
	}
    
	/** 
	 * Constructs an CertID for the given subject certificate. This is used by
	 * an OCSP requestor wishing to describe a certificate to be checked. 
	 * <code>SHA-1</code> will be used in generating the necessary hashes.
	 * 
	 * @param issuerCert an <code>X509Certificate</code> used to create the hash of 
	 * Issuer's DN and the <code>PublicKey</code>
	 * @param endCert an <code>X509Certificate</code> of subject to contruct CertID
	 * @exception OCSPException If error occurs creating this structure.
	 */
	public CertID ( java.security.cert.X509Certificate issuerCert , java.security.cert.X509Certificate endCert ) throws OCSPException {
		this( AlgorithmID.SHA1 , issuerCert , endCert );
	}
    
	/** 
	 * Constructs an CertID for the given subject certificate. This is used by
	 * an OCSP requestor wishing to describe a certificate to be checked. 
	 * 
	 * @param digestAlg 
	 * @param issuerCert an <code>X509Certificate</code> used to create the hash of 
	 * Issuer's DN and the <code>PublicKey</code>
	 * @param endCert an <code>X509Certificate</code> of subject to contruct CertID
	 * @exception OCSPException If error occurs creating this structure.
	 */
	public CertID ( com.lordara.asn1.useful.AlgorithmID digestAlg , java.security.cert.X509Certificate issuerCert , java.security.cert.X509Certificate endCert ) throws OCSPException {
        try{
            
    		// A certificate that is not an X509CertImpl is re-parsed from its DER, so getSubjectDN
    		// yields the Name that set hashes. The issuer's subject DN is hashed as the issuer
    		// name, and the serial comes from endCert.
    		com.lordara.x509.X509CertImpl certImpl;
			if( issuerCert instanceof com.lordara.x509.X509CertImpl ){
				certImpl = (com.lordara.x509.X509CertImpl)issuerCert;
			} else {
				certImpl = new com.lordara.x509.X509CertImpl(issuerCert.getEncoded());
			}
	        set( digestAlg , (com.lordara.asn1.useful.Name)certImpl.getSubjectDN(), certImpl.getPublicKey() , endCert.getSerialNumber() );
        } catch ( Exception e ) {
            throw new OCSPException ( e );
        }
	}
    
	/** 
	 * Constructs an CertID for the given subject certificate. This is used by
	 * an OCSP requestor wishing to describe a certificate to be checked.
	 * <code>SHA-1</code> will be used in generating the necessary hashes.
	 * 
	 * @param issuerDN an 'issuerDN' name to create the hash of Issuer's DN.
	 * @param issuerPubKey an  issuer's 'PublicKey' 
	 * @param cert a cert whose serial number is used to create CertId
	 * @exception OCSPException If error occurs creating this structure.
	 */
	public CertID ( com.lordara.asn1.useful.Name issuerDN , java.security.PublicKey issuerPubKey , java.security.cert.X509Certificate cert ) throws OCSPException {
		this();
        try{
	        set( AlgorithmID.SHA1 , issuerDN , issuerPubKey , cert.getSerialNumber() );
        } catch ( Exception e ) {
            throw new OCSPException ( e );
        }
	}
    
	/** 
	 * Constructs an CertID for the given subject certificate. This is used by
	 * an OCSP requestor wishing to describe a certificate to be checked.
	 * 
	 * @param digestAlg 
	 * @param issuerDN an 'issuerDN' name to create the hash of Issuer's DN.
	 * @param issuerPubKey an  issuer's 'PublicKey'
	 * @param cert a cert whose serial number is used to create CertId
	 * @exception OCSPException If error occurs creating this structure.
	 */
	public CertID ( com.lordara.asn1.useful.AlgorithmID digestAlg , com.lordara.asn1.useful.Name issuerDN , java.security.PublicKey issuerPubKey , java.security.cert.X509Certificate cert ) throws OCSPException {
        this();
        try{
			set ( digestAlg , issuerDN , issuerPubKey , cert.getSerialNumber() );
        } catch ( Exception e ) {
            throw new OCSPException ( e );
        }
	}
    
	/** 
	 * set parameters.
	 * 
	 * @param digestAlg 
	 * @param issuerDN an 'issuerDN' name to create the hash of Issuer's DN.
	 * @param issuerPubKey an issuer's 'PublicKey'
	 * @param serialNumber a cert's serial number to create CertId
	 * @exception com.lordara.core.ocsp.OCSPException If an error occurs when hashes are generated .
	 */
	public void set( com.lordara.asn1.useful.AlgorithmID digestAlg , com.lordara.asn1.useful.Name issuerDN , java.security.PublicKey issuerPubKey , java.math.BigInteger serialNumber ) throws OCSPException {
        try {
			// CertId 생성시 Hash를 하지 않은 Plain DN을 싸인할때도 Hash를 해야함
			
			hashAlg = (AlgorithmID)digestAlg.clone();

			// The algorithm name from digestAlg drives both digests, and hashAlg keeps a clone for
			// encoding and comparison.
			idh = new INIMessageDigest().doDigest( issuerDN.getEncoded() , digestAlg.getAlgName() );
			
			com.lordara.asn1.useful.PublicKeyInfo pki = new com.lordara.asn1.useful.PublicKeyInfo( issuerPubKey );
			// The key hash covers the bytes from getPublicKeyAsByteArray, not the whole encoded
			// key info. Both sides must hash the same form for equals to match.
			ikh = new INIMessageDigest().doDigest( pki.getPublicKeyAsByteArray() , digestAlg.getAlgName() );

			this.serial = serialNumber;
		} catch ( Exception e ) {
			throw new OCSPException ( e );
		}
	}
    
	/** 
	 * Checks is that of input CertID matched.
	 * 
	 * @param certID CertID to check matching.
	 * @return boolean if matched or not.
	 * @exception com.lordara.core.ocsp.OCSPException If an error occurs when hashes are generated .
	 */
	public boolean isMatched( com.lordara.core.ocsp.CertID certID ) throws OCSPException {
        return this.equals( certID );
    }    
    
    @Override
    public boolean equals( Object obj ) {
        if ( ! ( obj instanceof com.lordara.core.ocsp.CertID ) )
            return false;
        CertID compareCert = (CertID)obj; 
        
		// Algorithms are compared by OID string from getAlg, not by name. The first differing
		// field ends the comparison.
		if( !hashAlg.getAlg().equals( compareCert.getHashAlg() ) ){
			return false;		
		}
		
        if ( ! byteCompare( idh , compareCert.idh ) )
            return false;
        
        if ( ! byteCompare( ikh , compareCert.ikh ) )
            return false;
        
        if ( !serial.equals( compareCert.serial ) )
            return false;
        
        return true;
    }    
    
    /**
     * The lengths are checked first, then each element. Arrays of different length never match,
     * and both arrays must be non-null.
     */
    protected static boolean byteCompare( byte[] bs1 , byte[] bs2 )  {
        if ( bs1.length != bs2.length )
            return false;

        for( int i = 0 ; i < bs1.length ; i ++ )
        {                
            if ( bs1[i] != bs2[i] )
                return false;
        }            
        return true;
    }    
    
	/** encode */
    public void encode(com.lordara.asn1.ASN1Encoder enc) throws com.lordara.asn1.ASN1Exception {
        int top = enc.encodeSequence();
        hashAlg.encode( enc ) ;
        enc.encodeOctetString( idh );
        enc.encodeOctetString( ikh );        
        enc.encodeInteger( serial );        
        enc.endOf( top );   
    }

	/** set value of this CertID from ASN1Decoder */
    public void decode(com.lordara.asn1.ASN1Decoder dec) throws com.lordara.asn1.ASN1Exception {
        int top = dec.decodeSequence();
        
        // An existing hashAlg object is reused and overwritten by its decode.
        if ( hashAlg == null )
            hashAlg = new AlgorithmID();
        
        hashAlg.decode( dec );
        idh = dec.decodeOctetString();
        ikh = dec.decodeOctetString();
        serial = dec.decodeInteger();
        dec.endOf( top );                          
    }

	/**
	 * Returns the name of the hash algorithm used in generating the cert
	 * information.
	 * @return the name algoritm. 
	 */
	public String getHashAlgName() {
		return this.hashAlg.getAlgName();
	}
	
	/**
	 * Returns oid  of the hash algorithm used in generating the cert
	 * information.
	 * @return the oid of algoritm.
	 */
	public String getHashAlg() {
		return this.hashAlg.getAlg(); 
	}

	/**
	 * Returns the serial number of the certificate whose revocation status is
	 * being checked.
	 * @return the serial number.
	 */
	public java.math.BigInteger getSerialNumber()
	{
		return serial;
	}
	
	/**
	 * Returns the hash of Issuer's DN generated using the specified
	 * hash algorithm.
	 * @return the hash of Issuer's DN
	 */
	public byte[] getIssuerDNhash()
	{
		// The hash is returned as a clone, so callers cannot alter the stored hash.
		if (idh != null) {
			return (byte[]) idh.clone();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the hash of the Issuer's public key generated using
	 * the specified hash algorithm.
	 * in CertID generation.
	 * @return the hash of Issuer's public key.
 	 */
	public byte[] getIssuerKeyhash(){
		if (ikh != null) {
			return (byte[]) ikh.clone();
		} else {            
			return null;
		}
	}
    
	/**
	 * returns this CertID as a text string
	 * @return a text string
	 */
	@Override
	public String toString() {
		StringBuffer	retval  = new StringBuffer( 80 );

		retval.append ( "[CertID/Hash : " );
		retval.append ( hashAlg.getAlgName() );
		retval.append ( ", Issuer DN Hash : " );
		retval.append ( Hex.dumpHex(idh) );
		retval.append ( ", Issuer Key Hash : " );
		retval.append ( Hex.dumpHex(ikh) );
		retval.append ( ", Serial : 0x" );
		// Serial is printed in lowercase hex without padding; for example, 255 gives 0xff.
		retval.append ( serial.toString(16) );
		retval.append ( ']' );
        
		return new String(retval);
	}
}
