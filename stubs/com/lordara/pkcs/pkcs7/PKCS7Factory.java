/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): the content type OIDs of PKCS#7.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;

public class PKCS7Factory {

	public static final ASN1OID data = new ASN1OID("1.2.840.113549.1.7.1");
	public static final ASN1OID signedData = new ASN1OID("1.2.840.113549.1.7.2");
}
