/*
 * Holds one eagerly created factory, which owns a single PKCS7Manager that every getManager call
 * returns.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

public class PKCS7Factory
{
	private static PKCS7Factory instance = new PKCS7Factory( );
	private PKCS7Manager		manager = new PKCS7Manager( );
	
	protected PKCS7Factory( )
	{
	}
	
	public static PKCS7Factory getInstance( )
	{
		return instance;
	}
	
	public PKCS7Manager getManager( )
	{
		return manager;
	}
}
