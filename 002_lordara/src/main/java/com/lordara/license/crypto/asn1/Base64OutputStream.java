/*
 * Encodes written bytes as Base64 text, turning each three input bytes into four characters picked
 * from ALPHABET by 6-bit index. Both write methods go through encodeB64, which keeps any
 * incomplete group in buffer and collects characters in encodedOut rather than the wrapped stream.
 * Only flush pads the leftover bytes and passes the collected text on, so a flush in mid-stream
 * ends the current group with padding.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 8bit Binary 데이터를 전송시 문제를 방지하기 위해, 7bit Alphabet안에서 표현되도록 한다.
 * => Base64 - 8bit를 6bit씩 구분하여 인쇄대상 문자(printable character)들로 변환 
 *
 */
public class Base64OutputStream extends FilterOutputStream {
	/**
	 * Alphabet. 인쇄대상 문자
	 */
	static final byte[] ALPHABET = {
		65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 
		97, 98, 99, 100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119,120,121,122,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47, 61};

	/**
	 * Between calls, the count of leftover input bytes (0 to 2) kept at the front of buffer; while
	 * encoding, the read position.
	 */
	private int offset;

	private int bufferedSize;

	/**
	 * Characters already on the current output line, used only when breakline is set.
	 */
	private int lineCount;

	private byte[] singleByte = new byte[1];

	private byte[] buffer = new byte[BSIZE];

	private boolean breakline = false;

	private static final byte[] CRLF = new byte[] { 13, 10 };

	private static final int BSIZE = 1024;

	private ByteArrayOutputStream encodedOut = new ByteArrayOutputStream();

	/**
	 * Base64OutputStream
	 * 
	 * @param out
	 */
	public Base64OutputStream(OutputStream out) {
		super(out);
		this.bufferedSize = -1;
		this.offset = 0;
		this.breakline = false;
		this.lineCount = 0;
	}

	/**
	 * Base64OutputStream
	 * @param out
	 * @param breakline
	 */
	public Base64OutputStream(OutputStream out, boolean breakline) {
		super(out);
		this.bufferedSize = -1;
		this.offset = 0;
		this.breakline = breakline;
		this.lineCount = 0;
	}

	private void encodeB64(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			// Take as many new bytes as fit after the leftover ones, so bufferedSize becomes the
			// total held; e.g. 2 leftover plus 5 new gives 7, which is two full groups and 1 byte
			// left over.
			this.bufferedSize = Math.min(BSIZE - this.offset, len);
			System.arraycopy(b, off, buffer, this.offset, bufferedSize);
			len -= this.bufferedSize;
			off += this.bufferedSize;
			this.bufferedSize += this.offset;
			this.offset = 0;
			while (this.offset + 3 <= this.bufferedSize) {
				int one = oneB64(this.buffer, this.offset);
				int two = twoB64(this.buffer, this.offset);
				int three = threeB64(this.buffer, this.offset);
				int four = fourB64(this.buffer, this.offset);
				if (this.breakline) {
					// The CRLF goes where the line reaches 64 characters, and lineCount restarts
					// with the characters written after it; from 64 the break comes before the
					// group and the count becomes 4.
					switch (this.lineCount) {
						case 64:
							encodedOut.write(CRLF);
							encodedOut.write(ALPHABET[one]);
							encodedOut.write(ALPHABET[two]);
							encodedOut.write(ALPHABET[three]);
							encodedOut.write(ALPHABET[four]);
							this.lineCount = 4;
							break;
						case 63:
							encodedOut.write(ALPHABET[one]);
							encodedOut.write(CRLF);
							encodedOut.write(ALPHABET[two]);
							encodedOut.write(ALPHABET[three]);
							encodedOut.write(ALPHABET[four]);
							this.lineCount = 3;
							break;
						case 62:
							encodedOut.write(ALPHABET[one]);
							encodedOut.write(ALPHABET[two]);
							encodedOut.write(CRLF);
							encodedOut.write(ALPHABET[three]);
							encodedOut.write(ALPHABET[four]);
							this.lineCount = 2;
							break;
						case 61:
							encodedOut.write(ALPHABET[one]);
							encodedOut.write(ALPHABET[two]);
							encodedOut.write(ALPHABET[three]);
							encodedOut.write(CRLF);
							encodedOut.write(ALPHABET[four]);
							this.lineCount = 1;
							break;
						default:
							encodedOut.write(ALPHABET[one]);
							encodedOut.write(ALPHABET[two]);
							encodedOut.write(ALPHABET[three]);
							encodedOut.write(ALPHABET[four]);
							this.lineCount = this.lineCount + 4;
					}
				}
				else {
					encodedOut.write(ALPHABET[one]);
					encodedOut.write(ALPHABET[two]);
					encodedOut.write(ALPHABET[three]);
					encodedOut.write(ALPHABET[four]);
				}
				this.offset += 3;
			}
			// Move the unencoded bytes to the front and zero the rest of the first three slots, so
			// flush builds its padded group from zero bits.
			for (int i = 0; i < 3; i++)
				this.buffer[i] = (i < this.bufferedSize - this.offset) ? this.buffer[this.offset + i] : (byte) 0;
			this.offset = this.bufferedSize - this.offset;
		}
	}

	public void flush() throws IOException {
		// One leftover byte gives two characters and two padding signs, two give three and one;
		// e.g. a single 0xFF yields indices 63 and 48.
		switch (this.offset) {
			case 1:
				encodedOut.write(ALPHABET[oneB64(this.buffer, 0)]);
				encodedOut.write(ALPHABET[twoB64(this.buffer, 0)]);
				encodedOut.write('=');
				encodedOut.write('=');
				break;
			case 2:
				encodedOut.write(ALPHABET[oneB64(this.buffer, 0)]);
				encodedOut.write(ALPHABET[twoB64(this.buffer, 0)]);
				encodedOut.write(ALPHABET[threeB64(this.buffer, 0)]);
				encodedOut.write('=');
		}
		this.offset = 0;
		out.write(encodedOut.toByteArray());
		out.flush();
		encodedOut.reset();
	}

	/**
	 * Fourth 6-bit value: low 6 bits of the third byte.
	 * @param b
	 * @param i
	 * @return
	 */
	private static final int fourB64(byte[] b, int i) {
		return b[i + 2] & 0x3F;
	}

	/**
	 * First 6-bit value: high 6 bits of the first byte.
	 * @param b
	 * @param i
	 * @return
	 */
	private final int oneB64(byte[] b, int i) {
		return (b[i] & 0xFC) >> 2;
	}

	/**
	 * @param b
	 * @param i
	 * @return
	 */
	private final int threeB64(byte[] b, int i) {
		// Low 4 bits of the second byte, then the top 2 of the third; the bytes 0x4D 0x61 0x6E
		// give 19, 22, 5 and 46.
		return ((b[i + 1] & 0x0F) << 2) | ((b[i + 2] & 0xC0) >>> 6);
	}

	/**
	 * 
	 * @param b
	 * @param i
	 * @return
	 */
	private final int twoB64(byte[] b, int i) {
		// Low 2 bits of the first byte, then the high 4 bits of the second.
		return ((b[i] & 0x03) << 4) | ((b[i + 1] & 0xF0) >>> 4);
	}

	/**
	 * write
	 * @param b
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		encodeB64(b, off, len);
	}

	/**
	 * write
	 * @param i
	 * @throws IOException
	 */
	public synchronized void write(int i) throws IOException {
		this.singleByte[0] = (byte) i;
		encodeB64(this.singleByte, 0, 1);
	}
}
