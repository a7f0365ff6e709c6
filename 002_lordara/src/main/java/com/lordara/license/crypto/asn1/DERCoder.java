/*
 * Converts ASN.1 objects to and from DER bytes. Decoding reads an identifier and a length, creates
 * the object through ASN1Type.create and hands the content bytes to that object's own decode; it
 * needs a DERDecodeInputStream so the number of bytes consumed can be measured. Definite-length
 * encoding is built backwards in a DEREncodeOutputStream: contents first, then a length taken from
 * how many bytes they filled, then the identifier, and the final reversal puts them in identifier,
 * length, contents order. Indefinite-length values are written forwards straight to the caller's
 * stream, with a 0x80 length and a closing end-of-contents pair.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 - DER 을 읽거나 쓰는 클래스이다.
 */

public class DERCoder {

  /**
   * Only the starting capacity of the encode buffer, which grows as needed.
   */
  private final static int BUFSIZE = 8192;

  /**
   * The two zero bytes that close an indefinite-length value.
   */
  private final static byte[] EOC = new byte[2];

  private static boolean debug = false;

  /**
   * 바이트 배열을 통해 ASN.1 객체를 생성한다.
   *
   * @param in 생성에 필요한 바이트 배열.
   * @return <code>in</code>으로부터 생성된 ASN.1 객체.
   */
  public ASN1 decode(byte[] in) throws ASN1Exception {
    // Receives the consumed byte count, which this overload does not return.
    int[] len = new int[1];
    try {
      return read(new DERDecodeInputStream(new ByteArrayInputStream(in)), len);
    } catch (IOException e) {
      throw new ASN1Exception("ASN.1 데이터 구조 읽기 오류: " + e.getMessage());
    }
  }

  /**
   * 입력스트림을 통해 ASN.1 객체를 생성한다.
   *
   * @param in 생성에 필요한 입력스트림.
   * @return <code>in</code>으로부터 생성된 ASN.1 객체.
   */
  public ASN1 decode(InputStream in) throws ASN1Exception, IOException {
    int[] len = new int[1];
    return read(new DERDecodeInputStream(in), len);
  }

  /**
   * DER 인코딩된 바이트 배열을 생성한다.
   *
   * @return <code>out</code> ASN.1 객체로부터 얻어진 DER 인코딩된 바이트 배열.
   */
  public byte[] encode(ASN1 out) {
    DEREncodeOutputStream dos = new DEREncodeOutputStream(BUFSIZE);
    try {
      writeEncodedTo(out, dos);
    } catch (IOException e) {}
    return dos.toByteArray();
  }

  // 출력 스트림은 마지막에 뒤집히므로 태그 번호 바이트를 먼저 쓰고 식별 바이트를 나중에 쓴다.
  void encodeExplicitTo(ASN1 out, OutputStream stream) throws IOException {
    int type = 0;
    int subtype = out.getAsn1Type().getTagNumber();

    if (subtype <= 30) { // fits in first byte
      type = subtype;
    } else {
      type = 0x1F; // 0001 1111 - see if next byte is enough
    }

    if (out.isConstructed()) {
      type |= 0x20; // 0010 0000 - constructed indicator
    }

    type |= out.getAsn1Type().getTagClass();

    // Writes the base-128 groups lowest first, adding 0x80 to every group but the lowest; after
    // reversal the highest group leads and only the last byte lacks the continuation bit. Example:
    // tag 200 writes 0x48 then 0x81, which reads back as 0x81 0x48 after the identifier.
    if (subtype > 30) {
      short bits = 0;

      while (subtype != 0) {
          stream.write((subtype & 0x7f) | bits);
          subtype >>>= 7;
          bits = 0x80;
      }
    }
    stream.write(type);
  }

  public void encodeTo(ASN1 out, OutputStream stream) throws IOException {
    encodeTo(out, stream, false);
    stream.flush();
  }

  protected void encodeTo(
    ASN1 out,
    OutputStream stream,
    boolean explicit)
    throws IOException {
    // Indefinite values skip the reversing buffer: identifier, the 0x80 length, contents encoded
    // by the object itself, then the end-of-contents pair. With explicit set, the caller writes
    // the identifier, the length and the closing pair.
    if (out.isIndefinite()) {
      if (!explicit) {
        encodeExplicitTo(out, stream);
        stream.write(0x80);
      }
      out.encodeTo(stream, true);
      if (!explicit) {
        stream.write(EOC);
      }
    } else {
      stream.write(encode(out));
    }
  }

  /**
   * Below 128 is the short form, 0x80 means indefinite (-1), and otherwise the low seven bits
   * count the big-endian length bytes that follow, at most four. Example: 0x82 0x01 0x2C gives
   * 300. At end of stream the first read becomes 0xFF, a count of 127, which is rejected.
   */
  int read(InputStream stream) throws IOException, ASN1Exception {
    int first = stream.read() & 0xff;

    if (first <= 127)
      return first;

    if (first == 0x80) {
      if (debug) {
        System.out.println("무한(indefinite) 길이 포맷이 검출되었습니다.");
      }
      return -1;
    }

    first &= 0x7f;
    if (first > 4) {
      throw new ASN1Exception(
        "너무 큰 ASN.1 객체입니다. 현재 길이 = " + first);
    }

    int result = 0;
    while (-1 < (--first)) {
      result = (result << 8) | (stream.read() & 0xff);
    }

    return result;
  }

  ASN1 read(InputStream stream, int[] size) throws IOException, ASN1Exception {
    ASN1 out = null;
    boolean constructed = false;
    int tag = 0;

    try {
      // Taken before the identifier, so size[0] covers identifier, length and contents together.
      int totalread =
        ((DERDecodeInputStream) stream).getPos();
      int ti = stream.read() & 0xff;
      if ( (ti & 0x20) > 0) {
        constructed = true;
      }

      short classtype = 0;
      // Universal class leaves classtype at 0.
      switch (ti & 0xc0) {
        case 0x40:
          classtype = 0x40;
          break;
        case 0x80:
          classtype = 0x80;
          break;
        case 0xC0:
          classtype = 0xC0;
          break;
      }
      //Just in case we have a higher tag number...
      if ( (ti & 0x1f) == 0x1f) { //11111
        tag = 0;
        int i7;
        do {
          tag = tag << 7;
          i7 = stream.read();
          if (i7 == -1) throw new java.io.EOFException();
          tag |= (i7 & 0x7f);
        }
        while ( (i7 & 0x80) != 0);
      }
      else {
        tag = ti & 0x1f;
      }

      int len = read(stream);
      if (debug) {
        if (0 > len) {
          System.out.println("무한 길이 - 태그: " + tag);
        }
      }

      try {
        // The created object decodes its own contents; len is -1 for indefinite length.
        out = ASN1Type.create(new ASN1Type(tag, "복호화된 값", classtype));
      }
      catch (InstantiationException e) {
        // PRIVATE 또는 APPLICATION 태그를 만들 수 없으면 알 수 없는 태그 객체로 대신한다.
        if (classtype == 0xC0 || classtype == 0x40) {
          out = ASN1Type.create(new ASN1Type(0, "알 수 없는 태그", 0));
        }
      }

      // Universal or context-specific types that cannot be created leave out null. The catch below
      // turns this, and any IOException, into an ASN1Exception.
      if (out == null) {
        throw new Exception();
      }

      out.constructedFlag = constructed;
      out.decode(stream, len);
      size[0] = ((DERDecodeInputStream) stream).getPos() -
        totalread;
    }
    catch (Exception e) {
      throw new ASN1Exception("ASN.1 생성 오류:" + e.getMessage());
    }
    return out;
  }

  /**
   * Used on the reversing buffer, so the long form is laid out forwards in one block, which that
   * buffer keeps in order. Example: 300 skips three leading zero bytes and writes 0x82 0x01 0x2C.
   */
  void writeDefiniteTo(ASN1 ts, int lengthPrefixOrg, OutputStream out) throws IOException {
    if ( (ts != null) && ts.isIndefinite()) {
      out.write(0x80);
      return;
    } else if (! (0 <= lengthPrefixOrg && 127 >= lengthPrefixOrg)) {
      byte[] buffer = new byte[5];
      int bufpos = 1;
      for (int i = 3; i >= 0; i--) {
        byte next = (byte) (lengthPrefixOrg >>> (i * 8));
        if (next != 0 || bufpos != 1) {
          buffer[bufpos++] = next;
        }
      }
      buffer[0] = (byte) (0x80 | (bufpos - 1));
      out.write(buffer, 0, bufpos );
    }
    else {
      out.write(lengthPrefixOrg);
    }
  }

  void writeEncodedTo(ASN1 ts, OutputStream out) throws IOException {
    writeEncodedTo(ts, out, false);
  }

  void writeEncodedTo(
    ASN1 ts,
    OutputStream out,
    boolean explicit)
    throws IOException {
    // Written first, so after reversal the end-of-contents pair lands after the contents.
    writeIndefiniteTo(ts, out);
    int pos = ((DEREncodeOutputStream) out).size();
    ts.encodeTo(out, false);

    // With explicit set, only the contents are written and the caller supplies length and
    // identifier.
    if (!explicit) {
      writeDefiniteTo(ts, ((DEREncodeOutputStream) out).size() - pos, out);
      encodeExplicitTo(ts, out);
    }
  }

  void writeIndefiniteTo(ASN1 ts, OutputStream out) throws IOException {
    if (ts.isIndefinite()) {
      out.write(EOC);
    }
  }
}
