/*
 * Stand-in for the maker's com.lordara.x509.Certificates (INISAFE X.509 library, not available):
 * SEQUENCE OF Certificate (the certs of an OCSP BasicResponse). getCertificates() is null when empty.
 */
package com.lordara.x509;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;

public class Certificates extends ASN1Object {

	private final Vector<X509Certificate> certs = new Vector<X509Certificate>();

	public Certificates() {
	}

	public void add(X509Certificate cert) {
		certs.addElement(cert);
		modified = true;
	}

	public void clear() {
		certs.clear();
		modified = true;
	}

	public int size() {
		return certs.size();
	}

	public X509Certificate[] getCertificates() {
		return certs.isEmpty() ? null : certs.toArray(new X509Certificate[0]);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		try {
			for (int i = 0; i < certs.size(); i++)
				enc.encodeAny(certs.elementAt(i).getEncoded());
		} catch (CertificateEncodingException e) {
			throw new ASN1Exception(e.toString());
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		certs.clear();
		int seq = dec.decodeSequenceOf();
		try {
			while (!dec.endOf(seq))
				certs.addElement(new X509CertImpl(dec.decodeAnyAsByteArray()));
		} catch (CertificateException e) {
			throw new ASN1Exception(e.toString());
		}
		modified = true;
	}
}
