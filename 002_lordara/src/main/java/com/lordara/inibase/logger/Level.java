/*
 * Adds a NOTICE level to log4j and lets log4j resolve it by name. 25000 sits between log4j's WARN
 * (30000) and INFO (20000). The other constants re-create log4j's levels with the same int values,
 * so thresholds, which log4j compares by int, treat them alike.
 */
package com.lordara.inibase.logger;

/**
 * INILog4J 로그 레벨: OFF, FATAL, ERROR, WARN, NOTICE, INFO, DEBUG.
 * NOTICE는 WARN과 INFO 사이의 레벨이다.
 */
public class Level extends org.apache.log4j.Level {

    private static final int NOTICE_INT = 25000;

    public static final Level OFF    = new Level(OFF_INT, "OFF", 0);
    public static final Level FATAL  = new Level(FATAL_INT, "FATAL", 0);
    public static final Level ERROR  = new Level(ERROR_INT, "ERROR", 3);
    public static final Level WARN   = new Level(WARN_INT, "WARN", 4);
    public static final Level NOTICE = new Level(NOTICE_INT, "NOTICE", 5);
    public static final Level INFO   = new Level(INFO_INT, "INFO", 6);
    public static final Level DEBUG  = new Level(DEBUG_INT, "DEBUG", 7);

    protected Level(int level, String name, int syslogEquivalent) {
        super(level, name, syslogEquivalent);
    }

    /**
     * 설정 값 "NOTICE#com.lordara.inibase.logger.Level"을 읽을 때 log4j가 부른다.
     */
    public static org.apache.log4j.Level toLevel(String name, org.apache.log4j.Level defaultLevel) {
        if (name != null && name.trim().equalsIgnoreCase("NOTICE"))
            return NOTICE;
        // Any other name, such as "INFO", is parsed by log4j and yields log4j's own Level.
        return org.apache.log4j.Level.toLevel(name, defaultLevel);
    }
}
