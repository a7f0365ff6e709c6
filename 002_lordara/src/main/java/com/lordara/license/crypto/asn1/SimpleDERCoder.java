package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * DER 데이터를 태그/길이 단위로 앞에서부터 읽는다(ServerPublicKeyReader 의 인증서 해석용).
 */
public class SimpleDERCoder {
	private InputStream in;
	private int length = 0;

	public SimpleDERCoder(InputStream in) {
		this.in = in;
	}

	public SimpleDERCoder(byte[] data) {
		this(new ByteArrayInputStream(data));
	}

	/**
	 * 태그와 길이를 읽는다. 길이는 getLength() 로 얻는다.
	 */
	public void decodeTagAndLength() throws IOException {
		int tag = getOctet();
		if ((tag & 0x1f) == 0x1f) {
			while ((getOctet() & 0x80) != 0);
		}
		int first = getOctet();
		if (first < 0x80) {
			length = first;
			return;
		}
		int count = first & 0x7f;
		if (count == 0 || count > 4) {
			throw new IOException("지원하지 않는 DER 길이 형식입니다: " + first);
		}
		length = 0;
		for (int i = 0; i < count; i++) {
			length = (length << 8) | getOctet();
		}
	}

	public int getLength() {
		return length;
	}

	/**
	 * 한 바이트를 읽는다.
	 */
	public int getOctet() throws IOException {
		int b = in.read();
		if (b == -1) {
			throw new EOFException("DER 데이터가 끝났습니다.");
		}
		return b;
	}

	/**
	 * 마지막으로 읽은 길이만큼의 콘텐츠를 읽는다.
	 */
	public byte[] getOctets() throws IOException {
		return getOctets(length);
	}

	public byte[] getOctets(int n) throws IOException {
		byte[] data = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(data, off, n - off);
			if (r == -1) {
				throw new EOFException("DER 데이터가 끝났습니다.");
			}
			off += r;
		}
		return data;
	}

	/**
	 * 태그, 길이, 콘텐츠로 된 한 요소를 건너뛴다.
	 */
	public void skip() throws IOException {
		decodeTagAndLength();
		getOctets();
	}
}
