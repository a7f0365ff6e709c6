/*
 * Translates a set of inilog4j.* properties into log4j.* properties and hands them to log4j's own
 * PropertyConfigurator. Along the way it may replace the logger's shared encryption key. It also
 * rewrites class names of this package to org.apache.log4j and turns the NOTICE level name into a
 * level-class reference that log4j can parse. The file overload only loads the properties and
 * delegates.
 */
package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.helpers.LogLog;

/**
 * "inilog4j." 로 시작하는 설정으로 Logger를 구성한다.
 * 설정은 log4j 형식(log4j.* 대신 inilog4j.*)이며, com.lordara.inibase.logger 의
 * Appender/Layout 이름은 같은 이름의 org.apache.log4j 클래스를 뜻한다.
 */
public class PropertyConfigurator {

    private static final String PREFIX = "inilog4j.";
    private static final String PACKAGE = "com.lordara.inibase.logger.";

    public static void configure(Properties properties) {
        // Read before log4j is configured; the trimmed value's default-charset bytes become the
        // AES key, so encryption works only if they come to 16, 24 or 32 bytes.
        String encryptKey = properties.getProperty(PREFIX + "encrypt.key");
        if (encryptKey != null)
            Logger.LOG_KEY = encryptKey.trim().getBytes();
        Properties log4j = new Properties();
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith(PREFIX))
                continue;
            String name = key.substring(PREFIX.length());
            // Plain text replace: com.lordara.inibase.logger.ConsoleAppender becomes
            // org.apache.log4j.ConsoleAppender, and every other occurrence of the package string
            // in the value is replaced too.
            String value = properties.getProperty(key).trim().replace(PACKAGE, "org.apache.log4j.");
            if (name.startsWith("logger.") || name.startsWith("category.")
                    || name.equals("rootLogger") || name.equals("rootCategory")) {
                // Logger values have the form "LEVEL, appender, ...", so only the part before the
                // first comma is mapped. Example: "NOTICE, A1" becomes "NOTICE#<Level class name>,
                // A1", while a value with no comma is treated as all level.
                int comma = value.indexOf(',');
                String level = comma < 0 ? value : value.substring(0, comma);
                value = level(level) + (comma < 0 ? "" : value.substring(comma));
            } else if (name.endsWith("Threshold") || name.equals("threshold")) {
                // Threshold values are a bare level with no appender list.
                value = level(value);
            }
            // Every kept key is prefixed again, so inilog4j.appender.A1 becomes log4j.appender.A1;
            // keys without the prefix were skipped above.
            log4j.setProperty("log4j." + name, value);
        }
        org.apache.log4j.PropertyConfigurator.configure(log4j);
    }

    public static void configure(String configFileName) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(configFileName)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is reported through log4j's internal LogLog and leaves
            // the current configuration and key unchanged.
            LogLog.error("Could not read configuration file [" + configFileName + "].", e);
            return;
        }
        configure(properties);
    }

    /**
     * The LEVEL#class syntax makes log4j resolve NOTICE through this package's Level class. Other
     * names are returned as given, untrimmed.
     */
    private static String level(String level) {
        return level.trim().equalsIgnoreCase("NOTICE") ? "NOTICE#" + Level.class.getName() : level;
    }
}
