package com.lordara.core.util;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * 문자열이 null이거나 빈 문자열인지 확인한다.
	 */
	public static boolean isNullEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 문자열을 구분자로 나눈다. 빈 항목도 결과에 남는다. ("a==b" -> "a", "", "b")
	 */
	public static String[] split(String str, char delimiter)
	{
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		int end;
		while((end = str.indexOf(delimiter, start)) >= 0) {
			list.add(str.substring(start, end));
			start = end + 1;
		}
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}
}
