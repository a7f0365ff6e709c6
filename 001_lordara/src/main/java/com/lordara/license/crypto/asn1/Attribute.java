/*
 * Holds an attribute type OID and its values, and encodes them as a SEQUENCE of the type followed
 * by a SET of the values, in array order. decode reverses this by reading component 0 as the
 * ObjectID and component 1 as the SET.
 */
package com.lordara.license.crypto.asn1;

public class Attribute implements ASN1Structure {

  private ObjectID type;

  private ASN1 value[];

  public Attribute() {
  }

  public Attribute(ASN1 obj) throws ASN1Exception {
    decode(obj);
  }

  public Attribute(ObjectID id, ASN1 vals[]) {
    type = id;
    value = vals;
  }

  /**
   * A component 1 that is not a SET throws ClassCastException.
   */
  public void decode(ASN1 obj) throws ASN1Exception {
    type = (ObjectID) obj.getComponentAt(0);

    SET s = (SET) obj.getComponentAt(1);
    value = new ASN1[s.countComponents()];
    for (int i = 0; i < s.countComponents(); i++) {
      value[i] = s.getComponentAt(i);
    }
  }

  /**
   * Values are compared pairwise in order, so the same values in a different order are not equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Attribute)) {
      return false;
    }

    Attribute target = (Attribute) obj;

    if (!type.equals(target.type)) {
      return false;
    }

    if (value.length != target.value.length) {
      return false;
    }

    for (int i = 0; i < value.length; i++) {
      if (!value[i].equals(target.value[i])) {
        return false;
      }
    }

    return true;
  }

  public ObjectID getType() {
    return type;
  }

  /**
   * Returns the internal array itself, so changes to it alter this attribute.
   */
  public ASN1[] getValue() {
    return value;
  }

  public ASN1 toASN1() {
    SEQUENCE seq = new SEQUENCE();

    seq.addComponent(type);
    SET s = new SET();

    for (int i = 0; i < value.length; i++) {
      s.addComponent(value[i]);
    }

    seq.addComponent(s);
    return seq;
  }

  /**
   * Value renderings are joined with no separator. An ASN1Exception from ASN1Info is rethrown as a
   * RuntimeException.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(type.getName() + " = ");
    try {
      for (int i = 0; i < value.length; i++) {
        sb.append(new ASN1Info(value[i]).toString());
      }
    } catch (ASN1Exception e) {
      throw new RuntimeException(e.toString());
    }
    return sb.toString();
  }
}
