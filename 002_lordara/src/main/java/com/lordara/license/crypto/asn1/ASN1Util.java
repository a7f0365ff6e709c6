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

/** ASN.1 처리에 쓰이는 유틸리티 클래스 */
public class ASN1Util {

	/**
     * Initializes an byte array filling 0 completely
     *
     * <p>모든 배열의 원소들을 0으로 초기화한다.</p>
     * @param block 초기화할 배열
     */
	public static void fillZeros(byte[] block) {
		// Same as fillZeros(block, 0, block.length); an empty array is left as it is.
		fillZeros(block, 0, block.length);
	}

	/**
     * Initializes an byte array from offset filling 0
     *
     * <p>배열의 원소들을 지정한 오프셋부터 len만큼 0으로 초기화한다.</p>
     * @param block  초기화할 배열
     * @param  off 시작오프셋
     * @param  len 배열의 최대길이 offset+length 가 배열의 길이를 초과하는지 체크하지 않는다
     */
	public static void fillZeros(byte[] block, int off, int len) {
		for (int i = off; i < off + len; i++)
			block[i] = 0;
	}

	/**
     * Initializes an integer array filling 0 completely
     *
     * <p>모든 배열의 원소들을 0으로 초기화한다.</p>
     * @param block  초기화할 배열
     */

	public static void fillZeros(int[] block) {
		fillZeros(block, 0, block.length);
	}

	/**
     * Initializes an integer array from offset filling 0
     *
     * <p>배열의 원소들을 지정한 오프셋부터 len만큼 0으로 초기화한다.</p>
     * @param block  초기화할 배열
     * @param  off 시작오프셋
     * @param  len 배열의 최대길이 offset+length 가 배열의 길이를 초과하는지 체크하지 않는다
     */
	public static void fillZeros(int[] block, int off, int len) {
		for (int i = off; i < off + len; i++)
			block[i] = 0;
	}

	/**
     * Copies an byte array
     *
     * <p>배열의 값을 다른 배열에 복사한다.</p>
     * @param src 복사할 원본배열
     * @param dst 복사될 배열
     */

	public static void copy(byte[] src, byte[] dst) {
		// dst must hold at least src.length elements; a shorter dst throws after the leading
		// elements have already been copied.
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
	}

	 /**
     * Copies an byte array specific length from position
     *
     * <p>지정한 오프셋의 len만큼 다른 배열에 복사한다.</p>
     * @param src 복사할 원본배열
     * @param srcOff 배열의 시작 위치
     * @param dst 복사될 목표배열
     * @param dstOff 배열의 시작 위치
     * @param len 복사할 길이
     */
	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		// Copies front to back, so when src and dst are the same array and dstOff is greater than
		// srcOff, overlapping elements are read after being overwritten.
		for (int i = 0; i < len; i++) {
			dst[dstOff + i] = src[srcOff + i];
		}
	}

	 /**
     * Copies an integer array
     *
     * <p>배열의 값을 다른 배열에 복사한다.</p>
     * @param src 복사할 원본배열
     * @param dst 복사될 목표배열
     */
	public static void copy(int[] src, int[] dst) {
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
	}

	/**
    * Copies an integer array specific length from position
    *
    * <p>지정한 오프셋의 len만큼 다른 배열에 복사한다.</p>
    * @param src 복사할 원본배열
    * @param srcOff 배열의 시작 위치
    * @param dst 복사될 목표배열
    * @param dstOff 배열의 시작 위치
    * @param len 복사할 길이
    */
	public static void copy(int[] src, int srcOff, int[] dst, int dstOff, int len) {
		for (int i = 0; i < len; i++) {
			dst[dstOff + i] = src[srcOff + i];
		}
	}

	/**
    * Compares an byte array is equals
    *
    * <p>두 배열의 값을 비교한다.</p>
    * @param block1 비교할 배열1
    * @param block2 비교할 배열2
    * @return 두 배열의 값이 같으면 true, 아니면 false
    */
	public static boolean equals(byte[] block1, byte[] block2) {
		// Arrays of different length are unequal without looking at contents. The offset form
		// below has no such check and throws if length runs past either array.
		if (block1.length != block2.length)
			return false;
		return equals(block1, 0, block2, 0, block1.length);
	}

	public static boolean equals(byte[] block1, int off1, byte[] block2, int off2,
			int length) {
		for (int i = 0; i < length; i++) {
			if (block1[off1 + i] != block2[off2 + i])
				return false;
		}
		return true;
	}

	/**
	 * Turns Base64 text into Java string-literal source. Every line is quoted, all but the last
	 * end with " +", and the last ends with ";". Lines AB and CD become "AB" + and "CD"; on
	 * separate lines.
	 */
	private static String base64Format(byte[] base64Bytes) {
		try {
			BufferedReader breader =
				new BufferedReader(new InputStreamReader(new ByteArrayInputStream(base64Bytes)));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(baos);

			String line, previousLine = null;
			while ((line = breader.readLine()) != null) {
				if (previousLine != null) {
					writer.println("\"" + previousLine + "\" +");
				}
				previousLine = line;
			}
			writer.println("\"" + previousLine + "\";");
			writer.flush();

			return new String(baos.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] base64ToBytes(String base64String) {
		// Stays null when decoding fails, so callers must check for a null result.
		byte[] result=null;
		try {
			result = decodeBase64(base64String.getBytes());
		}catch(Base64Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] decodeBase64(byte[] base64Bytes) throws Base64Exception {
		Base64InputStream b64is =
			new Base64InputStream(new ByteArrayInputStream(base64Bytes));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];
		int i;
		try {
			// Reads until the stream reports no more data. An IOException surfaces as
			// Base64Exception carrying only its message.
			while ((i = b64is.read(buf)) > 0) {
				baos.write(buf, 0, i);
			}
		} catch (IOException e) {
			throw new Base64Exception(e.getMessage());
		}
		return baos.toByteArray();
	}

	public static byte[] encodeBase64(byte[] bytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Base64OutputStream b64os = new Base64OutputStream(baos, false);

		try {
			b64os.write(bytes);
			// flush pushes buffered encoder output into baos before its bytes are taken.
			b64os.flush();

			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static byte[] encodeBase64(byte[] bytes, boolean crlf) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Base64OutputStream b64os = new Base64OutputStream(baos, crlf);

		try {
			b64os.write(bytes);
			b64os.flush();

			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static void fillArray(byte[] array, InputStream is) throws IOException {
		int offset = 0, read = 0;
		int length = array.length;

		// read may return fewer bytes than asked, so this loops until the array is full. End of
		// stream before that throws EOFException. An empty array asks for 0 bytes and returns at
		// once.
		do {
			read = is.read(array, offset, length);
			if(read < 0)
				throw new EOFException();

			offset += read;
			length -= read;
		} while(length > 0);
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		byte[] buffer = new byte[10240];
		int i;
		// Reads to end of stream and leaves the stream open.
		while((i = in.read(buffer)) != -1) {
			baos.write(buffer, 0, i);
		}
		return baos.toByteArray();
	}

	public static byte[] resizeArray(byte[] array, int len) {
		// A shorter len truncates and a longer one pads with zeros: 3 bytes resized to 5 end in
		// two 0 bytes.
		byte[] result = new byte[len];
		System.arraycopy(array, 0, result, 0, Math.min(len, array.length));
		return result;
	}

	public static Object[] resizeArray(Object[] array, int len) {
		// Keeps the runtime component type, so a String[] input can be cast back to String[].
		// Extra slots are null.
		Object[] objs = (Object[])Array.newInstance(array.getClass().getComponentType(), len);
		System.arraycopy(array, 0, objs, 0, Math.min(len, array.length));
		return objs;
	}

	public static Object[] toArray(Vector v) {
		Object[] objs = new Object[v.size()];
		v.copyInto(objs);
		return objs;
	}

	public static Object[] toArray(Vector v, Class cls) {
		// copyInto throws ArrayStoreException if an element is not an instance of cls.
		Object[] objs = (Object[])Array.newInstance(cls, v.size());
		v.copyInto(objs);
		return objs;
	}

	public static String toBase64String(byte[] unencoded) {
		return toBase64String(unencoded, false);
	}

	public static String toBase64String(byte[] unencoded, boolean format) {
		byte[] b64bytes = encodeBase64(unencoded);

		if(format)
			return base64Format(b64bytes);

		return new String(b64bytes);
	}

	/**
	 * Returns the digit value of c in the given base, with letters of either case counting from
	 * 10. It returns -1 if c is not a digit or not below base: 'f' in base 16 gives 15, 'g' gives
	 * -1.
	 */
	public static int toByte(char c, int base) {
		int result = -1;

		if(c >= '0' && c <= '9')
			result = c - '0';
		else if(c >= 'A' && c <= 'Z')
			result = c - 'A' + 10;
		else if(c >= 'a' && c <= 'z')
			result = c - 'a' + 10;

		if(result >= 0 && result < base)
			return result;
		return -1;
	}

	public static byte[] toByteArray(String hexString){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int strLen = hexString.length();

		int leftNibble = -1, rightNibble = -1;
		// Characters that are not hex digits are skipped, so "0A:1b" yields {0x0A, 0x1B}. A lone
		// final nibble is dropped, so "ABC" yields {0xAB}.
		for(int i = 0; i < strLen; i++) {
			if(leftNibble == -1) {
				leftNibble = toByte(hexString.charAt(i), 16);
			} else {
				rightNibble = toByte(hexString.charAt(i), 16);
			}

			if(leftNibble != -1 && rightNibble != -1) {
				baos.write((leftNibble << 4) | rightNibble);
				leftNibble = rightNibble = -1;
			}
		}

		return baos.toByteArray();
	}

	public static String toPem(byte[] bin, String header, boolean isBase64Encoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
		try {
			String br = System.getProperty("line.separator");
			if (header == null) header = "PRIVACY-ENHANCED MESSAGE";
			// Uses the platform line separator and default charset. With isBase64Encoded true, bin
			// is written as it is; otherwise it is Base64-encoded with crlf set.
			out.write(("-----BEGIN " + header + "-----" +br).getBytes());
			if(!isBase64Encoded)
				out.write(encodeBase64(bin, true));
			else
				out.write(bin);
			out.write((br + "-----END " + header + "-----" +br).getBytes());
		} catch (IOException e) {}
		return new String(out.toByteArray());

	}

	/** toString(byteArray, 0, byteArray.length)와 동일하다
	 * @param byteArray	바이트형 배열
	 * @return	해당 배열의 모든 원소로 이루어진 String
	 */
	public static String toString(byte[] byteArray){
		return toString(byteArray, 0, byteArray.length);
	}

	/**
	 * 입력 배열의 원소들을 하나의 String으로 만들어서 반환한다.
	 * 각 원소는 대문자 16진수 2자리로 나타내고, 원소 사이에는 콜론(:)을 구분자로 한다.
	 * offset + length 가 배열의 길이를 넘으면 배열의 끝까지만 변환한다.
	 *
	 * @param byteArray 바이트형 배열
	 * @param offset	시작 인덱스
	 * @param length	원소의 갯수
	 * @return	length개의 배열원소로 이루어진 String
	 */
	public static String toString(byte[] byteArray, int offset, int length) {

		// 인자 에러 체크
		if(byteArray.length < offset + length)
			length = byteArray.length - offset;

		// 처리 루틴
		StringBuffer sb = new StringBuffer(2 * length);
		// After clamping, offset 1 and length 5 on a 3-byte array convert 2 bytes. Bytes are
		// joined with colons: {0x0A, (byte)0xFF} gives "0A:FF".
		boolean bStringBeginning = true;
		for(int i = 0; i < length; ++i){
			if(bStringBeginning)
				bStringBeginning = false;
			else
				sb.append(":");
			sb.append(toString(byteArray[offset + i]));
		}

		return sb.toString();  //< StringBuffer 를 String 으로 변환하여 반환한다.
	}

	/**
	 * 바이트(1바이트)형의 값 1개를 2개의 16진수 문자 값으로 바꾸어준다.
	 * @param value 두 개로 나누고 싶은 바이트형 값
	 * @return 그 바이트형 값을 두 개로 나눈 16진수 문자열
	 */
	public static String toString(byte value){
		StringBuffer sb = new StringBuffer(2);
		// Masking before the shift drops the sign bits of the promoted byte, so (byte)0xF3 gives F
		// and 3.
		int	leftNibble = (value & 0xF0) >> 4;
		int rightNibble = value & 0x0F;

		sb.append(new Character((char)((leftNibble > 9) ? ('A' + leftNibble - 10) : ('0' + leftNibble))));
		sb.append(new Character((char)((rightNibble > 9) ? ('A' + rightNibble - 10) : ('0' + rightNibble))));
		return sb.toString();
	}

	/**
	 * 정수(4바이트)형의 값 1개를 8개의 16진수 문자 값으로 바꾸어준다.
	 * @param value 8개로 나누고 싶은 정수형 값
	 * @return 그 정수형 값을 8개로 나눈 16진수 문자열
	 */
	public static String toString(int value){
		byte[] byteArray = new byte[4];

		// Most significant byte first: 0x12345678 gives "12:34:56:78".
		byteArray[0] = (byte)(value >> 24);
		byteArray[1] = (byte)(value >> 16);
		byteArray[2] = (byte)(value >> 8);
		byteArray[3] = (byte)(value);

		return toString(byteArray);
	}
	/**
	 * 정수(8바이트)형의 값 1개를 16개의 16진수 문자 값으로 바꾸어준다.
	 * @param value 16개로 나누고 싶은 정수형 값
	 * @return 그 정수형 값을 16개로 나눈 16진수 문자열
	 */
	public static String toString(long value){
		// High word first, giving eight colon-separated pairs: 1L gives "00:00:00:00:00:00:00:01".
		return toString((int) (value >> 32)) + ":" + toString((int)value);
	}
}
