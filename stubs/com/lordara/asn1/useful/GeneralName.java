/*
 * Stand-in for the maker's com.lordara.asn1.useful.GeneralName (INISAFE ASN.1 library, not available):
 * one GeneralName (BouncyCastle's GeneralName). getType() is the tag (0 otherName, 1 rfc822Name,
 * 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress, 8 registeredID). toString() is the bare value
 * ("http://..", "CN=.., C=KR"): the callers hand it on as an OCSP or CRL URL.
 * getGeneralNameInterface() is a Name (4), an AnotherName (0), or this GeneralName for the rest.
 */
package com.lordara.asn1.useful;

import java.net.InetAddress;
import java.net.URI;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.util.encoders.Hex;

public class GeneralName implements GeneralNameInterface {

	private final org.bouncycastle.asn1.x509.GeneralName gn;
	private GeneralNameInterface gni;

	public GeneralName(org.bouncycastle.asn1.x509.GeneralName gn) {
		this.gn = gn;
	}

	/** a directoryName from a Name (or an otherName from an AnotherName) */
	public GeneralName(GeneralNameInterface n) {
		if (n instanceof Name)
			gn = new org.bouncycastle.asn1.x509.GeneralName(((Name) n).toX500Name());
		else if (n instanceof AnotherName)
			gn = new org.bouncycastle.asn1.x509.GeneralName(0, ((AnotherName) n).toBC());
		else
			gn = ((GeneralName) n).gn;
		gni = n;
	}

	public org.bouncycastle.asn1.x509.GeneralName toBC() {
		return gn;
	}

	public int getType() {
		return gn.getTagNo();
	}

	public GeneralNameInterface getGeneralNameInterface() {
		if (gni == null) {
			if (getType() == 4)
				gni = new Name(X500Name.getInstance(gn.getName()));
			else if (getType() == 0)
				gni = new AnotherName(OtherName.getInstance(gn.getName()));
			else
				gni = this;
		}
		return gni;
	}

	private String string() {
		ASN1Encodable v = gn.getName();
		return (v instanceof ASN1String) ? ((ASN1String) v).getString() : null;
	}

	private byte[] octets() {
		return ASN1OctetString.getInstance(gn.getName()).getOctets();
	}

	public boolean isNullName() {
		if (getType() == 4)
			return ((Name) getGeneralNameInterface()).isNullDN();
		String s = string();
		return s != null && s.length() == 0;
	}

	public String toString() {
		switch (getType()) {
		case 1:
		case 2:
		case 6:
			return string();
		case 0:
		case 4:
			return getGeneralNameInterface().toString();
		case 7:
			byte[] ip = octets();
			int n = (ip.length == 8 || ip.length == 32) ? ip.length / 2 : ip.length;
			String s = address(ip, 0, n);
			return n < ip.length ? s + "/" + address(ip, n, n) : s;
		case 8:
			return gn.getName().toString();
		default:
			return Hex.toHexString(encoded());
		}
	}

	/** rfc2253 true: a directoryName in the form Name.toString(true) gives */
	public String toString(boolean rfc2253) {
		if (getType() == 4)
			return ((Name) getGeneralNameInterface()).toString(rfc2253);
		return toString();
	}

	private byte[] encoded() {
		try {
			return gn.getEncoded();
		} catch (java.io.IOException e) {
			return new byte[0];
		}
	}

	private static String address(byte[] b, int off, int len) {
		byte[] a = new byte[len];
		System.arraycopy(b, off, a, 0, len);
		try {
			return InetAddress.getByAddress(a).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			return Hex.toHexString(a);
		}
	}

	/** a directoryName equals the Name it holds; GeneralNames compare type and value */
	public boolean equals(Object o) {
		if (o instanceof Name)
			return getType() == 4 && getGeneralNameInterface().equals(o);
		if (!(o instanceof GeneralName))
			return false;
		GeneralName g = (GeneralName) o;
		if (getType() != g.getType())
			return false;
		if (getType() == 4 || getType() == 0)
			return getGeneralNameInterface().equals(g.getGeneralNameInterface());
		if (string() != null)
			return string().equalsIgnoreCase(g.string());
		return gn.equals(g.gn);
	}

	public int hashCode() {
		if (getType() == 4 || getType() == 0)
			return getGeneralNameInterface().hashCode();
		return string() != null ? string().toLowerCase().hashCode() : gn.hashCode();
	}

	/** see GeneralNameInterface; for rfc822Name, dNSName, URI, iPAddress and the other kinds */
	public int constrains(GeneralNameInterface other) {
		if (getType() == 4 || getType() == 0)
			return getGeneralNameInterface().constrains(other);
		if (!(other instanceof GeneralName) || other.getType() != getType())
			return NAME_DIFF_TYPE;
		GeneralName g = (GeneralName) other;
		if (equals(g))
			return NAME_MATCH;
		if (within(this, g))
			return NAME_WITHIN;
		if (within(g, this))
			return NAME_WIDENS;
		return NAME_SAME_TYPE;
	}

	/** whether a lies within the subtree b stands for (RFC 5280 4.2.1.10) */
	private static boolean within(GeneralName a, GeneralName b) {
		switch (a.getType()) {
		case 1: {
			String x = a.string().toLowerCase(), c = b.string().toLowerCase();
			if (c.length() == 0)
				return true;
			if (c.indexOf('@') >= 0)
				return false;
			String host = x.substring(x.indexOf('@') + 1);
			return c.startsWith(".") ? host.endsWith(c) : (host.equals(c) || (x.indexOf('@') < 0 && host.endsWith("." + c)));
		}
		case 2:
		case 6: {
			String x = a.string().toLowerCase(), c = b.string().toLowerCase();
			if (a.getType() == 6) {
				x = host(x);
				c = c.indexOf("://") > 0 ? host(c) : c;
			}
			if (c.length() == 0)
				return true;
			return c.startsWith(".") ? x.endsWith(c) : (x.equals(c) || x.endsWith("." + c));
		}
		case 7: {
			byte[] x = a.octets(), c = b.octets();
			int n = c.length / 2;
			if (c.length != 8 && c.length != 32)
				return false;
			if (x.length != n && x.length != c.length)
				return false;
			for (int i = 0; i < n; i++) {
				if ((x[i] & c[n + i]) != (c[i] & c[n + i]))
					return false;
				if (x.length == c.length && (x[n + i] & c[n + i]) != c[n + i])
					return false;
			}
			return true;
		}
		default:
			return false;
		}
	}

	private static String host(String uri) {
		try {
			String h = new URI(uri).getHost();
			return h != null ? h : uri;
		} catch (Exception e) {
			return uri;
		}
	}
}
