/*
 * Declares JarUtils as a subclass that adds no members of its own.
 */
package com.lordara.core.util;

public class JarUtils extends com.lordara.provider.JarUtils {
}
