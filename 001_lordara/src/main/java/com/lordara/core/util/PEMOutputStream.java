/*
 * Base64-encodes the bytes written through it and wraps the text in PEM armour. Bytes are gathered
 * three at a time, and each full group is emitted as four characters. flush encodes any partial
 * group, ends the line and writes the footer once.
 */
package com.lordara.core.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PEMOutputStream extends FilterOutputStream {

	private byte[] beginBytes;
	private byte[] endBytes;

	private byte[] encodedBuffer = new byte[4];
	private byte[] rawBuffer = new byte[3];
	private int rawCount = 0;
	private int lineLength = 0;

	/**
	 * Writes the BEGIN header at once. It also keeps the END footer so that the first flush, or
	 * close through FilterOutputStream, can append it.
	 */
	public PEMOutputStream(OutputStream out, String subjectName) throws IOException {
		super(out);
		beginBytes = new String("-----BEGIN " + subjectName + "-----\n").getBytes();
		endBytes = new String("-----END " + subjectName + "-----\n").getBytes();

		out.write(beginBytes);
	}

	/**
	 * Without a subject name there is no header, and since endBytes stays null no footer is ever
	 * written.
	 */
	public PEMOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	public void write(int b) throws IOException {
		rawBuffer[rawCount] = (byte)b;
		rawCount++;
		// Three raw bytes make one four-character group, so the raw buffer is encoded as soon as
		// it fills.
		if (rawCount >= rawBuffer.length) {
			Base64Util.encodeBlock(rawBuffer, 4, encodedBuffer);
			out.write(encodedBuffer, 0, 4);
			lineLength += 4;
			rawCount = 0;

			// Sixteen groups fill a 64-character line, which holds 48 raw bytes, and the line is
			// then ended.
			if (lineLength == 64) {
				out.write('\n');
				lineLength = 0;
			}
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		for (int i=off; i<(off+len); i++) {
			write(b[i]);
		}
	}

	/**
	 * Calling flush closes off the encoding, so any bytes written after the footer land after it.
	 */
	public void flush() throws IOException {
		if (rawCount > 0) {
			Base64Util.encodeBlock(rawBuffer, rawCount, encodedBuffer);
			out.write(encodedBuffer, 0, 4);
			lineLength += 4;
			rawCount = 0;
		}

		if (lineLength > 0 || endBytes != null) {
			out.write('\n');
			lineLength = 0;
		}

		// Clearing endBytes means a second flush or close never writes the footer again.
		if (endBytes != null) {
			out.write(endBytes);
			endBytes = null;
		}
	}

	public void close() throws IOException {
		super.close();

		rawCount = 0;
	}
}
