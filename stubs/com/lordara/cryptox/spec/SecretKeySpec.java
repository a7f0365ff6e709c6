/*
 * Stand-in for the maker's com.lordara.cryptox.spec.SecretKeySpec (its JCE layer, not shipped):
 * the javax.crypto.spec class of the same name, and a cryptox SecretKey.
 */
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey
{
    public SecretKeySpec(byte[] key, String algorithm)
    {
        super(key, algorithm);
    }
}
