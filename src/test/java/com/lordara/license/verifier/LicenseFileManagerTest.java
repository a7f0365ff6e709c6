package com.lordara.license.verifier;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.v2x.Console;

/** The 001 management screens (no entry point joins them to the tool) on typed lines. */
class LicenseFileManagerTest {
	@TempDir
	Path dir;

	@Test
	void openEditAndPreviewALicenceFile() throws Exception {
		Path lic = dir.resolve("examplecorp.lic");
		Files.writeString(lic, "# EXAMPLECORP License\n<version>\n2.0.6\n</version>\n<licensed-products>\n"
				+ "[COMMON]\ngrant.domain = Example Corp\n!\n[INISAFECore]\ngrant.ipaddress = 127.0.0.*\n!\n"
				+ "</licensed-products>\n<signature>\nAAAA\n</signature>");
		Console con = new Console(
				"1", "2", lic.toString(), "y", "y", "",	// open the file; its signature is refused: read on
				"5", "2",					// edit INISAFECore
				"5", "4", "7",					// check.period: day:7
				"10", "10.1.2.*", "",				// add a granted host
				"P", "y", "",					// save
				"6", "2", "");					// preview the text to save
		// This package's panels read and write through ConsoleHelper's static handles, which the
		// Console constructor does not set.
		ConsoleHelper.input = con;
		ConsoleHelper.output = con;
		ConsoleSystem system = new ConsoleSystem(con, con);
		// Starts on the management screen itself, without a toolkit or main menu.
		system.setPanel(BasePanel.createPanel(LicenseFileManager.class));
		while (con.hasInput())
			system.doConsole();
		StringBuilder screen = con.screen;

		// A typed path is shown in absolute form.
		assertTrue(screen.toString().contains("불러올 파일 : " + lic.toAbsolutePath()));
		// The preview drops the "!" lines. check.period comes before grant.ipaddress, and the new
		// host is added after the existing one.
		assertTrue(screen.toString().endsWith("[COMMON]\ngrant.domain = Example Corp\n[INISAFECore]\ncheck.period = day:7\n"
				+ "grant.ipaddress = 127.0.0.*\ngrant.ipaddress = 10.1.2.*\n\nEnter 키를 누르십시오."), screen.toString());
	}
}
