/*
 * Reads DER or BER data element by element, without building an object tree. The root wraps its
 * source in a 32-byte pushback buffer. SEQUENCE, SET, constructed and context-specific reads
 * return a child whose source is its parent and whose remaining is the content length (-1 if
 * indefinite), so reads stop at the element's end. Peeks read a byte and push it back down the
 * chain.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

public class DERInputStream extends InputStream
	implements ASN1Constant
{
	/**
	 * Presents the primitive segments of an indefinite-length constructed OCTET STRING as one byte
	 * stream. Each segment is loaded through readOctetStringByteArray on the child stream until
	 * that call reports the end.
	 */
	final class ChunkedOctetStream extends InputStream
	{

		private DERInputStream source;
		private byte chunk[];
		private int available;
		private int offset;
		private boolean eof;

		public final int read()
			throws IOException
		{
			do
				if (available > 0)
				{
					available--;
					return chunk[offset++] & 0xff;
				}
			while (loadChunk() != -1);
			return -1;
		}

		/**
		 * Copies from the current segment and loads more until j bytes are delivered or the
		 * segments run out. Returns -1 only when nothing was copied.
		 */
		public final int read(byte abyte0[], int i, int j)
			throws IOException
		{
			int k = 0;
			do
			{
				if (available >= j)
				{
					System.arraycopy(chunk, offset, abyte0, i + k, j);
					available -= j;
					offset += j;
					return k + j;
				}
				if (available > 0)
				{
					System.arraycopy(chunk, offset, abyte0, i + k, available);
					j -= available;
					k += available;
					available = 0;
				}
			} while (loadChunk() != -1);
			if (k == 0)
				return -1;
			else
				return k;
		}

		private int loadChunk()
			throws IOException
		{
			if (eof)
				return -1;
			chunk = source.readOctetStringByteArray();
			if (chunk == null)
			{
				eof = true;
				return -1;
			} else
			{
				available = chunk.length;
				offset = 0;
				return available;
			}
		}

		public ChunkedOctetStream(DERInputStream derinputstream, DERInputStream derinputstream1)
		{
			source = derinputstream1;
			eof = false;
		}
	}


	private boolean eof;
	private InputStream source;
	/**
	 * Content byte budget: -2 for the root, -1 for an indefinite-length child, otherwise the bytes
	 * left. At 0, reads return -1.
	 */
	private int remaining;
	private int tag;

	private DERInputStream(DERInputStream derinputstream, int i, int j)
	{
		eof = false;
		remaining = -2;
		tag = -2;
		remaining = i;
		tag = j;
		source = derinputstream;
	}

	public DERInputStream(InputStream inputstream)
	{
		eof = false;
		remaining = -2;
		tag = -2;
		source = new PushbackInputStream(inputstream, 32);
	}

	public int available()
	{
		return remaining;
	}

	/**
	 * Walks up the chain of streams. At each level, a 0 byte must be an indefinite-length
	 * end-of-contents: it marks that level ended and needs a second 0. End of input also moves up
	 * a level. The first nonzero byte is pushed back and stops the walk.
	 */
	private void consumeEndOfContents()
		throws IOException
	{
		DERInputStream derinputstream = this;
		while (true)
		{
			if (derinputstream.eof)
				throw new IOException("스트림이 이미 종료되었습니다.");
			int i = derinputstream.read();
			if (i <= 0)
			{
				if (i == 0)
				{
					if (derinputstream.remaining >= 0)
						throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
					derinputstream.eof = true;
					if (derinputstream.read() != 0)
						throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
				}
			} else
			{
				derinputstream.unreadByte(i);
				return;
			}
			if (!(derinputstream.source instanceof DERInputStream))
				break;
			derinputstream = (DERInputStream)derinputstream.source;
		}

	}

	/**
	 * Same rules as the decoder: short form, 0x80 as -1, or up to four big-endian bytes. Lengths
	 * of 2^31 or more are rejected.
	 */
	private int readLength()
		throws IOException
	{
		int i = read() & 0xff;
		if (i < 128)
			return i;
		if (i == 128)
			return -1;
		i &= 0x7f;
		if (i > 4)
			throw new IOException("너무 큰 ASN.1 객체입니다. 현재 길이 = " + i);
		int j;
		for (j = 0; --i >= 0; j = j << 8 | read() & 0xff);
		if (j < 0)
			throw new IOException("너무 큰 ASN.1 객체입니다. 현재 길이 = " + (j & 0xffffffffL));
		return j;
	}

	/**
	 * Reads exactly i bytes in pieces of at most 8192, and throws EOFException if input ends
	 * first. A negative (indefinite) length is rejected.
	 */
	private byte[] readContents(int i)
		throws IOException
	{
		if (i < 0)
			throw new IOException("DER 복호화 오류: 잘못된 길이입니다. 현재 길이 = " + i);
		byte abyte0[] = new byte[Math.min(i, 8192)];
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(abyte0.length);
		while (i > 0)
		{
			int k = read(abyte0, 0, Math.min(abyte0.length, i));
			if (k < 0)
				throw new EOFException();
			bytearrayoutputstream.write(abyte0, 0, k);
			i -= k;
		}
		return bytearrayoutputstream.toByteArray();
	}

	public int getTag()
	{
		return tag;
	}

	/**
	 * With flag true, the identifier bytes are pushed back, so the call only peeks. A 0 identifier
	 * in an indefinite stream ends it and returns -1 once the second 0 is checked. When a child
	 * reaches its end, its parents' following end-of-contents markers are consumed. Returns the
	 * bare tag number.
	 */
	private int readTag(boolean flag)
		throws IOException
	{
		if (eof)
			return -1;
		int i = read();
		if (i == -1)
		{
			eof = true;
		} else
		if (i == 0)
		{
			if (remaining >= 0)
				throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
			eof = true;
			i = -1;
			if (read() != 0)
				throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
		} else
		if ((i & 0x1f) == 31)
		{
			byte abyte0[] = new byte[10];
			int j = 0;
			abyte0[j++] = (byte)i;
			int l = 0;
			int j1;
			do
			{
				l <<= 7;
				j1 = read();
				abyte0[j++] = (byte)j1;
				l |= j1 & 0x7f;
			} while ((j1 & 0x80) != 0);
			i = l;
			if (flag)
				unreadBytes(abyte0, j);
		} else
		{
			if (flag)
				unreadByte(i);
			i &= 0x1f;
		}
		if (eof && remaining != -2)
			((DERInputStream)source).consumeEndOfContents();
		return i;
	}

	public boolean nextIsApplication()
		throws IOException
	{
		return (read(true) & 0xc0) == 64;
	}

	public boolean nextIsConSpec()
		throws IOException
	{
		return (read(true) & 0xc0) == 128;
	}

	public boolean nextIsConstructed()
		throws IOException
	{
		return (read(true) & 0x20) == 32;
	}

	public boolean nextIsPrivate()
		throws IOException
	{
		return (read(true) & 0xc0) == 192;
	}

	public boolean nextIsUniversal()
		throws IOException
	{
		return (read(true) & 0xc0) == 0;
	}

	public int nextTag()
		throws IOException
	{
		return readTag(true);
	}

	public int read()
		throws IOException
	{
		// A negative budget passes reads through. A definite budget is counted down, and reads
		// return -1 once it reaches 0.
		if (remaining < 0)
			return source.read();
		if (remaining > 0)
		{
			remaining--;
			return source.read();
		} else
		{
			return -1;
		}
	}

	public int read(byte abyte0[], int i, int j)
		throws IOException
	{
		// Reads all min(j, remaining) bytes before returning, looping over short parent reads. An
		// early end of input throws EOFException.
		if (remaining < 0)
			return source.read(abyte0, i, j);
		if (remaining > 0)
		{
			int k = Math.min(j, remaining);
			remaining -= k;
			for (j = k; j > 0;)
			{
				int l;
				if ((l = source.read(abyte0, i, j)) < 0)
					throw new EOFException();
				j -= l;
				i += l;
			}

			return k;
		} else
		{
			return -1;
		}
	}

	public int read(boolean flag)
		throws IOException
	{
		int i = read();
		if (flag && i != -1)
			unreadByte(i);
		return i;
	}

	public BitString readBitString()
		throws IOException
	{
		if (readTag(false) != 3)
			throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");
		BitString bitstring = new BitString();
		bitstring.decode(this, readLength());
		return bitstring;
	}

	public boolean readBoolean()
		throws IOException
	{
		if (readTag(false) != 1)
			throw new IOException("다음 ASN.1 객체가 BOOLEAN이 아닙니다.");
		if (readLength() != 1)
			throw new IOException("Boolean의 길이가 1이 아닙니다.");
		return read() != 0;
	}

	public DERInputStream readConSpec()
		throws IOException
	{
		if (!nextIsConSpec())
			throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
		int i = readTag(false);
		return new DERInputStream(this, readLength(), i);
	}

	public int readConSpec(int i)
		throws IOException
	{
		// Checks that the next element is context-specific and reads its tag number. It then
		// pushes back i, with the constructed bit copied from the original, as the new identifier
		// octet. With i = 0x10 and input 0xA0, tag 0 is returned and 0x30 is pushed back, so
		// readSequence then accepts the element.
		if (!nextIsConSpec())
			throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
		if (nextIsConstructed())
			i |= 0x20;
		int j = readTag(false);
		unreadByte(i);
		return j;
	}

	public DERInputStream readConstructed()
		throws IOException
	{
		if (!nextIsConstructed())
			throw new IOException("다음 ASN.1 객체가 Constructed 타입이 아닙니다.");
		int i = readTag(false);
		return new DERInputStream(this, readLength(), i);
	}

	public BigInteger readInteger()
		throws IOException
	{
		if (readTag(false) != 2)
			throw new IOException("다음 ASN.1 객체가 INTEGER가 아닙니다.");
		byte abyte0[] = readContents(readLength());
		return new BigInteger(abyte0);
	}

	public void readNull()
		throws IOException
	{
		if (readTag(false) != 5)
		{
			throw new IOException("다음 ASN.1 객체가 NULL이 아닙니다.");
		} else
		{
			consumeEndOfContents();
			return;
		}
	}

	public InputStream readOctetString()
		throws IOException
	{
		// Returns null at end of input.
		int i = read();
		if (i == -1)
			return null;
		if ((i & 0x1f) != 4)
			throw new IOException("다음 ASN.1 객체가 OCTET STRING이 아닙니다.");
		int j = readLength();
		// A primitive string's contents are buffered, and the next tag is peeked so a closing
		// end-of-contents is seen. An indefinite string of constructed parts is returned as a
		// child stream. One of primitive parts becomes a ChunkedOctetStream that joins them. A
		// definite constructed string returns a child stream over its encoded parts.
		if ((i & 0x20) == 0)
		{
			byte abyte0[] = readContents(j);
			readTag(true);
			return new ByteArrayInputStream(abyte0);
		}
		if (j == -1)
			if (nextIsConstructed())
				return new DERInputStream(this, j, i);
			else
				return new ChunkedOctetStream(this, new DERInputStream(this, j, i));
		else
			return new DERInputStream(this, j, i);
	}

	public byte[] readOctetStringByteArray()
		throws IOException
	{
		int i;
		if ((i = readTag(false)) == -1)
			return null;
		if (i != 4)
			throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");
		// Only definite-length primitive segments are accepted. Null means the stream has reached
		// its end.
		if ((i = readLength()) >= 0)
		{
			byte abyte0[] = readContents(i);
			return abyte0;
		} else
		{
			throw new IOException("DER 복호화 오류: 무한 길이 부호화는 기본형 옥테트 문자열에 허용되지 않습니다.");
		}
	}

	public ObjectID readOid()
		throws IOException
	{
		if (readTag(false) != 6)
			throw new IOException("다음 ASN.1 객체가 OBJECT IDENTIFIER가 아닙니다.");
		ObjectID objectid = new ObjectID();
		objectid.decode(this, readLength());
		return objectid;
	}

	public DERInputStream readSequence()
		throws IOException
	{
		int i;
		if ((i = readTag(false)) != 16)
		{
			throw new IOException("다음 ASN.1 객체가 SEQUENCE가 아닙니다.");
		} else
		{
			return new DERInputStream(this, readLength(), i);
		}
	}

	public DERInputStream readSet()
		throws IOException
	{
		int i;
		if ((i = readTag(false)) != 17)
			throw new IOException("다음 ASN.1 객체가 SET이 아닙니다.");
		else
			return new DERInputStream(this, readLength(), i);
	}

	public String readString()
		throws IOException
	{
		int i = readTag(false);
		byte abyte0[] = readContents(readLength());
		switch (i)
		{
		case 12: // '\f'
			// UTF8String bytes are decoded as UTF-8 only when the first byte starts with 1110.
			// Otherwise they use the platform default charset, like the other listed tags. Tag 30
			// is read as big-endian 16-bit Unicode. An unknown tag is rejected only after its
			// contents are consumed.
			if (abyte0.length > 0 && (abyte0[0] & 0xf0) == 224)
				return new String(abyte0, "UTF8");
			else
				return new String(abyte0);

		case 18: // '\022'
		case 19: // '\023'
		case 20: // '\024'
		case 22: // '\026'
		case 26: // '\032'
		case 27: // '\033'
			return new String(abyte0);

		case 30: // '\036'
			return new String(abyte0, "UnicodeBig");
		}
		throw new IOException("다음 ASN.1 객체가 문자열 타입이 아닙니다.");
	}

	public UTCTime readUTCTime()
		throws IOException
	{
		if (readTag(false) != 23)
			throw new IOException("다음 ASN.1 객체가 UTCTime이 아닙니다.");
		UTCTime utctime = new UTCTime();
		utctime.decode(this, readLength());
		return utctime;
	}

	public long skip(long l)
		throws IOException
	{
		if (remaining < 0)
		{
			return source.skip(l);
		} else
		{
			int i = Math.min((int)l, remaining);
			source.skip(i);
			return i;
		}
	}

	public int skipObjects(int i)
		throws IOException
	{
		int j = 0;
		// A negative count means no limit. Stops at end of input or at end-of-contents (tag 0 or
		// less). An indefinite-length element is skipped recursively through a child stream.
		// Returns the number of elements skipped.
		for (i = i >= 0 ? i : 0x7fffffff; j < i;)
		{
			int k = readTag(false);
			if (k <= 0)
				break;
			int l;
			if ((l = readLength()) >= 0)
			{
				skip(l);
			} else
			{
				DERInputStream derinputstream = new DERInputStream(this, l, k);
				derinputstream.skipObjects(-1);
			}
			j++;
		}

		return j;
	}

	private void unreadBytes(byte abyte0[], int i)
		throws IOException
	{
		if (source instanceof PushbackInputStream)
			((PushbackInputStream)source).unread(abyte0, 0, i);
		else
			((DERInputStream)source).unreadBytes(abyte0, i);
		if (remaining >= 0)
			remaining += i;
	}

	/**
	 * Pushback travels down to the root's 32-byte buffer, and every definite-length level on the
	 * way gets the byte back in its budget.
	 */
	private void unreadByte(int i)
		throws IOException
	{
		if (source instanceof PushbackInputStream)
			((PushbackInputStream)source).unread(i);
		else
			((DERInputStream)source).unreadByte(i);
		if (remaining >= 0)
			remaining++;
	}

	public void close()
	{
		try
		{
			if (source != null)
				source.close();
		}
		catch(Exception _ex) { }
		try
		{
			super.close();
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}

}
