/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): what hands the keys to SignedData.verify
 * and EnvelopedData.open. Either may be null: verification then takes the signer certificates the SignedData
 * carries.
 */
package com.lordara.pkcs.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface PKCS7KeyManager {

	PrivateKey getPrivateKey();

	X509Certificate getCertificate();
}
