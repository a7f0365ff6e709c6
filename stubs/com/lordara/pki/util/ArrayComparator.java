/*
 * Stand-in for the maker's array comparison utility (INISAFE PKI, com.lordara.pki.util.ArrayComparator), the parent
 * of the project's core.wrapper.util.ArrayComparator.
 */
package com.lordara.pki.util;

import java.util.Arrays;

public class ArrayComparator
{
	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}
}
