/*
 * Wraps a log4j logger so that callers log through one class whose level methods all lead into a
 * single private log step. That step returns early when log4j would drop the level. While the
 * shared static flag is on, it folds the message and any throwable's stack trace into one string,
 * encrypts it and passes only the Base64 text on. The key and the flag are static and shared by
 * every instance, so setting them before logging applies to all loggers.
 */
package com.lordara.inibase.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * INILog4J Logger. PropertyConfigurator의 설정대로 로그를 출력한다.
 * setEnryptLogger(true)이면 모든 Logger가 메시지(와 예외 내용)를 암호화하여
 * Base64(IV | AES/CBC/PKCS5Padding 암호문) 한 줄로 출력한다.
 */
public class Logger {

    /**
     * Passed to log4j as the wrapper's class name, so location info in layouts points at the
     * caller of these methods and not at this class.
     */
    private static final String FQCN = Logger.class.getName();

    /** 로그 암호화 키 (설정 inilog4j.encrypt.key, 없으면 기본 키) */
    static byte[] LOG_KEY = "INILog4J.Encrypt".getBytes();

    /**
     * Static and unsynchronized: a change made through setEnryptLogger affects every Logger,
     * including ones created before the call.
     */
    private static boolean encrypt = false;

    private final org.apache.log4j.Logger logger;

    protected Logger(String name) {
        logger = org.apache.log4j.Logger.getLogger(name);
    }

    /**
     * Each call builds a new wrapper, but log4j returns the same underlying logger for the same
     * name, so setLevel through one wrapper affects all wrappers of that name.
     */
    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * 로그 암호화 여부를 설정한다.
     */
    public static void setEnryptLogger(boolean mode) {
        encrypt = mode;
    }

    public void setLevel(Level level) {
        logger.setLevel(level);
    }

    public void fatal(Object message) { log(Level.FATAL, message, null); }
    public void fatal(Object message, Throwable t) { log(Level.FATAL, message, t); }
    public void error(Object message) { log(Level.ERROR, message, null); }
    public void error(Object message, Throwable t) { log(Level.ERROR, message, t); }
    public void warn(Object message) { log(Level.WARN, message, null); }
    public void warn(Object message, Throwable t) { log(Level.WARN, message, t); }
    public void notice(Object message) { log(Level.NOTICE, message, null); }
    public void notice(Object message, Throwable t) { log(Level.NOTICE, message, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }
    public void debug(Object message) { log(Level.DEBUG, message, null); }
    public void debug(Object message, Throwable t) { log(Level.DEBUG, message, t); }

    private void log(Level level, Object message, Throwable t) {
        // Checked first so disabled levels cost no stack-trace formatting and no encryption.
        if (!logger.isEnabledFor(level))
            return;
        if (encrypt) {
            String text = String.valueOf(message);
            if (t != null) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                // The trace follows the message after a line separator, so one encrypted line
                // holds both.
                text += System.lineSeparator() + sw;
            }
            message = encrypt(text);
            // Cleared so that log4j prints no plaintext trace beside the encrypted line.
            t = null;
        }
        logger.log(FQCN, level, message, t);
    }

    /**
     * A fresh random 16-byte IV per call makes identical messages give different output, and the
     * IV is stored in front of the ciphertext so a reader splits the first 16 decoded bytes off as
     * the IV. Example: a 5-byte UTF-8 message pads to one 16-byte block, and 16 + 16 = 32 bytes
     * encode to 44 Base64 characters.
     */
    private static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key length picks the AES variant (16, 24 or 32 bytes); any other length makes
            // init throw, which the catch turns into IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LOG_KEY, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // Unchecked, so the level methods need no throws clause; the exception reaches whoever
            // called fatal, error, info and the rest.
            throw new IllegalStateException(e);
        }
    }
}
