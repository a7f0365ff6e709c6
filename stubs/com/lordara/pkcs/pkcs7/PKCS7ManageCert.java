/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): PKCS7Manager makes one before each
 * verification and drops it; what it managed is not seen, so this stand-in holds nothing.
 */
package com.lordara.pkcs.pkcs7;

public class PKCS7ManageCert {
}
