/*
 * Stand-in for the maker's com.lordara.asn1.useful.AlgorithmID (INISAFE ASN.1 library, not available):
 * an AlgorithmIdentifier { algorithm, parameters }. It is made from a dotted OID or an algorithm name
 * (OIDDictionary); getAlgName() gives the JCA name ("SHA256", "SHA256withRSA", "RSA"), getAlg() the OID.
 * The parameters are kept as DER; with none set, RSA and digest algorithms encode NULL.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

public class AlgorithmID extends ASN1Object implements Cloneable {

	public static AlgorithmID SHA1 = new AlgorithmID("1.3.14.3.2.26");
	public static AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1");

	private static final byte[] NULL = { 0x05, 0x00 };

	private ASN1OID alg;
	private byte[] parameter;

	public AlgorithmID() {
	}

	public AlgorithmID(String nameOrOid) {
		setAlgorithm(nameOrOid);
	}

	public AlgorithmID(String nameOrOid, byte[] parameter) {
		setAlgorithm(nameOrOid);
		this.parameter = parameter;
	}

	public void setAlgorithm(String nameOrOid) {
		String oid = ASN1OID.isOID(nameOrOid) ? nameOrOid : OIDDictionary.getOIDbyName(nameOrOid);
		if (oid == null)
			throw new IllegalArgumentException("unknown algorithm: " + nameOrOid);
		alg = new ASN1OID(oid);
		modified = true;
	}

	/** the dotted OID */
	public String getAlg() {
		return alg.get();
	}

	public String getAlgName() {
		return alg.getName();
	}

	/** the DER of the parameters, or null when they are absent */
	public byte[] getParameter() {
		return parameter;
	}

	public void setParameter(byte[] der) {
		parameter = der;
		modified = true;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(alg);
		if (parameter != null)
			enc.encodeAny(parameter);
		else if (alg.get().startsWith("1.2.840.113549.") || alg.get().startsWith("2.16.840.1.101.3.4.2.")
				|| alg.get().equals("1.3.14.3.2.26"))
			enc.encodeAny(NULL);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		alg = dec.decodeObjectIdentifier();
		parameter = dec.endOf(seq) ? null : dec.decodeAnyAsByteArray();
		dec.endOf(seq);
		modified = true;
	}

	public Object clone() {
		AlgorithmID a = new AlgorithmID();
		a.alg = alg;
		a.parameter = parameter;
		return a;
	}

	public String toString() {
		return alg == null ? "" : getAlgName();
	}
}
