/*
 * Stand-in for the maker's com.lordara.cryptox.spec.PBEParameterSpec (its JCE layer, not shipped):
 * the javax.crypto.spec class of the same name, so the JDK's "PBE" AlgorithmParameters take it.
 */
package com.lordara.cryptox.spec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec
{
    public PBEParameterSpec(byte[] salt, int iterationCount)
    {
        super(salt, iterationCount);
    }
}
