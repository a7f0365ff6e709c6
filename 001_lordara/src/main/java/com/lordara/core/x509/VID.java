/*
 * Carries VID data in two directions that use separate fields: encode writes the IDN and random
 * bytes, while decode reads a hash algorithm and hashed data. Getters return null until decode has
 * run.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.AlgorithmID;

public class VID
{
	private AlgorithmID hashAlgorithmID = null;
	private String		    idn = null;
	private byte[]		    hashedData = null;
	private byte[]		    random = null;
	
	public VID( )
	{
	}
	
	public void setIDNAndRandom( String idn, byte[] random )
	{
		this.idn = idn;
		this.random = random;
	}
	
	public void encode( ASN1Encoder encoder ) throws ASN1Exception
	{
		int l = encoder.encodeSequenceOf( );
		encoder.encodePrintableString( idn );
		
		// The random bytes are written as a BIT STRING built from the byte array.
		ASN1BitString bs = new ASN1BitString( );
		bs.setByteArray( random );
		encoder.encodeBitString( bs );
		encoder.endOf( l );
	}
	
	public void decode( ASN1Decoder decoder ) throws ASN1Exception
	{
		int l = decoder.decodeSequence( );
		
		hashAlgorithmID = new AlgorithmID( );
		hashAlgorithmID.decode( decoder );
		
		// The hashed data sits inside explicit context tag 0, which must be closed before the
		// outer sequence.
		int l1 = decoder.decodeExplicit( ASN1Tag.makeExplicitTag( 0 ) );
		hashedData = decoder.decodeOctetString( );
		decoder.endOf( l1 );
		
		decoder.endOf( l );
	}
	
	public byte[] getHashedData( )
	{
		return hashedData;
	}
	
	public AlgorithmID getHashAlgorithmID( )
	{
		return hashAlgorithmID;
	}
}
