package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** <code>BOOLEAN</code> 를 나타내는 클래스
 *
 */
public class BOOLEAN extends ASN1 {
	private boolean booleanValue = false;

	protected BOOLEAN() {
		TYPE = ASN1Type.Boolean;
	}

	/** 주어진 불린 값을 자신의 값으로 갖는 ASN1 타입을 생성한다.
	 * @param value 설정할 불린값
	 */
	public BOOLEAN(boolean value) {
		this();
		booleanValue = value;
	}

	protected void decode(InputStream is, int length) throws IOException,
			ASN1Exception {

		// DER BOOLEAN content is exactly one octet.
		if (length != 1)
			throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + length);

		// Any nonzero octet decodes as true.
		booleanValue = (is.read() != 0 ? true : false);
	}

	protected void encode(OutputStream os) throws IOException {
		// Writes 0xFF for true, the only true encoding DER allows.
		os.write((booleanValue ? 0xFF : 0x00));
	}

	/** <code>BOOLEAN</code> 에 설정된 불린값을 반환한다.
	 * @return <code>BOOLEAN</code> 에 설정된 값이 반환된다.
	 */
	public Object getValue() {
		return new Boolean(booleanValue);
	}

	/** 주어진 불린값을 <code>BOOLEAN</code>의 값으로 저장한다.
	 * @param value 설정할 불린값
	 */
	public void setValue(Object value) {
		this.booleanValue = ((Boolean) value).booleanValue();
	}

	public String toString() {
		return super.toString() + booleanValue;
	}
}
