/*
 * Stand-in for the maker's com.lordara.asn1.useful.AnotherName (INISAFE ASN.1 library, not available):
 * a GeneralName otherName { type-id, [0] EXPLICIT value }. getBytes() is the DER of the value
 * inside the [0] (for the Korean VID, an IdentifyData SEQUENCE).
 */
package com.lordara.asn1.useful;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.OtherName;

import com.lordara.asn1.ASN1OID;

public class AnotherName implements GeneralNameInterface {

	private final OtherName otherName;

	AnotherName(OtherName otherName) {
		this.otherName = otherName;
	}

	OtherName toBC() {
		return otherName;
	}

	public ASN1OID getOID() {
		return new ASN1OID(otherName.getTypeID().getId());
	}

	public byte[] getBytes() {
		try {
			return otherName.getValue().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	public int getType() {
		return 0;
	}

	public int constrains(GeneralNameInterface other) {
		if (!(other instanceof AnotherName))
			return NAME_DIFF_TYPE;
		return equals(other) ? NAME_MATCH : NAME_SAME_TYPE;
	}

	public boolean equals(Object o) {
		return (o instanceof AnotherName) && otherName.equals(((AnotherName) o).otherName);
	}

	public int hashCode() {
		return otherName.hashCode();
	}

	public String toString() {
		return otherName.getTypeID().getId() + ": " + org.bouncycastle.util.encoders.Hex.toHexString(getBytes());
	}
}
