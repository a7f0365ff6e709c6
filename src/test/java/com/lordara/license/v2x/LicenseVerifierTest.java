/*
 * Drives LicenseManager_v20 with content strings and checks the host, validity-date and API-access
 * checks of the verifiers it creates, with alert output captured in a byte stream. The three
 * nested classes differ only in name. That lets the licence's grant and block lists tell calls
 * apart by caller class, and code and the direct calls route doVerify through one of them.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

/**
 * The checks behind the signature: LicenseManager_v20 on licence content parsed here (as getVerifier hands it on
 * once a file's signature is good), and doVerify() of the verifiers it makes, called from classes the licence names.
 */
class LicenseVerifierTest {

	/** doVerify() called from the method call() of each class: the licence names the caller class{method} */
	static class Granted {
		static void call(LicenseVerifier v) throws LicenseException {
			v.doVerify();
		}
	}

	static class Other {
		static void call(LicenseVerifier v) throws LicenseException {
			v.doVerify();
		}
	}

	static class Blocked {
		static void call(LicenseVerifier v) throws LicenseException {
			v.doVerify();
		}
	}

	static final String GRANTED = Granted.class.getName(), OTHER = Other.class.getName(),
			BLOCKED = Blocked.class.getName();

	/**
	 * fromOther picks Other, else Blocked, as the calling class, and the helper returns the error
	 * code of the exception doVerify must throw.
	 */
	static int code(LicenseVerifier v, boolean fromOther) {
		return assertThrows(LicenseException.class, () -> {
			if (fromOther)
				Other.call(v);
			else
				Blocked.call(v);
		}).getErrorCode();
	}

	static LicenseVerifier verifier(String content, String product, ByteArrayOutputStream out) throws Exception {
		LicenseVerifier v = new LicenseManager_v20(content).createVerifier(product);
		// setOut points the verifier's alert messages at out, so the tests can read them.
		v.setOut(out);
		return v;
	}

	@Test
	void hostFilterKeepsBlockLevelProductsOnGrantedHostsOnly() throws Exception {
		// The first address LocalSystem lists for this host, placed in ON_HOST's grant list.
		String here = LocalSystem.getLocalHostAddress()[0];
		LicenseManager_v20 m = new LicenseManager_v20("[COMMON]\ngrant.text = Example Corp\ncheck.ip.level = block\n!\n"
				+ "[ON_HOST]\ngrant.ipaddress = 203.0.113.1|" + here + "#server\n!\n"
				+ "[OFF_HOST]\ngrant.ipaddress = 203.0.113.*\n!\n"
				+ "[ALERT]\ncheck.ip.level = alert\ngrant.ipaddress = 203.0.113.*\n!\n");
		// COMMON sets check.ip.level to block for products that do not override it; ALERT
		// overrides it to alert, so it is kept though none of its addresses is this host.
		m.createVerifier("ON_HOST").doVerify();
		m.createVerifier("ALERT").doVerify();
		assertEquals("Example Corp", LicenseManager_v20.getGrantText());
		for (String p : new String[] { "OFF_HOST", "NOT_LICENSED" }) {
			// OFF_HOST grants only the documentation range, so it is dropped like a product the
			// licence never names, and both fail with INVALID_PRODUCT from createVerifier itself.
			LicenseException e = assertThrows(LicenseException.class, () -> m.createVerifier(p));
			assertEquals(LicenseException.INVALID_PRODUCT, e.getErrorCode());
		}

		LicenseException e = assertThrows(LicenseException.class, () -> new LicenseManager_v20("[INISAFECore]\n!\n"));
		assertEquals(LicenseException.INVALID_LICENSEFILE, e.getErrorCode(), "no COMMON part");
	}

	@Test
	void validityDatesAreNotCheckedAlertedOrBlocked() throws Exception {
		String past = "validdate.begin = 2020-01-01\nvaliddate.end = 2020-12-31\n!\n";
		// check.period everytime makes each verifier check the dates rather than remember a pass.
		String content = "[COMMON]\ncheck.period = everytime\n!\n"
				+ "[NONE]\ncheck.validdate.level = none\n" + past
				+ "[ALERT]\ncheck.validdate.level = alert\n" + past
				+ "[BLOCK]\ncheck.validdate.level = block\n" + past
				+ "[VALID]\ncheck.validdate.level = block\nvaliddate.begin = " + LocalDate.now().minusDays(2)
				+ "\nvaliddate.end = " + LocalDate.now().plusYears(1) + "\n!\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		verifier(content, "NONE", out).doVerify();
		verifier(content, "VALID", out).doVerify();
		assertEquals("", out.toString());
		verifier(content, "ALERT", out).doVerify();
		assertTrue(out.toString().startsWith("ALERT (은)는 라이센스 기간에 유효하지 않습니다. (시작일:2020.01.01-00:00:00"));

		LicenseException e = assertThrows(LicenseException.class, () -> verifier(content, "BLOCK", out).doVerify());
		assertEquals(LicenseException.NOT_VALID_DATE, e.getErrorCode());
		// The refusal message ends with both dates in yyyy.MM.dd-HH:mm:ss form, joined by "~".
		assertTrue(e.getMessage().endsWith("(2020.01.01-00:00:00~2020.12.31-00:00:00)"), e.getMessage());
	}

	@Test
	void apiGrantAndBlockListsJudgeTheCallerOfDoVerify() throws Exception {
		String content = "[COMMON]\ncheck.period = everytime\n!\n"
				+ "[BLOCK]\ncheck.access.level = block\ngrant.access = " + GRANTED + "{load|call}\ngrant.access = " + BLOCKED
				+ "\nblock.access.level = block\nblock.access = " + BLOCKED + "{call}\n!\n"
				+ "[ALERT]\ncheck.access.level = alert\ngrant.access = " + GRANTED
				+ "\nblock.access.level = alert\nblock.access = " + BLOCKED + "\n!\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LicenseVerifier v = verifier(content, "BLOCK", out);
		Granted.call(v);
		// BLOCK grants Granted's load and call and all of Blocked, so Other fails for not being
		// granted.
		assertEquals(LicenseException.NOT_GRANTED_ACCESS, code(v, true));
		LicenseException e = assertThrows(LicenseException.class, () -> Blocked.call(v));
		assertEquals(LicenseException.NOT_GRANTED_ACCESS, e.getErrorCode());
		// Blocked is granted, but its call is on the block list, and the "!" prefix in the message
		// marks the block entry that matched.
		assertTrue(e.getMessage().endsWith("(!" + BLOCKED + "{call})"), e.getMessage());

		LicenseVerifier alert = verifier(content, "ALERT", out);
		Granted.call(alert);
		Other.call(alert);
		Blocked.call(alert);
		// At alert level nothing is thrown: Granted writes nothing, Other and Blocked each write
		// one line, and the block-list line ends with an extra period.
		assertEquals(OTHER + ".call 접근은 라이센스 정책에 유효하지 않습니다.\n"
				+ BLOCKED + ".call 접근은 라이센스 정책에 유효하지 않습니다..\n", out.toString());
	}

	@Test
	void checkPeriodOnceStillChecksTheGrantListOfAClassNotBlocked() throws Exception {
		String content = "[COMMON]\n!\n[ONCE]\ncheck.period = once\ncheck.access.level = block\ngrant.access = " + GRANTED
				+ "\nblock.access.level = alert\nblock.access = " + BLOCKED + "\n!\n";
		LicenseVerifier v = verifier(content, "ONCE", new ByteArrayOutputStream());
		Granted.call(v);
		Granted.call(v);
		// A refused check is not recorded as passed, so Other is refused again on the second call
		// even with check.period once.
		assertEquals(LicenseException.NOT_GRANTED_ACCESS, code(v, true));
		assertEquals(LicenseException.NOT_GRANTED_ACCESS, code(v, true));
	}
}
