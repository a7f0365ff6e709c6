/*
 * Converts ASN.1 objects to and from DER bytes. Decoding reads the identifier, tag number and
 * length from a position-counting DERDecodeInputStream, creates the matching ASN1 subclass and
 * lets it read its own contents. Encoding writes the contents first, then the length, then the tag
 * into a DEREncodeOutputStream, whose final reversal puts the header in front. Indefinite-length
 * objects are instead streamed forward, with a 0x80 length and a trailing end-of-contents pair.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DERCoder
{

	/**
	 * Two zero bytes, which end an indefinite-length encoding.
	 */
	private final static byte endOfContents[] = new byte[2];

	public DERCoder()
	{
	}

	public ASN1 decode(byte abyte0[])
		throws ASN1Exception
	{
		int ai[] = new int[1];
		try
		{
			return decodeObject(new DERDecodeInputStream(new ByteArrayInputStream(abyte0)), ai);
		}
		catch(IOException ioexception)
		{
			throw new ASN1Exception("ASN.1 데이터 구조 읽기 오류: " + ioexception.getMessage());
		}
	}

	public ASN1 decode(InputStream inputstream)
		throws ASN1Exception, IOException
	{
		int ai[] = new int[1];
		return decodeObject(new DERDecodeInputStream(inputstream), ai);
	}

	public byte[] encode(ASN1 as1)
	{
		DEREncodeOutputStream derencodeoutputstream = new DEREncodeOutputStream(8192);
		try
		{
			writeObject(as1, derencodeoutputstream, false);
		}
		catch(IOException _ex) { }
		return derencodeoutputstream.toByteArray();
	}

	private static void writeTag(ASN1 as1, OutputStream outputstream)
		throws IOException
	{
		int i = as1.getAsn1Type().getTagNumber();
		int j = 0;
		// Long-form groups are written least significant first, and only the first one lacks 0x80.
		// The identifier octet comes last. After reversal, tag 200 becomes 0x1F|class, 0x81, 0x48.
		int k = i > 30 ? 31 : i;
		if (as1.isConstructed())
			k |= 0x20;
		k |= as1.getAsn1Type().getTagClass();
		if (i > 30)
		{
			for (; i != 0; i >>>= 7)
			{
				outputstream.write((i & 0x7f) | j);
				j = 128;
			}

		}
		outputstream.write(k);
	}

	public void encodeTo(ASN1 as1, OutputStream outputstream)
		throws IOException
	{
		encodeTo(as1, outputstream, false);
		outputstream.flush();
	}

	protected void encodeTo(ASN1 as1, OutputStream outputstream, boolean flag)
		throws IOException
	{
		if (as1.isIndefinite())
		{
			if (!flag)
			{
				writeTag(as1, outputstream);
				outputstream.write(128);
			}
			as1.encodeTo(outputstream, true);
			if (!flag)
				outputstream.write(endOfContents);
		}
		else
		{
			outputstream.write(encode(as1));
		}
	}

	/**
	 * The stream must be a DERDecodeInputStream, because its change in position gives the byte
	 * count stored in ai[0]. Every failure is rethrown as ASN1Exception.
	 */
	final ASN1 decodeObject(InputStream inputstream, int ai[])
		throws IOException, ASN1Exception
	{
		ASN1 asn1 = null;
		boolean flag = false;
		try
		{
			int i = ((DERDecodeInputStream)inputstream).getPos();
			int j = inputstream.read() & 0xff;
			if ((j & 0x20) > 0)
				flag = true;
			int k;
			switch (j & 0xc0)
			{
			case 128: // '\200'
				k = 128;
				break;

			case 64: // '@'
				k = 64;
				break;

			case 192: 
				k = 192;
				break;

			default:
				k = 0;
				break;
			}
			int l;
			if ((j & 0x1f) == 31)
			{
				l = 0;
				int i1;
				do
				{
					l <<= 7;
					i1 = inputstream.read();
					l |= i1 & 0x7f;
				} while ((i1 & 0x80) != 0);
			} else
			{
				l = j & 0x1f;
			}
			int j1;
			// A value from 0 to 127 is the length itself, and 0x80 means indefinite (-1). 0x81 to
			// 0x84 prefix 1 to 4 big-endian bytes, so 0x82 0x01 0x2C gives 300.
			int byte0 = inputstream.read() & 0xff;
			if (byte0 <= 127)
			{
				j1 = byte0;
			}
			else
			if (byte0 == 128)
			{
				j1 = -1;
			} else
			{
				int byte1 = byte0 & 0x7f;
				if (byte1 > 4)
					throw new ASN1Exception("너무 큰 ASN.1 객체입니다. 현재 길이 = " + byte1);
				j1 = 0;
				while (--byte1 >= 0)
					j1 = j1 << 8 | inputstream.read() & 0xff;
				if (j1 < 0)
					throw new ASN1Exception("너무 큰 ASN.1 객체입니다. 현재 길이 = " + (j1 & 0xffffffffL));
			}
			try
			{
				asn1 = ASN1Type.createInstance(new ASN1Type(l, "복호화된 값", k));
			}
			catch(InstantiationException _ex)
			{
				// Unregistered application or private tags fall back to the tag-0 type. Tags of
				// other classes leave asn1 null and fail below.
				if (k == 192 || k == 64)
					asn1 = ASN1Type.createInstance(new ASN1Type(0, "알 수 없는 태그", 0));
			}
			if (asn1 == null)
				throw new Exception();
			asn1.constructed = flag;
			asn1.decode(inputstream, j1);
			ai[0] = ((DERDecodeInputStream)inputstream).getPos() - i;
		}
		catch(Exception exception)
		{
			throw new ASN1Exception("ASN.1 생성 오류:" + exception.getMessage());
		}
		return asn1;
	}

	static void writeLength(ASN1 as1, int i, OutputStream outputstream)
		throws IOException
	{
		if (as1 != null && as1.isIndefinite())
		{
			outputstream.write(128);
			return;
		}
		// The long form drops leading zero bytes and is written as one chunk, so the stream's
		// reversal keeps its order: 300 gives 0x82 0x01 0x2C.
		if (i < 0 || i > 127)
		{
			byte abyte0[] = new byte[5];
			int j = 1;
			for (int k = 3; k >= 0; k--)
			{
				byte byte0 = (byte)(i >>> (k << 3));
				if (byte0 != 0 || j != 1)
					abyte0[j++] = byte0;
			}

			abyte0[0] = (byte)(128 | j - 1);
			outputstream.write(abyte0, 0, j);
		}
		else
		{
			outputstream.write(i);
		}
	}

	final void writeObject(ASN1 as1, OutputStream outputstream, boolean flag)
		throws IOException
	{
		// Output is built back to front. So the end-of-contents pair is written before the
		// contents, and the length is how much the buffer grew while the contents were written.
		if (as1.isIndefinite())
			outputstream.write(endOfContents);
		int i = ((DEREncodeOutputStream)outputstream).size();
		as1.encodeTo(outputstream, false);
		if (!flag)
		{
			writeLength(as1, ((DEREncodeOutputStream)outputstream).size() - i, outputstream);
			writeTag(as1, outputstream);
		}
	}
}
