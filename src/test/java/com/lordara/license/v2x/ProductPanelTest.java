package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ConsoleSystem;

import org.junit.jupiter.api.Test;

class ProductPanelTest {

	/** Opens the product screen over an empty product, types the input, returns the screen. */
	static String edit(Product prd, String... input) throws Exception {
		Console con = new Console(input);
		// Resets the panel tree to the main menu, then goes straight to the product panel.
		ConsoleSystem sys = con.toolkit();
		ProductPanel pp = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
		pp.setWorking(prd);
		sys.setPanel(pp);
		// Stops when P leaves the panel; the assertion below catches any input the panel did not
		// take.
		while (con.hasInput() && sys.getPanel() == pp) {
			sys.doConsole();
		}
		assertFalse(con.hasInput(), "input left over: " + con.lines);
		return con.screen.toString();
	}

	@Test
	void everyFieldIsTypedAndPSaves() throws Exception {
		Product prd = new Product("INISAFECore");
		// An end date three years ahead, so it falls after the begin date; it is typed as
		// yyyyMMdd, e.g. 2028-05-01 as 20280501.
		String end = new KSDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 3L * 365 * 86400000));
		String screen = edit(prd,
				"1", "Example Corp",			// grant.domain
				"2", "Banking",				// grant.service
				"3", "granted to Example Corp",	// grant.text
				"4", "Linux/Java",			// grant.info
				"5", "4", "3",				// check.period: day:3
				"6", "3",				// check.ip.level: block
				"7", "2",				// check.validdate.level: alert
				"8", "1",				// check.access.level: none
				"9", "4",				// block.access.level: not set
				"10", "127.0.0.*|10.1.1.1#office", "",	// grant.ipaddress
				"11", "com.example.Bank{login|transfer}", "",	// grant.access
				"12", "com.example.Admin", "",	// block.access
				"13", "3", "20250101",			// validdate.begin
				"14", "6", end.replace("-", ""),	// validdate.end
				"1", "E", "Example Bank",		// edit a typed field
				"2", "D",				// delete one
				"M", "",				// main menu refused here
				"P", "y", "");				// back: save
		assertTrue(screen.contains("현재 작업패널에서는 메인메뉴로 이동할 수 없습니다."));
		// Fields print in a fixed order, not the order typed. grant.service was deleted, and
		// block.access.level was left unset, so neither appears.
		assertEquals("[INISAFECore]\n"
				+ "grant.domain = Example Bank\n"
				+ "grant.text = granted to Example Corp\n"
				+ "grant.info = Linux/Java\n"
				+ "check.period = day:3\n"
				+ "check.ip.level = block\n"
				+ "grant.ipaddress = 127.0.0.*|10.1.1.1#office\n"
				+ "check.validdate.level = alert\n"
				+ "validdate.begin = 2025-01-01\n"
				+ "validdate.end = " + end + "\n"
				+ "check.access.level = none\n"
				+ "grant.access = com.example.Bank{login|transfer}\n"
				+ "block.access = com.example.Admin\n", prd.toString());
	}

	@Test
	void listsAndCombosEditAndRejectBadDates() throws Exception {
		Product prd = new Product("X");
		prd.setPeriod("prob:10");
		prd.addGrantIP("10.0.0.1");
		prd.addGrantIP("10.0.0.2");
		String screen = edit(prd,
				"10", "1", "D", "1", "E", "10.0.0.9", "",	// delete the first, edit the next
				"13", "3", "tomorrow", "",		// not yyyyMMdd: refused
				"5", "1",				// once
				"P", "n");				// back without saving
		assertTrue(screen.contains("양식을 맞춰 입력하십시오"));
		// Answering n at P leaves the product as it was, including the list edits and prob:10.
		assertEquals("[X]\ncheck.period = prob:10\ngrant.ipaddress = 10.0.0.1\ngrant.ipaddress = 10.0.0.2\n", prd.toString());

		edit(prd, "10", "1", "D", "1", "E", "10.0.0.9", "", "5", "1", "P", "y", "");
		assertEquals("[X]\ncheck.period = once\ngrant.ipaddress = 10.0.0.9\n", prd.toString());
	}
}
