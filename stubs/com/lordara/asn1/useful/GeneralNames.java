/*
 * Stand-in for the maker's com.lordara.asn1.useful.GeneralNames (INISAFE ASN.1 library, not available):
 * the GeneralName list of BouncyCastle's GeneralNames.
 */
package com.lordara.asn1.useful;

import java.util.Enumeration;
import java.util.Vector;

public class GeneralNames {

	private final Vector<GeneralName> names = new Vector<GeneralName>();

	public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames gns) {
		org.bouncycastle.asn1.x509.GeneralName[] a = gns.getNames();
		for (int i = 0; i < a.length; i++)
			names.addElement(new GeneralName(a[i]));
	}

	public int size() {
		return names.size();
	}

	public GeneralName elementAt(int i) {
		return names.elementAt(i);
	}

	public Enumeration elements() {
		return names.elements();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			sb.append(i > 0 ? ", " : "").append(names.elementAt(i));
		return sb.toString();
	}
}
