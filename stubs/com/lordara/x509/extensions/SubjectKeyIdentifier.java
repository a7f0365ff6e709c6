/*
 * Stand-in for the maker's com.lordara.x509.extensions.SubjectKeyIdentifier (INISAFE X.509 library, not available):
 * the SubjectKeyIdentifier extension, from X509Extension.getExtensionValue() bytes or computed from a public key (SHA-1 of the subjectPublicKey bits, RFC 5280 4.2.1.2 method 1).
 */
package com.lordara.x509.extensions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class SubjectKeyIdentifier extends Extension {

	private byte[] kid;

	public SubjectKeyIdentifier(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	public SubjectKeyIdentifier(PublicKey key) throws NoSuchAlgorithmException {
		byte[] bits = SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes();
		kid = MessageDigest.getInstance("SHA-1").digest(bits);
	}

	protected void decodeExtValue() throws ASN1Exception {
		kid = ASN1OctetString.getInstance(parse(extVal)).getOctets();
	}

	public byte[] getKID() {
		return kid;
	}

	public String toString() {
		return "SubjectKeyIdentifier : " + Hex.toHexString(kid).toUpperCase();
	}
}
