/*
 * Holds one algorithm identifier: an ObjectID plus an optional ASN.1 parameter value. It converts
 * to and from the ASN.1 SEQUENCE form through decode, toASN1 and the DERInputStream constructor.
 * The static constants are built through the three-string constructor, which also stores their
 * implementation name in one static table shared by every instance. getImplementationName later
 * looks up that table using the ObjectID of whichever instance asks, so a decoded identifier can
 * find a name that a constant registered.
 */
package com.lordara.license.crypto.asn1;

import com.lordara.license.crypto.CryptoException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * X.509 CertificateV3-PKIX,	PKCS #7	스펙상의  algorithmIdentifier	형식.
 */
public class AlgorithmID implements ASN1Structure {
	private ObjectID objectID;
	private ASN1 asn1Params;
	/**
	 * Maps ObjectID keys to implementation name strings, filled as a side effect of the
	 * three-string constructor. It must be declared before the constants below: static
	 * initializers run in text order, so a later declaration would leave it null while those
	 * constructors call put, and class loading would fail with a NullPointerException.
	 */
	private static Hashtable implementations = new Hashtable();

	/**
	 * Creating each constant registers its implementation name in implementations as a side
	 * effect.
	 */
	public static AlgorithmID dhKeyAgreement = new AlgorithmID(
			"1.2.840.113549.1.3.1", "DH KeyAgreement", "DH");
	public static AlgorithmID rsaEncryption = new AlgorithmID(
			"1.2.840.113549.1.1.1", "RSA Encryption", "RSA");
	public static AlgorithmID md2WithRSAEncryption = new AlgorithmID(
			"1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");
	public static AlgorithmID md5WithRSAEncryption = new AlgorithmID(
			"1.2.840.113549.1.1.4", "MD5WithRSA Encryption", "MD5withRSA");
	public static AlgorithmID sha1WithRSAEncryption = new AlgorithmID(
			"1.2.840.113549.1.1.5", "SHA1withRSA Encryption", "SHA1withRSA");
	public static AlgorithmID shaWithRSAEncryption = new AlgorithmID(
			"1.3.14.3.2.29", "SHA1withRSA Encryption", "SHA1withRSA");
	public static AlgorithmID dsa = new AlgorithmID("1.3.14.3.2.12", "DSA",
			"DSA");
	public static AlgorithmID dsaWithSHA = new AlgorithmID("1.3.14.3.2.13",
			"DSAwithSHA", "DSA");
	public static AlgorithmID dsaWithSHA1 = new AlgorithmID("1.3.14.3.2.27",
			"DSAwithSHA1", "DSA");
	public static AlgorithmID kcdsa = new AlgorithmID("1.2.410.200004.1.1",
			"KCDSA", "KCDSA");
	public static AlgorithmID kcdsaWithHAS160 = new AlgorithmID(
			"1.2.410.200004.1.8", "KCDSAwithHAS160", "KCDSAwithHAS160");
	public static AlgorithmID kcdsaWithSHA1 = new AlgorithmID(
			"1.2.410.200004.1.9", "KCDSAwithSHA1", "KCDSAwithSHA1");
	public static AlgorithmID pbeWithMD2AndDES_CBC = new AlgorithmID(
			"1.2.840.113549.1.5.1", "PBEwithMD2andDES-CBC", "PBEWithMD2AndDES");
	public static AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID(
			"1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");
	public static AlgorithmID pbeWithHAS160AndSEED_CBC = new AlgorithmID(
			"1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC",
			"PBEWithHAS160AndSEED");
	public static AlgorithmID pbeWithSHA1AndSEED_CBC = new AlgorithmID(
			"1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC",
			"PBEWithSHA1AndSEED");
	public static AlgorithmID pbeWithSHAAndSEED_CBC = new AlgorithmID(
			"1.2.410.200004.1.15", "PBEwithSHAandSEED-CBC",
			"PBEWithSHAAndSEED");
	public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG = new AlgorithmID(
			"1.2.410.200004.1.15.1", "PBEwithSHA1andSEED-CBC-SG",
			"PBEWithSHA1AndSEEDX");
	public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID(
			"1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC",
			"PBEWithSHAAnd3DES");
	public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID(
			"1.2.840.113549.1.12.1.6", "PBEwithSHAand40BitRC2-CBC",
			"PBEWithSHAAnd40BitRC2");
	public static AlgorithmID rsa = new AlgorithmID("2.5.8.1.1", "RSA", "RSA");
	public static AlgorithmID elgamal = new AlgorithmID("1.3.14.7.2.1.1",
			"ElGamal", "ElGamal");
	public static AlgorithmID elgamalWithSHA1 = new AlgorithmID(
			"1.3.14.7.2.1.3", "ElGamalWithSHA1", "SHA1withElGamal");
	public static AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2",
			"RC2-CBC", "RC2/CBC/PKCS5Padding");
	public static AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4",
			"RC4", "RC4/ECB/PKCS5Padding");
	public static AlgorithmID des_EDE3_CBC = new AlgorithmID(
			"1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");
	public static AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7",
			"DES-CBC", "DES/CBC/PKCS5Padding");
	public static AlgorithmID cast5_CBC = new AlgorithmID(
			"1.2.840.113533.7.66.10", "CAST5-CBC", "CAST5/CBC/PKCS5Padding");
	public static AlgorithmID seed_CBC = new AlgorithmID("1.2.410.200004.1.4",
			"SEED-CBC", "SEED/CBC/PKCS5Padding");
	public static AlgorithmID has160 = new AlgorithmID("1.2.410.200004.1.2",
			"HAS160", "HAS160");
	public static AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2",
			"MD2", "MD2");
	/**
	 * A null implementation skips registration, so getImplementationName on md4 throws
	 * CryptoException.
	 */
	public static AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4",
			"MD4", null);
	public static AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5",
			"MD5", "MD5");
	public static AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA",
			"SHA");
	/**
	 * This is the same object as sha, not a second registration, so sha1 == sha holds.
	 */
	public static AlgorithmID sha1 = AlgorithmID.sha;

	/**
	 * Leaves both fields null; clone fills them in directly afterwards.
	 */
	public AlgorithmID() {
		asn1Params = null;
		objectID = null;
	}

	/**
	 * Only this constructor writes to the shared table; the other constructors never register a
	 * name.
	 */
	public AlgorithmID(String oid, String name, String implementation) {
		objectID = new ObjectID(oid, name);
		if (implementation != null)
			implementations.put(objectID, implementation);
		asn1Params = null;
	}

	/**
	 * Keeps both references as given, and a null parameter is allowed until toASN1 replaces it.
	 */
	public AlgorithmID(ObjectID oid, ASN1 parameter) {
		objectID = oid;
		asn1Params = parameter;
	}

	public AlgorithmID(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	/**
	 * Reads the outer SEQUENCE, then the OID, then passes whatever remains in that sequence to
	 * DERCoder as the parameter. A decoding failure in the parameter is rethrown as IOException,
	 * so the caller sees only that type.
	 */
	public AlgorithmID(DERInputStream is) throws IOException {
		DERInputStream derInStream = is.readSequence();
		objectID = derInStream.readOid();

		try {
			asn1Params = new DERCoder().decode(derInStream);
		} catch (ASN1Exception e) {
			throw new IOException("알고리즘 매개변수 복호화 오류!");
		}
	}

	/**
	 * AlgorithmID를 복호화 한다.
	 * @param asn1 AlgorithmID 복호화 하기 위한 ASN.1 타입.
	 * @exception ASN1Exception 잘못된 타입이 지정된 경우.
	 */
	public void decode(ASN1 asn1) throws ASN1Exception {
		// Any exception from reading components 0 and 1 is reported as ASN1Exception, including a
		// failed cast of component 0 to ObjectID.
		try {
			objectID = (ObjectID) asn1.getComponentAt(0);
			asn1Params = asn1.getComponentAt(1);
		} catch (Exception e) {
			throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
		}
	}

	/**
	 * AlgorithmID를 부호화 한다.
	 * @return ASN.1 타입.
	 */
	public ASN1 toASN1() {
		SEQUENCE algorithmID = new SEQUENCE();

		algorithmID.addComponent(objectID);
		// This also changes the object's state: once toASN1 has run, getParameter returns the NULL
		// instance instead of null.
		if (asn1Params == null) {
			asn1Params = new NULL();
		}
		algorithmID.addComponent(asn1Params);

		return algorithmID;
	}

	public String getImplementationName() throws CryptoException {
		// The lookup succeeds only when this instance's ObjectID matches, as a Hashtable key, one
		// that was registered. The exception message uses getName, so objectID must not be null
		// here.
		String implementationName = (String) implementations.get(objectID);
		if (implementationName == null) {
			throw new CryptoException(getName() + "이 구현되어 있지 않습니다.");
		}

		return implementationName;
	}

	/**
	 * AlgorithmID를 복제한다.
	 * @return 복제된 AlgorithmID 객체.
	 */
	public Object clone() {
		// Makes a shallow copy. The clone shares the same ObjectID and parameter objects, so
		// setParameter on one does not affect the other, but changes made inside a shared ASN1
		// value do.
		AlgorithmID algorithmID = new AlgorithmID();
		algorithmID.asn1Params = asn1Params;
		algorithmID.objectID = objectID;
		return algorithmID;
	}

	public ObjectID getAlgorithm() {
		return objectID;
	}

	public String getOID() {
		return objectID.getID();
	}

	public ASN1 getParameter() {
		return asn1Params;
	}

	public void setParameter(ASN1 parameters){
		asn1Params = parameters;
	}

	public String getName(){
		return objectID.getName();
	}

	/**
	 * AlgorithmID를 비교한다.
	 * @return <code>true</code> 두 AlgorithmID가 같을 경우, <code>false</code> 그렇지 않은 경우.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AlgorithmID)) {
			return false;
		}

		// Parameters are ignored, so two identifiers with the same OID but different parameters
		// compare equal. An instance from the no-argument constructor has a null objectID and
		// throws NullPointerException here.
		return objectID.equals(((AlgorithmID) obj).objectID);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(objectID.getName());
		
		// Both a null parameter and an ASN.1 NULL parameter print only the name. For example,
		// rsaEncryption prints its name alone, both before and after toASN1.
		if (asn1Params != null && !asn1Params.instanceOf(ASN1Type.Null)) {
			sb.append("(매개변수 포함)");
		}
		
		return sb.toString();
	}
}
