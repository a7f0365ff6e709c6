package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체가 부호화되기 직전에 호출되는 감시 리스너
 */
public interface ASN1Notifier {
	/**
	 * Declared to throw ASN1Exception, so a listener may fail inside encoding.
	 */
	public void callNotified(ASN1 asn1, int id) throws ASN1Exception;
}
