/*
 * Stand-in for the maker's com.lordara.cryptox.SecretKey (its JCE layer, not shipped):
 * a javax.crypto.SecretKey, so the keys INICipher makes go to javax.crypto and java.security APIs as they are.
 */
package com.lordara.cryptox;

public interface SecretKey extends javax.crypto.SecretKey
{
}
