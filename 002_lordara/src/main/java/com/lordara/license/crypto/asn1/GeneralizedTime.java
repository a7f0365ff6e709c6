package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 - Generalized Time 에 대응되는 클래스이다.
 */

public class GeneralizedTime extends ASN1 {

  private String generalizedTime;

  protected GeneralizedTime() {
    TYPE = ASN1Type.GeneralizedTime;
  }

  /**
   * ASN1 GeneralizedTime 객체 생성자
   *
   * @see ASN1
   */
  public GeneralizedTime(String s) {
    this();
    generalizedTime = s;
  }

  /**
   * Content bytes are taken in the platform default charset with no format check. A negative len
   * throws NegativeArraySizeException.
   */
  protected void decode(InputStream is, int len) throws IOException {
    byte[] buf = new byte[len];
    ASN1Util.fillArray(buf, is);
    generalizedTime = new String(buf);
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(generalizedTime.getBytes());
  }

  /**
   * GeneralizedTime 의 값을 얻는다
   */
  public Object getValue() {
    return generalizedTime;
  }

  /**
   * GeneralizedTime 객체의 값을 지정한다.
   *
   * @param obj GeneralizedTime 값
   */
  public void setValue(Object obj) {
    // The value must be a String, otherwise a ClassCastException is thrown.
    this.generalizedTime = (String) obj;
  }

  public String toString() {
    return super.toString() + generalizedTime;
  }
}
