package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * ASN.1 객체를 정의하는 추상 클래스이다. Primitive 유형과 Constructed 유형 객체(SEQUENCE, SET)는
 * 이 클래스를 상속 받아 각자의 특성에 맞게 객체를 정의하여야 한다.
 */
public abstract class ASN1 {
  
  protected ASN1Type TYPE;	// 이 인스턴스의 ASN.1 유형

  /**
   * One id is kept for all listeners. Each addNotifier call replaces it, so encodeTo passes the id
   * from the most recent registration to every listener.
   */
  private int notifierID;
  /** 이 객체의 부호화 전에 호출되는 Notifier 리스너 배열 */
  private ASN1Notifier[] notifier;
  boolean streamMode;
  
  /* 불확정 길이 비트 (BER/CER 부호화 전용) */
  boolean indefiniteFlag = false;
  
  /** Constructed 비트 */
  boolean constructedFlag = false;
  
  public ASN1() {
    this.streamMode = false;
  }
  
  /**
   * 이 ASN.1 객체에 구성 요소(콘텐츠)를 추가한다. 
   * @param component 콘텐츠로서 추가할 ASN.1 객체.
   */
  public void addComponent(ASN1 component) throws ASN1Exception {
    // The base class holds no components and always throws. Types that hold components must
    // override this, countComponents and getComponentAt.
    throw new ASN1Exception(TYPE.getName() + "\uc740(\ub294) addComponent()\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
  }
  
  /**
   * 이 객체를 부호화하기 전에 호출될 감시리스너 등록
   *
   * @param notifier 등록할 감시리스너
   * @param id 등록한 ASN1Notifier 객체를 식별하기 위한 정수
   */
  public void addNotifier(ASN1Notifier notifier, int id) {
    this.notifierID = id;
    if (this.notifier == null) {
      this.notifier = new ASN1Notifier[]{notifier};
    } else {
      // The array grows by one slot per registration and keeps order, so listeners run in the
      // order they were added.
      this.notifier = (ASN1Notifier[])resizeArray(this.notifier, this.notifier.length + 1);
      this.notifier[this.notifier.length-1] = notifier;
    }
  }
  
  
  /** 
   * 이 ASN.1 객체의 구성 요소 수를 반환한다.
   * @return 이 객체의 구성 요소 수. 
   */
  public int countComponents() throws ASN1Exception {
    throw new ASN1Exception(TYPE.getName() + "\uc740(\ub294) countComponents()\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
  }
  
  
  /**
   * 입력 스트림으로부터 바이트들을 읽어 이 ASN.1 객체에 저장한다.
   * @param in 부호화된 바이트들을 읽을 입력 스트림.
   * @param len 길이 값. 
   * @throws IOException 입/출력 예외 발생시
   */
  protected abstract void decode(InputStream in, int len)
      throws ASN1Exception, IOException;


  /**
   * 이 ASN.1 객체의 값을 스트림(out)에 쓴다.
   * @param out 출력 스트림.
   * @throws IOException 스트림 관련 에러, 또는 부호화 과정에서의 에러
   */
  protected abstract void encode(OutputStream out) throws IOException;


  /**
   * 이 ASN.1 객체를 전달된 출력 스트림에 부호화한다. 실제 부호화 작업을 수행하는
   * encode(OutputStream)은 각각의 ASN.1 객체가 가지고 있어야 한다. 
   * @param os 부호화된 결과 바이트들을 쓸 출력 스트림.
   * @param mode 스트림 모드 여부.
   */
  public void encodeTo(OutputStream os, boolean mode) throws IOException {
    // Listeners run before streamMode is set and before anything is written. An ASN1Exception from
    // any listener stops the remaining listeners, and it reaches the caller as an IOException with
    // no output written.
    if (this.notifier != null) {
      try {
        for (int i = 0; i < this.notifier.length; i++) {
          this.notifier[i].callNotified(this, this.notifierID);
        }
      } catch (ASN1Exception e) {
        throw new IOException("ASN1Notifier \uc624\ub958 \ubc1c\uc0dd: " + e.toString());
      }
    }
    // This is set on every call, so it holds the mode of the latest encodeTo, not a fixed setting.
    this.streamMode = mode;
    this.encode(os);
  }
  
  
  /**
   * 이 ASN.1 객체의 유형 정보를 반환하는 메소드.
   * @return ASN.1 객체의 유형 정보를 성분으로 갖는 ASN1Type 객체를 반환.
   */
  public ASN1Type getAsn1Type() {
    return this.TYPE;
  }
  
  
  /**
   * 이 ASN.1 객체의 n 번째 유형의 구성요소를 반환한다. 
   * @param n 지정한 구성요소의 위치 값. 0부터 셈.
   * @return 구성요소 ASN1 객체.
   */
  public ASN1 getComponentAt(int n) throws ASN1Exception {
    throw new ASN1Exception(TYPE.getName() + "\uc740(\ub294) getComponentAt(int)\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
  }
  
  
  /**
   * 부호화할 데이터 값을 반환한다.
   * @return Java 표현 형태의 객체.
   */
  public abstract Object getValue();
  
  
  /**
   * 이 ASN.1 객체가 특정 유형인지 아닌지를 확인한다.
   * @param type 검사하고자 하는 ASN1Type
   * @return 해당 유형이면 true, 아니면 false를 리턴한다.
   */
  public boolean instanceOf(ASN1Type type) {
    // CONTEXT-SPECIFIC objects are matched by class because ASN1Type.create rewrites their tag
    // number. A TYPE comparison against ConSpec (tag 0x80) would match only tag 0x80.
    if (type.equals(ASN1Type.ConSpec))
      return this instanceof ConSpec;
    return this.TYPE.equals(type);
  }
  
  
  /** 이 객체가 Primitive / Constructed Encoding 인지여부를 확인
   * @return Constructed Encoding 이면 true
   */
  public boolean isConstructed() {
    return this.constructedFlag;
  }
  
  
  /** 이 객체의 길이값이 불확정 길이인지 확인하는 메소드 (BER/CER 전용 메소드)
   * @return 불확정길이로 부호화가 필요하면 true를 리턴한다.
   */
  public boolean isIndefinite() {
    return this.indefiniteFlag;
  }
  
  
  /**
   * The new array keeps the runtime component type of orig, so the cast to ASN1Notifier[]
   * succeeds. A smaller newSize drops the trailing elements.
   */
  private Object[] resizeArray(Object[] orig, int newSize) {
    Object[] newObj = (Object[])Array.newInstance(
                                  orig.getClass().getComponentType(),newSize);
    System.arraycopy(orig, 0, newObj, 0, Math.min(newSize,orig.length));
    return newObj;
  }
  
  
  /**
   * 불확정 길이로 부호화할 것인지 아닌지를 설정한다.
   * (BER/CER 전용 메소드)
   * @param set 불확정 길이 부호화 활성화 여부.
   */
  public void setIndefinite(boolean set) {
    this.indefiniteFlag = set;
  }
  
  /**
   * 객체의 클래스 타입에 따라 값을 설정한다. 
   * @param value 설정할 값
   */
  public abstract void setValue(Object value);
  
  
  /** 
   * 이 ASN.1 객체의 정보를 문자열로 반환한다.
   * @return ASN.1 유형과 이름과 값을 문자열로 반환한다.
   */
  public String toString() {
    StringBuffer desc = new StringBuffer();
    desc.append(TYPE.getName());
    if (this.constructedFlag)
      desc.append("<constructed>");
    if (this.indefiniteFlag)
      desc.append("<indefinite>");
    // The text ends with " = " and carries no value; the value is not appended here.
    desc.append(" = ");
    return desc.toString();
  }
}
