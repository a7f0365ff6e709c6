/*
 * Stand-in for the maker's com.lordara.asn1.ASN1OID (INISAFE ASN.1 library, not available).
 * An OBJECT IDENTIFIER held in dotted form. The callers compare it with a dotted String
 * (oid.equals("1.2.410.200004.10.1.1")) and use it as a Hashtable key, so equals() accepts both.
 * getName() gives the dictionary name of an algorithm OID and the dotted form for any other.
 */
package com.lordara.asn1;

public class ASN1OID {

	private final String oid;

	public ASN1OID(String oid) {
		this.oid = oid.trim();
	}

	public static boolean isOID(String s) {
		return s != null && s.matches("[0-2](\\.\\d+)+");
	}

	/** the dotted form */
	public String get() {
		return oid;
	}

	public String getName() {
		String name = OIDDictionary.getNameByOID(oid);
		return name != null ? name : oid;
	}

	public boolean equals(Object o) {
		if (o instanceof ASN1OID)
			return oid.equals(((ASN1OID) o).oid);
		if (o instanceof String)
			return oid.equals(((String) o).trim());
		return false;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return oid;
	}
}
