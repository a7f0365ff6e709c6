/*
 * Decodes an outer sequence wrapping an inner sequence that holds an object identifier followed by
 * a VID.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class VIDUserInfo
{
	private ASN1OID vidOid = null;
	private VID vid = null;

	public VIDUserInfo( )
	{
		vid = new VID( );
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception
	{
		int l = decoder.decodeSequence( );
		
		int l2 = decoder.decodeSequence( );
		vidOid = decoder.decodeObjectIdentifier( );
		// Fills the VID made in the constructor.
		vid.decode( decoder );
		
		// The inner sequence closes before the outer one, matching how they nest.
		decoder.endOf( l2 );
		decoder.endOf( l );
	}
	
	
	public ASN1OID getVIDOID( )
	{
		return vidOid;
	}
	
	
	public VID getVID( )
	{
		return vid;
	}
}
