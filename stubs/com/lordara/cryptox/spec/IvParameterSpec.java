/*
 * Stand-in for the maker's com.lordara.cryptox.spec.IvParameterSpec (its JCE layer, not shipped): an IV that may be
 * left unset (null) for ECB, as INICipher's javadoc allows; cryptox.Cipher hands it on as a javax IvParameterSpec.
 */
package com.lordara.cryptox.spec;

import java.security.spec.AlgorithmParameterSpec;

public class IvParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] iv;

    public IvParameterSpec(byte[] iv)
    {
        this.iv = iv == null ? null : iv.clone();
    }

    public byte[] getIV()
    {
        return iv == null ? null : iv.clone();
    }
}
