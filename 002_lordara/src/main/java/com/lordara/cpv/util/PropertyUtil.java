/*
 * Reads typed values from Properties, trimming the text and falling back to the given default when
 * the key is missing or the text does not parse.
 */
package com.lordara.cpv.util;

import java.util.Properties;

/**
 * Properties 값을 형에 맞추어 읽는다. 값이 없거나 형이 맞지 않으면 기본값을 돌려준다.
 */
public class PropertyUtil {

	public static boolean getBoolean(Properties props, String key, boolean defaultValue) {
		String value = props.getProperty(key);
		if (value == null)
			return defaultValue;
		value = value.trim();
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		// Only "true" and "false", in any case, count; "yes" or "1" yields the default.
		return defaultValue;
	}

	public static int getInt(Properties props, String key, int defaultValue) {
		String value = props.getProperty(key);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
