/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7, jPKCS7), a separate product:
 * the common type of the contents a ContentInfo carries (Data, SignedData, EnvelopedData,
 * SignedAndEnvelopedData). Each is encoded and decoded through BouncyCastle's ASN.1 classes.
 */
package com.lordara.pkcs.pkcs7;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;

public abstract class PKCS7Type {

	/** BouncyCastle, not registered with java.security.Security: digests, signatures and CMS ciphers */
	static final java.security.Provider BC = new BouncyCastleProvider();

	/** the content type OID of this content */
	abstract ASN1ObjectIdentifier type();

	abstract ASN1Encodable toASN1() throws ASN1Exception;

	abstract void fromASN1(ASN1Encodable o) throws ASN1Exception;

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(encoded(toASN1()));
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		fromASN1(parse(dec.decodeAnyAsByteArray()));
	}

	/** definite-length encoding that keeps the order of SETs as given (a SET built sorted stays sorted) */
	static byte[] encoded(ASN1Encodable o) throws ASN1Exception {
		try {
			return o.toASN1Primitive().getEncoded(ASN1Encoding.DL);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	static ASN1Primitive parse(byte[] b) throws ASN1Exception {
		try {
			return ASN1Primitive.fromByteArray(b);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** a BouncyCastle structure that does not fit throws IllegalArgumentException or ClassCastException */
	static ASN1Exception badStructure(String what, RuntimeException e) {
		return new ASN1Exception("not a " + what + ": " + e);
	}

	static AlgorithmIdentifier toBC(AlgorithmID a) throws ASN1Exception {
		return AlgorithmIdentifier.getInstance(parse(a.getEncoded()));
	}

	static AlgorithmID fromBC(AlgorithmIdentifier a) throws ASN1Exception {
		AlgorithmID id = new AlgorithmID();
		id.decode(new DERDecoder(encoded(a)));
		return id;
	}
}
