package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체와 서로 바꿀 수 있는 구조(AlgorithmID, Attribute, PKCS8PrivateKeyInfo)
 */
public interface ASN1Structure {
	/**
	 * Fills this structure from asn1; toASN1 builds the reverse form.
	 */
	public void decode(ASN1 asn1) throws ASN1Exception;

	public ASN1 toASN1();
}
