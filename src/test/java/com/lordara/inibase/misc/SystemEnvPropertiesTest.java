/*
 * Checks that SystemEnvProperties loads a file, expands {$NAME} references from other keys or from
 * environment variables, and adds PROPERTIES_FILE_PATH as the file's absolute folder.
 */
package com.lordara.inibase.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemEnvPropertiesTest {

	@TempDir
	Path dir;

	@Test
	void referencesToPropertiesAndEnvironmentAreExpanded() throws Exception {
		File f = dir.resolve("app.properties").toFile();
		// PureProperties=0 is the line the second test's file lacks, and in that file references
		// stay as written.
		Files.writeString(f.toPath(), "PureProperties=0\nBASE=/opt/app\nLOG={$BASE}/log\nHOMEDIR={$HOME}\n");
		SystemEnvProperties p = new SystemEnvProperties(f);
		assertEquals("/opt/app/log", p.getProperty("LOG"));
		// If HOME is unset, both sides are null and the check still holds.
		assertEquals(System.getenv("HOME"), p.getProperty("HOMEDIR"));
		assertEquals(dir.toFile().getAbsolutePath(), p.getProperty("PROPERTIES_FILE_PATH"));
	}

	@Test
	void pureModeLeavesReferencesAndLoadIsRefused() throws Exception {
		File f = dir.resolve("pure.properties").toFile();
		Files.writeString(f.toPath(), "BASE=/opt/app\nLOG={$BASE}/log\n");
		SystemEnvProperties p = new SystemEnvProperties(f);
		assertEquals("{$BASE}/log", p.getProperty("LOG"));
		// After construction a further load is refused with IOException, even for empty input.
		assertThrows(java.io.IOException.class, () -> p.load(new java.io.ByteArrayInputStream(new byte[0])));
	}
}
