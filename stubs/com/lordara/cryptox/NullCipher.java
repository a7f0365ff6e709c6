/*
 * Stand-in for the maker's com.lordara.cryptox.NullCipher (its JCE layer, not shipped):
 * the identity cipher, handed on to javax.crypto.NullCipher.
 */
package com.lordara.cryptox;

public class NullCipher extends Cipher
{
    public NullCipher()
    {
        super(new javax.crypto.NullCipher());
    }
}
