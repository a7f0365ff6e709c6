/*
 * Wraps a named inilog4j Logger and configures it through Properties handed to
 * PropertyConfigurator. When the class loads, the static block gives the "SM.Adaptor" logger INFO
 * level and a console appender. Each instance binds to the logger "<name>.log". configure(level,
 * logDir) then adds a daily rolling file appender for that logger at logDir/<name>.log. Every
 * logging overload puts a "[cid][sid][key] " tag in front of the message and prints any exception
 * from the logger to System.out rather than rethrowing it.
 */
package com.lordara.core.e2e;

import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * E2E Adaptor 로그
 * 
 */
public class SMLogger {
	/**
	 * Name of the root logger; the default constructor uses it as log_name, and internal messages
	 * pass it as the sid part of the tag.
	 */
	private static String SM_ROOT_Logger = "SM.Adaptor";
	private static String SM_Additivity = "false";
	/**
	 * Used only by configure(level, logDir); the static block uses the console appender class
	 * instead.
	 */
	private static String SM_APPENDER_FileAppender = "com.lordara.inibase.logger.DailyRollingFileAppender";
	private static String SM_APPENDER_ConsolAppender = "com.lordara.inibase.logger.ConsoleAppender";
	private static String SM_APPENDER_PatternLayout = "com.lordara.inibase.logger.PatternLayout";
	/**
	 * Pads the level to six characters, then adds the timestamp, the message and a newline.
	 */
	private static String SM_APPENDER_Layout_ConversionPattern = "[%-6p %d{yyyy-MM-dd HH:mm:ss}]%m%n";
	private static String SM_APPENDER_DatePattern = "'.'yyyy-MM-dd";
	private static String SM_APPENDER_Append = "true";
	/**
	 * Applies only to the console configuration in the static block; instance levels come from
	 * convertLevel.
	 */
	private static Level SM_LOG_Level = Level.INFO;
	
	private String log_name = "";
	/**
	 * Stored without the ".log" suffix; configure adds it when it sets the File property.
	 */
	private String log_appender_File = "";
	
	/**
	 * Null until configure or setLevel runs, so the first setLevel call always counts as a change.
	 */
	private Level log_level = null;
	
	/**
	 * Bound at construction to log_name + ".log", so its name differs from log_name.
	 */
	private Logger ADlog = null;
	static {
		// Any exception is ignored, so loading the class never fails because of the logging setup.
		try {
			Properties properties = new Properties();
			// The value "INFO, SM.Adaptor" sets the level and attaches the appender that has the
			// same name.
			properties.setProperty("inilog4j.logger." + SM_ROOT_Logger, SM_LOG_Level+", " + SM_ROOT_Logger);
			properties.setProperty("inilog4j.additivity." + SM_ROOT_Logger, SM_Additivity);
			properties.setProperty("inilog4j.appender." + SM_ROOT_Logger, SM_APPENDER_ConsolAppender);
			properties.setProperty("inilog4j.appender." + SM_ROOT_Logger +".layout", SM_APPENDER_PatternLayout);
			properties.setProperty("inilog4j.appender." + SM_ROOT_Logger +".layout.ConversionPattern", SM_APPENDER_Layout_ConversionPattern);
			PropertyConfigurator.configure(properties);
		} catch (Exception e) {}
	}
	
	public SMLogger() {
		// With this constructor the logger is named "SM.Adaptor.log".
		this.log_name = this.SM_ROOT_Logger;
		this.ADlog = Logger.getLogger(log_name+".log");
	}

	public SMLogger(String name) {
		this.log_name = name;
		this.ADlog = Logger.getLogger(log_name+".log");
	}

	public void configure(String properties) {
		// Passes the string to PropertyConfigurator unchanged, without going through this class's
		// property building.
		PropertyConfigurator.configure(properties);
	}

	public void configure(String level, String logDir) {		
		// convertLevel runs outside the try, so a null level throws NullPointerException to the
		// caller.
		this.log_level = convertLevel(level);
		// Example: logDir "logs" with log_name "SM.Adaptor" gives "logs/SM.Adaptor", and the File
		// property becomes "logs/SM.Adaptor.log".
		this.log_appender_File = logDir + "/" + log_name;
		try {
			Properties properties = new Properties();
			String msg = "level(" + this.log_level + "), file(" + this.log_appender_File + ")";
			// This line is logged before the new properties are applied, so it goes out under the
			// previous configuration.
			info(log_name, this.SM_ROOT_Logger, "configure", msg);
			String _log_name = this.log_name + ".log";
			properties.setProperty("inilog4j.logger." + _log_name, this.log_level + "," + _log_name);
			properties.setProperty("inilog4j.additivity." + _log_name, this.SM_Additivity);
			properties.setProperty("inilog4j.appender." + _log_name, this.SM_APPENDER_FileAppender);
			properties.setProperty("inilog4j.appender." + _log_name + ".layout", this.SM_APPENDER_PatternLayout);
			properties.setProperty("inilog4j.appender." + _log_name + ".layout.ConversionPattern", this.SM_APPENDER_Layout_ConversionPattern);
			properties.setProperty("inilog4j.appender." + _log_name + ".Append", this.SM_APPENDER_Append);				
			properties.setProperty("inilog4j.appender." + _log_name + ".File", this.log_appender_File + ".log");
			PropertyConfigurator.configure(properties);
		} catch(Exception e) {
			error(this.log_name, this.SM_ROOT_Logger, "configure()", e.getMessage(), e);
		}
	}
	
	public String getKey(String key) {
		String new_key = key;
		try {
			// Returns the text before the first ':' or space; for example "user: x" gives "user".
			// An empty or all-delimiter key makes nextToken throw, which is logged, and the
			// original key is returned.
			StringTokenizer st = new StringTokenizer(key, ": ");
			new_key = st.nextToken();
		} catch (Exception e) {
			error(this.log_name, this.SM_ROOT_Logger, "getKey()", e.getMessage(), e);
		}
		return new_key;
	}
	
	public String convertTAG(String cid, String sid, String key) {
		// Example: ("c1", "s1", "k") gives "[c1][s1][k] " with a trailing space; null arguments
		// appear as "null".
		return new String("[" + cid + "]" + "[" + sid + "]" + "[" + key + "] ");
	}

	public String defaultTAG() {
		// Placeholder tag used by the overloads that take no client, server or key values.
		return convertTAG("client_id", "server_id", "keyword");
	}
	
	public Level convertLevel(String level) {
		// Matching is exact and case-sensitive: names OFF through DEBUG, or digits "0" to "6" in
		// the same order as log(int, ...).
		if (level.equals("OFF") || level.equals("0")) {
			return Level.OFF;
		} else if (level.equals("FATAL") || level.equals("1")) {
			return Level.FATAL;
		} else if (level.equals("ERROR") || level.equals("2")) {
			return Level.ERROR;
		} else if (level.equals("WARN") || level.equals("3")) {
			return Level.WARN;
		} else if (level.equals("NOTICE") || level.equals("4")) {
			return Level.NOTICE;
		} else if (level.equals("INFO") || level.equals("5")) {
			return Level.INFO;	
		} else if (level.equals("DEBUG") || level.equals("6")) {
			return Level.DEBUG;
		} else {
			// Any other value, for example "info" or "7", logs a warning and falls back to INFO.
			String msg = "로그레벨 설정이 잘못되었습니다. " + level + "을 " + Level.INFO + "로 변경합니다.";
			warn(this.log_name, this.SM_ROOT_Logger, "convertLevel()", msg);
			return Level.INFO;
		}
	}

	public void setLevel(String level) {
		Level new_level = convertLevel(level);
		try {
			// Compares Level references, so calling again with the current level does nothing.
			if(this.log_level != new_level) {
				String msg = "로그레벨을 " + this.log_level + "에서" + new_level + "로 변경합니다.";
				info(this.log_name, this.SM_ROOT_Logger, "setLevel()", msg);
				this.log_level = new_level;
				// Changes only the logger's level; the appender properties set by configure stay
				// the same.
				this.ADlog.setLevel(log_level);			
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void fatal(String msg) {
		// The message is built outside the try, so only the logger call is guarded. The same
		// pattern repeats in every overload below.
		String message = defaultTAG() + msg;
		try {
			this.ADlog.fatal(message);
		} catch (Exception e) {
			// Prints only the exception message to standard output, not the stack trace.
			System.out.println(e.getMessage());
		}
	}
	
	public void fatal(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.fatal(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void fatal(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {				
			this.ADlog.fatal(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void fatal(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.fatal(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void error(String msg) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.error(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
		
	public void error(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.error(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.error(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void error(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.error(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void warn(String msg) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.warn(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void warn(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.warn(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.warn(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.warn(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String msg) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.notice(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void notice(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.notice(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.notice(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void notice(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.notice(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String msg) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.info(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.info(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void info(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.info(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.info(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String msg) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.debug(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String msg, Throwable t) {
		String message = defaultTAG() + msg;
		try {
			this.ADlog.debug(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String cid, String sid, String key, String msg) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.debug(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String cid, String sid, String key, String msg, Throwable t) {
		String message = convertTAG(cid, sid, key) + msg;
		try {
			this.ADlog.debug(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void log(int level, String cid, String sid, String key, String msg) {
		// Numeric levels follow the digit mapping of convertLevel, so 1 is FATAL and 6 is DEBUG.
		switch(level) {
			case 0 :		
				// Level 0 means OFF, so the message is dropped.
				break;				
			case 1 :
				fatal(cid, sid, key, msg);				
				break;				
			case 2 :
				error(cid, sid, key, msg);
				break;				
			case 3 :	
				warn(cid, sid, key, msg);
				break;				
			case 4 :	
				notice(cid, sid, key, msg);
				break;
			case 5 :
				info(cid, sid, key, msg);
				break;				
			case 6 :
				debug(cid, sid, key, msg);
				break;				
			default :
				// An unknown level such as 9 first logs this warning, then writes the message at
				// DEBUG level.
				String tmp = "로그레벨(" + level + ")이 잘못되었습니다. " + Level.DEBUG + "로 로깅합니다.";
				warn(this.log_name, this.SM_ROOT_Logger, "log()", tmp);
				debug(cid, sid, key, msg);
				break;
		}
	}	
	
}
