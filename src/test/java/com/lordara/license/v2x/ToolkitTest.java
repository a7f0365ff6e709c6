/*
 * Drives the licence tool's console through scripted lines and checks the text it prints: the main
 * menu's file, system and help items, the management items that add, remove, edit and preview
 * products, the batch entry point given a licence path as its argument, and the exit item run in a
 * separate JVM. Console supplies the lines and collects everything printed; run, Toolkit.main or
 * the child process consume them. Each licence file is written by hand into the temporary
 * directory, so its signature is refused and the tests check the screens shown after that refusal.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolkitTest {
	/**
	 * JUnit makes a fresh directory for each test; licence() and the exit test write into it.
	 */
	@TempDir
	Path dir;

	/** A licence file written by hand; its signature is no vendor's. */
	String licence() throws Exception {
		// Each call rewrites the same file and returns the same path, so a test that calls
		// licence() twice reads identical content.
		Path lic = dir.resolve("example.lic");
		Files.writeString(lic, "# LORDARA License Policy File\n<version>\n2.0.6\n</version>\n<licensed-products>\n"
				+ LicenseContentTest.CONTENT + "</licensed-products>\n<signature>\nAAAA\n</signature>");
		return lic.toString();
	}

	@Test
	void mainMenuShowsFilesAndSystemAndHelp() throws Exception {
		// Each group is one menu pick and its answers, the empty strings answering the Enter
		// prompts. The first file is read on past the refused signature with "y", so its content
		// follows the prompt directly; the missing file and the empty path both end in the
		// not-found message, the empty one naming lordara.lic.
		Console con = new Console(
				"1", licence(), "y", "",			// signature refused: read on
				"1", dir.resolve("none.lic").toString(), "",
				"1", "", "",					// empty path: lordara.lic
				"3", "",
				"H", "",
				"P", "M", "x");
		// run returns the whole screen, so the endsWith check below sees the last menu printed.
		String screen = con.run(con.toolkit());
		assertTrue(screen.contains("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?(Y/N):" + LicenseContentTest.CONTENT), screen);
		assertTrue(screen.contains("none.lic) 파일이 존재하지 않습니다."));
		assertTrue(screen.contains("(lordara.lic) 파일이 존재하지 않습니다."));
		assertTrue(screen.contains("* OS : " + System.getProperty("os.name")));
		assertTrue(screen.contains("- 라이센스 정보를 출력합니다."));
		assertTrue(screen.endsWith("  (4) 관리툴 종료\n\n 입력 : "));
	}

	@Test
	void managementItemsEditPreviewAndStopAtTheSecret() throws Exception {
		Console con = new Console(
				"2",
				"1", "2", licence(), "y", "y", "",		// open: confirm, read on past the signature
				"4", "1", "",					// COMMON cannot be removed
				"3", "1", "P",					// add a product from the products list
				"3", "3", "INISAFE Mobile", "3", "granted", "P", "y", "",	// add a typed product
				"4", "3", "y",					// remove the listed one again
				"5", "1", "",					// COMMON is edited from its own item
				"5", "2", "14", "6", "20311231", "P", "y", "",	// edit a product
				"2", "2", "Banking", "P", "y", "",		// common part
				"6", "1", "",
				"6", "2", "",
				"7", "H.SECRET", "",
				"1", "1", "7", "");				// new file: nothing to build
		String screen = con.run(con.toolkit());
		assertTrue(screen.contains("공통부는 삭제할 수 없습니다"));
		assertTrue(screen.contains("-> (1) INISAFECore\n\t -> (2) INISAFE CPV\n\t -> (3) (제품명 직접입력)"));
		assertTrue(screen.contains("\"메뉴의 \"공통부 입력\"을 선택하십시오."));
		assertTrue(screen.contains("\n\t-INISAFECore : Banking\n\t\t-IP 검증 수준 : 차단"), screen);
		assertTrue(screen.contains("\t\t\t-유효기간 만료일 : 2031.12.31"));
		assertTrue(screen.contains("grant.service = Banking\ncheck.period = hour:12\n"));
		assertTrue(screen.contains("block.access = com.example.Admin\n[INISAFE Mobile]\ngrant.text = granted\n\nEnter"));
		// H.SECRET typed at the challenge is answered with the invalid-code line.
		assertTrue(screen.contains("Challenge : "));
		assertTrue(screen.contains("H.SECRET : Invalid code\n"));
		assertTrue(screen.endsWith("맵핑되어 있는 정보가 없습니다.\nEnter 키를 누르십시오."));
		// The last pick starts a new file and finds nothing to build, so lordara.lic must not
		// appear in the working directory.
		assertFalse(new File("lordara.lic").exists());
	}

	@Test
	void batchModeStopsAtTheRefusedSignature() throws Exception {
		// The standard streams are saved here and restored in the finally block, so later tests
		// print to the real console even when main throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try {
			// The batch run consumes these two lines: the code and then the Enter.
			System.setIn(new ByteArrayInputStream("H.SECRET\n\n".getBytes()));
			System.setOut(new PrintStream(screen, true));
			System.setErr(new PrintStream(errors, true));
			Toolkit.main(new String[] { licence() });
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		// The refused signature surfaces on stderr as a LicenseException, while stdout holds only
		// the final prompt.
		assertTrue(errors.toString().contains("LicenseException: [23]"), errors.toString());
		assertEquals("맵핑되어 있는 정보가 없습니다.\nEnter 키를 누르십시오.", screen.toString());
	}

	@Test
	void exitItemEndsTheProgram() throws Exception {
		File screenFile = dir.resolve("screen.txt").toFile();
		// A child JVM with the test's class path is used, so that ending the process ends only the
		// child and not the test run.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Toolkit.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(screenFile).start();
		// Closing stdin after "4" gives the child end of input should it ask for more.
		p.getOutputStream().write("4\n".getBytes());
		p.getOutputStream().close();
		// The wait is bounded at 30 seconds; destroyForcibly then kills a hung child so no process
		// outlives the test.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended);
		String screen = Files.readString(screenFile.toPath());
		// Reached only when ended is true, so exitValue does not throw for a live process.
		assertEquals(0, p.exitValue(), screen);
		assertTrue(screen.trim().endsWith("입력 :"), screen);
	}
}
