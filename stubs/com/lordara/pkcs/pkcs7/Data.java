/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): the PKCS#7 Data content, an OCTET STRING
 * (read also in BER's constructed form).
 */
package com.lordara.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class Data extends PKCS7Type {

	private byte[] content;

	public Data() {
	}

	public Data(byte[] content) {
		this.content = content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getRawContent() {
		return content;
	}

	public ASN1OID getType() {
		return PKCS7Factory.data;
	}

	/** the content as text (the platform's character set) */
	public String toString() {
		return content == null ? null : new String(content);
	}

	ASN1ObjectIdentifier type() {
		return CMSObjectIdentifiers.data;
	}

	ASN1Encodable toASN1() {
		return new DEROctetString(content == null ? new byte[0] : content);
	}

	void fromASN1(ASN1Encodable o) throws ASN1Exception {
		try {
			content = ASN1OctetString.getInstance(o).getOctets();
		} catch (IllegalArgumentException e) {
			throw badStructure("Data", e);
		}
	}
}
