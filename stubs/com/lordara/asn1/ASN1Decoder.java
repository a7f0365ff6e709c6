/*
 * Stand-in for the maker's com.lordara.asn1.ASN1Decoder (INISAFE ASN.1 library, not available).
 * A cursor decoder over DER or BER bytes: "int h = decodeSequence(); ...children...; endOf(h);".
 * endOf(h) is true once the element h is read through, and then closes it (with any level still
 * open inside it); it serves both as the loop test "while (!dec.endOf(h))" and as a closing
 * statement. nextIsOptional/nextIsDefault(tag) are true when the next element is NOT that tag.
 * Tags are identifier octets (ASN1Tag). The primitive values are read by BouncyCastle.
 */
package com.lordara.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTF8String;

public abstract class ASN1Decoder {

	private final byte[] data;
	private int pos;
	/** per open level: {end of its content, end of the element} */
	private final ArrayList<int[]> levels = new ArrayList<int[]>();

	protected ASN1Decoder(byte[] data) {
		this.data = data;
		levels.add(new int[] { data.length, data.length });
	}

	protected ASN1Decoder(InputStream in) throws ASN1Exception {
		this(readElement(in));
	}

	/** reads one element (or, for an indefinite length, the rest of the stream) */
	private static byte[] readElement(InputStream in) throws ASN1Exception {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int t = in.read();
			if (t < 0)
				throw new ASN1Exception("no data");
			b.write(t);
			if ((t & 0x1F) == 0x1F)
				for (int c = in.read(); ; c = in.read()) {
					b.write(c);
					if ((c & 0x80) == 0)
						break;
				}
			int l = in.read();
			b.write(l);
			if (l == 0x80) {
				b.write(in.readAllBytes());
				return b.toByteArray();
			}
			int len = l;
			if (l > 0x80) {
				len = 0;
				for (int i = 0; i < (l & 0x7F); i++) {
					int c = in.read();
					b.write(c);
					len = (len << 8) | c;
				}
			}
			byte[] body = in.readNBytes(len);
			if (body.length != len)
				throw new ASN1Exception("unexpected end of data");
			b.write(body);
			return b.toByteArray();
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** {identifier octet, content start, content end, element end} of the element at p */
	private int[] header(int p) throws ASN1Exception {
		try {
			int tag = data[p] & 0xFF;
			int q = p + 1;
			if ((tag & 0x1F) == 0x1F)
				while ((data[q++] & 0x80) != 0)
					;
			int l = data[q++] & 0xFF;
			if (l == 0x80) {
				int c = q;
				while (data[c] != 0 || data[c + 1] != 0)
					c = header(c)[3];
				return new int[] { tag, q, c, c + 2 };
			}
			int len = l;
			if (l > 0x80) {
				len = 0;
				for (int i = 0; i < (l & 0x7F); i++)
					len = (len << 8) | (data[q++] & 0xFF);
			}
			if (len < 0 || q + len > data.length)
				throw new ASN1Exception("bad length at " + p);
			return new int[] { tag, q, q + len, q + len };
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ASN1Exception("unexpected end of data at " + p);
		}
	}

	private int[] current() {
		return levels.get(levels.size() - 1);
	}

	private boolean hasNext() {
		return pos < current()[0];
	}

	private int[] next() throws ASN1Exception {
		if (!hasNext())
			throw new ASN1Exception("no more elements");
		return header(pos);
	}

	private int open(int tag) throws ASN1Exception {
		int[] h = next();
		if ((h[0] | 0x20) != (tag | 0x20))
			throw new ASN1Exception("expected " + ASN1Tag.tagToString(tag) + " but found " + ASN1Tag.tagToString(h[0]));
		pos = h[1];
		levels.add(new int[] { h[2], h[3] });
		return levels.size() - 1;
	}

	public int decodeSequence() throws ASN1Exception {
		return open(0x30);
	}

	public int decodeSequenceOf() throws ASN1Exception {
		return open(0x30);
	}

	public int decodeExplicit(int tag) throws ASN1Exception {
		return open(tag);
	}

	public boolean endOf(int handle) throws ASN1Exception {
		while (levels.size() > handle + 1 && levels.size() > 1)
			pos = levels.remove(levels.size() - 1)[1];
		if (handle < 1 || handle >= levels.size())
			return true;
		if (hasNext())
			return false;
		pos = levels.remove(handle)[1];
		return true;
	}

	public boolean nextIsOptional(int tag) throws ASN1Exception {
		return !hasNext() || (next()[0] | 0x20) != (tag | 0x20);
	}

	public boolean nextIsDefault(int tag) throws ASN1Exception {
		return nextIsOptional(tag);
	}

	/** the tag of the next element, which must be one of those given */
	public int decodeChoice(int[] tags) throws ASN1Exception {
		int t = next()[0];
		for (int i = 0; i < tags.length; i++)
			if (tags[i] == t)
				return t;
		throw new ASN1Exception("unexpected tag " + ASN1Tag.tagToString(t));
	}

	/** the next element as it stands, tag and length included */
	public byte[] decodeAnyAsByteArray() throws ASN1Exception {
		int[] h = next();
		byte[] b = new byte[h[3] - pos];
		System.arraycopy(data, pos, b, 0, b.length);
		pos = h[3];
		return b;
	}

	private ASN1Primitive primitive() throws ASN1Exception {
		try {
			return ASN1Primitive.fromByteArray(decodeAnyAsByteArray());
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private Object typed(Class<?> type) throws ASN1Exception {
		ASN1Primitive p = primitive();
		if (!type.isInstance(p))
			throw new ASN1Exception("expected " + type.getSimpleName() + " but found " + p.getClass().getSimpleName());
		return p;
	}

	public BigInteger decodeInteger() throws ASN1Exception {
		return ((ASN1Integer) typed(ASN1Integer.class)).getValue();
	}

	public int decodeIntegerAsInt() throws ASN1Exception {
		return decodeInteger().intValue();
	}

	public int decodeEnumeration() throws ASN1Exception {
		return ((ASN1Enumerated) typed(ASN1Enumerated.class)).intValueExact();
	}

	public byte[] decodeOctetString() throws ASN1Exception {
		return ((ASN1OctetString) typed(ASN1OctetString.class)).getOctets();
	}

	public com.lordara.asn1.ASN1BitString decodeBitString() throws ASN1Exception {
		com.lordara.asn1.ASN1BitString b = new com.lordara.asn1.ASN1BitString();
		b.setByteArray(((ASN1BitString) typed(ASN1BitString.class)).getBytes());
		return b;
	}

	public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
		return new ASN1OID(((ASN1ObjectIdentifier) typed(ASN1ObjectIdentifier.class)).getId());
	}

	public String decodeUTF8String() throws ASN1Exception {
		return ((ASN1UTF8String) typed(ASN1UTF8String.class)).getString();
	}

	public String decodeIA5String() throws ASN1Exception {
		return ((ASN1IA5String) typed(ASN1IA5String.class)).getString();
	}

	public Date decodeGeneralizedTime() throws ASN1Exception {
		try {
			return ((ASN1GeneralizedTime) typed(ASN1GeneralizedTime.class)).getDate();
		} catch (ParseException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
