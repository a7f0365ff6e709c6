package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64Decoding
 *
 */
public class Base64InputStream extends FilterInputStream {
	private byte[] nextB64Bytes = new byte[1];

	private byte[] base64Values = new byte[4];

	private byte[] base64Alphas = new byte[4];

	private boolean ignoreInvalidChars = false;

	private boolean closed = false;

	private int restSize;

	private int b64Index;

	/**
	 * stores a lookup-table for decoding.
	 */
	protected int[] decodingTable = new int[256];

	private static final int ERROR = -1;
	private static final int IGNORE = -2;
	private static final int NOTIFY = -3;
	

	/**
	 * Base64InputStream
	 * 
	 * @param in
	 */
	public Base64InputStream(InputStream in) {
		super(in);
		setDecodingTable(decodingTable);
	}

	/**
	 * Base64InputStream
	 * 
	 * @param in
	 * @param ignoreInvalidChar
	 */
	public Base64InputStream(InputStream in, boolean ignoreInvalidChar) {
		super(in);
		this.ignoreInvalidChars = ignoreInvalidChar;
		setDecodingTable(decodingTable);
	}

	/**
	 * Hook for table entries marked NOTIFY; it receives the raw input buffer. It does nothing
	 * here, and subclasses may override it.
	 */
	protected void notify(byte[] shouldNotifyChar) throws IOException {
		return;
	}
	
	/**
	 * read. Base64 Character => 값변환 => 1바이트 반환
	 * 
	 * @return 
	 * @throws IOException
	 * @throws Base64Exception
	 */
	public int read() throws IOException, Base64Exception {
		// The "& 0xff" keeps a decoded 0xFF byte as 255, so it is not confused with the -1
		// end-of-stream result.
		return (read(nextB64Bytes, 0, 1) < 0) ? -1 : nextB64Bytes[0] & 0xff;
	}

	/**
	 * read.
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 * @throws Base64Exception
	 */
	public int read(byte[] b, int off, int len) throws IOException, Base64Exception {
		if (closed) return -1; 
		int readBytes = 0;
		int eof = 0; 
		while (true) {
			if (b64Index < restSize) {
				// b64Index counts the bytes already handed out from the current group.
				// Pre-incrementing it gives toOctetByte an index from 1 to restSize.
				b[off+readBytes++] = (byte) toOctetByte(base64Values, ++b64Index);
				if (readBytes >= len)
					return readBytes;
				continue;
			}
			// base64Values 배열에 다시 디코딩파일 담음
			b64Index = 0;
			int base64value = 0;
			// Inside this loop eof counts the 6-bit values gathered for the group (0..4). Each
			// read asks only for the values still missing.
			while (eof < 4) {
				int readSize = in.read(base64Alphas, 0, 4-eof);
				if (readSize == -1) {
					// End of input inside a group is an invalid length. At a group boundary the
					// stream closes and returns the bytes read so far, or -1 if there are none.
					if (eof != 0)
						throw new Base64Exception("길이가 유효하지 않습니다.");
					closed = true;
					return (readBytes == 0) ? -1 : readBytes;
				}
				for (int j=0; j<readSize; j++) {
					base64value = decodingTable[base64Alphas[j] & 0xff];
					if (base64value >= 0)
						base64Values[eof++] = (byte) base64value;
					else if (base64value != ERROR || ignoreInvalidChars) {
						// A NOTIFY character at the start of a group passes the buffer to notify()
						// and drops the rest of that read. A NOTIFY character inside a group is an
						// error.
						if (base64value == NOTIFY && eof == 0){
							notify(base64Alphas);
							break;
						} else if (base64value == NOTIFY && eof != 0){
							throw new Base64Exception("Base64에서 사용되지 않는 문자 '"+(char)base64Alphas[j]+"'가 발견되었습니다.");
						}
						continue;
					}
					else {
						throw new Base64Exception("Base64에서 사용되지 않는 문자 '"+(char)base64Alphas[j]+"'가 발견되었습니다.");
					}
				}
			}
			// 64 is the decoded value of the padding character '='
			if (base64Values[2] == 64) {
				if (base64Values[3] != 64)
					throw new Base64Exception("패딩이 유효하지 않습니다.");
				restSize = 1;
			}
			else if (base64Values[3] == 64)
				restSize = 2;
			else
				restSize = 3;
			eof = 0;
		}
	}

	/**
	 * set character-decoding table
	 */
	 /**
	 * Alphabet 배열안에서의 index 값(배열번호를 반환) => base64Values배열 안에 값.
	 * @param decoding
	 */
	private static void setDecodingTable(int[] decoding) {
		// Every byte not in ALPHABET maps to ERROR. Each alphabet character maps to its index, so
		// the padding entry decodes to 64.
		for (int i=0; i<decoding.length; i++) decoding[i] = -1;
		byte[] alphabet = Base64OutputStream.ALPHABET;
		for (int i=0; i<alphabet.length; i++) {
			int l = alphabet[i];
			decoding[l] = i;
		}
		// special codes
		decoding[13] = IGNORE;  // ascii code of CR '\r'
		decoding[10] = IGNORE;  // ascii code of LF '\n'
	}

	public void setIgnoreInvalidCharacters(boolean ignoreInvaildCharters) {
		this.ignoreInvalidChars = ignoreInvaildCharters;
	}

	/**
	 * Builds the i-th (1..3) output byte from four 6-bit Base64 values.
	 * @param b
	 * @param i
	 * @return
	 */
	private static final int toOctetByte(byte[] b, int i) {
		// Example: the values 19, 22, 5, 46 give the bytes 0x4D, 0x61, 0x6E.
		switch (i) {
			case 1:
				return ((b[0] & 0x3F) << 2) | ((b[1] & 0x30) >>> 4);
			case 2:
				return ((b[1] & 0x0F) << 4) | ((b[2] & 0x3C) >>> 2);
			case 3:
				return ((b[2] & 0x03) << 6) | (b[3] & 0x3F);
			default:
				return 0;
		}
	}
}
