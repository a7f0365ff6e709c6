package com.lordara.core.e2e;

/**
 * INISAFE E2E Plugin용 Logger.
 */
public class IniPluginLogger {

  /**
   * 로거 인스턴스
   */
  public static SMLogger log = new SMLogger("IniPluginExtE2E");

  /** Fatal 로깅을 하는지 여부 */
  private static boolean fatalEnabled = false;

  /** Error 로깅을 하는지 여부 */
  private static boolean errorEnabled = false;

  /** Warning 로깅을 하는지 여부 */
  private static boolean warnEnabled = false;

  /** Notice 로깅을 하는지 여부 */
  private static boolean noticeEnabled = false;

  /** Info 로깅을 하는지 여부 */
  private static boolean infoEnabled = false;

  /** Debug 로깅을 하는지 여부 */
  private static boolean debugEnabled = false;

  /**
   * 초기 level 값을 기억해 두기 위해
   */
  private static String level = null;

  /**
   * 초기 config 값을 기억해 두기 위해
   */
  private static String config = null;

  /**
   * Fatal 로깅을 하는지 여부를 리턴한다.
   *
   * @return Fatal 로깅을 하면 true
   */
  public static boolean isFatal() {
    return fatalEnabled;
  }

  /**
   * Error 로깅을 하는지 여부를 리턴한다.
   *
   * @return Error 로깅을 하면 true
   */
  public static boolean isError() {
    return errorEnabled;
  }

  /**
   * Warning 로깅을 하는지 여부를 리턴한다.
   *
   * @return Warning 로깅을 하면 true
   */
  public static boolean isWarn() {
    return warnEnabled;
  }

  /**
   * Notice 로깅을 하는지 여부를 리턴한다.
   *
   * @return Notice 로깅을 하면 true
   */
  public static boolean isNotice() {
    return noticeEnabled;
  }

  /**
   * Info 로깅을 하는지 여부를 리턴한다.
   *
   * @return Info 로깅을 하면 true
   */
  public static boolean isInfo() {
    return infoEnabled;
  }

  /**
   * Debug 로깅을 하는지 여부를 리턴한다.
   *
   * @return Debug 로깅을 하면 true
   */
  public static boolean isDebug() {
    return debugEnabled;
  }

	/**
	 * 생성자
	 * @param level
	 * @param config
	 */
	public IniPluginLogger(String level, String config) {
		// Only runs the static init, so every instance shares one logger and one set of flags.
		init(level, config);
	}

	/**
	 * 로거를 초기화 한다.
	 *
	 * @param level   Log 정책 Level 값
	 * @param config  로그 설정 값
	 */
	public static void init(String level, String config) {

	    // A null argument counts as unchanged. If the other argument changed, both are passed on
	    // and stored, a null included.
	    if ((level != null && level.equalsIgnoreCase(IniPluginLogger.level) == false)
	            || (config != null && config.equalsIgnoreCase(IniPluginLogger.config) == false)
	       ) {
	        log.configure(level, config);
	        IniPluginLogger.level = level;
	        IniPluginLogger.config = config;
	    }

		// Flags are cleared first so a lower or unparsable level turns off flags set by an earlier
		// call.
		fatalEnabled = false;
		errorEnabled = false;
		warnEnabled = false;
		noticeEnabled = false;
		infoEnabled = false;
		debugEnabled = false;

		// Levels are cumulative: 6 or more enables all six, 2 enables error and fatal, 1 only
		// fatal, 0 or below none. A null or non-numeric level throws here and leaves every flag
		// false.
		try {
			int level_raw = Integer.parseInt(level);
			if(level_raw>=6){
				debugEnabled = true;
			}

			if(level_raw>=5){
				infoEnabled = true;
			}

			if(level_raw>=4){
				noticeEnabled = true;
			}

			if(level_raw>=3){
				warnEnabled = true;
			}

			if(level_raw>=2){
				errorEnabled = true;
			}

			if(level_raw > 0){
				fatalEnabled = true;
			}

		} catch (Exception e){
		}
	}

	/**
	 * Fatal Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void fatal(String user_id, String user_ip, String caller_id, String log_msg) {
	  // These methods do not test the enabled flags. Callers check isDebug() and the like first
	  // when they want to skip building the message.
	  log.fatal(user_id, user_ip, caller_id, log_msg);
	}

	/**
	 * Error Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void error(String user_id, String user_ip, String caller_id, String log_msg) {
	  log.error(user_id, user_ip, caller_id, log_msg);
	}

	/**
	 * Warning Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void warn(String user_id, String user_ip, String caller_id, String log_msg) {
	  log.warn(user_id, user_ip, caller_id, log_msg);
	}

	/**
	 * Notice Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void notice(String user_id, String user_ip, String caller_id, String log_msg) {
	  log.notice(user_id, user_ip, caller_id, log_msg);
	}

	/**
	 * Info Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void info(String user_id, String user_ip, String caller_id, String log_msg) {
	  log.info(user_id, user_ip, caller_id, log_msg);
	}

	/**
	 * Debug Level 로그를 기록한다.
	 *
	 * @param user_id 		사용자 ID 혹은 사번
	 * @param user_ip 		로깅을 시작한 클라이언트 IP
	 * @param caller_id 	로깅을 호출한 클래스나 모듈의 명칭
	 * @param log_msg 		로그 내용
	 */
	public static void debug(String user_id, String user_ip, String caller_id, String log_msg) {
	  log.debug(user_id, user_ip, caller_id, log_msg);
	}
}
