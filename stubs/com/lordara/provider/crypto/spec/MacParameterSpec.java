/*
 * Stand-in for the maker's com.lordara.provider.crypto.spec.MacParameterSpec (its provider, not shipped):
 * the length in bytes that a "Lordara" HMAC cuts its result to (INIMAC's truncated MAC).
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class MacParameterSpec implements AlgorithmParameterSpec
{
    private final int macLength;

    public MacParameterSpec(int macLength)
    {
        this.macLength = macLength;
    }

    public int getMacLength()
    {
        return macLength;
    }
}
