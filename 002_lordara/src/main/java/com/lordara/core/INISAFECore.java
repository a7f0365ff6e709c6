package com.lordara.core;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.TimeServerClient;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Method;
import java.net.SocketException;

/**
 * Extending CryptoVerification means its static initializer registers the provider before this
 * class is first initialized.
 */
public class INISAFECore extends CryptoVerification
{	
	public static boolean changeMode = true;
	public static boolean cryptoMode = true;
	
	private static String version	= "2.2.33";
	private static String BuildDate	= "2019.7.24";
	private static final String PRODUCT_NAME = "INISAFECore for Java";
	
	public static boolean isCoreLog = false;
	public static Logger CoreLogger = null;
	public static boolean NTPUseable = false;
	public static long getTimeServer = 0;
    public static long diffTime = 0;
    
	/* Logger */
    public static final int FATAL = 0;
    public static final int ERROR = 1;
    public static final int WARN  = 2;
    public static final int INFO  = 3;
    public static final int DEBUG = 4;

    /**
     * <p>INISAFECore의 버전 정보를 반환 합니다.</p>
     * @return INISAFECore의 버전
     */
    public static String getVersion(){
        return version;
    }

    /**
     * <p>INISAFECore의 제품명을 반환 합니다.</p>
     * @return INISAFECore 제품명
     */
    public static String getProductName(){
        return PRODUCT_NAME;
    }

    /**
     * <p>Crypto Mode를 설정합니다.</p>
     * @param mode true : 비검증 모드, false : 검증 모드
     */
    public static void setChangeMode(boolean mode)
    {
    	// The flag is stored even when the switch below does nothing, for example when the
    	// provider is already in the requested mode or the method is missing.
    	changeMode = mode;
    	if(mode)
    	{
    		changeNoProvenMode();
    	}
    	else
    	{
    		changeProvenMode();
    	}
    }

    /**
     * <p>INISAFECore가 사용하는 Crypto의 버전을 반환 합니다.</p>
     * @return Crypto 버전
     */
    public static String getCryptoVersion()
    {
        return LordaraProvider.VERSION;
    }

    public static String getPKIVersion()
    {
        return INISAFEPKI.getVersion();
    }

    /**
     * <p>Crypto의 Provider 객체를 반환합니다.</p>
     * @return LordaraProvider
     */
    public static LordaraProvider getLordaraProvider()
    {
        return new LordaraProvider();
    }

    /**
     * <p>Crypto의 Provider 이름을 반환합니다.</p>
     * @return Crypto Provider 이름
     */
    public static String getProviderName()
    {
        return LordaraProvider.NAME;
    }

    /**
	 *	<p>Core Logger를 설정합니다.</p>
	 *	@param logger Core Logger
	 */
	public static void setCoreLogger(Logger logger)
	{
		// Nothing is logged through CoreLog until this has been called.
		isCoreLog = true;
		CoreLogger = logger;
	}
	
	/**
	 *	<p>Logger 암/복호화를 설정합니다.</p>
	 *	@param encrypt Logger 암호화 여부
	 */
	public static void setEnryptLogger(boolean encrypt)
	{
		Logger.setEnryptLogger(encrypt); 
	}
	
	/**
	 *	<p>Core Logger를 출력합니다.</p>
	 *	@param level log level
	 *	@param msg log 메시지
	 */
	public static void CoreLogger(int level, String msg)
	{
		if(isCoreLog)
		{
	        // Levels outside FATAL..DEBUG (0..4) are dropped without output, and every message
	        // gets the "[CoreLog] " prefix.
	        if(level  == FATAL)
	        	CoreLogger.fatal("[CoreLog] "+msg);
	        else if (level == ERROR)
				CoreLogger.error("[CoreLog] "+msg);
	        else if (level == WARN)
				CoreLogger.warn("[CoreLog] "+msg);
	        else if (level == INFO)
				CoreLogger.info("[CoreLog] "+msg);
	        else if (level == DEBUG)
				CoreLogger.debug("[CoreLog] "+msg);
		}
	}
	

	/**
	 * Returns the provider self-test state string, or "" if the class or method cannot be loaded
	 * or invoked.
	 */
	public static String getCryptoStatus() {
	

		try {
			System.out.println("com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE : "+ LordaraProvider.VERSION_DOUBLE);
			String className = "com.lordara.cryptox.SelfTest";
			// Version 4.1 uses the provider package, while 4.0 and every other value fall back to
			// the cryptox class. The class is loaded by name, so only the one actually chosen must
			// be on the classpath.
			if( LordaraProvider.VERSION_DOUBLE == 4.1 ) {
				className = "com.lordara.provider.crypto.SelfTest";
			} else if( LordaraProvider.VERSION_DOUBLE == 4.0 ) {
				className = "com.lordara.cryptox.SelfTest";
			}
			
			Class<?> clsObject = Class.forName(className);
			Method mthod = clsObject.getMethod("getStateString", null);
			// getStateString is static and takes no parameters, so both the receiver and the
			// argument list are null.
			return (String)mthod.invoke(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
    
	/**
	 *	<p>현재 NTP 서버 진행 상태 보기</p>
	 *	@return Boolean true/false
	 */
	public static boolean NTPEnable()
	{
		return NTPUseable;
	}
	
	/**
	 *  <p>NTP 서버 통신후 현재 NTP 서버의 시간을 가지고 있습니다.</p>
	 *	@return long NTP Time
	 */
	public static long getNTPValue()
	{
		return getTimeServer;
	}
	
	/**
	 *  <p>NTP 서버의 시간과 로컬 시간의 차이를 반환합니다.</p>
	 *	@return long 시간 차이
	 */
	public static long getNTPnSysTimeDiff()
	{
		return diffTime;
	}
	
	/**
	 *	<p>NTP Time Server를 초기화 합니다.</p>
	 *	@param IP Time Server 주소
	 *	@param port Time Server 포트
	 */
	public static void INISAFECoreNTPInit(String IP, int port)
	{
		// The flag is set before connecting and cleared only if the client constructor throws
		// SocketException.
		NTPUseable = true;
		long currentTime = 0;
		TimeServerClient ts = null;
		
		try {
			ts = new TimeServerClient(IP, port);
		} catch (SocketException e1) {
			e1.printStackTrace();
			NTPUseable = false;
			return;
		}
		getTimeServer = ts.getTimefromTimeServer();
		currentTime = System.currentTimeMillis();
		
		// The difference is positive when the server is ahead: a server value of 1000500 against a
		// local value of 1000000 gives 500.
		diffTime = getTimeServer - currentTime;
	}
}
