/*
 * Copies all bytes left in an input stream to an output stream in 4096-byte chunks.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 입력 스트림의 남은 바이트를 모두 출력 스트림에 쓴다.
 */
class In2OutStream {
	private InputStream in;
	private OutputStream out;

	In2OutStream(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	void copy() throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// Stops only when read returns -1, and neither stream is flushed or closed here.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
