/*
 * Writes v1.5 licence files to a temporary directory and drives the static LicenseChecker over
 * them. init parses the header fields, and productVerify, ipVerify and validityCheck then judge
 * what it read. Every test calls init on the same static checker before checking. The one test
 * that changes the private expiry field restores it in finally.
 */
package com.lordara.license.v15;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The v1.5 checker on licence files written here. Its compiled-in vendor key is empty, so dataVerify refuses every
 * file; the checks after the signature (product, IP, validity) run on what init read.
 */
class LicenseCheckerTest {

	@TempDir
	Path dir;

	Path file(String ip, String validity, boolean key) throws Exception {
		// Text before the BEGIN line is written too, so init must find the block inside a larger
		// file; the Key line is added only when key is true.
		String text = "발급 정보\n-----BEGIN LORDARA LICENSE-----\nVersion=2\nSerialNumber=0015-0001\n"
				+ "Site=이니텍 테스트\nUsage=개발용\nIP=" + ip + "\nProduct=INISAFE Web\nValidity=" + validity + "\n"
				+ (key ? "Key=" + Base64.getEncoder().encodeToString(new byte[128]) + "\n" : "")
				+ "-----END LORDARA LICENSE-----\n";
		Path f = Files.createTempFile(dir, "v15", ".lic");
		// The file is EUC-KR encoded; getSite and getUsage returning the same Korean text shows
		// init reads that charset.
		Files.write(f, text.getBytes(Charset.forName("EUC-KR")));
		return f;
	}

	static String range(int fromDays, int toDays) {
		return LocalDate.now().plusDays(fromDays) + "~" + LocalDate.now().plusDays(toDays);
	}

	@Test
	void initReadsTheLicenceAndDataVerifyRefuses() throws Exception {
		LicenseChecker.init(file("10.9.9.9, 10.9.9.*", range(-1, 30), true).toString());
		assertEquals(2, LicenseChecker.getVersion());
		assertEquals("0015-0001", LicenseChecker.getSerialNumber());
		assertEquals("이니텍 테스트", LicenseChecker.getSite());
		assertEquals("개발용", LicenseChecker.getUsage());
		assertEquals("INISAFE Web", LicenseChecker.getProduct());
		assertEquals(range(-1, 30), LicenseChecker.getValidity());
		// Addresses are split at the comma only, so the second keeps its leading space.
		assertArrayEquals(new String[] { "10.9.9.9", " 10.9.9.*" }, LicenseChecker.getIPAddresses());

		// The product matches despite different letter case, while a different product name is
		// refused below.
		LicenseChecker.productVerify("inisafe web");
		LicenseChecker.validityCheck();
		LicenseException e = assertThrows(LicenseException.class, LicenseChecker::dataVerify);
		assertTrue(e.getMessage().contains("전자서명 검증 도중 오류"), e.getMessage());
		assertThrows(LicenseException.class, () -> LicenseChecker.productVerify("INISAFE Mail"));
	}

	@Test
	void ipVerifyLooksForAnAddressOfThisHostsName() throws Exception {
		InetAddress[] all;
		try {
			all = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			Assumptions.abort("this host's name does not resolve");
			return;
		}
		// the checker compares the first four bytes of each address, octet by octet, "*" for any
		byte[] a = all[0].getAddress();
		// Keeps octets one, two and four of the host's first address and puts "*" in the third, so
		// this entry matches only through the wildcard.
		String here = (a[0] & 255) + "." + (a[1] & 255) + ".*." + (a[3] & 255);
		LicenseChecker.init(file("203.0.113.9, " + here, "unlimited", false).toString());
		LicenseChecker.ipVerify();

		LicenseChecker.init(file("203.0.113.*", "unlimited", false).toString());
		LicenseException e = assertThrows(LicenseException.class, LicenseChecker::ipVerify);
		assertTrue(e.getMessage().contains("IP 가 존재하지 않습니다"), e.getMessage());
	}

	@Test
	void expiredLicenceWarnsForTwelveHoursThenIsRefused() throws Exception {
		LicenseChecker.init(file("*.*.*.*", range(-30, -1), false).toString());
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true, "UTF-8"));
		try {
			// Past the end date but inside the grace window, validityCheck only writes a warning
			// to System.err, captured here as UTF-8.
			LicenseChecker.validityCheck();
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString("UTF-8").contains("라이센스가 만료 되었습니다"));

		// the 12 hours after the class was loaded are over
		Field f = LicenseChecker.class.getDeclaredField("temporaryExpiry");
		f.setAccessible(true);
		Date expiry = (Date) f.get(null);
		// Moving the static deadline one second into the past ends the grace window without
		// waiting, and the finally block puts the old value back for later tests.
		f.set(null, new Date(System.currentTimeMillis() - 1000));
		try {
			LicenseException e = assertThrows(LicenseException.class, LicenseChecker::validityCheck);
			assertTrue(e.getMessage().contains("만료되어 더이상 사용하실 수 없습니다"), e.getMessage());
		} finally {
			f.set(null, expiry);
		}
	}

	@Test
	void badFilesAreRefused() throws Exception {
		assertThrows(LicenseException.class, () -> LicenseChecker.init(dir.resolve("none.lic").toString()));
		LicenseException e = assertThrows(LicenseException.class,
				() -> LicenseChecker.init(file("*.*.*.*", "2024-01-01", false).toString()));
		assertTrue(e.getMessage().contains("유효기간 정보가 정상적이지 않은"), e.getMessage());
	}
}
