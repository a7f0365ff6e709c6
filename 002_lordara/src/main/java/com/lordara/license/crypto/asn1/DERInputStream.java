/*
 * Reads DER data as a tree of streams: the top-level stream wraps the source in a 32-byte
 * PushbackInputStream, and readSequence, readSet, readConstructed, readConSpec and constructed
 * readOctetString return a child whose source is its parent. A definite-length child counts its
 * remaining content bytes in index and reports end of data at zero; an indefinite-length child
 * ends at an end-of-contents pair. Peeking reads bytes and pushes them back down the chain to the
 * root pushback buffer. When a child ends, next asks its parent to check whether the parent has
 * ended too.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

/**
 * ASN.1 - DER 을 읽을수 있는 inputstream 을 정의한 클래스 이다.
 */

public class DERInputStream extends InputStream implements ASN1Constant {

  /**
   * Set once end of data or an end-of-contents pair is met; next then returns -1 without reading.
   */
  private boolean closed;
  private InputStream inStream;
  /**
   * Content bytes left in a definite-length child; -1 for an indefinite-length child and -2 for
   * the top-level stream. read passes through unbounded whenever it is negative.
   */
  private int index;
  private int tag;

  /**
   * Joins the contents of the primitive OCTET STRINGs inside an indefinite-length constructed
   * OCTET STRING into one byte stream, holding one segment in buf, with pos as the next index and
   * size as bytes left.
   */
  class OctetStringInputStream extends InputStream {
    DERInputStream dis;
    boolean eof;
    byte[] buf;
    int pos;
    int size;

    public OctetStringInputStream(
      DERInputStream self,
      DERInputStream dis) {
      this.dis = dis;
      eof = false;
    }

    public int read() throws IOException {
      for (;;) {
        if (size > 0) {
          size--;
          return buf[pos++] & 0xff;
        }
        if (readOctetString() == -1)
          return -1;
      }
    }

    /**
     * Copies across segment boundaries and returns the count copied, or -1 only when the end comes
     * before any byte was copied.
     */
    public int read(byte[] buf, int off, int len)
      throws IOException {
      int done = 0;

      for (;;) {
        if (size >= len) {
          System.arraycopy(this.buf, this.pos, buf, off + done,
                           len);
          this.size -= len;
          this.pos += len;
          done += len;
          return done;
        }
        if (size > 0) {
          System.arraycopy(this.buf, this.pos, buf, off + done,
                           this.size);
          len -= this.size;
          done += this.size;
          this.size = 0;
        }
        if (readOctetString() == -1)
          return (done == 0) ? -1 : done;
      }
    }

    /**
     * Once readOctetStringByteArray reports the end, eof stays set so later calls return -1 at
     * once. An empty segment gives size 0 and the callers loop on to the next one.
     */
    private int readOctetString() throws IOException {
      if (eof)
        return -1;
      buf = dis.readOctetStringByteArray();
      if (buf == null) {
        eof = true;
        return -1;
      }
      size = buf.length;
      pos = 0;
      return size;
    }
  }

  /**
   * 입력스트림을 통해 새로운 ASN.1 DER 입력스트림을 생성한다.
   *
   * @param in 새로운 스트림을 생성하는데 필요한 입력스트림.
   */
  public DERInputStream(InputStream in) {
    closed = false;
    index = -2;
    tag = -2;
    // Every child's unread ends up in this buffer, so at most 32 pushed-back bytes can be pending.
    inStream = new PushbackInputStream(in, 32);
  }

  /**
   * 지정된 스트림으로부터 새로운 ASN.1 DER 입력스트림을 생성한다.
   *
   * @param in 원본 입력스트림.
   * @param len <code>in</code>으로부터 얻어진 새로운 입력스트림의 데이터 길이.
   * @param tag 새로운 입력스트림의 태그값.
   */
  private DERInputStream(DERInputStream in, int len, int tag) {
    closed = false;
    index = len;
    this.tag = tag;
    inStream = in;
  }

  /**
   * 남은 데이터 길이를 갖는 index 변수값을 반환한다.
   */
  public int available() {
    return index;
  }

  /**
   * Run on a parent after its child ended. A byte that starts another element is pushed back. A
   * zero is the parent's own end-of-contents pair, legal only without a definite length. A zero or
   * end of data passes the check up to the grandparent.
   */
  private void closeDIS() throws IOException {
    if (closed)
      throw new IOException("스트림이 이미 종료되었습니다.");

    int in = read();
    if (in > 0)
      unread(in);
    else {
      if (in == 0) {
        if (index >= 0)
          throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
        closed = true;
        if (read() != 0)
          throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
      }
      if (inStream instanceof DERInputStream)
        ((DERInputStream) inStream).closeDIS();
    }
  }

  /**
   * Same length forms as DERCoder's reader; example: 0x81 0xC8 gives 200, 0x80 gives -1.
   */
  private int getContentSize() throws IOException {
    int i = read() & 0xff;

    if (i < 128)
      return i;

    if (i == 128)
      return -1;

    i &= 0x7f;
    if (i > 4)
      throw new IOException(
        "너무 큰 ASN.1 객체입니다. 현재 길이 = " + i);

    int size = 0;
    while (--i >= 0)
      size = (size << 8) | (read() & 0xff);
    return size;
  }

  /**
   * 새롭게 생성된 DER 입력스트림의 태그값을 얻는다.
   *
   * @return 태그값.
   */
  public int getTag() {
    return tag;
  }

  /**
   * Returns the tag number without class or constructed bits, or -1 at the end. With restoreFlag
   * every identifier byte is pushed back, so nextTag only peeks.
   */
  private int next(boolean restoreFlag) throws IOException {
    if (closed)
      return -1;

    int in = read();

    if (in == -1)
      closed = true;
    else {
      if (in == 0) {
        if (index >= 0)
          throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
        closed = true;
        in = -1;
        if (read() != 0)
          throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
      }
      else if ( (in & 0x1f) == 0x1f) {
        // Keeps the identifier and its base-128 bytes so they can be pushed back together.
        byte[] buf = new byte[10];
        int len = 0;
        buf[len++] = (byte) in;

        in = 0;
        for (;;) {
          in <<= 7;
          int i = read();
          buf[len++] = (byte) i;
          in |= (i & 0x7f);
          if ( (i & 0x80) == 0) {
            break;
          }
        }

        if (restoreFlag)
          unread(buf, len);
      }
      else {
        if (restoreFlag)
          unread(in);
        in &= 0x1F;
      }
    }

    // The top-level stream has no parent to notify.
    if (closed) {
      if (index == -2)
        ;
      else
        ((DERInputStream) inStream).closeDIS();
    }
    return in;
  }

  /**
   * Each nextIs method peeks one identifier byte through read(true) and tests the class bits 0xC0
   * or the constructed bit 0x20 without consuming it.
   */
  public boolean nextIsApplication() throws IOException {
    int tag = read(true);
    if ( (tag & 0xC0) == 0x40) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean nextIsConSpec() throws IOException {
    int tag = read(true);
    if ( (tag & 0xC0) == 0x80) { //10000000
      return true;
    }
    else {
      return false;
    }
  }

  public boolean nextIsConstructed() throws IOException {
    int tag = read(true);
    if ( (tag & 0x20) == 0x20) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean nextIsPrivate() throws IOException {
    int tag = read(true);
    if ( (tag & 0xC0) == 0xC0) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean nextIsUniversal() throws IOException {
    int tag = read(true);
    if ( (tag & 0xC0) == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  public int nextTag() throws IOException {
    return next(true);
  }

  public int read() throws IOException {
    if (index < 0)
      return inStream.read();
    if (index > 0) {
      index--;
      return inStream.read();
    }
    return -1;
  }

  /**
   * Loops over short reads; in a bounded stream, a source that ends early raises EOFException
   * instead of returning fewer bytes.
   */
  public int read(byte[] b, int off, int len) throws IOException {
    if (index < 0)
      return inStream.read(b, off, len);
    if (index > 0) {
      len = Math.min(len, index);
      index -= len;
      int l = len;
      while (l > 0) {
        int i = inStream.read(b, off, l);
        if (i < 0)
          throw new EOFException();
        l -= i;
        off += i;
      }
      return len;
    }
    return -1;
  }

  public int read(boolean restoreFlag) throws IOException {
    int in = read();
    if (restoreFlag && (in != -1))
      unread(in);
    return in;
  }

  /**
   * 현재 입력스트림이 BIT STRING 인지 검사한다. 만일 <code>true</code>이면,
   * BIT STRING 에 대한 ASN.1 객체를 생성하여 반환한다.
   *
   * @return BitString-타입의 ASN.1 객체.
   */
  public BitString readBitString() throws IOException {
    if (next(false) != 3) // BIT STRING
      throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");

    BitString bst = new BitString();
    bst.decode(this, getContentSize());
    return bst;
  }

  /**
   * 현재 입력스트림이 BOOLEAN 타입인지 검사한다. 만일 <code>true</code>이면,
   * 그에 대응되는 boolean 값을 반환한다.
   *
   * @return <code>true</code>와 <code>false</code> 중 하나.
   */
  public boolean readBoolean() throws IOException {
    if (next(false) != 1) // BOOLEAN
      throw new IOException("다음 ASN.1 객체가 BOOLEAN이 아닙니다.");
    if (getContentSize() != 1)
      throw new IOException("Boolean의 길이가 1이 아닙니다.");

    // Any nonzero content byte counts as true.
    if (read() == 0)
      return false;
    return true;
  }

  public DERInputStream readConSpec() throws IOException {
    if (!nextIsConSpec()) {
      throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
    }
    int tag = next(false);
    return new DERInputStream(this, getContentSize(), tag);
  }

  /**
   * Supports implicit tags: consumes the context-specific identifier and pushes back querytag,
   * plus 0x20 if constructed, in its place, so the next read sees the universal type. Example:
   * 0x80 with querytag 2 becomes 0x02 for readInteger. Returns the tag number that was read.
   */
  public int readConSpec(int querytag) throws IOException {
    if (!nextIsConSpec()) {
      throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
    }
    int number = querytag;
    if (nextIsConstructed()) {
      number = number | 0x20;
    }
    int tag = next(false);
    unread(number);
    return tag;
  }

  public DERInputStream readConstructed() throws IOException {
    if (!nextIsConstructed()) {
      throw new IOException("다음 ASN.1 객체가 Constructed 타입이 아닙니다.");
    }
    int tag = next(false);
    return new DERInputStream(this, getContentSize(), tag);
  }

  /**
   * 현재 입력스트림이 INTEGER 타입인지 검사한다. 만일 <code>true</code>이면,
   * 그에 대응되는 BigInteger 값을 반환한다.
   *
   * @return BigInteger 값.
   */
  public BigInteger readInteger() throws IOException {
    if (next(false) != 2) // INTEGER
      throw new IOException("다음 ASN.1 객체가 INTEGER가 아닙니다.");

    // Two's-complement big-endian: 0xFF gives -1 and 0x00 0xFF gives 255. Zero-length content
    // makes BigInteger throw NumberFormatException.
    byte[] buf = new byte[getContentSize()];
    ASN1Util.fillArray(buf, this);
    return new BigInteger(buf);
  }

  public void readNull() throws IOException {
    if (next(false) != 5) // NULL
      throw new IOException("다음 ASN.1 객체가 NULL이 아닙니다.");
    closeDIS();
  }

  /**
   * 현재 입력스트림의 태그값이 OCTET STRING 인지 알아내어 그 내용을 읽는 입력스트림을 생성한다.
   *
   * @return OCTET STRING 내용에 대한 입력스트림.
   */
  public InputStream readOctetString() throws IOException {
    // Read raw, not through next, so the constructed bit is still visible.
    int tag = read();
    if (tag == -1)
      return null;
    if ( (tag & 0x1f) != 4) // OCTET STRING
      throw new IOException("다음 ASN.1 객체가 OCTET STRING이 아닙니다.");

    int size = getContentSize();
    if ( (tag & 0x20) == 0) {
      byte[] buf = new byte[size];
      ASN1Util.fillArray(buf, this);
      // Peeks the following identifier so that, if this stream has ended, it is marked closed and
      // the end is passed on to the enclosing streams.
      next(true);
      return new ByteArrayInputStream(buf);
    }

    if (size == -1) {
      if (nextIsConstructed())
        return new DERInputStream(this, size, tag);
      return new OctetStringInputStream(this,
                                        new DERInputStream(this, size, tag));
    }
    // A definite-length constructed string gives a child over the raw inner elements, not their
    // joined contents.
    return new DERInputStream(this, size, tag);
  }

  public byte[] readOctetStringByteArray() throws IOException {
    // -1 here means the end of the enclosing stream, which OctetStringInputStream treats as the
    // last segment.
    int tag = next(false);
    if (tag == -1)
      return null;
    if (tag != 4) // OCTET STRING
      throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");

    int size = getContentSize();
    if (size >= 0) {
      byte[] buf = new byte[size];
      ASN1Util.fillArray(buf, this);
      return buf;
    }
    throw new IOException("DER 복호화 오류: 무한 길이 부호화는 기본형 옥테트 문자열에 허용되지 않습니다.");
  }

  /**
   * 현재 입력스트림이 OBJECT IDENTIFIER 타입인지 검사한다. 만일 <code>true</code>이면,
   * OBJECT IDENTIFIER 객체를 생성하여 반환한다.
   *
   * @return ObjectID-타입의 ASN.1 객체.
   */
  public ObjectID readOid() throws IOException {
    if (next(false) != 6) // OBJECT IDENTIFIER
      throw new IOException("다음 ASN.1 객체가 OBJECT IDENTIFIER가 아닙니다.");

    ObjectID oid = new ObjectID();
    oid.decode(this, getContentSize());
    return oid;
  }

  /**
   * 현재 입력스트림의 태그값이 SEQUENCE 인지 검사한다. 만일 <code>true</code>이면,
   * SEQUENCE 내용에 대한 입력스트림을 얻어낸다.
   *
   * @return SEQUENCE 내용을 읽는 DER 입력스트림.
   */
  public DERInputStream readSequence() throws IOException {
    int tag = next(false);
    // next strips the constructed bit, so identifier 0x30 matches 16.
    if (tag != 16) // SEQUENCE
      throw new IOException("다음 ASN.1 객체가 SEQUENCE가 아닙니다.");

    return new DERInputStream(this, getContentSize(), tag);
  }

  /**
   * 현재 입력스트림의 태그값이 SET 인지 검사한다. 만일 <code>true</code>이면,
   * SET 내용에 대한 입력스트림을 얻어낸다.
   *
   * @return SET 내용을 읽는 DER 입력스트림.
   */
  public DERInputStream readSet() throws IOException {
    int tag = next(false);
    if (tag != 17) // SET
      throw new IOException("다음 ASN.1 객체가 SET이 아닙니다.");

    return new DERInputStream(this, getContentSize(), tag);
  }

  /**
   * 현재 입력스트림이 문자열 타입인지 검사한다. 만일 <code>true</code>이면,
   * 그에 대응되는 ~String 값을 반환한다.
   *
   * @return ~String 값.
   */
  public String readString() throws IOException {
    int tag = next(false);
    // The contents are consumed before the tag is checked, so a non-string element is gone by the
    // time the exception is thrown.
    byte[] buf = new byte[getContentSize()];
    ASN1Util.fillArray(buf, this);

    switch (tag) {
      case 30: // BMPString
        return new String(buf, "UnicodeBig");

      case 22: // IA5String
      case 18: // NumericString
      case 19: // PrintableString
      case 26: // VisibleString == ISO646STRING
      case 20: // TeletexString
      case 27: // GeneralString
        return new String(buf);

      case 12: // UTF8String
        // Decoded as UTF-8 only when the first byte has high nibble 0xE0: a Korean syllable
        // starting with 0xED uses UTF-8, while "abc" starting with 0x61 uses the platform default
        // charset.
        int v = buf.length > 0 ? buf[0] & 0xf0 : 0;
        if (v == 0xe0)
          return new String(buf, "UTF8");
        return new String(buf);

      default:
        throw new IOException("다음 ASN.1 객체가 문자열 타입이 아닙니다.");
    }
  }

  /**
   * 현재 입력스트림이 UTC-Time 타입인지 검사한다. 만일 <code>true</code>이면,
   * UTC-Time 객체를 생성하여 반환한다.
   *
   * @return UTC-Time 타입의 ASN.1 객체.
   */
  public UTCTime readUTCTime() throws IOException {
    if (next(false) != 23) // UTCTime
      throw new IOException("다음 ASN.1 객체가 UTCTime이 아닙니다.");

    UTCTime ut = new UTCTime();
    ut.decode(this, getContentSize());
    return ut;
  }

  /**
   * A bounded stream skips at most its remaining bytes and lowers index by the amount actually
   * skipped.
   */
  public long skip(long len) throws IOException {
    if (index < 0)
      return inStream.skip(len);
    int len2 = Math.min( (int) len, index);
    int skipped = (int) inStream.skip(len2);
    index -= skipped;
    return skipped;
  }

  /**
   * A negative n skips until the stream ends; returns how many elements were skipped.
   */
  public int skipObjects(int n) throws IOException {
    int skipped;
    int objTag;
    for (skipped = 0;
         (n < 0 || skipped < n) && ((objTag = next(false)) > 0); skipped++) {

      int len = getContentSize();
      if (len >= 0)
        skip(len);
      else {
        // An indefinite-length element is skipped by walking its inner elements until its
        // end-of-contents pair.
        DERInputStream c = new DERInputStream(this, len, objTag);
        c.skipObjects( -1);
      }
    }

    return skipped;
  }

  /**
   * Pushes back through each parent to the root buffer, and adds to index in every bounded stream
   * so the bytes count again.
   */
  private void unread(byte[] b, int n) throws IOException {
    if (inStream instanceof PushbackInputStream)
      ((PushbackInputStream) inStream).unread(b, 0, n);
    else
      ((DERInputStream) inStream).unread(b, n);
    if (index >= 0)
      index += n;
  }

  private void unread(int b) throws IOException {
    if (inStream instanceof PushbackInputStream)
      ((PushbackInputStream) inStream).unread(b);
    else
      ((DERInputStream) inStream).unread(b);
    if (index >= 0)
      index++;
  }

  /**
   * For a child the source is its parent, so closing a child closes every stream up to the source.
   */
  public void close() {
    try {
      if(inStream!=null) inStream.close();
    } catch (Exception e) {}

    try {
      super.close();
    } catch (IOException e) {
    	e.printStackTrace();
    }
  }
}
