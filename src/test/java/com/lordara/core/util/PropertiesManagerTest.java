/*
 * Tests PropertiesManager against real files in a JUnit temporary directory. The first test writes
 * a file that switches hot deploy on and configures the manager's path, backup directory, charset,
 * list and group keywords and callbacks before load(). It then checks each kind of lookup,
 * rewrites the file with a later time, and polls until the background reload shows the new value.
 * It ends by checking the backup copy. The second test calls read(true) directly to show that a
 * reload follows a change of the file's modification time, not of its content alone.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesManagerTest {

	/**
	 * JUnit gives each test its own fresh directory, so the two tests never share a file.
	 */
	@TempDir
	Path dir;

	/**
	 * The shared configuration body. The dotted keys feed the list keyword (CRLProtocol.*) and the
	 * group keyword (DomainService.N.*), and the inilog4j key is a logging key. Each test prepends
	 * or replaces lines as it needs.
	 */
	private static final String CONF = "property_reload_time=100\n"
			+ "server.name=서버\n"
			+ "CRLProtocol.ldap=ldap://127.0.0.1/\n"
			+ "CRLProtocol.http=http://127.0.0.1/\n"
			+ "DomainService.1.id=svcA\n"
			+ "DomainService.1.url=http://a\n"
			+ "DomainService.2.id=svcB\n"
			+ "DomainService.2.url=http://b\n"
			+ "inilog4j.logger.test.conf=INFO\n";

	/** Replaces the file at once (the loader thread may be reading it), with the modification time given. */
	private static void write(Path file, String text, long modified) throws Exception {
		// The sibling is always named "tmp", so writes to different files in the same directory
		// would collide. The modification time is set on the temporary file before the move, so
		// the target never shows the new content with an old time.
		Path tmp = Files.write(file.resolveSibling("tmp"), text.getBytes(StandardCharsets.UTF_8));
		tmp.toFile().setLastModified(modified);
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	void hotDeployReadsEachKindOfKeyAndReloadsAChangedFile() throws Exception {
		Path conf = dir.resolve("conf.properties");
		Path backup = Files.createDirectory(dir.resolve("backup"));
		// One minute in the past, so that t + 10000 is still not in the future and differs clearly
		// from t when the file is rewritten.
		long t = System.currentTimeMillis() - 60000;
		write(conf, "property_hot_deploy=true\n" + CONF, t);

		PropertiesManager pm = PropertiesRepository.getPropertyRepository(PropertiesManagerTest.class);
		// The repository hands back the same manager whether it is asked by class or by the
		// class's name.
		assertSame(pm, PropertiesRepository.getPropertyRepository(PropertiesManagerTest.class.getName()));
		AtomicInteger first = new AtomicInteger(), second = new AtomicInteger();
		pm.setPropertyFilePath(conf.toString());
		pm.setBackupDirectory(backup.toString());
		pm.setPropertyCharSet("UTF-8");
		// With "CRLProtocol" as a list keyword, CRLProtocol.ldap and CRLProtocol.http are read as
		// list entries named ldap and http under that keyword.
		pm.setListAttributesKeyWord(new String[] { "CRLProtocol" });
		pm.setGroupAttributyKeyWord("DomainService", "id");
		pm.setPropertiesOutCycle(new PropertiesOutCycle() {
			public void confirmFirst() {
				first.incrementAndGet();
			}

			public void confirmSecond() {
				second.incrementAndGet();
			}
		});
		// Every setter above must run before load(), which reads the file and, with hot deploy on,
		// starts the polling.
		pm.load();

		assertEquals("서버", pm.getSingleProperty("server.name"));
		assertEquals("ldap://127.0.0.1/", pm.getListProperty("CRLProtocol", "ldap"));
		// The sorted entry names of the list: "http" comes before "ldap".
		assertArrayEquals(new Object[] { "http", "ldap" }, pm.getSortListProperties("CRLProtocol"));
		assertEquals(Set.of("svcA", "svcB"), pm.getGroupProperties().keySet());
		assertEquals("http://b", pm.getGroupProperties("svcB").get("url"));
		// logging keys go to the logger set-up, not to the single keys
		assertNull(pm.getSingleProperty("inilog4j.logger.test.conf"));
		assertEquals("INFO", pm.getProperties().getProperty("inilog4j.logger.test.conf"));

		// the changed file is read at the next poll; it turns hot deploy off, so the thread ends after it
		write(conf, CONF.replace("서버", "새 서버"), t + 10000);
		// Waits up to 5 seconds, checking every 50 ms, so that a slow reload only fails the final
		// assertion instead of hanging the test.
		long end = System.currentTimeMillis() + 5000;
		while (!"새 서버".equals(pm.getSingleProperty("server.name")) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("새 서버", pm.getSingleProperty("server.name"));
		// By the time the new value shows, both callbacks have run at least twice, which covers
		// the first load and the reload.
		assertTrue(first.get() >= 2 && second.get() >= 2);

		File[] copies = backup.toFile().listFiles();
		assertTrue(copies.length >= 1);
		// A backup copy is named after the file's base name, an underscore, 14 digits and the
		// original extension, for example conf_ followed by 14 digits and .properties.
		assertTrue(copies[0].getName().matches("conf_\\d{14}\\.properties"), copies[0].getName());
	}

	@Test
	void readLoadsOnceAndAgainOnlyWhenTheFileTimeChanges() throws Exception {
		Path conf = dir.resolve("once.properties");
		long t = System.currentTimeMillis() - 60000;
		write(conf, "a=1\n", t);
		PropertiesManager pm = new PropertiesManager();
		pm.setPropertyFilePath(conf.toString());
		pm.read(true);
		assertEquals("1", pm.getSingleProperty("a"));

		// The content changes but the time stays t, so read(true) keeps the old value "1".
		write(conf, "a=2\n", t);
		pm.read(true);
		assertEquals("1", pm.getSingleProperty("a"));

		// Only the time changes here, yet it is enough for read(true) to pick up the "a=2" written
		// before.
		conf.toFile().setLastModified(t + 10000);
		pm.read(true);
		assertEquals("2", pm.getSingleProperty("a"));
	}
}
