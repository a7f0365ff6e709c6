/*
 * Stand-in for the maker's com.lordara.pkcs.pkcs8.PrivateKeyInfo (INISAFE PKCS library, not available):
 * a PKCS#8 PrivateKeyInfo { version, privateKeyAlgorithm, privateKey, [0] attributes } held by BouncyCastle.
 * Made from a key it takes the key's own PKCS#8 encoding, attributes included.
 */
package com.lordara.pkcs.pkcs8;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;

/**
 * Wraps a BouncyCastle PrivateKeyInfo parsed from a key's PKCS#8 encoding or from raw bytes, and
 * turns parse failures into checked exceptions. setPrivateKeyAlgorithm rebuilds the structure
 * around a new algorithm, and keeps the version, key octets and [0] attributes.
 */
public class PrivateKeyInfo {

	private org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;

	public PrivateKeyInfo(PrivateKey key) throws InvalidKeyException {
		if (key.getEncoded() == null || !"PKCS#8".equalsIgnoreCase(key.getFormat()))
			throw new InvalidKeyException("the key has no PKCS#8 encoding: " + key.getFormat());
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(key.getEncoded());
		} catch (RuntimeException e) {
			throw new InvalidKeyException("not a PKCS#8 PrivateKeyInfo: " + e);
		}
	}

	public PrivateKeyInfo(byte[] encoded) throws ASN1Exception {
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(encoded);
		} catch (RuntimeException e) {
			throw new ASN1Exception("not a PKCS#8 PrivateKeyInfo: " + e);
		}
	}

	public void setPrivateKeyAlgorithm(AlgorithmID algorithm) throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(info.getVersion());
		v.add(AlgorithmIdentifier.getInstance(algorithm.getEncoded()));
		v.add(info.getPrivateKey());
		if (info.getAttributes() != null)
			v.add(new DERTaggedObject(false, 0, info.getAttributes()));
		info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(new DERSequence(v));
	}

	/** the attribute of the given type, or null */
	public Attribute getAttribute(String oid) throws ASN1Exception {
		if (info.getAttributes() != null)
			for (ASN1Encodable a : info.getAttributes())
				if (org.bouncycastle.asn1.cms.Attribute.getInstance(a).getAttrType().getId().equals(oid)) {
					Attribute attr = new Attribute();
					try {
						attr.decode(new DERDecoder(a.toASN1Primitive().getEncoded(ASN1Encoding.DER)));
					} catch (IOException e) {
						throw new ASN1Exception(e.toString());
					}
					return attr;
				}
		return null;
	}

	byte[] getEncoded() throws ASN1Exception {
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
