/*
 * Stand-in for the maker's com.lordara.asn1.useful.Time (INISAFE ASN.1 library, not available):
 * Time ::= CHOICE { UTCTime, GeneralizedTime } (BouncyCastle's Time: UTCTime for 1950-2049).
 */
package com.lordara.asn1.useful;

import java.io.IOException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Time extends ASN1Object {

	private Date date;

	public Time(Date date) {
		this.date = date;
	}

	public Date getTime() {
		return date;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		try {
			enc.encodeAny(new org.bouncycastle.asn1.x509.Time(date).getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		try {
			date = org.bouncycastle.asn1.x509.Time.getInstance(Extension.parse(dec.decodeAnyAsByteArray())).getDate();
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("not a Time: " + e);
		}
		modified = true;
	}
}
