/*
 * Holds a shared comparator that puts String keys in ascending natural order.
 */
package com.lordara.core.util;

import java.util.Comparator;

public class CollectionUtil {
	/***********************************************************
	 * 1. Comparator
	 ********************************************************/
	/**
	 * 문자열 키 비교용 Comparator
	 */
	public static Comparator keyStringSort = new Comparator() {
		public final int compare(Object a, Object b) {
			String string1 = (String) a;
			String string2 = (String) b;
			// Negating the reversed comparison keeps ascending order; keys that are not Strings
			// fail the cast.
			return (-1) * string2.compareTo(string1);
		}
	};
}
