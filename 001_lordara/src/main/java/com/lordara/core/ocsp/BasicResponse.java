package com.lordara.core.ocsp;

/**
 *   Response info for Basic OCSP.
 */

public class BasicResponse extends com.lordara.asn1.useful.ASN1Object implements OCSPResponseType  {
//BasicOCSPResponse	::= SEQUENCE {    
//	tbsResponseData			ResponseData,
//	signatureAlgorithm		AlgorithmIdentifier,
//	signature				BIT STRING,
//	certs  			[0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
//------
//id-pkix-ocsp      OBJECT IDENTIFIER ::= { id-ad-ocsp }
//id-pkix-ocsp-basic OBJECT IDENTIFIER ::= { id-pkix-ocsp 1 }
 
    private static final com.lordara.asn1.ASN1OID typeOid = new com.lordara.asn1.ASN1OID("1.3.6.1.5.5.7.48.1.1");
    

//  ResponseData ::= SEQUENCE {    
//      	version              [0] EXPLICIT Version 
//      		DEFAULT v1(0),    
//      	responderID              ResponderID,    
//      	producedAt               GeneralizedTime,    
//      	responses                SEQUENCE OF SingleResponse,    
//      	responseExtensions   [1] EXPLICIT Extensions OPTIONAL }    
    
    private int version = 1;
    private ResponderID responderId = new ResponderID();
    private java.util.Date producedAt ;  
    private java.util.Vector responses = new java.util.Vector(4);
    private com.lordara.asn1.useful.Extensions extensions = new com.lordara.asn1.useful.Extensions();    

    /**
     * Cached DER of ResponseData. getTBSResponse reuses it while tbsModified is false, so the
     * bytes signed and the bytes later written by encode are the same array. Any setter that
     * changes a ResponseData field must set tbsModified.
     */
    protected byte[] encodedTBSRep;
    protected boolean tbsModified;
    
    private com.lordara.asn1.useful.AlgorithmID signatureAlg = new com.lordara.asn1.useful.AlgorithmID() ;
    private com.lordara.asn1.ASN1BitString signature;
    
    private com.lordara.x509.Certificates certificates = new com.lordara.x509.Certificates();    
    
    public BasicResponse () {
    }    
    
    

    // This is defined in OCSPResponseType interface.
    public  com.lordara.asn1.ASN1OID getType() {
        return typeOid;
    }  
    
    /**
     * Only OblockData is read, and it is decoded as a whole BasicOCSPResponse; Otype is not read.
     * Setting tbsModified makes the next getTBSResponse rebuild ResponseData from the decoded
     * fields.
     */
    public void set(com.lordara.asn1.ASN1OID Otype, byte[] OblockData) throws com.lordara.asn1.ASN1Exception  {
        decode(new com.lordara.asn1.DERDecoder(OblockData));
        this.tbsModified = true;
        this.modified = true;
    }
    
    /**
     * get TBSResponse
     *
     * @exception ASN1Exception If an ASN.1 encoding error occurs.
     * @return    The TBSResponse.
     */
    public byte[] getTBSResponse()  throws com.lordara.asn1.ASN1Exception {
        // The cached bytes are returned only when nothing in ResponseData has changed since the
        // last encoding; otherwise they are rebuilt and cached again.
        if ( !tbsModified  &&  ( encodedTBSRep != null ) )
            return encodedTBSRep;
        
        
        com.lordara.asn1.DEREncoder enc = new com.lordara.asn1.DEREncoder();
        int top = enc.encodeSequence();
        
        //  ResponseData ::= SEQUENCE {    
        //      	version      	[0] EXPLICIT Version DEFAULT v1(0),    
        //      	responderID               ResponderID,    
        //      	producedAt                GeneralizedTime,    
        //      	responses                 SEQUENCE OF SingleResponse,    
        //      	responseExtensions   [1] EXPLICIT Extensions OPTIONAL }        
        
        
        if ( version > 1 ) {
            // version holds the wire value plus one. The default v1 is stored as 1 and left out,
            // since DER omits DEFAULT values. Version 2 is written as INTEGER 1.
            int explicitTop = enc.encodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 0 ) );
            enc.encodeInteger( version - 1 );
            enc.endOf( explicitTop );
        }        
        
        enc.encodeAny( responderId.getEncoded() );

        // A missing producedAt is filled with the current time and kept in the field, so later
        // re-encodings and the signature carry the same time.
        if ( producedAt == null )
        	producedAt = new java.util.Date ();
        enc.encodeGeneralizedTime(producedAt);
        
        int seqTop = enc.encodeSequenceOf();
        for ( int i = 0 ; i < responses.size() ; i ++ )
        {
            SingleResponse sb = (SingleResponse)responses.elementAt(i) ;
            
            sb.encode(enc);            
        }
        enc.endOf( seqTop );
        
        // responseExtensions is OPTIONAL; an empty list is omitted rather than written as an empty
        // [1].
        if ( extensions.size() > 0 )
        {
            int explicitTop = enc.encodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 1 ) );
            extensions.encode(enc);
            enc.endOf( explicitTop );
            
        }
        
        enc.endOf( top );
        
        encodedTBSRep = enc.toByteArray();
        
		enc.finish();
						
		tbsModified = false ;
        return encodedTBSRep ;        
    }
    
    /**
     * encode this to ASN1Encoder.
     *
     * @exception ASN1Exception If an ASN.1 encoding error occurs.
     */
    public void encode( com.lordara.asn1.ASN1Encoder enc ) throws com.lordara.asn1.ASN1Exception {
        // ResponseData is inserted as the ready-encoded bytes from getTBSResponse. If nothing
        // changed after sign(), the emitted TBS matches the signed bytes byte for byte.
        int top = enc.encodeSequence();

//  ResponseData ::= SEQUENCE {    
//      	version      	[0] EXPLICIT Version DEFAULT v1(0),    
//      	responderID		          ResponderID,    
//      	producedAt				  GeneralizedTime,    
//      	responses				 SEQUENCE OF SingleResponse,    
//      	responseExtensions   [1] EXPLICIT Extensions OPTIONAL }    
        enc.encodeAny( getTBSResponse() );

//      signatureAlg     	AlgorithmIdentifier,
//      signature			BIT STRING,  
        signatureAlg.encode( enc );
        // signature is null on a fresh instance until sign, setSignature or decode sets it.
        enc.encodeBitString( signature );
        
        // encode X509Certificate.
        if ( certificates.size() > 0 )
        {
            // certs is OPTIONAL and is written only when at least one certificate was added or
            // decoded.
            int explicitTop = enc.encodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 0 ) );
            certificates.encode(enc);
            enc.endOf( explicitTop );
        }        
        
        enc.endOf( top );
    }

    /**
     * decode to itself from ASN1Decoder.
     *
     * @exception ASN1Exception If an ASN.1 decoding error occurs.
     */
    public void decode( com.lordara.asn1.ASN1Decoder enc ) throws com.lordara.asn1.ASN1Exception {
    
        // Opens the outer BasicOCSPResponse and then the inner ResponseData; tbstop closes
        // ResponseData before the signature fields are read.
        int top = enc.decodeSequence();
        int tbstop = enc.decodeSequence();
   
        //  ResponseData ::= SEQUENCE {    
        //      	version      	[0] EXPLICIT Version DEFAULT v1(0),    
        //      	responderID		          ResponderID,    
        //      	producedAt				  GeneralizedTime,    
        //      	responses				 SEQUENCE OF SingleResponse,    
        //      	responseExtensions   [1] EXPLICIT Extensions OPTIONAL }    
        //  Version ::= INTEGER { v1(0) }
                
        if ( enc.nextIsDefault( com.lordara.asn1.ASN1Tag.makeExplicitTag( 0 )  ) )
        	this.version = 1;
        else
        {
            // The wire INTEGER is shifted up by one to match the minus one on encode: wire 0 gives
            // 1, wire 1 gives 2.
            int vtop = enc.decodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 0 ) );
            version = enc.decodeIntegerAsInt();
            version ++;
            enc.endOf( vtop );
        }        
        
        responderId.decode(enc);
        
        producedAt = enc.decodeGeneralizedTime();
        
        // The responses, extensions and certificates are each cleared before reading, so decoding
        // into a reused object does not append to earlier content.
        responses.clear();
        
        int seqTop = enc.decodeSequenceOf();
        // Reads until the SEQUENCE OF ends; an empty responses sequence leaves the list empty.
        while ( ! enc.endOf( seqTop ) )
        {
            SingleResponse sb = new SingleResponse ();            
            sb.decode(enc);
            
            responses.addElement(sb) ;
        }
        
        extensions.clear();
        // [1] EXPLICIT SEQUENCE OF Extensions OPTIONAL }    
        if ( ! enc.nextIsOptional( com.lordara.asn1.ASN1Tag.makeExplicitTag( 1 )  ) )
        {
            int ext_top = enc.decodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 1 ) );
            extensions.decode(enc);
            enc.endOf( ext_top );
        }        
        
        enc.endOf( tbstop );
        
        signatureAlg.decode( enc );
        signature = enc.decodeBitString();
        
        certificates.clear();
        
        // [0] EXPLICIT Certificate OPTIONAL }
        if ( ! enc.nextIsOptional( com.lordara.asn1.ASN1Tag.makeExplicitTag( 0 )  ) )
        {
            int cert_top = enc.decodeExplicit( com.lordara.asn1.ASN1Tag.makeContextTag( 0 ) );
            // will be read x509Certificates.
            certificates.decode(enc);
            enc.endOf( cert_top );
        }

        enc.endOf( top );
        
    }    
    
    public byte[] getSignature()  {
        return signature.getAsByteArray();
    }
    public String getSigAlgName()  {
        return signatureAlg.getAlgName();
    }
    public String getSigAlgOID()  {
        return signatureAlg.getAlg();
    }
    public byte[] getSigAlgParams()  {
        return signatureAlg.getParameter();
    }
    /**
     * signatureAlg is set from construction unless setSigAlg(null) is called, so this mostly
     * tracks whether a signature has been set or decoded.
     */
    public boolean isSigned () {
        if ( ( signatureAlg != null )  &&  ( signature != null )  )   {
			return true;
        }
		return false;
    }
    
    
    /**
     * add certificate to this  response.
     *
     * @param certificate signer's certificate.
     */
    public void addCert(java.security.cert.X509Certificate certificate) {
        certificates.add( certificate );
        this.modified = true;
    }		
    
    /** 
	 * verify ocsp response messages.
	 *
	 * @param key verify-key.
	 * @exception OCSPException If the signature is bad or cannot be checked.
	 */
	public void verify(  java.security.PublicKey key  ) throws OCSPException 	{
		verify (key, "Lordara");
	}
	
    /** 
	 * verify ocsp response messages.
	 *
	 * @param key verify-key.
	 * @param provider JCE provider's name.
	 * @exception OCSPException If the signature is bad or cannot be checked.
	 */
	public void verify(  java.security.PublicKey key, String provider  ) throws OCSPException 	{		
	    // A thrown error and a false result both surface as OCSPException; the thrown error is
	    // wrapped.
	    boolean verified;
	    try {
	        com.lordara.core.crypto.INISignature signager = new com.lordara.core.crypto.INISignature ();
			
			// The checked bytes come from getTBSResponse, which after set or decode re-encodes the
			// decoded fields. The result therefore depends on that encoding matching the bytes the
			// responder signed.
			verified = signager.doVerify( key , this.getTBSResponse() , this.getSignature() , this.getSigAlgName() );
			
	    } catch ( Exception e ) {
			throw new OCSPException( e );
	    }
	    if ( !verified )
	        throw new OCSPException( "Bad Signature" );
	}

    /** 
	 * sign the ocsp response messages.
	 *
	 * @param key sign-key.
	 * @param algoritm signature algoritm.
	 * @exception OCSPException  If signing fails.
	 */    
	public void sign( java.security.PrivateKey key , com.lordara.asn1.useful.AlgorithmID algoritm ) throws OCSPException 	{		
		sign( key , algoritm , "Lordara" );
	}
	
    /** 
	 * sign the ocsp response messages.
	 *
	 * @param key sign-key.
	 * @param algoritm signature algoritm.
	 * @param provider JCE provider's name.
	 * @exception OCSPException  If signing fails.
	 */    
	public void sign( java.security.PrivateKey key , com.lordara.asn1.useful.AlgorithmID algoritm, String provider ) throws OCSPException 	{		
	    try {
			// The stored AlgorithmID is a clone, separate from the caller's object. Setting
			// tbsModified forces a fresh ResponseData encoding, which is then signed.
			this.signatureAlg = (com.lordara.asn1.useful.AlgorithmID)algoritm.clone();
			this.tbsModified = true;
						
			if ( signature == null )
				signature = new com.lordara.asn1.ASN1BitString();
			
            com.lordara.core.crypto.INISignature signager = new com.lordara.core.crypto.INISignature();
			// Signs exactly the bytes getTBSResponse caches; encode later emits those bytes
			// unchanged.
			byte[] resp = signager.doSign( key, getTBSResponse() , algoritm.getAlgName() );
			signature.setByteArray( resp );
						
			this.modified = true;
						
	    } catch ( Exception e ) {
			throw new OCSPException( e );
	    }
	}    


    /**
     * set signature algoritm of this response info.
     *
     * @param algo a signature algoritm of this response info.
     */
    public void setSigAlg(  com.lordara.asn1.useful.AlgorithmID algo )	{
        signatureAlg = algo;
    }

    /**
     * set signature of this response info.
     *
     * @param sig a signature of this response info.
     */
    public void setSignature(  byte[] sig ) {
        if ( signature == null )
            signature = new com.lordara.asn1.ASN1BitString();
        
        signature.setByteArray( sig );
        this.modified = true;
    }        
            
    /**
     * get extension of this response info.
     *
     * @param oid object identifier.
     * @return byte array encoded value.
     */
    public byte[] getExtensionValue( String oid )	{
        // returns encoded value.
        com.lordara.asn1.useful.Extension e = extensions.getExtension( oid );
        if ( e != null )
            return e.getExtValue();
        
		return null;
    }

    public void addExtension(  com.lordara.asn1.useful.Extension e )	{
        this.tbsModified = true;
        extensions.add( e ); 
    }
    
    public void clearExtensions()
    {
    	this.tbsModified = true;
    	extensions.clear();
    }

    public void removeExtension(  String oid)	{
        this.tbsModified = true;
        extensions.remove(oid); 
    }
	    
    /** get version */
    public int getVersion()
    {
    	return version;
    }
    
    /** set version */
    public void setVersion(int version)
    {
    	this.tbsModified = true;
    	this.version = version;
    }
    
    /** set responderID */
    public void setResponderID(ResponderID responderID)
    {
    	this.responderId = responderID;
    	this.tbsModified = true;
    }
    
    /** set the time this response was generated */
    public void setProducedAt(java.util.Date producedAt)
    {
    	this.tbsModified = true;
    	// The time is copied in and out, so callers cannot change it through their own Date. A
    	// null argument throws NullPointerException.
    	this.producedAt = new java.util.Date(producedAt.getTime());
    }
    
    /** get the time this response was generated */ 
    public java.util.Date getProducedAt()
    {
    	// Throws NullPointerException if producedAt has not been set, decoded, or filled in by
    	// getTBSResponse.
    	return new java.util.Date(this.producedAt.getTime());
    }
    
    /** 
     * add a single response 
     * @param singleResp single response
     */
    public void add(SingleResponse singleResp)
    {
    	responses.addElement(singleResp);
    }
        
    /**
     * convenience method for adding a single response.
     * @param certID
     * @param certStatusCode
     * @param thisUpdate This update date.
     */
    public void add(CertID certID, int certStatusCode, java.util.Date thisUpdate)
    {
    	add(certID, certStatusCode, null, thisUpdate, null);
    }
    
    /**
     * convenience method for adding a single response with a next update date.
     * 
     * @param certID
     * @param certStatusCode
     * @param thisUpdate this update date.
     * @param nextUpdate next update date.
     */
    public void add(CertID certID, int certStatusCode, java.util.Date thisUpdate, java.util.Date nextUpdate)
    {
    	add(certID, certStatusCode, null, thisUpdate, nextUpdate);
    }
    
    /**
     * convenience method for adding a single response when certificate is revoked.
     * 
     * @param certID
     * @param certStatusCode
     * @param revokeTime
     * @param thisUpdate this update date. 
     * @param nextUpdate next update date.
     */
    public void add(CertID certID, int certStatusCode,  java.util.Date revokeTime, java.util.Date thisUpdate, java.util.Date nextUpdate)
    {
    	SingleResponse singleResp = new SingleResponse();
    	singleResp.setCertID(certID);
    	singleResp.setStatus(certStatusCode);
    	singleResp.setThisUpdate(thisUpdate);
    	
    	// nextUpdate and revokeTime are optional; a null value leaves that field unset on the
    	// SingleResponse.
    	if(nextUpdate != null)
    	{
    		singleResp.setNextUpdate(nextUpdate);
    	}    
    	if(revokeTime != null)
    	{
    		// Runs after setStatus, so when a revokeTime is given it is applied last.
    		singleResp.setStatusRevoked(revokeTime);
    	}
    	
    	add(singleResp);    	
    }
    
    public java.util.Enumeration getResponses()
    {
    	return responses.elements();
    }

    public int size()
    {
    	return responses.size();
    }
    
    public SingleResponse getResponseAt(int index)
    {
    	// An out-of-range index returns null instead of throwing. With 3 responses, indexes 0 to 2
    	// are valid, while 3 or -1 give null.
    	if(index < 0 || index > responses.size() - 1)
    	{
    		return null;
    	}
    	return (SingleResponse)responses.elementAt(index);
    }
    
    /**
	 * getCerts.
	 *
	 * @return certificates included in response.
	 */
	public java.security.cert.X509Certificate[] getCerts()  {
		return certificates.getCertificates();
	}    
}
