package com.lordara.asn1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.Extension;
import org.junit.jupiter.api.Test;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Time;

/** The cursor encoder/decoder the OCSP, VID and PKCS#7 code is written against. */
class ASN1CodecTest {

	/** OCSPResponse { responseStatus ENUMERATED, [0] EXPLICIT SEQUENCE { OID, OCTET STRING } } */
	private static byte[] response() throws Exception {
		ASN1Encodable bytes = new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"),
				new DEROctetString(new byte[] { 1, 2, 3 }) });
		return new DERSequence(new ASN1Encodable[] { new ASN1Enumerated(0), new DERTaggedObject(true, 0, bytes) }).getEncoded();
	}

	@Test
	void encodesLikeDer() throws Exception {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		enc.encodeEnumeration(0);
		int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		int inner = enc.encodeSequence();
		enc.encodeObjectIdentifier(new ASN1OID("1.3.6.1.5.5.7.48.1.1"));
		enc.encodeOctetString(new byte[] { 1, 2, 3 });
		enc.endOf(inner);
		enc.endOf(exp);
		enc.endOf(seq);
		assertArrayEquals(response(), enc.toByteArray());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEREncoder ber = new BEREncoder(out);
		int s = ber.encodeSequence();
		ber.encodeInteger(new BigInteger(1, new byte[200]).setBit(1599));
		ber.endOf(s);
		assertArrayEquals(new DERSequence(new ASN1Integer(BigInteger.ZERO.setBit(1599))).getEncoded(), out.toByteArray());
		assertEquals(161, ASN1Tag.makeContextTag(1));
	}

	@Test
	void decodesWithOptionalTagsAndLoops() throws Exception {
		DERDecoder dec = new DERDecoder(new ByteArrayInputStream(response()));
		int seq = dec.decodeSequence();
		assertEquals(0, dec.decodeEnumeration());
		assertTrue(dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)));
		assertFalse(dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)));
		assertEquals(160, dec.decodeChoice(new int[] { 160, 161 }));
		int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
		int inner = dec.decodeSequence();
		assertTrue(dec.decodeObjectIdentifier().equals("1.3.6.1.5.5.7.48.1.1"));
		assertFalse(dec.endOf(inner));
		assertArrayEquals(new byte[] { 1, 2, 3 }, dec.decodeOctetString());
		assertTrue(dec.endOf(inner));
		dec.endOf(exp);
		assertTrue(dec.nextIsOptional(0x01));
		assertTrue(dec.endOf(seq));

		// a SEQUENCE OF read in a loop, and one left after its first entry (as VIDUserInfo does)
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERSequence(new DERSequence(new ASN1Encodable[] { new ASN1Integer(1), new ASN1Integer(2), new ASN1Integer(3) })));
		v.add(new DERUTF8String("이니텍"));
		dec = new DERDecoder(new DERSequence(v).getEncoded());
		int top = dec.decodeSequence();
		int outer = dec.decodeSequence();
		int list = dec.decodeSequenceOf();
		assertEquals(1, dec.decodeIntegerAsInt());
		assertFalse(dec.endOf(list));
		assertTrue(dec.endOf(outer));
		assertEquals("이니텍", dec.decodeUTF8String());
		assertTrue(dec.endOf(top));

		dec = new DERDecoder(new DERSequence(v).getEncoded());
		dec.decodeSequence();
		dec.decodeSequence();
		list = dec.decodeSequenceOf();
		int sum = 0;
		while (!dec.endOf(list))
			sum += dec.decodeIntegerAsInt();
		assertEquals(6, sum);
		assertThrows(ASN1Exception.class, () -> new DERDecoder(new byte[] { 0x30, 0x05, 0x02 }).decodeSequence());
	}

	@Test
	void readsIndefiniteLengthBer() throws Exception {
		byte[] ber = new BERSequence(new ASN1Encodable[] { new BEROctetString(new byte[3000]), new ASN1Integer(7) }).getEncoded();
		assertEquals((byte) 0x80, ber[1]);
		BERDecoder dec = new BERDecoder(new ByteArrayInputStream(ber));
		int seq = dec.decodeSequence();
		assertEquals(3000, dec.decodeOctetString().length);
		assertEquals(BigInteger.valueOf(7), dec.decodeInteger());
		assertTrue(dec.endOf(seq));
	}

	@Test
	void algorithmNamesAndTime() throws Exception {
		assertEquals("1.2.410.200004.1.4", new AlgorithmID("SEEDcbc").getAlg());
		assertEquals("SHA256", new AlgorithmID("SHA-256").getAlgName());
		assertEquals("SHA1", AlgorithmID.SHA1.getAlgName());
		AlgorithmID sig = new AlgorithmID();
		sig.decode(new DERDecoder(new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"),
				org.bouncycastle.asn1.DERNull.INSTANCE }).getEncoded()));
		assertEquals("SHA256withRSA", sig.getAlgName());
		assertArrayEquals(new byte[] { 5, 0 }, sig.getParameter());
		assertEquals("RSA", ((AlgorithmID) AlgorithmID.rsaEncryption.clone()).getAlgName());

		DEREncoder enc = new DEREncoder();
		new Time(new Date(0)).encode(enc);
		byte[] t = enc.toByteArray();
		assertEquals(0x17, t[0]);
		assertEquals("700101000000Z", new String(t, 2, 13, "US-ASCII"));
	}

	@Test
	void extensionsKeepTheBareValue() throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new Extension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"), false, new byte[] { 9, 8, 7 }));
		v.add(new Extension(Extension.basicConstraints, true, new DERSequence().getEncoded()));
		byte[] der = new DERSequence(v).getEncoded();
		Extensions exts = new Extensions();
		exts.decode(new DERDecoder(der));
		assertEquals(2, exts.size());
		assertArrayEquals(new byte[] { 9, 8, 7 }, exts.getExtension("1.3.6.1.5.5.7.48.1.2").getExtValue());
		assertTrue(exts.getExtension("2.5.29.19").isCritical());
		DEREncoder enc = new DEREncoder();
		exts.encode(enc);
		assertArrayEquals(der, enc.toByteArray());
	}
}
