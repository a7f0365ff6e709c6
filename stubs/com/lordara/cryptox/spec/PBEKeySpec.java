/*
 * Stand-in for the maker's com.lordara.cryptox.spec.PBEKeySpec (its JCE layer, not shipped):
 * the javax.crypto.spec class of the same name.
 */
package com.lordara.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec
{
    public PBEKeySpec(char[] password)
    {
        super(password);
    }
}
