/*
 * Stand-in for the maker's com.lordara.asn1.useful.IssuerAndSerialNumber (INISAFE ASN.1 library, not
 * available): IssuerAndSerialNumber { issuer Name, serialNumber INTEGER }, equal by value.
 */
package com.lordara.asn1.useful;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;

public class IssuerAndSerialNumber extends ASN1Object {

	private Name issuer = new Name();
	private BigInteger serial = BigInteger.ZERO;

	public IssuerAndSerialNumber() {
	}

	public void set(X509Certificate cert) {
		try {
			issuer.decode(new DERDecoder(cert.getIssuerX500Principal().getEncoded()));
		} catch (ASN1Exception e) {
			issuer = new Name(cert.getIssuerX500Principal().getName());
		}
		serial = cert.getSerialNumber();
		modified = true;
	}

	public Name getName() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serial;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		issuer.encode(enc);
		enc.encodeInteger(serial);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		issuer.decode(dec);
		serial = dec.decodeInteger();
		dec.endOf(seq);
		modified = true;
	}

	public boolean equals(Object o) {
		if (!(o instanceof IssuerAndSerialNumber))
			return false;
		IssuerAndSerialNumber i = (IssuerAndSerialNumber) o;
		return serial.equals(i.serial) && issuer.equals(i.issuer);
	}

	public int hashCode() {
		return serial.hashCode() ^ issuer.hashCode();
	}

	public String toString() {
		return issuer + " / " + serial.toString(16);
	}
}
