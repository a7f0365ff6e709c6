/*
 * Stand-in for the maker's com.lordara.x509.extensions.AuthorityKeyIdentifier (INISAFE X.509 library, not available):
 * the AuthorityKeyIdentifier extension (BouncyCastle's), from X509Extension.getExtensionValue() bytes.
 */
package com.lordara.x509.extensions;

import org.bouncycastle.util.encoders.Hex;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class AuthorityKeyIdentifier extends Extension {

	private org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki;

	public AuthorityKeyIdentifier(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		aki = org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(parse(extVal));
	}

	/** the keyIdentifier, or null if absent */
	public byte[] getKID() {
		return aki.getKeyIdentifierOctets();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("AuthorityKeyIdentifier : ");
		if (getKID() != null)
			sb.append("KeyID=").append(Hex.toHexString(getKID()).toUpperCase());
		if (aki.getAuthorityCertIssuer() != null)
			sb.append(" Issuer=").append(new com.lordara.asn1.useful.GeneralNames(aki.getAuthorityCertIssuer()));
		if (aki.getAuthorityCertSerialNumber() != null)
			sb.append(" SerialNumber=").append(aki.getAuthorityCertSerialNumber().toString(16));
		return sb.toString();
	}
}
