package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * 테스트 및 ASN.1 데이터 디버깅을 위해 ASN1 데이터에 대한 유용한 정보를 담고 있는 클래스.
 */
public class ASN1Info {
  /** 부호화 형식 */
  private int format = DER;
  /** byte배열 상태의 DER ASN.1 객체 */
  private byte[] derEncoded;
  /** 이 클래스가 관리하는 루트 ASN.1 객체 */
  private ASN1 asn1;

  /** 부호화 유형 - 이진 DER */
  private static final int DER = 1;
  /** 부호화 유형 - Base64 형식의 DER (예, PEM) */
  private static final int PEM = 2;

  
  /**
   * Every byte handed to the caller is copied, so after decoding the copy equals exactly the DER
   * bytes consumed. For PEM input these are the bytes after Base64 decoding. skip() passes
   * straight to the wrapped stream and is not recorded.
   */
  class TraceInputStream extends FilterInputStream {
    /** 읽은 바이트들을 추적하기 위한 바이트 배열 출력 스트림 */
    private ByteArrayOutputStream baos;
    
    public TraceInputStream(InputStream in) {
      super(in);
      baos = new ByteArrayOutputStream(8192);
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
      // Only the count actually returned is recorded. A return of -1 or 0 records nothing.
      int i = in.read(b, off, len);
      if (i > 0)
        baos.write(b, off, i);
      return i;
    }
    
    public int read() throws IOException {
      int i = in.read();
      if (i != -1)  // EOF가 아니면
        baos.write(i);
      return i;
    }
    
    public byte[] getTracedData() {
      return baos.toByteArray();
    }
  } // inner class end
  
  
  /**
   * ASN.1 객체를 관리하지 않는 빈 ASN1Info를 생성한다.
   */
  public ASN1Info() {    
  }
  

  /**
   * 원시 ASN.1 데이터(연속된 byte배열)의 정보를 관리하는 ASN1Info 인스턴스를 생성한다.
   * @param asn1Data Raw 데이터 형태의 ASN.1 데이터.
   * @throws ASN1Exception ASN.1 데이터를 복호화할 수 없는 경우.
   */
  public ASN1Info(byte[] asn1Data) throws ASN1Exception 
  {
    try {
      encodeStream(new ByteArrayInputStream(asn1Data));
    } catch (IOException e) {
      // Any IOException from the byte array is reported as an ASN1Exception.
      throw new ASN1Exception("\uc608\uc0c1\uce58 \ubabb\ud55c ASN.1 \uac1d\uccb4\uc758 \ub9c8\uc9c0\ub9c9\uc5d0 \ub3c4\ub2ec\ud588\uc2b5\ub2c8\ub2e4.");
    }
  }

  
  /**
   * 입력 스트림으로부터 ASN.1 객체를 읽어 이를 관리하는 
   * ASN1Info 인스턴스를 생성한다. 입력 스트림이 PEM 문자열일 경우, 
   * 자동으로 Base64 복호화한다.
   * @param in 입력 스트림.
   * @throws IOException 입력 스트림 관련 에러
   * @throws ASN1Exception DER 부호화되지 않은 스트림.
   */
  public ASN1Info(InputStream in) throws IOException, ASN1Exception
  {
    encodeStream(in);
  }

  
  /**
   * 주어진 ASN.1 객체를 관리하는 ASN1Info 인스턴스를 생성한다.
   * @param asn1 기존의 ASN1 객체.
   */
  public ASN1Info(ASN1 asn1) throws ASN1Exception
  {
	  this.asn1 = asn1;
	  // The DER bytes are computed once here. Later changes to the object are not reflected in
	  // toByteArray or writeTo.
	  this.derEncoded = new DERCoder().encode(this.asn1);
  }

  
  public int countComponents() throws ASN1Exception {
	  return asn1.countComponents();
  }
  
  /**
   * 입력 스트림으로부터 ASN.1 객체를 생성한다.
   * @param in 원시 ASN.1 객체를 취할 입력 스트림.
   * @throws ASN1Exception -
   * @throws IOException -
   */
  private void encodeStream(InputStream in) throws IOException, ASN1Exception 
  {
		// The pushback buffer must hold the ten bytes unread below. 20 leaves room for that.
		PushbackInputStream pin = new PushbackInputStream(in, 20);
		byte[] firstBytes = new byte[10];
		boolean b64encoded = false;
		int ignore = pin.read(firstBytes);
		// "-----BEGIN" is exactly ten characters, the size of firstBytes.
		if (new String(firstBytes).equals("-----BEGIN")) {
			// PEM 형식 문자열인 경우, base64로 복호화한다.
			b64encoded = true;
			int i;
	    while ((i = pin.read()) != '\r' && i != '\n' && i != -1);  // 다음 라인 찾기
	    if (i == '\r') ignore = pin.read();
	    format = PEM;
	    in = new Base64InputStream(pin);
		} else {
			// 첫 바이트로 Base64 문자열인지 판단
			pin.unread(firstBytes);
			int c = pin.read(); // 첫 바이트
			pin.unread(c); //첫 바이트를 unread
			// The first byte decides the format. 'A'..'M' or 'g'..'z' is taken as Base64 text;
			// anything else is binary DER. Example: a SEQUENCE tag 0x30 ('0') falls outside both
			// ranges, so it is read as DER.
			if (c < 'A' || c > 'M') {
				if (c < 'g' || c > 'z') {
					format = DER; // Base64 문자열이 아니라고 판단
					in = pin;
				} else {
					format = PEM;
					in = new Base64InputStream(pin);
				}
			} else {
				format = PEM;
				in = new Base64InputStream(pin);
			}
		}
		try {
			TraceInputStream cin = new TraceInputStream(in);
			DERCoder coder = new DERCoder();
			this.asn1 = coder.decode(cin);
			this.derEncoded = cin.getTracedData();
		} catch (ASN1Exception e) {
			// On a decode failure both fields are cleared, so no partial result stays behind.
			this.asn1 = null;
			this.derEncoded = null;
			throw e;
		}
		if (b64encoded == true) {
	    // 입력 스트림에 PEM을 위한 footer가 있으므로 이를 읽어 
	    // "-----END"와 다음 라인까지 버린다.
			pin.skip(10);
			int n;
			while ((n = pin.read()) != '\n' && n != '\r' && n != -1);
			if (n == '\r') ignore = pin.read();
		}
	}

  /**
   * 이 ASN.1 객체의 n 번째 구성요소를 반환한다.
   * @param n 지정한 구성요소의 위치 값. 0부터 셈.
   * @return n번째 구성요소의 ASN.1 객체.
   */
  public ASN1 getComponentAt(int n) throws ASN1Exception {
  	return asn1.getComponentAt(n);
  }
  
  
  /**
   * 바이트 배열 형태의 ASN.1 객체로부터 구성 요소의 크기 값을 추출한다.
   * @param bytes 길이 값을 읽을 바이트 배열.
   * @param from 길이 값의 첫 바이트 위치.
   * @param retPos 콘텐츠의 시작 위치를 돌려받을 배열.
   */
  private int getContentSize(byte[] bytes, int from, int[] retPos)
      throws ASN1Exception
  {
    // The first length byte has three forms. 0x00..0x7F is the length itself. 0x80 means
    // indefinite length. 0x8N means N big-endian length bytes follow. Example: 82 01 F4 gives 500,
    // with content starting three bytes after from. retPos[0] always receives the content start.
    int ent       = bytes[from++] & 0x0ff;
    int tmp       = 0;
    
    if (ent <= 0x7f) {
      retPos[0] = from;
      return ent;
    }
    
    if (ent == 0x80) {
        
      // 불확정 길이(indefinite length) 형식의 경우, 
      // 콘텐츠 끝을 나타내는 "00 00"까지의 바이트 수를 센다.
      int i;
      retPos[0] = from;
      try {
        // Counts the bytes before the first 00 00 pair. Running past the array end is reported as
        // an ASN1Exception.
        for (i=from; bytes[i]!=0 || bytes[i+1]!=0; i++);
        tmp = i - from;
      } catch (Exception ex) {
        throw new ASN1Exception("ASN.1 \ubb34\ud55c \uae38\uc774(indefinite length) \ud615\uc2dd\uc5d0 \ub300\ud55c \ubcf5\ud638\ud654 \uc624\ub958 \ubc1c\uc0dd!");
      }
    } else {    // 2번째 부터 len번째 바이트 까지가 길이값을 위한 바이트
      tmp = ent & 0x7f;
      // 길이 정보를 위한 바이트의 수가 5이상이면 예외를 발생시킨다.
      if (tmp <= 4) {
        ent = 0;
        for (int i=tmp;--i>=0;) {
          ent = (ent<<8) | (bytes[from++] & 0x0ff);
        }
        tmp = ent;
      } else {
        throw new ASN1Exception("ASN.1 \uac1d\uccb4\uc758 \ud06c\uae30\uac00 \ub108\ubb34 \ud07d\ub2c8\ub2e4.");
      }
    }
    
    retPos[0] = from;
    return tmp;
  }
  

  /** 
   * 이 ASN.1 객체의 지문(fingerprint)을 반환한다. 현재 구현되어 있지 않다.
   * @return 항상 null.
   */
  public byte[] getFingerprint() {
    return null;
  }
  
    
  /**
   * 첫번째 SEQUENCE 구문부를 반환한다.
   * @return byte배열 상태의 첫번째 SEQUENCE.
   */
  public byte[] getFirstSequence() throws ASN1Exception {
    int pos = 0;
    // 48 is 0x30, the constructed SEQUENCE tag.
    if (derEncoded[pos++] != 48)
    	throw new ASN1Exception("SEQUENCE \ud0c0\uc785\uc758 \uac1d\uccb4\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
    int first = derEncoded[pos] & 0xff;
    
    // BER/CER 에서 사용되는 불확정 길이(indefinite length) 형식은 복호화시 길이를 구할수 없음.
    if (first == 0x80)  // 불확정 길이로 부호화
      throw new ASN1Exception(
          "ASN.1 \ubb34\ud55c \uae38\uc774(indefinite length) \ud615\uc2dd\uc740 \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
    // In long form, first becomes the number of extra length bytes; in short form it is 0.
    // Example: 30 82 01 F4 gives first = 2, so pos moves from 1 to 4.
    if (first > 0x80) first  &= 0x007F;
    else              first   = 0;
    
    // 길이 필드를 건너뛴 뒤 다음 SEQUENCE 태그를 찾는다.
    pos += first + 1;
    // Takes the first 0x30 byte after the outer header as the start of the inner SEQUENCE.
    for (; derEncoded[pos] != 48; pos++);
    int startPos = pos++;  
    int[] contentPos = new int[1];
    int contentSize = this.getContentSize(derEncoded, pos, contentPos);
    
    // The copy covers tag, length field and content. Example: startPos 4 with 30 0A gives
    // contentPos 6 and size 10, so 12 bytes are copied.
    byte[] retVal = new byte[ contentSize + contentPos[0] - startPos ];
    System.arraycopy(this.derEncoded, startPos, retVal, 0, 
        contentSize + contentPos[0] - startPos);
    
    return retVal;
  }
  
  
  /** 데이터가 읽힌 실제 포맷을 반환하는 메소드
   * @return 형식 상수값(DER, PEM)
   */
  public int getFormat() {
    return this.format;
  }

  
  /**
   * 디버거 출력용 toString()으로 변환한다.
   */
  public static String print(ASN1 asn1) {
    return toString(asn1, "");
  }
  
  
  /**
   * ASN.1 데이터를 저장하는 ASN1 인스턴스를 반환한다.
   */
  public ASN1 toASN1() {
    return this.asn1;
  }
  
  
  /**
   * 현재 관리중인 ASN.1 객체를 byte[] 상태로 변환한다.
   * @return ASN.1 객체를 byte[] 상태로 표현
   */
  public byte[] toByteArray() {
    // Callers receive the stored array itself. Changing it changes what writeTo later writes.
    return this.derEncoded;
  }
  
  
  /**
   * 디버거 출력용 toString()으로 변환한다.
   */
  public String toString() {
    return toString(asn1, "");
  }
  
  
  private static String toString(ASN1 asn1, String space) {
    // Each nesting level adds four spaces to the indent. A null object yields an empty string.
    space += "    "; // 계층적 구조를 표현하기 위해 들여쓰기 4칸
    if (asn1 == null) {
      space = space.substring(2);
      return "";
    } else {
      StringBuffer ret = new StringBuffer(asn1.toString());
      ret.append("\n");
      if (asn1 instanceof Constructed) {
        try {
          for (int i=0; i<asn1.countComponents(); i++) {
            ret.append(space);
            ret.append(toString(asn1.getComponentAt(i), space));
          }
        } catch (ASN1Exception e) {
          // toString cannot throw checked exceptions, so the ASN1Exception is wrapped.
          throw new RuntimeException(e.toString());
        }
      }
      space = space.substring(2);
      return ret.toString();
    }
  }
  
  /** ASN.1 객체를 DER 바이트 배열로 출력 스트림에 쓴다.
   * 
   */
  public void writeTo(OutputStream os) throws IOException {
    os.write(this.toByteArray());
  }
}
