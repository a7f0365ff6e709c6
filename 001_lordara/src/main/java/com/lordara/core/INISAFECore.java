package com.lordara.core;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.TimeServerClient;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Method;
import java.net.SocketException;

/**
 * INISAFECore For Java API 모듈입니다.
 */
public class INISAFECore extends CryptoVerification{
	/**
	 * Reported unchanged by getVersion; it is not read from the provider or INISAFEPKI, which have
	 * their own version getters.
	 */
	private static String version = "2.2.26"; 
	
	//INISAFECore에 대한 기본 속성을 정의한다. 속성은 기본적으로 public으로 정의한다.
	
	/**
	 * Crypto Mode Change Indicator
	 * true : No Verification Mode, false : Crypto Verification Mode
	 */
	public static boolean changeMode = true;
	/**
	 * Crypto Verification Mode Indicator
	 * true : Crypto Verification Mode, false : No Verification Mode
	 */
	public static boolean cryptoMode = true;
	
	/**
	 * Set to true only by setCoreLogger; CoreLogger(level, message) drops every message while this
	 * is false.
	 */
	public static boolean isCoreLog = false;
	public static Logger CoreLogger = null;
	
	//Time 관련정보
	public static boolean NTPUseable = false;	//NTP 사용유무 지정
	/**
	 * A snapshot taken once in INISAFECoreNTPInit; nothing here refreshes it afterwards.
	 */
	public static long getTimeServer = 0L;		//타임서버 값
	/**
	 * Server value minus local currentTimeMillis at init time. If the server reads 1000 more than
	 * the local clock, this is 1000, so positive means the server is ahead.
	 */
	public static long diffTime = 0L;			//타임서버와 시스템 시간 차이값
	
	//상수 정의
	/**
	 * 최고 장애 수준 속성
	 */
	public static final int FATAL = 0;
	/**
	 * 에러 장애 수준 속성
	 */
	public static final int ERROR = 1;
	/**
	 * 경고 수준 속성
	 */
	public static final int WARN = 2;
	/**
	 * 정보 수준 속성
	 */
	public static final int INFO = 3;
	/**
	 * 디버깅 수준 속성
	 */
	public static final int DEBUG = 4;
	/**
	 * 본 라이브러리의 버전을 획득합니다.
	 *
	 * @return version 문자열
	 */
	public static String getVersion()
	{
		return version;
	}
	/**
	 * 본 라이브러리의 제품명을 반환합니다.
	 *
	 * @return productName 문자열
	 */
	public static String getProductName()
	{
	  return "INISAFECore for Java";
	}
	
	/**
	 * Crypto를 검증모드/비검증모드로 전환합니다.
	 * 
	 * @param mode 전환모드설정 (true : 비검증모드로 전환, false : 검증모드로 전환)
	 */
	public static void setChangeMode(boolean mode){
		// The flag is stored before the switch, so it keeps the requested mode even when the
		// switch below does nothing because the provider is already in that mode.
		changeMode = mode;
		if(changeMode){
			CryptoVerification.changeNoProvenMode();			
		}else{
			CryptoVerification.changeProvenMode();			
		}
	}
	
    /**
	 * 공개키기반구조(PKI)를 지원하는 크립토의 버전를 구합니다. 
     * @return          Crypto 의 버전
	 */
    public static String getCryptoVersion()
    {
		return com.lordara.provider.crypto.LordaraProvider.VERSION;
    }
	
	/**
	 * 공개키기반구조(PKI)를 지원하는 INISAFEPKI의 버전를 구합니다.
	 *                 
	 * @return          INISAFEPKI 의 버전
	 *
	 */
	public static String getPKIVersion()
	{
		return INISAFEPKI.getVersion();
	}
	public static LordaraProvider getLordaraProvider()
	{
		// Each call builds a new provider instance; callers do not share one.
		return new LordaraProvider();
	}
    /**
     * Provider의 이름을 반환합니다.
     */
	public static String getProviderName() {
		return com.lordara.provider.crypto.LordaraProvider.NAME;
	}
	
	/**
	 * Core 동작 과정에서의 로거 설정을 위한 설정함수<br>
	 * Logger 클래스를 상속받은 사용자가 구현하여 설정하여 한다.<br>
	 * 
	 * @param CoreLogger 로거클래스(상속한 Logger 클래스)
	 */
	public static void setCoreLogger(Logger CoreLogger) {
		// The flag is raised whatever is passed, so later CoreLogger calls go to this object as
		// given.
		isCoreLog = true;
		INISAFECore.CoreLogger = CoreLogger;
	}
	
	public static void setEnryptLogger(boolean mode) {
		
		com.lordara.inibase.logger.Logger.setEnryptLogger(mode);
	}
	
	/**
	 * Core 동작 과정에서의 로거 설정<br>
	 * 설정된 로거를 이용하여 장애 수준에 따른 로거 정보 출력를 수행한다.<br>
	 * 로그정보 출력시 " [CoreLog] 메시지 " 형태로 출력되며, 로그 수준에 대한 정보는 INISAFECore 클래스를 통해 설정할 수 있다.<br>
	 *
	 * <br>
	 * ex) 사용법<br>
	 * INISAFECore.setCoreLogger(new Logger());<br>
	 * 이후 로거 정보 출력을 위해 INISAFECore.CoreLogger(장애수준, "디버깅메시지")를 호출한다.<br>
	 * 
	 * @param level 장애수준
	 * @param message 디버깅 문자열
	 */
	public static void CoreLogger(int level, String message){
			
		//로거가 설정되었을때 로그 출력
		if(isCoreLog){
			
			// Only levels FATAL to DEBUG (0 to 4) are written; any other level is silently
			// dropped. Every message gets the "[CoreLog] " prefix.
			if(level == FATAL){
				CoreLogger.fatal("[CoreLog] "+ message);			
			}else if(level == ERROR){
				CoreLogger.error("[CoreLog] "+ message);			
			}else if(level == WARN){
				CoreLogger.warn("[CoreLog] "+ message);			
			}else if(level == INFO){
				CoreLogger.info("[CoreLog] "+ message);			
			}else if(level == DEBUG){
				CoreLogger.debug("[CoreLog] "+ message);			
			}
			
		}		
	}
	
	public static String getCryptoStatus() {
		String state = "";
		String selfTestName = "com.lordara.cryptox.SelfTest";

		try {
			System.out.println("com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE" +" : "+LordaraProvider.VERSION_DOUBLE);

			// Exact double comparison: only 4.1 and 4.0 pick a class explicitly; any other version
			// keeps the cryptox default.
			if(LordaraProvider.VERSION_DOUBLE == 4.1) {
				selfTestName = "com.lordara.provider.crypto.SelfTest";
			} else if(LordaraProvider.VERSION_DOUBLE == 4.0) {
				selfTestName = "com.lordara.cryptox.SelfTest";
			}

			Class<?> clz = Class.forName(selfTestName);
			Method method = clz.getMethod("getStateString");
			// getStateString is invoked as a static method, hence the null target. Any failure is
			// printed and an empty string is returned.
			state = (String)method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * NTP 사용 유무
	 * @return true: 서버 시간 사용, false: 시스템 시간 사용
	 */
	public static boolean NTPEnable() {
		return NTPUseable;
	}
	
	/**
	 * 타임 서버 시간
	 * @return 타임 서버 시간
	 */
	public static long getNTPValue() {
		return getTimeServer;
	}

	/**
	 * 서버 시간과 시스템 시간과 차이값
	 * @return 타임 서버 시간과 시스템 시간과 차이값
	 */
	public static long getNTPnSysTimeDiff() {
		return diffTime;
	}
	
	/**
	 * NTP시간 모드로 전환하기 위한 함수<br>
	 * 
	 * @param NTPHost NTP 서버 호스트
	 * @param NTPPort NTP 서버 포트
	 */
	public static void INISAFECoreNTPInit(String NTPHost, int NTPPort) {
		// Raised before connecting and lowered only when the client cannot be created, so a
		// failure inside getTimefromTimeServer leaves NTP marked usable.
		NTPUseable = true;
		
		TimeServerClient timeservice = null;
		try {
			timeservice = new TimeServerClient(NTPHost, NTPPort);
		} catch (SocketException e) {
			e.printStackTrace();
			NTPUseable = false;
			return;
		}
		getTimeServer = timeservice.getTimefromTimeServer();
		
		//타임서버 사용시 시스템 시간과 서버 시간값 차이를 저장
		long sysTime = System.currentTimeMillis();
		// Uses the local clock read right after the server call, so the time the call takes is
		// folded into the difference.
		diffTime = getTimeServer - sysTime;
	}
}
