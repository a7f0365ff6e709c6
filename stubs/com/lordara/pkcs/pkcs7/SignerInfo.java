/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): a PKCS#7 SignerInfo (RFC 2315 9.2),
 * { version, issuerAndSerialNumber, digestAlgorithm, [0] authenticatedAttributes, digestEncryptionAlgorithm,
 * encryptedDigest, [1] unauthenticatedAttributes }, read and written with BouncyCastle's ASN.1 classes.
 * The authenticated attributes are signed as their DER SET OF (getDERAuthAttrs). An RSA signer writes
 * rsaEncryption as digestEncryptionAlgorithm (PKCS#7); RSA-PSS and ECDSA write their signature OID.
 * Unauthenticated attribute values given as bytes are stored as one OCTET STRING.
 */
package com.lordara.pkcs.pkcs7;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PSSParameterSpec;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;

/**
 * Holds one signer's fields in BouncyCastle ASN.1 form, with defaults of version 1, SHA256,
 * rsaEncryption with NULL parameters and an empty signature, and keeps authenticated and
 * unauthenticated attributes in two lists where put replaces an attribute of the same type, so
 * each type occurs once. The authenticated attributes must all be set before sign, which signs
 * their DER SET OF as it stands then; attributes changed afterwards are not covered by
 * encryptedDigest. sign builds a JCA name such as SHA256withRSA from the digest algorithm and the
 * key or requested kind, and records the matching digestEncryptionAlgorithm. signatureName maps
 * that OID back to a name, and verifier loads RSASSA-PSS parameters when they are present. toASN1
 * and fromASN1 convert to and from the ASN.1 sequence; fromASN1 rejects a signer named by
 * subjectKeyIdentifier and reports malformed input as an ASN1Exception.
 */
public class SignerInfo {

	private int version = 1;
	private final IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
	private AlgorithmID digestAlgorithm = new AlgorithmID("SHA256");
	private final Vector<Attribute> authenticated = new Vector<Attribute>();
	private AlgorithmIdentifier digestEncryptionAlgorithm = new AlgorithmIdentifier(
			PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
	private byte[] encryptedDigest = new byte[0];
	private final Vector<Attribute> unauthenticated = new Vector<Attribute>();

	public SignerInfo() {
	}

	public int getVersion() {
		return version;
	}

	void setVersion(int version) {
		this.version = version;
	}

	/** the signer's issuer and serial number (set(cert) on it changes this SignerInfo) */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	void setDigestAlgorithm(AlgorithmID digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}

	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}

	public boolean hasAuthenticatedAttributes() {
		return !authenticated.isEmpty();
	}

	/** the authenticated attributes as the DER SET OF that is signed */
	public byte[] getDERAuthAttrs() throws ASN1Exception {
		return PKCS7Type.encoded(new DERSet(vector(authenticated)));
	}

	public void addAuthenticatedAttribute(com.lordara.asn1.useful.Attribute attr) throws ASN1Exception {
		put(authenticated, Attribute.getInstance(PKCS7Type.parse(attr.getEncoded())));
	}

	public void setAttrMessageDigest(byte[] digest) {
		put(authenticated, new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
	}

	public void setAttrContentType(ASN1OID type) throws PKCS7Exception {
		if (type == null)
			throw new PKCS7Exception("no content type");
		put(authenticated, new Attribute(CMSAttributes.contentType, new DERSet(new ASN1ObjectIdentifier(type.get()))));
	}

	public void setSigningTime(Date time) throws PKCS7Exception {
		if (time == null)
			throw new PKCS7Exception("no signing time");
		put(authenticated, new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))));
	}

	/** the signingTime attribute, or null */
	public Date getSigningTime() {
		ASN1Encodable t = value(authenticated, CMSAttributes.signingTime.getId());
		return t == null ? null : Time.getInstance(t).getDate();
	}

	byte[] getMessageDigest() {
		ASN1Encodable md = value(authenticated, CMSAttributes.messageDigest.getId());
		return md == null ? null : ASN1OctetString.getInstance(md).getOctets();
	}

	public void setUnauthenticatedAttributeValue(String oid, byte[] value) {
		put(unauthenticated, new Attribute(new ASN1ObjectIdentifier(oid), new DERSet(new DEROctetString(value))));
	}

	/** the first value of the unauthenticated attribute: an OCTET STRING's octets, else its encoding; or null */
	public byte[] getUnauthenticatedAttributeValue(String oid) {
		ASN1Encodable v = value(unauthenticated, oid);
		if (v == null)
			return null;
		if (v instanceof ASN1OctetString)
			return ((ASN1OctetString) v).getOctets();
		try {
			return PKCS7Type.encoded(v);
		} catch (ASN1Exception e) {
			return null;
		}
	}

	void removeUnauthenticatedAttributes() {
		unauthenticated.clear();
	}

	/** signs the authenticated attributes; sigAlg "RSA", "RSAPSS", "KCDSA", ... or null for the key's own */
	void sign(PrivateKey key, String sigAlg) throws GeneralSecurityException, ASN1Exception {
		String kind = (sigAlg == null || sigAlg.length() == 0) ? key.getAlgorithm() : sigAlg;
		if (kind.equalsIgnoreCase("RSAPSS"))
			kind = "RSAandMGF1";
		else if (kind.equals("EC"))
			kind = "ECDSA";
		String name = digestAlgorithm.getAlgName() + "with" + kind;
		Signature s = signature(name, null);
		s.initSign(key);
		s.update(getDERAuthAttrs());
		encryptedDigest = s.sign();
		if (kind.equals("RSA"))
			digestEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		else {
			try {
				digestEncryptionAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(name);
			} catch (IllegalArgumentException e) {
				digestEncryptionAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(new AlgorithmID(kind).getAlg()));
			}
		}
	}

	/** the JCA name of the signature of this signer, e.g. "SHA256withRSA" */
	String signatureName() {
		String oid = digestEncryptionAlgorithm.getAlgorithm().getId();
		String kind;
		if (oid.equals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId()))
			kind = "RSAandMGF1";
		else if (oid.startsWith("1.2.840.113549.1.1."))
			kind = "RSA";
		else if (oid.startsWith("1.2.840.10045."))
			kind = "ECDSA";
		else
			kind = new ASN1OID(oid).getName();
		return digestAlgorithm.getAlgName() + "with" + kind;
	}

	/** the signature engine of this signer from the provider named, with its RSASSA-PSS parameters set */
	Signature verifier(String provider) throws GeneralSecurityException, IOException {
		Signature s = signature(signatureName(), provider);
		ASN1Encodable params = digestEncryptionAlgorithm.getParameters();
		if (digestEncryptionAlgorithm.getAlgorithm().equals(PKCSObjectIdentifiers.id_RSASSA_PSS) && params != null) {
			AlgorithmParameters pss = AlgorithmParameters.getInstance("PSS", PKCS7Type.BC);
			pss.init(params.toASN1Primitive().getEncoded());
			s.setParameter(pss.getParameterSpec(PSSParameterSpec.class));
		}
		return s;
	}

	/** the signature engine from the provider named, else from BouncyCastle or any installed provider */
	static Signature signature(String name, String provider) throws GeneralSecurityException {
		if (provider != null)
			return Signature.getInstance(name, provider);
		try {
			return Signature.getInstance(name, PKCS7Type.BC);
		} catch (NoSuchAlgorithmException e) {
			return Signature.getInstance(name);
		}
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(version));
		v.add(PKCS7Type.parse(issuerAndSerialNumber.getEncoded()));
		v.add(PKCS7Type.toBC(digestAlgorithm));
		if (!authenticated.isEmpty())
			v.add(new DERTaggedObject(false, 0, new DERSet(vector(authenticated))));
		v.add(digestEncryptionAlgorithm);
		v.add(new DEROctetString(encryptedDigest));
		if (!unauthenticated.isEmpty())
			v.add(new DERTaggedObject(false, 1, new DERSet(vector(unauthenticated))));
		return new DLSequence(v);
	}

	static SignerInfo fromASN1(ASN1Encodable o) throws ASN1Exception {
		SignerInfo si = new SignerInfo();
		try {
			org.bouncycastle.asn1.cms.SignerInfo s = org.bouncycastle.asn1.cms.SignerInfo.getInstance(o);
			if (s.getSID().isTagged())
				throw new ASN1Exception("a signer named by subjectKeyIdentifier is not supported");
			si.version = s.getVersion().intValueExact();
			si.issuerAndSerialNumber.decode(new DERDecoder(PKCS7Type.encoded(s.getSID().getId())));
			si.digestAlgorithm = PKCS7Type.fromBC(s.getDigestAlgorithm());
			add(si.authenticated, s.getAuthenticatedAttributes());
			si.digestEncryptionAlgorithm = s.getDigestEncryptionAlgorithm();
			si.encryptedDigest = s.getEncryptedDigest().getOctets();
			add(si.unauthenticated, s.getUnauthenticatedAttributes());
		} catch (IllegalArgumentException | ArithmeticException e) {
			throw PKCS7Type.badStructure("SignerInfo", e);
		}
		return si;
	}

	private static void add(Vector<Attribute> list, ASN1Set set) {
		if (set != null)
			for (int i = 0; i < set.size(); i++)
				list.add(Attribute.getInstance(set.getObjectAt(i)));
	}

	/** replaces the attribute of the same type, or adds it */
	private static void put(Vector<Attribute> list, Attribute a) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getAttrType().equals(a.getAttrType())) {
				list.set(i, a);
				return;
			}
		list.add(a);
	}

	private static ASN1Encodable value(Vector<Attribute> list, String oid) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getAttrType().getId().equals(oid) && list.get(i).getAttrValues().size() > 0)
				return list.get(i).getAttrValues().getObjectAt(0);
		return null;
	}

	private static ASN1EncodableVector vector(Vector<Attribute> list) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < list.size(); i++)
			v.add(list.get(i));
		return v;
	}
}
