/*
 * ASN.1 NULL: it writes no content bytes and its value is always null.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 NULL 유형. 콘텐츠가 없다.
 */
public class NULL extends ASN1 {
	public NULL() {
		TYPE = ASN1Type.Null;
	}

	/**
	 * Any content bytes are read through fillArray into a scratch array and dropped.
	 */
	protected void decode(InputStream in, int len) throws IOException {
		ASN1Util.fillArray(new byte[len], in);
	}

	protected void encode(OutputStream out) {
	}

	public Object getValue() {
		return null;
	}

	/**
	 * Does nothing, because a NULL holds no value.
	 */
	public void setValue(Object value) {
	}
}
