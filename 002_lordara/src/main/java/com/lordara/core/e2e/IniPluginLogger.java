/*
 * Wraps one static SMLogger and exposes six level flags that callers check before building log
 * messages. init reconfigures the underlying logger only when the level or path changes, then
 * recomputes the flags from the numeric level. All of this state is static, so it is shared by
 * every instance, and the constructor simply calls init. The logging methods forward to the
 * SMLogger without consulting the flags.
 */
package com.lordara.core.e2e;

public class IniPluginLogger {

    public static SMLogger log = new SMLogger("IniPluginExtE2E");

    private static boolean flagFatal = false;
    private static boolean flagError = false;
    private static boolean flagWarn = false;
    private static boolean flagNotice = false;
    private static boolean flagInfo = false;
    private static boolean flagDebug = false;

    private static String logLevel = null;
    private static String logPath = null;
    
    public static boolean isFatal() {
    	return flagFatal;
    }
    
    public static boolean isError() {
    	return flagError;
    }
    
    public static boolean isWarn() {
    	return flagWarn;
    }
    
    public static boolean isNotice() {
    	return flagNotice;
    }
    
    public static boolean isInfo() {
    	return flagInfo;
    }
    
    public static boolean isDebug() {
    	return flagDebug;
    }
    
    public IniPluginLogger (String loglevel, String config) {
    	init (loglevel, config);
    }

    public static void init( String logLvl, String logPt ) {
        // Both arguments are compared case-insensitively with the last applied values. A null
        // argument never triggers reconfiguration by itself, but it is still passed through and
        // stored when the other argument did differ.
        if ( (logLvl != null && !logLvl.equalsIgnoreCase(logLevel)) || 
             (logPt != null && !logPt.equalsIgnoreCase(logPath)) ) {
            log.configure( logLvl, logPt );
            logLevel = logLvl;
            logPath = logPt;
        }
        // The flags are cleared first so that a lower level turns off flags set by an earlier
        // call.
        flagFatal = false;
        flagError = false;
        flagWarn = false;
        flagNotice = false;
        flagInfo = false;
        flagDebug = false;
        try {
        	// Levels are cumulative: 4 sets notice, warn, error and fatal but leaves info and
        	// debug false, and 6 or more sets all six. A null or non-numeric level throws here,
        	// and the empty catch leaves every flag false.
        	int level = Integer.parseInt(logLvl);
        	if (level >= 6) {
        		flagDebug = true;
        	}
        	if (level >= 5) {
        		flagInfo = true;
        	}
        	if (level >= 4) {
        		flagNotice = true;
        	}
        	if (level >= 3) {
        		flagWarn = true;
        	}
        	if (level >= 2) {
        		flagError = true;
        	}
        	if (level >= 1) {
        		flagFatal = true;
        	}        	
        } catch (Exception e) { 	
        }
    }
    
    public static void fatal( String cid, String sid, String key, String msg ) {
        log.fatal( cid, sid, key, msg );
    }

    public static void error( String cid, String sid, String key, String msg ) {
        log.error( cid, sid, key, msg );
    }

    public static void warn( String cid, String sid, String key, String msg ) {
        log.warn( cid, sid, key, msg );
    }

    public static void notice( String cid, String sid, String key, String msg ) {
        log.notice( cid, sid, key, msg );
    }

    public static void info( String cid, String sid, String key, String msg ) {
        log.info( cid, sid, key, msg );
    }

    public static void debug( String cid, String sid, String key, String msg ) {
        log.debug( cid, sid, key, msg );
    }

}
