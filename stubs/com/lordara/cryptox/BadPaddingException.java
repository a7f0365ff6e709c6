/*
 * Stand-in for the maker's com.lordara.cryptox.BadPaddingException (its JCE layer, not shipped).
 * It is the javax.crypto exception of the same name, so callers that catch either one get it.
 */
package com.lordara.cryptox;

public class BadPaddingException extends javax.crypto.BadPaddingException
{
    public BadPaddingException(String msg)
    {
        super(msg);
    }
}
