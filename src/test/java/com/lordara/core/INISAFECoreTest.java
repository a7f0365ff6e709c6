/*
 * Tests the static INISAFECore facade: version and provider names, switching the crypto provider
 * between proven and non-proven mode, sending CoreLogger messages to a file logger set up from
 * properties, and reading server time from a local stub time server. INISAFECore keeps this state
 * in static fields (mode, logger, NTP values), so it is shared across tests. Each test therefore
 * puts back the fields it changed in a finally block, even when an assertion fails.
 */
package com.lordara.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Security;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.wrapper.util.Hex;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.stub.TimeServer;

class INISAFECoreTest {

	@Test
	void versionsProviderAndCryptoMode() throws Exception {
		assertEquals("2.2.33", INISAFECore.getVersion());
		assertEquals("INISAFECore for Java", INISAFECore.getProductName());
		assertEquals("Lordara", INISAFECore.getProviderName());
		assertEquals("Lordara", INISAFECore.getLordaraProvider().getName());
		assertEquals(LordaraProvider.VERSION, INISAFECore.getCryptoVersion());
		assertFalse(INISAFECore.getPKIVersion().isEmpty());

		// loading INISAFECore registered the provider, in non-proven mode; its digests give the FIPS 180 values
		assertNotNull(Security.getProvider("Lordara"));
		// The digest is requested by provider name, so the expected value comes from the
		// registered provider and not from the JDK default.
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
				Hex.dumpHex(MessageDigest.getInstance("SHA256", INISAFECore.getProviderName()).digest("abc".getBytes())));
		assertTrue(INISAFECore.getCryptoStatus().startsWith("비검증 모드"));

		try {
			// twice round: proven mode (with the self test), then back to non-proven mode
			for (int i = 0; i < 2; i++) {
				// Judged by the asserts below, setChangeMode(false) turns proven mode on and
				// setChangeMode(true) turns it off. After each switch the status string also
				// reports the self-test result.
				INISAFECore.setChangeMode(false);
				assertTrue(LordaraProvider.isProvenMode());
				assertTrue(INISAFECore.cryptoMode);
				assertEquals("검증 모드, 자가시험 성공", INISAFECore.getCryptoStatus());

				INISAFECore.setChangeMode(true);
				assertFalse(LordaraProvider.isProvenMode());
				assertFalse(INISAFECore.cryptoMode);
				assertEquals("비검증 모드, 자가시험 성공", INISAFECore.getCryptoStatus());
			}
		} finally {
			// Leaves the provider in non-proven mode, the state asserted before the loop, whatever
			// happened inside it.
			INISAFECore.setChangeMode(true);
		}
	}

	@Test
	void coreLoggerWritesEachLevelToTheConfiguredFile(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("core.log");
		Properties p = new Properties();
		p.setProperty("inilog4j.logger.test.core", "DEBUG, CORE");
		p.setProperty("inilog4j.additivity.test.core", "false");
		p.setProperty("inilog4j.appender.CORE", "com.lordara.inibase.logger.FileAppender");
		p.setProperty("inilog4j.appender.CORE.File", log.toString());
		p.setProperty("inilog4j.appender.CORE.layout", "com.lordara.inibase.logger.PatternLayout");
		p.setProperty("inilog4j.appender.CORE.layout.ConversionPattern", "%-5p %m%n");
		Path conf = dir.resolve("log.properties");
		try (OutputStream out = new FileOutputStream(conf.toFile())) {
			p.store(out, null);
		}
		// The pattern "%-5p %m%n" pads the level to five characters, which is why the expected
		// lines read "WARN  " and "INFO  " with two spaces.
		PropertyConfigurator.configure(conf.toString());

		// This call comes before any logger is set. It must not throw, and the file content
		// asserted below shows it writes nothing.
		INISAFECore.CoreLogger(INISAFECore.ERROR, "before a logger is set");
		INISAFECore.setCoreLogger(Logger.getLogger("test.core"));
		try {
			INISAFECore.CoreLogger(INISAFECore.FATAL, "f");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "e");
			INISAFECore.CoreLogger(INISAFECore.WARN, "w");
			INISAFECore.CoreLogger(INISAFECore.INFO, "i");
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "d");
			// Level 5 is none of the named levels, and the asserted file shows nothing is written
			// for it.
			INISAFECore.CoreLogger(5, "no such level");
		} finally {
			// CoreLogger and isCoreLog are static, so they are cleared to keep later code from
			// writing to this temporary file.
			INISAFECore.CoreLogger = null;
			INISAFECore.isCoreLog = false;
		}
		// Each line is the padded level, then the "[CoreLog] " prefix that CoreLogger adds, then
		// the message.
		assertEquals(List.of("FATAL [CoreLog] f", "ERROR [CoreLog] e", "WARN  [CoreLog] w",
				"INFO  [CoreLog] i", "DEBUG [CoreLog] d"), Files.readAllLines(log));
	}

	@Test
	void serverTimeFromTheTimeServer() throws Exception {
		// The checks below expect a reported time one hour (3600 * 1000 ms) ahead of the local
		// clock, the value passed here as the second argument.
		TimeServer server = new TimeServer(0, 3600 * 1000L);
		server.start();
		try {
			// before and after bracket the init call, so the server time must fall in [before + 1
			// h, after + 1 h]. For example, if init takes 20 ms, the window is 20 ms wide.
			long before = System.currentTimeMillis();
			INISAFECore.INISAFECoreNTPInit("127.0.0.1", server.getPort());
			long after = System.currentTimeMillis();

			assertTrue(INISAFECore.NTPEnable());
			long serverTime = INISAFECore.getNTPValue();
			assertTrue(serverTime >= before + 3600 * 1000L && serverTime <= after + 3600 * 1000L, String.valueOf(serverTime - before));
			// The stored difference between server and system time may be off from one hour by
			// less than one second.
			assertTrue(Math.abs(INISAFECore.getNTPnSysTimeDiff() - 3600 * 1000L) < 1000, String.valueOf(INISAFECore.getNTPnSysTimeDiff()));
		} finally {
			server.close();
			// Clears the static NTP fields so that no later code sees NTP enabled or this one-hour
			// offset.
			INISAFECore.NTPUseable = false;
			INISAFECore.diffTime = 0;
			INISAFECore.getTimeServer = 0;
		}
	}
}
