/*
 * Holds the ordered list of trusted certificates that DefaultTrustManager searches;
 * getTrustCertList returns the internal list itself, so changes made through it affect later
 * lookups.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManagerParameters implements TrustManagerParameters {
		
	private ArrayList trustCerts = new ArrayList();
	
	public List getTrustCertList() {
		return trustCerts;
	}
	
	/**
	 * Duplicates are kept, and search order follows insertion order.
	 */
	public void addTrustCert(X509Certificate cert) {
		trustCerts.add(cert);
	}

	protected Iterator elements() {
		return trustCerts.iterator();
	}
}
