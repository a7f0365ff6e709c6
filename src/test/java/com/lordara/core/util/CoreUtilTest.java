/*
 * Checks Base64Util encoding and decoding against known values, covering line breaking, decoding
 * from a stream, and the encodeBlock helper. It also checks Hex dumping and parsing, and
 * ArrayComparator, on a 100-byte sample.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;

class CoreUtilTest {

	@Test
	void base64AndHex() throws Exception {
		// RFC 4648 test vectors
		assertEquals("Zm9vYmFy", new String(Base64Util.encode("foobar".getBytes(), false)));
		assertEquals("Zm9vYg==", new String(Base64Util.encode("foob".getBytes())));
		// The decoder skips the embedded newline.
		assertEquals("foobar", new String(Base64Util.decode("Zm9v\nYmFy".getBytes())));

		// long input: 64-character lines unless asked for one line; both decode back
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		String lines = new String(Base64Util.encode(data));
		// The first newline sits at index 64, so lines hold 64 characters.
		assertEquals(64, lines.indexOf('\n'));
		assertEquals(-1, new String(Base64Util.encode(data, false)).indexOf('\n'));
		// The line-broken form decodes back to the original 100 bytes.
		assertTrue(ArrayComparator.equals(data, Base64Util.decode(lines.getBytes())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream form writes the decoded bytes to out.
		Base64Util.decode(new ByteArrayInputStream(lines.getBytes()), out);
		assertArrayEquals(data, out.toByteArray());
		// "Zm9vY" has 5 characters, not a multiple of 4, so the stream decoder throws IOException.
		assertThrows(IOException.class, () -> Base64Util.decode(new ByteArrayInputStream("Zm9vY".getBytes()), new ByteArrayOutputStream()));

		// encodeBlock as PEMOutputStream calls it: n = 4 for a full block of 3 bytes, 1..2 for the rest
		byte[] block = new byte[4];
		// n = 4 encodes the three bytes "foo" as four characters; the trailing '?' is not read.
		Base64Util.encodeBlock("foo?".getBytes(), 4, block);
		assertEquals("Zm9v", new String(block));
		// n = 1 encodes only 'f', giving "Zg==" with padding; "XX" is ignored.
		Base64Util.encodeBlock("fXX".getBytes(), 1, block);
		assertEquals("Zg==", new String(block));

		// Upper-case digits with no separator; -1 prints as FF and -128 as 80.
		assertEquals("00FF7F80", Hex.dumpHex(new byte[] { 0, -1, 127, -128 }));
		assertEquals("00 FF 7F", Hex.dumpHex(new byte[] { 0, -1, 127 }, ' '));
		assertEquals("0A", Hex.dumpHex((byte) 10));
		// Two bytes per line, with ':' between the bytes on a line.
		assertEquals("00:01\n02", Hex.prettyDump(new byte[] { 0, 1, 2 }, 2, ':'));
		assertArrayEquals(data, Hex.parseHexaString(Hex.dumpHex(data)));
		assertArrayEquals(new byte[] { (byte) 0xab }, Hex.parseHexaString("ab"));
		assertFalse(ArrayComparator.equals(data, new byte[100]));
	}
}
