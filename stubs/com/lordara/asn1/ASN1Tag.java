/*
 * Stand-in for the maker's com.lordara.asn1.ASN1Tag (INISAFE ASN.1 library, not available).
 * Tags are identifier octets: makeContextTag(1) is 0xA1 (context-specific, constructed), the form
 * the callers hand to encodeExplicit/decodeExplicit/nextIsOptional and compare with 161/162.
 */
package com.lordara.asn1;

public class ASN1Tag {

	public static int makeContextTag(int n) {
		return 0xA0 | n;
	}

	public static int makeExplicitTag(int n) {
		return 0xA0 | n;
	}

	public static String tagToString(int tag) {
		if ((tag & 0xC0) == 0x80)
			return "[" + (tag & 0x1F) + "]";
		return "0x" + Integer.toHexString(tag);
	}
}
