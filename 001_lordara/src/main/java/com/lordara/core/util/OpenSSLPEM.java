/*
 * Declares OpenSSLPEM as a subclass that adds no members of its own.
 */
package com.lordara.core.util;

public class OpenSSLPEM extends com.lordara.pki.util.OpenSSLPEM {
}
