/*
 * Stand-in for the maker's com.lordara.x509.CRLs (INISAFE X.509 library, not available): a list of CRLs.
 */
package com.lordara.x509;

import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

public class CRLs {

	private final Vector<X509CRL> crls = new Vector<X509CRL>();

	public CRLs() {
	}

	public void add(X509CRL crl) {
		crls.addElement(crl);
	}

	public Enumeration elements() {
		return crls.elements();
	}

	public int size() {
		return crls.size();
	}
}
