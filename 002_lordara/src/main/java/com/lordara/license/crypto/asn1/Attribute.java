/*
 * Represents one attribute as an object identifier together with an ordered array of ASN.1 values.
 * decode reads them from a two-component structure: an ObjectID, then a SET. toASN1 rebuilds the
 * SET from the array in the same order.
 */
package com.lordara.license.crypto.asn1;

/**
 * X.501 스펙상의 Attribute 클래스의 구조를 정의하고, 인코딩 디코딩하는 방법을 정의한다.
 *
 * Attribute ::= SEQUENCE {
 *     type AttributeType,
 *     value AttributeValueSet
 * }
 *
 * AttributeType ::= OBJECT IDENTIFIER
 * AttributeValueSet ::= SET OF AttributeValue
 *
 */
public class Attribute implements ASN1Structure {
	private ObjectID attributeType;
	/**
	 * Holds the caller's array as given; getValue hands that same array back, not a copy.
	 */
	private ASN1[] attributeValue;

	public Attribute() {
	}

	public Attribute(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	public Attribute(ObjectID type, ASN1[] value) {
		attributeType = type;
		attributeValue = value;
	}

	public void decode(ASN1 asn1) throws ASN1Exception {
		attributeType = (ObjectID) asn1.getComponentAt(0);
		SET set = (SET) asn1.getComponentAt(1);
		// Throws ClassCastException, not ASN1Exception, when component 0 is not an ObjectID or
		// component 1 is not a SET.
		attributeValue = new ASN1[set.countComponents()];
		for (int i = 0; i < set.countComponents(); i++) {
			attributeValue[i] = set.getComponentAt(i);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Attribute))
			return false;

		Attribute attribute = (Attribute) obj;
		if (!attributeType.equals(attribute.attributeType))
			return false;
		if (attributeValue.length != attribute.attributeValue.length)
			return false;
		// Compares values by position, so the same values in a different order make the attributes
		// unequal.
		for (int i = 0; i < attributeValue.length; i++) {
			if (!attributeValue[i].equals(attribute.attributeValue[i]))
				return false;
		}

		return true;
	}

	public ObjectID getType() {
		return attributeType;
	}

	public ASN1[] getValue() {
		return attributeValue;
	}

	public ASN1 toASN1() {
		SEQUENCE attribute = new SEQUENCE();

		attribute.addComponent(attributeType);

		// Adds the values in array order, so an empty array produces an empty SET.
		SET values = new SET();
		for (int i = 0; i < attributeValue.length; i++)
			values.addComponent(attributeValue[i]);

		attribute.addComponent(values);

		return attribute;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(attributeType.getName() + " = ");

		try {
			// Appends each value's rendering with no separator between values. An ASN1Exception is
			// rethrown as RuntimeException.
			for (int i = 0; i < attributeValue.length; i++) {
				sb.append(new ASN1Info(attributeValue[i]).toString());
			} // end for
		} catch (ASN1Exception e) {
			throw new RuntimeException(e.toString());
		} // end try-catch

		return sb.toString();
	}

}
