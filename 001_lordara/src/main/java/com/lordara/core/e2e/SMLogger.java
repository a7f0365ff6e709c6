package com.lordara.core.e2e;

import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Wraps a logger named after the given name plus ".log" and puts a "[client][server][key] " tag in
 * front of every message. Every logging method catches its own exceptions and prints only the
 * exception message to standard output, so a logging failure never reaches the caller.
 */
public class SMLogger {
	
	private static String adaptorName = "SM.Adaptor";
	
	private static String additivity = "false";
	private static String rollingFileAppender = "com.lordara.inibase.logger.DailyRollingFileAppender";
	private static String consoleAppender = "com.lordara.inibase.logger.ConsoleAppender";
	private static String patternLayout = "com.lordara.inibase.logger.PatternLayout";
	/**
	 * The level name is left-justified in six characters, then the timestamp, then the message and
	 * a line break. Both the console and the file setups use this pattern.
	 */
	private static String conversionPattern = "[%-6p %d{yyyy-MM-dd HH:mm:ss}]%m%n";	
	private static String appendMode = "true";
	
	private static Level defaultLevel = Level.INFO;
	private String name = "";
	private String filePath = "";
	private Level level = null;
	private Logger logger = null;
	
	static {
		// Runs once when the class loads. It sends the "SM.Adaptor" logger to the console at INFO.
		// Any failure here is dropped silently, so the class still loads without this setup.
		try {
			Properties props = new Properties();
			props.setProperty("inilog4j.logger."+adaptorName, defaultLevel+", "+adaptorName);
			props.setProperty("inilog4j.additivity."+adaptorName, additivity);
			props.setProperty("inilog4j.appender."+adaptorName, consoleAppender);
			props.setProperty("inilog4j.appender."+adaptorName+".layout", patternLayout);
			props.setProperty("inilog4j.appender."+adaptorName+".layout.ConversionPattern", conversionPattern);
			PropertyConfigurator.configure(props);
		}catch(Exception ex) {
		}
	}
	
	public SMLogger(){
		name = adaptorName;
		// The logger name carries the ".log" suffix. configure(String, String) builds its property
		// keys from the same name plus ".log", so the two must stay in step.
		logger = Logger.getLogger(name+".log");
	}
	
	/**
	 * 생성자
	 * 
	 * @param name 로거 이름
	 */
	public SMLogger(String name){
		this.name = name;
		logger = Logger.getLogger(this.name+".log");
	}
	
	/**
	 * 주어진 설정 파일을 돌며 설정을 합니다.
	 * 
	 * @param path 설정 파일 경로
	 */
	public void configure(String path) {
		// Passes the file path to the configurator as is. This instance's level and filePath
		// fields stay unchanged.
		PropertyConfigurator.configure(path);
	}
	
	/**
	 * 주어진 레벨, 디렉토리로 로거설정을 합니다. 
	 * 
	 * @param logLevel 로그레벨
	 * @param logPath 로그가 기록될 디렉토리
	 */
	public void configure(String logLevel, String logPath) {
		// convertLevel falls back to INFO with a warning on an unrecognised string. A null string
		// throws here, before the try block.
		level = convertLevel(logLevel);
		// For example, logPath "/logs" and name "SM" give "/logs/SM", and the appender file
		// becomes "/logs/SM.log".
		filePath = logPath+"/"+name;
		try {
			Properties props = new Properties();
			String desc = "level("+level+"), file("+filePath+")";
			// This is logged before the new properties are applied, so the line goes out under the
			// previous configuration.
			info(name, adaptorName, "configure", desc);
			
			// This must match the name used in the constructors, or the file appender would not be
			// attached to this instance's logger.
			String configName = name+".log";
			props.setProperty("inilog4j.logger."+configName, level+","+configName);
			props.setProperty("inilog4j.additivity."+configName, additivity);
			props.setProperty("inilog4j.appender."+configName, rollingFileAppender);
			props.setProperty("inilog4j.appender."+configName+".layout", patternLayout);
			props.setProperty("inilog4j.appender."+configName+".layout.ConversionPattern", conversionPattern);
			props.setProperty("inilog4j.appender."+configName+".Append", appendMode);
			props.setProperty("inilog4j.appender."+configName+".File", filePath+".log");
			PropertyConfigurator.configure(props);
		}
		catch(Exception ex) {
			error(name, adaptorName, "configure()", ex.getMessage(), ex);
		}
	}
	
	/**
	 * 주어진 라인에서 키값을 읽어서 반환합니다. 
	 * 
	 * @param str 읽어들일 라인
	 * @return 읽혀진 키값 문자열
	 */
	public String getKey(String str) {
		// Starts as the input, so a failed tokenize returns the line unchanged. A null line logs
		// the error and returns null.
		String result = str;
		try {
			// Both ':' and ' ' act as delimiters and runs of them are skipped, so "key: value" and
			// "key value" both give "key". A line made only of delimiters throws, is logged, and
			// returns the line itself.
			StringTokenizer tok = new StringTokenizer(str, ": ");
			result = tok.nextToken();
		}
		catch(Exception ex) {
			error(name, adaptorName, "getKey()", ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * 클라이언트ID, 서버아이디, 키워드를 이용하여 로그에 TAG를 붙입니다.
	 * 
	 * @param clID
	 * @param svID
	 * @param key
	 * @return
	 */
	public String convertTAG(String clID, String svID, String key) {
		// For example, ("c1", "s1", "k") gives "[c1][s1][k] ". The trailing space separates the
		// tag from the message, and null arguments appear as "null".
		return new String("["+clID+"]["+svID+"]"+"["+key+"] ");
	}
	
	/**
	 * 기본 TAG를 반환합니다.
	 * 
	 * @return 기본 TAG값
	 */
	public String defaultTAG() {
		// Fixed placeholder tag used by every method that takes no client, server and key
		// arguments: "[client_id][server_id][keyword] ".
		String tag = "client_id";
		String sid = "server_id";
		String key = "keyword";
		
		return convertTAG(tag, sid, key);
	}
	
	/**
	 * 문자열을 통해 로그레벨값으로 전환합니다.
	 * 
	 * @param levelStr
	 * @return 값이 제대로 입력되었으면 해당 로그레벨값을 반환, 그렇지 않으면 INFO 값을 반환한다.
	 */
	public Level convertLevel(String levelStr) {
		// Matches exactly and case-sensitively on either the level name or its digit, 0 (OFF) to 6
		// (DEBUG). The digits are the same numbers log() uses. A null argument throws
		// NullPointerException.
		if(levelStr.equals("OFF") || levelStr.equals("0"))
			return Level.OFF;
		else if(levelStr.equals("FATAL") || levelStr.equals("1"))
			return Level.FATAL;
		else if(levelStr.equals("ERROR") || levelStr.equals("2"))
			return Level.ERROR;
		else if(levelStr.equals("WARN") || levelStr.equals("3"))
			return Level.WARN;
		else if(levelStr.equals("NOTICE") || levelStr.equals("4"))
			return Level.NOTICE;
		else if(levelStr.equals("INFO") || levelStr.equals("5"))
			return Level.INFO;
		else if(levelStr.equals("DEBUG") || levelStr.equals("6"))
			return Level.DEBUG;
		
		// Anything else, including lower-case names, is logged as a warning and treated as INFO.
		String desc = "로그레벨 설정이 잘못되었습니다. "+levelStr+"을 "+Level.INFO+"로 변경합니다.";
		warn(name, adaptorName, "convertLevel()", desc);
		return Level.INFO;
	}

	/**
	 * 문자열로 입력받은 로그레벨값을 현재 로그레벨값으로 설정합니다.
	 * 
	 * @param levelStr 설정할 레벨 문자열
	 */
	public void setLevel(String levelStr) {
		Level lvl = convertLevel(levelStr);
		
		try {
			// Reference comparison works because convertLevel only returns the Level constants.
			// level starts as null, so the first call always logs and applies the new level.
			if(level != lvl) {
				String desc = "로그레벨을 "+level+"에서"+lvl+"로 변경합니다.";
				// Logged before the change, so this message is filtered by the old level.
				info(name, adaptorName, "setLevel()", desc);
				
				level = lvl;
				logger.setLevel(level);
			}
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>fatal()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#fatal(String, Throwable)
	 */
	public void fatal(String msg) {
		// The one-argument forms all use the placeholder tag from defaultTAG(). The four-argument
		// forms use the caller's client, server and key instead.
		String message = defaultTAG()+msg;
		try {
			logger.fatal(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>fatal()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#fatal(String, Throwable)
	 */
	public void fatal(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.fatal(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>fatal()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#fatal(String, Throwable)
	 */
	public void fatal(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.fatal(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>fatal()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#fatal(String, Throwable)
	 */
	public void fatal(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.fatal(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>error()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#error(String, Throwable)
	 */
	public void error(String msg) {
		String message = defaultTAG()+msg;
		try {
			logger.error(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>error()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#error(String, Throwable)
	 */
	public void error(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.error(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>error()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#error(String, Throwable)
	 */
	public void error(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.error(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>error()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#error(String, Throwable)
	 */
	public void error(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.error(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>warn()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#warn(String, Throwable)
	 */
	public void warn(String msg) {
		String message = defaultTAG()+msg;
		try {
			logger.warn(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>warn()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#warn(String, Throwable)
	 */
	public void warn(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.warn(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>warn()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#warn(String, Throwable)
	 */
	public void warn(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.warn(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>warn()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#warn(String, Throwable)
	 */
	public void warn(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.warn(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>notice()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#notice(String, Throwable)
	 */
	public void notice(String msg) {
		String message = defaultTAG()+msg;
		try {
			logger.notice(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>notice()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#notice(String, Throwable)
	 */
	public void notice(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.notice(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>notice()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#notice(String, Throwable)
	 */
	public void notice(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.notice(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>notice()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#notice(String, Throwable)
	 */
	public void notice(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.notice(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>info()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#info(String, Throwable)
	 */
	public void info(String msg) {
		String message = defaultTAG()+msg;
		try {
			logger.info(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>info()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#info(String, Throwable)
	 */
	public void info(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.info(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>info()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#info(String, Throwable)
	 */
	public void info(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.info(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * <h2>info()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#info(String, Throwable)
	 */
	public void info(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.info(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>debug()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#debug(String, Throwable)
	 */
	public void debug(String msg) {
		String message = defaultTAG()+msg;
		try {
			logger.debug(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>debug()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#debug(String, Throwable)
	 */
	public void debug(String msg, Throwable t) {
		String message = defaultTAG()+msg;
		try {
			logger.debug(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>debug()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#debug(String, Throwable)
	 */
	public void debug(String clID, String svID, String key, String msg) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.debug(message);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * <h2>debug()의 주석은 아래의 로그 레벨 설명을 참조하십시오.</h2>
	 * @see Logger#debug(String, Throwable)
	 */
	public void debug(String clID, String svID, String key, String msg, Throwable t) {
		String message = convertTAG(clID, svID, key)+msg;
		try {
			logger.debug(message, t);
		}
		catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * 주어진 레벨에 맞춰 로그를 기록합니다.
	 * 
	 * @param levelStr 현재 로그레벨 (0:OFF ~ 6:DEBUG)
	 * @param clID 클라이언트 아이디
	 * @param svID 서버 아이디
	 * @param key 키워드
	 * @param msg 본문
	 */
	public void log(int levelStr, String clID, String svID, String key, String msg) {	
		// Uses the same numbering as convertLevel: 0 writes nothing, and 1 (FATAL) through 6
		// (DEBUG) go to the matching method.
		switch(levelStr) {
			case 0 :
				break;
			case 1 :
				fatal(clID, svID, key, msg);
				break;
			case 2 :
				error(clID, svID, key, msg);
				break;
			case 3 :
				warn(clID, svID, key, msg);
				break;
			case 4 :
				notice(clID, svID, key, msg);
				break;
			case 5 :
				info(clID, svID, key, msg);
				break;
			case 6 :
				debug(clID, svID, key, msg);
				break;
			default : 
				// Any other number is reported with a warning, and the message is still written at
				// DEBUG.
				String desc = "로그레벨("+levelStr+")이 잘못되었습니다. "+Level.DEBUG+"로 로깅합니다.";
				warn(name, adaptorName, "log()", desc);
				debug(clID, svID, key, msg);
				break;
		}
	}
}
