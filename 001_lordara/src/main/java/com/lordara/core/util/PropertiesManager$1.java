/*
 * Declares an empty package-private final class that has no members.
 */
package com.lordara.core.util;

final class PropertiesManager$1
{
}
