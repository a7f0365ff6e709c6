/*
 * Stand-in for the maker's JAR utility (INISAFE Crypto, com.lordara.provider.JarUtils), the parent of the project's
 * core.util.JarUtils. Nothing in the code calls a member of either, so the class only has to exist.
 */
package com.lordara.provider;

public class JarUtils
{
}
