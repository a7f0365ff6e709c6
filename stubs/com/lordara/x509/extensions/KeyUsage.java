/*
 * Stand-in for the maker's com.lordara.x509.extensions.KeyUsage (INISAFE X.509 library, not available):
 * the KeyUsage extension as a 16-bit mask, the first BIT STRING byte high: digitalSignature 0x8000, nonRepudiation 0x4000, keyEncipherment 0x2000, dataEncipherment 0x1000, keyAgreement 0x0800, keyCertSign 0x0400 (1024), cRLSign 0x0200, encipherOnly 0x0100, decipherOnly 0x0080.
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1BitString;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class KeyUsage extends Extension {

	private int usage;

	public KeyUsage(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		byte[] b = ASN1BitString.getInstance(parse(extVal)).getBytes();
		usage = ((b.length > 0 ? b[0] & 0xFF : 0) << 8) | (b.length > 1 ? b[1] & 0xFF : 0);
	}

	/** whether every usage bit of mask is set */
	public boolean isProperUsage(int mask) {
		return (usage & mask) == mask;
	}
}
