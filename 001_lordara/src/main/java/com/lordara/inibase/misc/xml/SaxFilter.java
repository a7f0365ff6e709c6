/*
 * Single-method predicate that accepts or rejects a given SaxContext.
 */
package com.lordara.inibase.misc.xml;

interface SaxFilter {
    public boolean accept( SaxContext p_context );
}
