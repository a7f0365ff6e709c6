/*
 * Static helpers for byte and int arrays, Base64, hex text and PEM framing, with no shared state
 * between calls. Arrays can be zeroed, copied, compared and resized, and streams can be read fully
 * or into a fixed buffer. toBase64String and toPem both go through encodeBase64, which pushes the
 * data through Base64OutputStream. toBase64String can then split the result into quoted lines,
 * while toPem wraps it in BEGIN/END markers. decodeBase64 goes the other way through
 * Base64InputStream. The toString overloads render bytes, ints and longs as upper-case hex pairs
 * joined by colons.
 */
package com.lordara.license.crypto.asn1;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

public class ASN1Util {

  public static void fillZeros(byte data[]) {
    fillZeros(data, 0, data.length);
  }

  /**
   * Zeroes the indices offset through offset + length - 1. Nothing is clamped, so a range past the
   * end throws ArrayIndexOutOfBoundsException.
   */
  public static void fillZeros(byte data[], int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      data[i] = 0;
    }
  }

  public static void fillZeros(int data[]) {
    fillZeros(data, 0, data.length);
  }

  public static void fillZeros(int data[], int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      data[i] = 0;
    }
  }

  /**
   * Copies fromData.length elements to the start of toData, so toData must be at least that long.
   * Any later elements of toData are left unchanged.
   */
  public static void copy(byte fromData[], byte toData[]) {
    for (int i = 0; i < fromData.length; i++) {
      toData[i] = fromData[i];
    }
  }

  public static void copy(byte fromData[], int fromOffset, byte toData[],
      int toOffset, int length) {
    for (int i = 0; i < length; i++) {
      toData[toOffset + i] = fromData[fromOffset + i];
    }
  }

  public static void copy(int fromData[], int toData[]) {
    for (int i = 0; i < fromData.length; i++) {
      toData[i] = fromData[i];
    }
  }

  public static void copy(int fromData[], int fromOffset, int toData[],
      int toOffset, int length) {
    for (int i = 0; i < length; i++) {
      toData[toOffset + i] = fromData[fromOffset + i];
    }
  }

  /**
   * Arrays of different lengths are unequal before any byte is read. Two empty arrays compare
   * equal.
   */
  public static boolean equals(byte byteArrayA[], byte byteArrayB[]) {
    if (byteArrayA.length != byteArrayB.length) {
      return false;
    }

    return equals(byteArrayA, 0, byteArrayB, 0, byteArrayA.length);
  }

  public static boolean equals(byte byteArrayA[], int offsetA,
      byte byteArrayB[], int offsetB, int length) {
    for (int i = 0; i < length; i++) {
      if (byteArrayA[offsetA + i] != byteArrayB[offsetB + i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Renders text as Java string-literal lines. Every line but the last ends in `" +` and the last
   * ends in `";`, so the lines "AB" and "CD" become "AB" + and then "CD";. Holding each line back
   * one pass in previousLine is what lets the final line get the semicolon. An IOException yields
   * null.
   */
  private static String toQuotedLines(byte data[]) {
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(data)));
      ByteArrayOutputStream targetStream = new ByteArrayOutputStream();
      PrintWriter writer = new PrintWriter(targetStream);
      String previousLine = null;
      String currentLine = null;

      while ((currentLine = reader.readLine()) != null) {
        if (previousLine != null) {
          writer.println("\"" + previousLine + "\" +");
        }
        previousLine = currentLine;
      }

      writer.println("\"" + previousLine + "\";");
      writer.flush();

      return new String(targetStream.toByteArray());
    } catch (IOException exception) {
    }

    return null;
  }

  /**
   * The string is turned into bytes with the platform default charset. On a Base64Exception the
   * stack trace is printed and null is returned, so callers must check for null.
   */
  public static byte[] base64ToBytes(String s) {
    try {
      return decodeBase64(s.getBytes());
    } catch (Base64Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public static byte[] decodeBase64(byte data[]) throws Base64Exception {
    Base64InputStream is = null;
    ByteArrayOutputStream os = null;

    is = new Base64InputStream(new ByteArrayInputStream(data));
    os = new ByteArrayOutputStream();

    byte[] buf = new byte[1024];
    int len = 0;

    // Reads 1024-byte chunks until a read returns zero or less. Any IOException is rethrown as a
    // Base64Exception carrying the same message.
    try {
      while ((len = is.read(buf)) > 0)
        os.write(buf, 0, len);
    } catch (IOException e) {
      throw new Base64Exception(e.getMessage());
    }

    return os.toByteArray();
  }

  public static byte[] encodeBase64(byte data[]) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Base64OutputStream bos = new Base64OutputStream(baos, false);

    try {
      bos.write(data);
      bos.flush();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }

    return baos.toByteArray();
  }

  /**
   * split is passed straight to Base64OutputStream, and the one-argument overload is the same call
   * with split set to false. Encoding failures surface as unchecked RuntimeException.
   */
  public static byte[] encodeBase64(byte data[], boolean split) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Base64OutputStream bos = new Base64OutputStream(baos, split);

    try {
      bos.write(data);
      bos.flush();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }

    return baos.toByteArray();
  }

  /**
   * A single read may return fewer bytes than asked, so this loops until b is full. For a 10-byte
   * array, reads of 4 and then 6 end the loop. If the stream ends first it throws EOFException and
   * leaves b partly filled.
   */
  public static void fillArray(byte b[], InputStream is) throws IOException {
    int offset = 0;
    int remaining = b.length;
    int read;

    do {
      if ((read = is.read(b, offset, remaining)) < 0) {
        throw new EOFException();
      }
      offset += read;
    } while ((remaining -= read) > 0);
  }

  /**
   * Reads until read returns -1, in 10240-byte chunks. The stream is not closed here.
   */
  public static byte[] readStream(InputStream is) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream(10240);
    byte b[] = new byte[10240];
    int l;

    while ((l = is.read(b)) != -1) {
      os.write(b, 0, l);
    }

    return os.toByteArray();
  }

  /**
   * Truncates or pads with zeros. For example, {1,2,3} resized to 5 gives {1,2,3,0,0}, and resized
   * to 2 gives {1,2}.
   */
  public static byte[] resizeArray(byte[] bs, int newSize) {
    byte[] copy = new byte[newSize];
    System.arraycopy(bs, 0, copy, 0, Math.min(newSize, bs.length));
    return copy;
  }

  /**
   * The new array keeps the runtime component type of bs, so a String[] passed in can be cast back
   * to String[]. Any added slots are null.
   */
  public static Object[] resizeArray(Object[] bs, int newSize) {
    Object[] copy = (Object[]) Array.newInstance(bs.getClass()
        .getComponentType(), newSize);
    System.arraycopy(bs, 0, copy, 0, Math.min(newSize, bs.length));
    return copy;
  }

  /**
   * Vector 객체를 Array로 변환합니다.
   * 
   * @param v
   *          Vector 객체
   * 
   * @return Array 객체
   */
  public static Object[] toArray(Vector v) {
    Object[] a = new Object[v.size()];
    v.copyInto(a);

    return a;
  }

  /**
   * c is the element type of the new array. If an element is not assignable to c, copyInto throws
   * ArrayStoreException.
   */
  public static Object[] toArray(Vector v, Class c) {
    Object[] a = (Object[]) Array.newInstance(c, v.size());
    v.copyInto(a);

    return a;
  }

  public static String toBase64String(byte data[]) {
    return toBase64String(data, false);
  }

  /**
   * When quoted is true the Base64 text is passed through toQuotedLines, otherwise it is returned
   * as one string.
   */
  public static String toBase64String(byte data[], boolean quoted) {
    data = encodeBase64(data);

    if (quoted)
      return toQuotedLines(data);
    return new String(data);
  }

  /**
   * Letters count from 10 in either case, which allows radixes up to 36. Anything that is not a
   * digit or letter, or whose value is not below radix, gives -1. For example, 'g' in radix 16 is
   * 16, so it returns -1.
   */
  public static int toByte(char c, int radix) {
    int digit = -1;
  
    if (c >= '0' && c <= '9') {
      digit = c - '0';
    } else if (c >= 'A' && c <= 'Z') {
      digit = (c - 'A') + 10;
    } else if (c >= 'a' && c <= 'z') {
      digit = (c - 'a') + 10;
    }
  
    if (digit < 0 || digit >= radix)
      return -1;
    return digit;
  }

  /**
   * Characters that are not hex digits are skipped, and a trailing unpaired digit is dropped. For
   * "3F:82", '3' and 'F' give 0x3F, ':' leaves first at -1, and then '8' and '2' give 0x82.
   */
  public static byte[] toByteArray(String hexString) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int first = -1;
    int second = -1;
    for (int i = 0, len = hexString.length(); i < len; i++) {
      if (first == -1)
        first = toByte(hexString.charAt(i), 16);
      else
        second = toByte(hexString.charAt(i), 16);
  
      // A byte is written only once both nibbles are valid. Both are then reset so the next pair
      // starts fresh.
      if (first != -1 && second != -1) {
        bos.write((first << 4) | second);
        first = second = -1;
      }
    }
  
    return bos.toByteArray();
  }

  /**
   * A null label becomes "PRIVACY-ENHANCED MESSAGE". The result is decoded with the platform
   * default charset.
   */
  public static String toPem(byte data[], String pem, boolean binary) {
    ByteArrayOutputStream os = new ByteArrayOutputStream(10240);

    try {
      // The BEGIN and END lines use the platform line separator, not a fixed newline.
      String separator = ((String) System.getProperty("line.separator"));

      if (pem == null)
        pem = "PRIVACY-ENHANCED MESSAGE";

      os.write(("-----BEGIN " + pem + "-----" + separator).getBytes());

      // With binary set to true the raw bytes go between the markers. Otherwise they go in as
      // Base64 with split set to true.
      if (!binary)
        os.write(encodeBase64(data, true));
      else
        os.write(data);

      os.write((separator + "-----END " + pem + "-----" + separator).getBytes());
    } catch (IOException e) {
    }

    return new String(os.toByteArray());
  }

  /**
   * byte[] 형태를 String 형태로 변환합니다.
   * 
   * @param b
   *          byte[] 형태의 배열
   * 
   * @return String형태. 예를 들어 3F:82:A4:3B
   */
  public static String toString(byte b[]) {
    return toString(b, 0, b.length);
  }

  /**
   * byte[] 형태의 특정 구간을 String 형태로 변환합니다.
   * 
   * @param b
   *          byte[] 형태의 배열
   * @param s
   *          시작 offset
   * @param l
   *          length
   * 
   * @return String형태. 예를 들어 3F:82:A4:3B
   */
  public static String toString(byte b[], int s, int l) {
    // Shortens l when s + l runs past the array. For example, s=2 and l=5 on a 4-byte array gives
    // l=2.
    if (b.length < s + l) {
      l = b.length - s;
    }

    StringBuffer sb = new StringBuffer(2 * l);
    // The flag puts a colon before every byte except the first, so {0x3F,0x82} becomes "3F:82".
    boolean dot = true;

    for (int i = 0; i < l; i++) {
      if (dot == true) {
        dot = false;
      } else {
        sb.append(":");
      }

      sb.append(toString(b[s + i]));
    }

    return sb.toString();
  }

  /**
   * 하나의 byte 값을 String으로 표시합니다.
   * 
   * @param b
   *          하나의 byte 값
   * 
   * @return String 문자열. 예를 들어 1F, BE 등과 같은 형태입니다.
   */
  public static String toString(byte b) {
    StringBuffer sb = new StringBuffer(2);
    // Masking before shifting stops sign extension. The byte -66 becomes 0xB0 here, giving l=11
    // and r=14.
    int l = (b & 0xF0) >> 4;
    int r = b & 0xF;

    // Values 10 to 15 map to 'A' to 'F', so the byte -66 prints as "BE".
    sb.append(new Character((char) (l > 9 ? (l + 'A') - 10 : l + '0')));
    sb.append(new Character((char) (r > 9 ? (r + 'A') - 10 : r + '0')));

    return sb.toString();
  }

  /**
   * 4 bytes 값을 String으로 변환합니다.
   * 
   * @param i
   *          4 bytes 값
   * 
   * @return String 형태의 4 bytes 값
   */
  public static String toString(int i) {
    byte b[] = new byte[4];

    // Splits the int big-endian, so 0x01020304 prints as "01:02:03:04".
    b[0] = (byte) (i >> 0x18);
    b[1] = (byte) (i >> 0x10);
    b[2] = (byte) (i >> 0x08);
    b[3] = (byte) i;

    return toString(b);
  }

  /**
   * 8 bytes 값을 String 형태로 변환합니다.
   * 
   * @param l
   *          8 bytes 값
   * 
   * @return String 형태의 8 bytes 값
   */
  public static String toString(long l) {
    // Prints the high int and then the low int, giving eight colon-separated pairs.
    return toString((int) (l >> 0x20)) + ":" + toString((int) l);
  }
}
