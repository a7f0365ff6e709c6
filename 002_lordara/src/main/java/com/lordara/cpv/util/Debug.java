package com.lordara.cpv.util;

/**
 * 디버그 출력 여부와 예외 출력
 * debug가 true일 때만 상세 정보와 예외의 stack trace를 출력한다.
 */
public class Debug {

	public static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void handleException(Exception e) {
		if (debug)
			e.printStackTrace();
	}
}
