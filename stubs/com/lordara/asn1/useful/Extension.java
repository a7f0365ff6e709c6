/*
 * Stand-in for the maker's com.lordara.asn1.useful.Extension (INISAFE ASN.1 library, not available):
 * Extension { extnID, critical DEFAULT FALSE, extnValue OCTET STRING }. extVal is the bare extnValue
 * content. A subclass fills extVal in encodeExtValue() and reads it in decodeExtValue();
 * shouldOmitted() tells Extensions to leave an empty one out.
 */
package com.lordara.asn1.useful;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class Extension extends ASN1Object {

	protected byte[] extVal;
	private String extnID;
	private boolean critical;

	public Extension() {
	}

	public void setExtensionID(String oid) {
		extnID = oid;
		modified = true;
	}

	String getExtensionID() {
		return extnID;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
		modified = true;
	}

	public boolean isCritical() {
		return critical;
	}

	/** the bare extnValue content */
	public byte[] getExtValue() {
		if (extVal == null || modified) {
			try {
				encodeExtValue();
			} catch (ASN1Exception e) {
				return null;
			}
		}
		return extVal;
	}

	protected void decodeExtValue0() throws ASN1Exception {
		try {
			decodeExtValue();
		} catch (RuntimeException e) {
			throw new ASN1Exception("bad extension value: " + e);
		}
		modified = false;
	}

	protected void encodeExtValue() throws ASN1Exception {
	}

	protected void decodeExtValue() throws ASN1Exception {
	}

	protected boolean shouldOmitted() {
		return false;
	}

	/** the extnValue content of X509Extension.getExtensionValue() bytes (an OCTET STRING wrapping it) */
	protected static byte[] unwrap(byte[] extensionValue) throws ASN1Exception {
		try {
			return ASN1OctetString.getInstance(parse(extensionValue)).getOctets();
		} catch (RuntimeException e) {
			throw new ASN1Exception("not an extension value: " + e);
		}
	}

	protected static ASN1Primitive parse(byte[] der) throws ASN1Exception {
		try {
			return ASN1Primitive.fromByteArray(der);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (modified || extVal == null)
			encodeExtValue();
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(new ASN1OID(extnID));
		if (critical)
			enc.encodeAny(new byte[] { 0x01, 0x01, (byte) 0xFF });
		enc.encodeOctetString(extVal);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		extnID = dec.decodeObjectIdentifier().get();
		critical = false;
		if (!dec.nextIsOptional(0x01))
			critical = ASN1Boolean.getInstance(parse(dec.decodeAnyAsByteArray())).isTrue();
		extVal = dec.decodeOctetString();
		dec.endOf(seq);
		decodeExtValue0();
	}
}
