/*
 * Tests the I/O and parsing helpers. PEMOutputStream and PEMInputStream are checked through helper
 * round trips against an exact expected text. FileHandler is checked by writing, reading, renaming
 * and copying in a temporary directory, including failure cases. URLData is checked on good and
 * bad URLs, and SimpleStringTokenizer on its demo main and its token methods.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.exception.INICoreException;

/** PEM streams, FileHandler, URLData and SimpleStringTokenizer. */
class UtilJobsTest {

	@TempDir
	Path dir;

	/**
	 * Encodes DER bytes as PEM text under the given label. Calling flush() is what completes the
	 * output, since the stream is not closed here.
	 */
	private static String pem(String label, byte[] der) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PEMOutputStream pos = new PEMOutputStream(bos, label);
		pos.write(der);
		pos.flush();
		return bos.toString("US-ASCII");
	}

	private static byte[] unpem(String text, String label) throws IOException {
		// Reads PEM text back to raw bytes. The label given must match the one in the BEGIN and
		// END lines.
		try (PEMInputStream in = new PEMInputStream(new ByteArrayInputStream(text.getBytes("US-ASCII")), label)) {
			return in.readAllBytes();
		}
	}

	@Test
	void pemRoundTripOfAPublicKey() throws Exception {
		PublicKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
		byte[] der = key.getEncoded();
		String text = pem("PUBLIC KEY", der);
		// The expected body is standard Base64 broken into 64-character lines with "\n" between
		// them.
		String base64 = Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der);
		assertEquals("-----BEGIN PUBLIC KEY-----\n" + base64 + "\n-----END PUBLIC KEY-----\n", text);

		byte[] back = unpem(text, "PUBLIC KEY");
		assertEquals(key, KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(back)));

		// 48 bytes fill whole lines: the writer leaves an empty line before END, the reader skips it
		byte[] full = Arrays.copyOf(der, 48);
		// 48 bytes encode to exactly 64 characters, one full line. After a full line the writer
		// adds a newline and then another before END, which leaves a blank line.
		assertTrue(pem("X", full).contains("\n\n-----END X-----"));
		assertArrayEquals(full, unpem(pem("X", full), "X"));

		// flushed, then closed: nothing is written after END
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PEMOutputStream pos = new PEMOutputStream(bos, "X");
		pos.write(1);
		pos.flush();
		pos.close();
		// The single byte 0x01 encodes as "AQ==".
		assertEquals("-----BEGIN X-----\nAQ==\n-----END X-----\n", bos.toString("US-ASCII"));
	}

	@Test
	void fileHandlerWritesReadsRenamesAndCopies() throws Exception {
		String a = dir.resolve("a.bin").toString();
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		FileHandler fh = new FileHandler(a);
		// Writes 3000 bytes (values 0 to 255 repeating), enough that reading needs more than a
		// tiny buffer. readAll() then reads the file this handler was built for.
		fh.write(a, data);
		assertArrayEquals(data, fh.readAll());

		File b = dir.resolve("b.bin").toFile();
		// renameFile moves a to b, so a no longer exists afterwards.
		fh.renameFile(a, b.getPath());
		assertFalse(new File(a).exists());
		File c = dir.resolve("c.bin").toFile();
		fh.doCopy(b, c);
		assertArrayEquals(data, FileHandler.readFile(c.getPath()));

		// The static writeFile recreates a after the rename, with the new content.
		FileHandler.writeFile(a, "text".getBytes());
		assertEquals("text", Files.readString(Path.of(a)));

		String missing = dir.resolve("none").toString();
		// The instance readAll(path) lets FileNotFoundException through as it is.
		assertThrows(FileNotFoundException.class, () -> fh.readAll(missing));
		// The static readFile wraps the failure in INICoreException, and the message starts with
		// the exception's simple name.
		assertTrue(assertThrows(INICoreException.class, () -> FileHandler.readFile(missing)).getMessage().startsWith("FileNotFoundException"));
		// Writing to a path that is a directory fails with INICoreException.
		assertThrows(INICoreException.class, () -> FileHandler.writeFile(dir.toString(), data));
	}

	@Test
	void urlDataSplitsAUrl() throws Exception {
		URLData u = new URLData("ldap://127.0.0.1:389/cn=CA,o=Test");
		assertEquals("ldap", u.getProtocol());
		assertEquals("127.0.0.1", u.getHost());
		assertEquals(389, u.getPort());
		assertEquals("/cn=CA,o=Test", u.getFile());
		// getRelativeFile is the path without its leading slash.
		assertEquals("cn=CA,o=Test", u.getRelativeFile());
		// getURL keeps scheme, host and port and drops the path.
		assertEquals("ldap://127.0.0.1:389", u.getURL());

		URLData h = new URLData("http://localhost");
		assertEquals("localhost", h.getHost());
		// With no port given, the port is -1, and with no path, the file is "".
		assertEquals(-1, h.getPort());
		assertEquals("", h.getFile());
		// a colon in the path is no port
		URLData p = new URLData("ldap://127.0.0.1/cn=CA:1,o=Test");
		assertEquals("127.0.0.1", p.getHost());
		assertEquals(-1, p.getPort());
		assertEquals("/cn=CA:1,o=Test", p.getFile());

		// In order: no colon, a single slash, an empty host, an empty host before a path, an empty
		// port, a port above 65535, and a port that is not a number. Each one throws
		// IllegalArgumentException.
		for (String bad : new String[] { "no-colon", "http:/x", "http://", "http:///x", "http://h:/x", "http://h:99999/x", "http://h:p/x" })
			assertThrows(IllegalArgumentException.class, () -> new URLData(bad), bad);
	}

	@Test
	void tokenizerMainPrintsEachTokenOfTheRecord() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 stream so that the Korean tokens can be compared, and
		// the finally block restores it even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			SimpleStringTokenizer.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The expected tokens include an empty one where two delimiters are next to each other.
		// Splitting on \R accepts any line separator the platform prints.
		assertEquals(Arrays.asList("0181927", "서울", "0039", "demoAdmin", "20040522201207", "000036", "", "998", "에러", "10149474",
				"5070928709212614031"), Arrays.asList(out.toString("UTF-8").split("\\R")));
	}

	@Test
	void tokenizerFindsTheNthTokenAndCountsDelimiters() throws Exception {
		// The input has three '$' delimiters, so countToken() gives 3. hasTokenth(n) gives the
		// text after the nth delimiter up to the next one: "" after the first '$' (the one between
		// "$$"), "b::c" after the second, and "d" after the third.
		SimpleStringTokenizer t = new SimpleStringTokenizer("a$$b::c$d", "$");
		assertEquals(3, t.countToken());
		assertEquals("", t.hasTokenth(1));
		assertEquals("b::c", t.hasTokenth(2));
		assertEquals("d", t.hasTokenth(3));
		// With "::" as the delimiter, the text after the first "::" runs to the end: "c$d".
		assertEquals("c$d", t.hasTokenth(1, "::"));
		// Asking past the last delimiter throws with the message "count out of bound".
		assertEquals("count out of bound", assertThrows(Exception.class, () -> t.hasTokenth(4)).getMessage());

		// nextToken() returns the empty token between "$$" instead of skipping it.
		assertEquals("a", t.nextToken());
		assertEquals("", t.nextToken());
		// The "::" delimiter applies to this call only: the next plain call splits at '$' again
		// and gives "c".
		assertEquals("b", t.nextToken("::"));
		assertEquals("c", t.nextToken());
		assertEquals("d", t.nextToken());
		assertFalse(t.hasMoreTokens());
	}
}
