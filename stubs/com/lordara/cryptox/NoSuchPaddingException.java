/*
 * Stand-in for the maker's com.lordara.cryptox.NoSuchPaddingException (its JCE layer, not shipped).
 * It is the javax.crypto exception of the same name, so callers that catch either one get it.
 */
package com.lordara.cryptox;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException
{
    public NoSuchPaddingException(String msg)
    {
        super(msg);
    }
}
