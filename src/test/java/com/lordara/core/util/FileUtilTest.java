/*
 * Checks FileUtil's backup naming and copying, its NIO copy and move, and the false return for a
 * missing source. It also covers creating and listing directories, and how existCheckNewFile picks
 * a free name by appending a counter.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@TempDir
	Path dir;

	@Test
	void backupCopyAndMove() throws Exception {
		Path src = dir.resolve("conf.txt");
		Files.writeString(src, "a=1\n");
		String back = FileUtil.backupFileName(src.toString());
		// The backup name puts an underscore and 14 digits before the extension.
		assertTrue(new File(back).getName().matches("conf_\\d{14}\\.txt"), back);
		assertTrue(FileUtil.backupFile(src.toString(), back));
		assertEquals("a=1\n", Files.readString(Path.of(back)));

		Path nio = dir.resolve("nio.txt");
		assertTrue(FileUtil.copyFileNIO(src.toString(), nio.toString()));
		Path moved = dir.resolve("moved.txt");
		assertTrue(FileUtil.moveFile(nio.toString(), moved.toString()));
		// moveFile removes the source.
		assertFalse(Files.exists(nio));
		assertEquals("a=1\n", Files.readString(moved));
		// A missing source makes copyFile return false instead of throwing.
		assertFalse(FileUtil.copyFile(dir.resolve("none.txt").toString(), moved.toString()));
	}

	@Test
	void directoriesAndNewNames() throws Exception {
		// createDirectory returns the new directory's path.
		String sub = FileUtil.createDirectory(dir.toString(), "sub");
		assertTrue(FileUtil.existDirectory(sub));
		Files.writeString(Path.of(sub, "x.txt"), "x");
		FileUtil.createDirectory(sub + "/inner");
		// Only directories are listed; x.txt is left out.
		assertEquals(java.util.List.of("inner"), FileUtil.getDirectoryList(sub));
		assertEquals("y.txt", FileUtil.existCheckNewFile(sub, "y.txt"));
		// A free name comes back unchanged; a taken one gets "(1)" before the extension.
		assertEquals("x(1).txt", FileUtil.existCheckNewFile(sub, "x.txt"));
		Files.writeString(Path.of(sub, "x(1).txt"), "x");
		// The counter keeps rising past names already taken.
		assertEquals("x(2).txt", FileUtil.existCheckNewFile(sub, "x.txt"));
	}
}
