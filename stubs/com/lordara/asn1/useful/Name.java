/*
 * Stand-in for the maker's com.lordara.asn1.useful.Name (INISAFE ASN.1 library, not available):
 * an X.500 distinguished name, held as a BouncyCastle X500Name in certificate order.
 * Strings are the JDK's form, most specific RDN first ("CN=.., OU=.., O=.., C=KR"): new Name(String)
 * reads X509Certificate.getSubjectDN().getName() strings and toString() writes the same form.
 * equals/hashCode compare the attribute values (not their string types), so a Name made from a
 * string equals the one decoded from the certificate. getEncoded() of a decoded Name is its DER as read.
 */
package com.lordara.asn1.useful;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Name extends ASN1Object implements Principal, GeneralNameInterface, Cloneable {

	/** the keywords of the JDK's DN strings */
	private static final String[][] KEYWORDS = {
		{ "2.5.4.3", "CN" }, { "2.5.4.6", "C" }, { "2.5.4.7", "L" }, { "2.5.4.8", "ST" },
		{ "2.5.4.10", "O" }, { "2.5.4.11", "OU" }, { "2.5.4.9", "STREET" }, { "2.5.4.5", "SERIALNUMBER" },
		{ "0.9.2342.19200300.100.1.25", "DC" }, { "0.9.2342.19200300.100.1.1", "UID" },
		{ "1.2.840.113549.1.9.1", "EMAILADDRESS" },
	};

	private X500Name name;

	public Name() {
		name = new X500Name(new org.bouncycastle.asn1.x500.RDN[0]);
	}

	public Name(String dn) {
		set(dn);
	}

	Name(X500Name name) {
		this.name = name;
	}

	/** parses a DN string of the JDK's form (RFC 1779 / RFC 2253 keywords) */
	public void set(String dn) {
		name = X500Name.getInstance(new X500Principal(dn).getEncoded());
		modified = true;
	}

	X500Name toX500Name() {
		return name;
	}

	/** appends an RDN as the most specific one */
	public void add(RDN rdn) {
		org.bouncycastle.asn1.x500.RDN[] old = name.getRDNs();
		org.bouncycastle.asn1.x500.RDN[] rdns = new org.bouncycastle.asn1.x500.RDN[old.length + 1];
		System.arraycopy(old, 0, rdns, 0, old.length);
		rdns[old.length] = rdn.toBC();
		name = new X500Name(rdns);
		modified = true;
	}

	/** the values of an attribute given by keyword ("CN") or dotted OID, most specific first */
	public String[] get(String attr) {
		ASN1ObjectIdentifier oid = attr.matches("[0-2](\\.\\d+)+") ? new ASN1ObjectIdentifier(attr)
				: BCStyle.INSTANCE.attrNameToOID(attr);
		ArrayList<String> values = new ArrayList<String>();
		org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			AttributeTypeAndValue[] avas = rdns[i].getTypesAndValues();
			for (int j = 0; j < avas.length; j++)
				if (avas[j].getType().equals(oid))
					values.add(IETFUtils.valueToString(avas[j].getValue()));
		}
		return values.toArray(new String[0]);
	}

	public boolean isNullDN() {
		return name.getRDNs().length == 0;
	}

	public int getType() {
		return 4;
	}

	public int constrains(GeneralNameInterface other) {
		if (!(other instanceof Name))
			return NAME_DIFF_TYPE;
		org.bouncycastle.asn1.x500.RDN[] mine = name.getRDNs();
		org.bouncycastle.asn1.x500.RDN[] theirs = ((Name) other).name.getRDNs();
		if (equals(other))
			return NAME_MATCH;
		if (isPrefix(theirs, mine))
			return NAME_WITHIN;
		if (isPrefix(mine, theirs))
			return NAME_WIDENS;
		return NAME_SAME_TYPE;
	}

	private static boolean isPrefix(org.bouncycastle.asn1.x500.RDN[] prefix, org.bouncycastle.asn1.x500.RDN[] rdns) {
		if (prefix.length > rdns.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (!IETFUtils.rDNAreEqual(prefix[i], rdns[i]))
				return false;
		return true;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (!modified && encoded != null) {
			enc.encodeAny(encoded);
			return;
		}
		try {
			enc.encodeAny(name.getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		try {
			name = X500Name.getInstance(ASN1Primitive.fromByteArray(der));
		} catch (IOException | IllegalArgumentException e) {
			throw new ASN1Exception("not a Name: " + e);
		}
		encoded = der;
		modified = false;
	}

	public Object clone() {
		return new Name(name);
	}

	public boolean equals(Object o) {
		return (o instanceof Name) && name.equals(((Name) o).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String getName() {
		return toString();
	}

	public String toString() {
		return toString(false);
	}

	/** rfc2253 true: no space after the commas ("CN=..,O=..,C=KR"), as for LDAP names */
	public String toString(boolean rfc2253) {
		StringBuffer sb = new StringBuffer();
		org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			if (i < rdns.length - 1)
				sb.append(rfc2253 ? "," : ", ");
			AttributeTypeAndValue[] avas = rdns[i].getTypesAndValues();
			for (int j = 0; j < avas.length; j++) {
				if (j > 0)
					sb.append(" + ");
				sb.append(keyword(avas[j].getType())).append('=').append(IETFUtils.valueToString(avas[j].getValue()));
			}
		}
		return sb.toString();
	}

	private static String keyword(ASN1ObjectIdentifier oid) {
		for (int i = 0; i < KEYWORDS.length; i++)
			if (KEYWORDS[i][0].equals(oid.getId()))
				return KEYWORDS[i][1];
		return "OID." + oid.getId();
	}
}
