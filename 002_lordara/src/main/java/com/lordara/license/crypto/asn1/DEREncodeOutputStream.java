/*
 * Collects bytes so that blocks come out in the reverse of their write order while each block
 * keeps its own byte order: every array write is reversed on entry and the whole buffer is
 * reversed again in toByteArray.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;

public class DEREncodeOutputStream extends ByteArrayOutputStream {

  public DEREncodeOutputStream(int size) {
    super(size);
  }

  private void copyBlock(byte[] src, int src_spos, byte[] dest, int dest_spos,
                         int len) {

    for (int i = 0; i < len; i++) {
      dest[dest_spos + i] = src[src_spos + i];
    }
  }

  private byte[] reverse(byte[] data) {
    byte tmp;
    int len = data.length - 1;

    for (int i = 0; i < len; i++) {
      tmp = data[i];
      data[i] = data[len];
      data[len--] = tmp;
    }

    return data;
  }

  /**
   * Reverses a copy, so the internal buffer stays as it is and repeated calls return the same
   * bytes.
   */
  public synchronized byte[] toByteArray() {
    return reverse(super.toByteArray());
  }

  public void write(byte[] data) {
    byte[] copy = (byte[]) data.clone();
    super.write(reverse(copy), 0, copy.length);
  }

  public void write(byte[] data, int off, int len) {
    byte[] copy = new byte[len];
    copyBlock(data, off, copy, 0, len);
    super.write(reverse(copy), 0, len);
  }

  public void write(int b) {
    super.write(b);
  }
}
