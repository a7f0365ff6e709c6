/*
 * Round-trips a DER SEQUENCE through ASN1Info, checks that malformed input fails with
 * ASN1Exception instead of hanging, and checks the Base64 helpers.
 */
package com.lordara.license.crypto.asn1;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class DERCoderTest {

	@Test
	void derDecodesAndEncodesBackTheSameBytes() throws Exception {
		SEQUENCE seq = new SEQUENCE();
		// -129 needs two content bytes in two's complement, 0xFF 0x7F, a case a one-byte encoding
		// would get wrong.
		seq.addComponent(new INTEGER(BigInteger.valueOf(-129)));
		seq.addComponent(new OctetString(new byte[200]));	// long-form length
		seq.addComponent(AlgorithmID.sha1.toASN1());		// OID with NULL parameters
		byte[] der = new ASN1Info(seq).toByteArray();

		ASN1Info info = new ASN1Info(der);
		// Re-encoding what was decoded must reproduce the exact input bytes.
		assertArrayEquals(der, info.toByteArray());
		assertEquals(BigInteger.valueOf(-129), info.getComponentAt(0).getValue());
		assertEquals(200, ((byte[]) info.getComponentAt(1).getValue()).length);
		assertEquals("1.3.14.3.2.26", new AlgorithmID(info.getComponentAt(2)).getOID());
		assertTrue(new AlgorithmID(info.getComponentAt(2)).getParameter().instanceOf(ASN1Type.Null));
	}

	@Test
	void truncatedInputIsAnErrorNotAHang() {
		// The first input claims five content bytes but has three, the second starts a
		// high-tag-number tag whose continuation bit promises bytes that never come, and the third
		// is empty.
		for (byte[] bad : new byte[][] { { 0x30, 0x05, 0x02, 0x01, 0x05 }, { 0x1f, (byte) 0x81 }, {} }) {
			// The preemptive timeout turns a decoder loop on these inputs into a test failure
			// rather than a hung build.
			assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> assertThrows(ASN1Exception.class, () -> new DERCoder().decode(bad)));
		}
	}

	@Test
	void base64IsOneLineAndReadsBack() throws Exception {
		assertEquals("Zm9vYmFy", ASN1Util.toBase64String("foobar".getBytes()));
		byte[] sig = new byte[128];
		sig[0] = (byte) 0xfb;
		String line = ASN1Util.toBase64String(sig);
		assertFalse(line.contains("\n"));
		assertArrayEquals(sig, ASN1Util.decodeBase64(line.getBytes()));
		// '!' is outside the Base64 alphabet, so decoding is refused with Base64Exception.
		assertThrows(Base64Exception.class, () -> ASN1Util.decodeBase64("Zm9v!mFy".getBytes()));
	}
}
