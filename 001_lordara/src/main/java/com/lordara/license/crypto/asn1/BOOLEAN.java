/*
 * ASN.1 BOOLEAN with a single content byte. Decoding accepts only length 1 and reads any nonzero
 * byte as true, while encoding writes 0xFF for true and 0x00 for false.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOLEAN extends ASN1 {

  private boolean value = false;

  protected BOOLEAN() {
    TYPE = ASN1Type.Boolean;
  }

  public BOOLEAN(boolean val) {
    this();
    value = val;
  }

  protected void decode(InputStream is, int length) throws IOException,
      ASN1Exception {
    // Any other content length is rejected before a byte is read.
    if (length != 1) {
      throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + length);
    }

    value = is.read() != 0;
  }

  protected void encode(OutputStream os) throws IOException {
    int sign = value ? 0xFF : 0x00;
    os.write(sign);
  }

  public Object getValue() {
    return new Boolean(value);
  }

  /**
   * The value must be a Boolean, otherwise the cast throws ClassCastException.
   */
  public void setValue(Object obj) {
    value = ((Boolean) obj).booleanValue();
  }

  public String toString() {
    return super.toString() + value;
  }
}
