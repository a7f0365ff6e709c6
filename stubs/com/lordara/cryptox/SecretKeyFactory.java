/*
 * Stand-in for the maker's com.lordara.cryptox.SecretKeyFactory (its JCE layer, not shipped):
 * hands the work on to javax.crypto.SecretKeyFactory and gives the key back as a cryptox SecretKey.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import com.lordara.cryptox.spec.SecretKeySpec;

public class SecretKeyFactory
{
    private final javax.crypto.SecretKeyFactory factory;

    private SecretKeyFactory(javax.crypto.SecretKeyFactory factory)
    {
        this.factory = factory;
    }

    public static SecretKeyFactory getInstance(String algorithm) throws NoSuchAlgorithmException
    {
        return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm));
    }

    public static SecretKeyFactory getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
    }

    public SecretKey generateSecret(KeySpec spec) throws InvalidKeySpecException
    {
        javax.crypto.SecretKey key = factory.generateSecret(spec);
        return key instanceof SecretKey ? (SecretKey) key : new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
    }
}
