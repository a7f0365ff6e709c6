/*
 * Stand-in for the maker's com.lordara.asn1.ASN1Encoder (INISAFE ASN.1 library, not available).
 * A cursor encoder: "int h = encodeSequence(); ...children...; endOf(h);". Each open constructed
 * element collects the encodings of its children; endOf closes it (and any still open inside it)
 * and hands the finished TLV to its parent, or to the output stream at the top level.
 * The primitive values are encoded by BouncyCastle.
 */
package com.lordara.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;

public abstract class ASN1Encoder {

	protected OutputStream out;
	private final ArrayList<Integer> tags = new ArrayList<Integer>();
	private final ArrayList<ByteArrayOutputStream> bodies = new ArrayList<ByteArrayOutputStream>();

	protected ASN1Encoder(OutputStream out) {
		this.out = out;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void finish() throws ASN1Exception {
		try {
			out.flush();
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private int open(int tag) {
		tags.add(tag);
		bodies.add(new ByteArrayOutputStream());
		return tags.size() - 1;
	}

	public int encodeSequence() throws ASN1Exception {
		return open(0x30);
	}

	public int encodeSequenceOf() throws ASN1Exception {
		return open(0x30);
	}

	/** opens an explicitly tagged element; tag is the identifier octet (ASN1Tag.makeContextTag) */
	public int encodeExplicit(int tag) throws ASN1Exception {
		return open(tag | 0x20);
	}

	public void endOf(int handle) throws ASN1Exception {
		while (tags.size() > handle && tags.size() > 0) {
			int last = tags.size() - 1;
			int tag = tags.remove(last);
			byte[] body = bodies.remove(last).toByteArray();
			encodeAny(tlv(tag, body));
		}
	}

	/** writes an element that is already encoded */
	public void encodeAny(byte[] der) throws ASN1Exception {
		try {
			if (bodies.isEmpty())
				out.write(der);
			else
				bodies.get(bodies.size() - 1).write(der);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private void put(ASN1Encodable o) throws ASN1Exception {
		try {
			encodeAny(o.toASN1Primitive().getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void encodeInteger(int v) throws ASN1Exception {
		put(new ASN1Integer(v));
	}

	public void encodeInteger(BigInteger v) throws ASN1Exception {
		put(new ASN1Integer(v));
	}

	public void encodeEnumeration(int v) throws ASN1Exception {
		put(new ASN1Enumerated(v));
	}

	public void encodeOctetString(byte[] v) throws ASN1Exception {
		put(new DEROctetString(v));
	}

	public void encodeBitString(ASN1BitString v) throws ASN1Exception {
		put(new DERBitString(v.getAsByteArray()));
	}

	public void encodePrintableString(String v) throws ASN1Exception {
		put(new DERPrintableString(v));
	}

	public void encodeIA5String(String v) throws ASN1Exception {
		put(new DERIA5String(v));
	}

	public void encodeObjectIdentifier(ASN1OID v) throws ASN1Exception {
		put(new ASN1ObjectIdentifier(v.get()));
	}

	/** GeneralizedTime without fractions, "yyyyMMddHHmmssZ" */
	public void encodeGeneralizedTime(Date v) throws ASN1Exception {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss'Z'");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		put(new ASN1GeneralizedTime(f.format(v)));
	}

	private static byte[] tlv(int tag, byte[] body) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(tag);
		int len = body.length;
		if (len < 0x80) {
			b.write(len);
		} else {
			int n = 0;
			for (int l = len; l > 0; l >>= 8)
				n++;
			b.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				b.write(len >> (8 * i));
		}
		b.write(body, 0, body.length);
		return b.toByteArray();
	}
}
