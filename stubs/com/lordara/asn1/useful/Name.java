/*
 * Stand-in for the maker's com.lordara.asn1.useful.Name (INISAFE ASN.1 library, not available):
 * an X.500 distinguished name, held as a BouncyCastle X500Name in certificate order.
 * Strings are the JDK's form, most specific RDN first ("CN=.., OU=.., O=.., C=KR"): new Name(String)
 * reads X509Certificate.getSubjectDN().getName() strings and toString() writes them as the JDK does.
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
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Name extends ASN1Object implements Principal, GeneralNameInterface, Cloneable {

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
					values.add(avas[j].getValue() instanceof ASN1String ? ((ASN1String) avas[j].getValue()).getString()
							: IETFUtils.valueToString(avas[j].getValue()));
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
		enc.encodeAny(der());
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

	/** the JDK's form, as X509Certificate.getSubjectDN().toString() gives it */
	public String toString() {
		return new X500Principal(der()).toString();
	}

	/** rfc2253 true: the RFC 2253 form of X500Principal.getName() ("CN=..,O=..,C=KR"), as for LDAP names */
	public String toString(boolean rfc2253) {
		return rfc2253 ? new X500Principal(der()).getName() : toString();
	}

	private byte[] der() {
		if (!modified && encoded != null)
			return encoded;
		try {
			return name.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
