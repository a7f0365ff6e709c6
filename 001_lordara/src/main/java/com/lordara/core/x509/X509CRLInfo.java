/*
 * Adds nothing to CryptoVerification; it only gives it this package's class name.
 */
package com.lordara.core.x509;

import com.lordara.core.crypto.CryptoVerification;

public class X509CRLInfo extends CryptoVerification {
}
