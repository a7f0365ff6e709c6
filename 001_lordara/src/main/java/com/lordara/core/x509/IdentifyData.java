/*
 * Decodes a DER sequence holding a UTF8String user name followed by a nested VIDUserInfo
 * structure, and exposes both values.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;

public class IdentifyData
{
	private String userName = null;
	private VIDUserInfo userInfo = null;
	
	public IdentifyData( )
	{
		// Created up front so decode can fill it in place.
		userInfo = new VIDUserInfo( );
	}
	
	public void decode( byte[] value ) throws ASN1Exception
	{
		DERDecoder decoder = new DERDecoder( value );
		int l = decoder.decodeSequence( );
		
		userName = decoder.decodeUTF8String( );
		userInfo.decode( decoder );
		
		decoder.endOf( l );
	}
	
	public String getUserName( )
	{
		return userName;
	}
	
	public VIDUserInfo getUserInfo( )
	{
		return userInfo;
	}
}
