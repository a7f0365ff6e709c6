/*
 * Stand-in for the maker's com.lordara.x509.extensions.ExtKeyUsage (INISAFE X.509 library, not available):
 * the ExtendedKeyUsage extension (BouncyCastle's).
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class ExtKeyUsage extends Extension {

	private ExtendedKeyUsage eku;

	public ExtKeyUsage(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		eku = ExtendedKeyUsage.getInstance(parse(extVal));
	}

	/** whether the key purpose with that dotted OID is listed */
	public boolean isProperUsage(String oid) {
		return eku.hasKeyPurposeId(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(oid)));
	}
}
