package com.lordara.license;

import java.text.SimpleDateFormat;

/**
 * 한국 표준시(GMT+09:00)로 날짜를 쓰고 읽는 SimpleDateFormat
 */
public class KSDateFormat extends SimpleDateFormat {
	private static final long serialVersionUID = 1L;

	public KSDateFormat(String pattern) {
		super(pattern);
		setTimeZone(LocalSystem.getKSTimeZone());
	}
}
