/*
 * Checks PropertiesConfiguration in two ways. Its main reads a fixed file path and prints two
 * values. configFileCompare returns the cached Properties for an unchanged file and reloads a
 * changed one.
 */
package com.lordara.inibase.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in the working folder target/test-work (pom.xml), where the main's "D:/..." path is relative. */
class PropertiesConfigurationTest {

	@Test
	void mainPrintsTwoValuesOfItsFixedFile() throws Exception {
		Path file = Path.of("D:/sourceRoot/WSAD/NewCVSProject/CertCenter(Public)_new/properties/CertCenter.properties");
		// The parent folders are created first so main finds the file at its fixed path.
		Files.createDirectories(file.getParent());
		Files.writeString(file, "OPPRA_SERVER=127.0.0.1\nOPPRA_PORT.OPPRA.01=9010\n");

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main prints to System.out, so its output is captured here and the original stream is
		// restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			PropertiesConfiguration.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Carriage returns are stripped so the check holds for both line-ending styles.
		assertEquals("127.0.0.1\n9010\n", out.toString().replace("\r", ""));
	}

	@Test
	void configFileCompareReloadsAChangedFileOnly(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("a.properties");
		// The file time is set one minute back and later moved 10 s forward from there, so the two
		// loads see clearly different times.
		long t = System.currentTimeMillis() - 60000;
		Files.writeString(file, "k=1\n");
		file.toFile().setLastModified(t);
		PropertiesConfiguration pc = new PropertiesConfiguration();

		Properties first = pc.configFileCompare(file.toString());
		assertEquals("1", first.getProperty("k"));
		// The returned Properties also carry the file's modification time under lm_time.
		assertEquals(String.valueOf(file.toFile().lastModified()), first.getProperty("lm_time"));
		// Same file and same time, so the very same object comes back.
		assertSame(first, pc.configFileCompare(file.toString()));

		Files.writeString(file, "k=2\n");
		file.toFile().setLastModified(t + 10000);
		assertEquals("2", pc.configFileCompare(file.toString()).getProperty("k"));

		// A missing file throws a plain Exception with a Korean message.
		Exception e = assertThrows(Exception.class, () -> pc.configFileCompare(dir.resolve("none").toString()));
		assertEquals("설정파일이 존재 하지 않거나, 읽을 수 없습니다.", e.getMessage());
	}
}
