/*
 * Checks that while INISAFECore's log encryption switch is on, a logger's messages reach its file
 * only as Base64 text that decrypts under the configured key, and that plain text resumes once the
 * switch is off. configure() must run before Logger.getLogger so the logger gets its own file
 * appender. decrypt() undoes the expected encoding: an IV followed by AES-CBC ciphertext, with the
 * key from the settings.
 */
package com.lordara.inibase.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.INISAFECore;

class LoggerTest {

	/** the log encryption key of the settings */
	private static final String KEY = "0123456789abcdef";

	/** inilog4j properties as SMLogger writes them: a logger with its own file appender */
	private static Path configure(Path dir, String name, String level) {
		Path log = dir.resolve(name + ".log");
		Properties p = new Properties();
		p.setProperty("inilog4j.logger." + name, level + "," + name);
		p.setProperty("inilog4j.additivity." + name, "false");
		p.setProperty("inilog4j.appender." + name, "com.lordara.inibase.logger.DailyRollingFileAppender");
		p.setProperty("inilog4j.appender." + name + ".layout", "com.lordara.inibase.logger.PatternLayout");
		// Level, a space, then the message: only the message part is encrypted, so the tests strip
		// "INFO " or "ERROR " before decrypting.
		p.setProperty("inilog4j.appender." + name + ".layout.ConversionPattern", "%p %m%n");
		p.setProperty("inilog4j.appender." + name + ".File", log.toString());
		p.setProperty("other.key", "not a logging setting");
		p.setProperty("inilog4j.encrypt.key", KEY);
		PropertyConfigurator.configure(p);
		return log;
	}

	@Test
	void encryptedLoggerWritesCiphertextOnly(@TempDir Path dir) throws Exception {
		Path log = configure(dir, "test.enc.log", "INFO");
		Logger logger = Logger.getLogger("test.enc.log");
		INISAFECore.setEnryptLogger(true);
		try {
			logger.info("비밀번호 1234");
			logger.error("failed", new IllegalStateException("boom"));
		} finally {
			// Restored in finally because the switch is global and would otherwise stay on for
			// later logging and other tests if logging threw.
			INISAFECore.setEnryptLogger(false);
		}
		logger.info("plain");

		List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
		// Three lines means the stack trace's line breaks are inside the second line's ciphertext;
		// a plain trace would have spread over many lines.
		assertEquals(3, lines.size(), lines.toString());
		assertEquals("INFO plain", lines.get(2));
		assertFalse(lines.get(0).contains("1234"));
		assertEquals("비밀번호 1234", decrypt(lines.get(0).substring("INFO ".length())));
		String error = decrypt(lines.get(1).substring("ERROR ".length()));
		// Message and trace are joined by the platform line separator before encryption.
		assertTrue(error.startsWith("failed" + System.lineSeparator() + "java.lang.IllegalStateException: boom"), error);
	}

	private static String decrypt(String b64) throws Exception {
		byte[] in = Base64.getDecoder().decode(b64);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes of the decoded text are the IV and the rest is ciphertext; for
		// example, a 48-byte blob is a 16-byte IV plus 32 bytes, and PKCS5 padding is removed from
		// those 32.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(Arrays.copyOf(in, 16)));
		return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
