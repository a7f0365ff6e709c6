/*
 * Stand-in for the maker's com.lordara.cryptox.IllegalBlockSizeException (its JCE layer, not shipped).
 * It is the javax.crypto exception of the same name, so callers that catch either one get it.
 */
package com.lordara.cryptox;

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException
{
    public IllegalBlockSizeException(String msg)
    {
        super(msg);
    }
}
