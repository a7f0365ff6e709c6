/*
 * Stand-in for the maker's com.lordara.cryptox.KeyGenerator (its JCE layer, not shipped):
 * hands the work on to javax.crypto.KeyGenerator and gives the key back as a cryptox SecretKey.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import com.lordara.cryptox.spec.SecretKeySpec;

public class KeyGenerator
{
    private final javax.crypto.KeyGenerator generator;

    private KeyGenerator(javax.crypto.KeyGenerator generator)
    {
        this.generator = generator;
    }

    public static KeyGenerator getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(algorithm, provider));
    }

    public SecretKey generateKey()
    {
        javax.crypto.SecretKey key = generator.generateKey();
        return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
    }
}
