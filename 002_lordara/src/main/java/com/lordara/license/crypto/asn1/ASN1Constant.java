package com.lordara.license.crypto.asn1;

/**
 * ASN.1 상수 인터페이스(ASN1Type, DERInputStream)
 */
public interface ASN1Constant {
}
