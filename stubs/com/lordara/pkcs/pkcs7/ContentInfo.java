/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): ContentInfo { contentType, [0] content }
 * with a Data, SignedData, EnvelopedData or SignedAndEnvelopedData inside (BouncyCastle's cms ContentInfo).
 * Without content (a detached SignedData's inner ContentInfo) it keeps its type.
 */
package com.lordara.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class ContentInfo {

	private ASN1ObjectIdentifier type = CMSObjectIdentifiers.data;
	private PKCS7Type content;

	public ContentInfo() {
	}

	public PKCS7Type getContent() {
		return content;
	}

	public void setContent(PKCS7Type content) {
		this.content = content;
		if (content != null)
			type = content.type();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(PKCS7Type.encoded(toASN1()));
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		fromASN1(PKCS7Type.parse(dec.decodeAnyAsByteArray()));
	}

	ASN1ObjectIdentifier type() {
		return type;
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		return new org.bouncycastle.asn1.cms.ContentInfo(type, content == null ? null : content.toASN1());
	}

	void fromASN1(ASN1Encodable o) throws ASN1Exception {
		org.bouncycastle.asn1.cms.ContentInfo ci;
		try {
			ci = org.bouncycastle.asn1.cms.ContentInfo.getInstance(o);
		} catch (IllegalArgumentException e) {
			throw PKCS7Type.badStructure("ContentInfo", e);
		}
		type = ci.getContentType();
		content = null;
		if (ci.getContent() == null)
			return;
		if (type.equals(CMSObjectIdentifiers.data))
			content = new Data();
		else if (type.equals(CMSObjectIdentifiers.signedData))
			content = new SignedData();
		else if (type.equals(CMSObjectIdentifiers.envelopedData))
			content = new EnvelopedData();
		else if (type.equals(CMSObjectIdentifiers.signedAndEnvelopedData))
			content = new SignedAndEnvelopedData();
		else
			throw new ASN1Exception("unsupported content type " + type);
		content.fromASN1(ci.getContent());
	}
}
