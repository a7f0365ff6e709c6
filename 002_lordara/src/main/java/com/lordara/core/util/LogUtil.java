package com.lordara.core.util;

import com.lordara.inibase.logger.Logger;

/**
 * 예외의 stack trace를 Logger에 ERROR 레벨로 출력한다.
 * Logger가 설정되지 않았으면(null) 출력하지 않는다.
 */
public class LogUtil {

	public static void writeStackTrace(Logger logger, Throwable t)
	{
		if(logger == null || t == null)
			return;
		logger.error("[CoreLog] " + t, t);
	}
}
