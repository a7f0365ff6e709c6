/*
 * Stand-in for the maker's com.lordara.cryptox.CipherInputStream (its JCE layer, not shipped):
 * javax.crypto.CipherInputStream over the cipher that the given Cipher hands its work on to.
 */
package com.lordara.cryptox;

import java.io.InputStream;

public class CipherInputStream extends javax.crypto.CipherInputStream
{
    public CipherInputStream(InputStream is, Cipher c)
    {
        super(is, c.cipher);
    }
}
