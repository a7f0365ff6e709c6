/*
 * Pairs an ObjectID with an optional ASN.1 parameter and encodes the two as a SEQUENCE. Each
 * public constant is built through the three-argument constructor, which registers its
 * implementation name in a static table while the class initializes. getImplementationName later
 * looks that name up by the ObjectID. Instances can also be decoded from a generic ASN1 tree or
 * read straight from a DERInputStream. equals compares only the ObjectID.
 */
package com.lordara.license.crypto.asn1;

import com.lordara.license.crypto.CryptoException;

import java.io.IOException;
import java.util.Hashtable;

public class AlgorithmID implements ASN1Structure {

  /**
   * Static fields are initialized in textual order, so this table must stay above the constants.
   * Otherwise their constructors would call put on a null table.
   */
  private static Hashtable implementations = new Hashtable();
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

  public static AlgorithmID dsa = new AlgorithmID("1.3.14.3.2.12", "DSA", "DSA");
  public static AlgorithmID dsaWithSHA = new AlgorithmID("1.3.14.3.2.13", "DSAwithSHA", "DSA");
  public static AlgorithmID dsaWithSHA1 = new AlgorithmID("1.3.14.3.2.27", "DSAwithSHA1", "DSA");
  public static AlgorithmID kcdsa = new AlgorithmID("1.2.410.200004.1.1", "KCDSA", "KCDSA");
  public static AlgorithmID kcdsaWithHAS160 = new AlgorithmID("1.2.410.200004.1.8", "KCDSAwithHAS160", "KCDSAwithHAS160");
  public static AlgorithmID kcdsaWithSHA1 = new AlgorithmID("1.2.410.200004.1.9", "KCDSAwithSHA1", "KCDSAwithSHA1");

  public static AlgorithmID pbeWithMD2AndDES_CBC = new AlgorithmID(
      "1.2.840.113549.1.5.1", "PBEwithMD2andDES-CBC", "PBEWithMD2AndDES");

  public static AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID(
      "1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");

  public static AlgorithmID pbeWithHAS160AndSEED_CBC = new AlgorithmID(
      "1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC", "PBEWithHAS160AndSEED");

  public static AlgorithmID pbeWithSHA1AndSEED_CBC = new AlgorithmID(
      "1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", "PBEWithSHA1AndSEED");

  public static AlgorithmID pbeWithSHAAndSEED_CBC = new AlgorithmID(
      "1.2.410.200004.1.15", "PBEwithSHAandSEED-CBC", "PBEWithSHAAndSEED");
  
  public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG = new AlgorithmID(
	      "1.2.410.200004.1.15.1", "PBEwithSHA1andSEED-CBC-SG", "PBEWithSHA1AndSEEDX");

  public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID(
      "1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC",
      "PBEWithSHAAnd3DES");

  public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID(
      "1.2.840.113549.1.12.1.6", "PBEwithSHAand40BitRC2-CBC",
      "PBEWithSHAAnd40BitRC2");

  public static AlgorithmID rsa = new AlgorithmID("2.5.8.1.1", "RSA", "RSA");

  public static AlgorithmID elgamal = new AlgorithmID("1.3.14.7.2.1.1",
      "ElGamal", "ElGamal");

  public static AlgorithmID elgamalWithSHA1 = new AlgorithmID("1.3.14.7.2.1.3",
      "ElGamalWithSHA1", "SHA1withElGamal");

  public static AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2",
      "RC2-CBC", "RC2/CBC/PKCS5Padding");

  public static AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4",
      "RC4/ECB/PKCS5Padding");

  public static AlgorithmID des_EDE3_CBC = new AlgorithmID(
      "1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");

  public static AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES-CBC",
      "DES/CBC/PKCS5Padding");

  public static AlgorithmID cast5_CBC = new AlgorithmID("1.2.840.113533.7.66.10",
      "CAST5-CBC", "CAST5/CBC/PKCS5Padding");

  public static AlgorithmID seed_CBC = new AlgorithmID("1.2.410.200004.1.4",
      "SEED-CBC", "SEED/CBC/PKCS5Padding");

  public static AlgorithmID has160 = new AlgorithmID("1.2.410.200004.1.2", "HAS160",
      "HAS160");

  public static AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2",
      "MD2");

  /**
   * Because the implementation name is null, md4 is never registered, and its
   * getImplementationName throws CryptoException.
   */
  public static AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4",
      null);

  public static AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5",
      "MD5");

  public static AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");
  /**
   * sha1 is the same object as sha, not a second registration.
   */
  public static AlgorithmID sha1 = sha;
  public AlgorithmID() {
    parameter = null;
    algorithm = null;
  }

  /**
   * Registers implementationName under the new ObjectID when it is not null. The parameter starts
   * as null.
   */
  public AlgorithmID(String oid, String name, String implementationName) {
    algorithm = new ObjectID(oid, name);
    if (implementationName != null) {
      implementations.put(algorithm, implementationName);
    }
    parameter = null;
  }

  public AlgorithmID(ObjectID id, ASN1 asn1) {
    algorithm = id;
    parameter = asn1;
  }

  public AlgorithmID(ASN1 asn1) throws ASN1Exception {
    decode(asn1);
  }


  /**
   * Reads a SEQUENCE, then its OID, then decodes whatever follows as the parameter with DERCoder.
   * A decoding ASN1Exception is turned into an IOException.
   */
  public AlgorithmID(DERInputStream in) throws IOException {
    DERInputStream seq = in.readSequence();
    algorithm = seq.readOid();
    try {
      DERCoder coder = new DERCoder();
      parameter = coder.decode(seq);
    } catch (ASN1Exception e) {
      throw new IOException("알고리즘 매개변수 복호화 오류!");
    }
  }

  /**
   * Expects the OID at position 0 and the parameter at position 1. Any exception while reading
   * them, including a failed cast to ObjectID, becomes an ASN1Exception.
   */
  public void decode(ASN1 asn1) throws ASN1Exception {
    try {
      algorithm = (ObjectID) asn1.getComponentAt(0);
      parameter = asn1.getComponentAt(1);
    } catch (Exception ex) {
      throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
    }
  }

  /**
   * A null parameter is replaced by a NULL object stored in the field. After encoding,
   * getParameter therefore returns that NULL, not null.
   */
  public ASN1 toASN1() {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(algorithm);

    if (parameter == null)
      parameter = new NULL();

    seq.addComponent(parameter);

    return seq;
  }

  /**
   * Looks up by the ObjectID key in the shared table. An algorithm with no registered name throws
   * CryptoException.
   */
  public String getImplementationName() throws CryptoException {
    String impl = (String) implementations.get(algorithm);

    if (impl == null)
      throw new CryptoException(getName() + "이 구현되어 있지 않습니다.");

    return impl;
  }

  /**
   * The copy shares the same parameter and ObjectID objects with the original.
   */
  public Object clone() {
    AlgorithmID algorithmID = new AlgorithmID();
    algorithmID.parameter = parameter;
    algorithmID.algorithm = algorithm;

    return algorithmID;
  }

  public ObjectID getAlgorithm() {
    return algorithm;
  }

  public String getOID() {
    return algorithm.getID();
  }

  public ASN1 getParameter() {
    return parameter;
  }

  public void setParameter(ASN1 param) {
    parameter = param;
  }

  public String getName() {
    return algorithm.getName();
  }

  /**
   * Parameters are ignored, so two instances with the same OID but different parameters are equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof AlgorithmID)) {
      return false;
    }

    return algorithm.equals(((AlgorithmID) obj).algorithm);
  }

  /**
   * A null parameter and an ASN.1 Null both print the bare name. Any other parameter adds a marker
   * saying that parameters are included.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(algorithm.getName());

    if (parameter == null || parameter.instanceOf(ASN1Type.Null))
      ;
    else
      sb.append("(매개변수 포함)");

    return sb.toString();
  }

  private ASN1 parameter;
  private ObjectID algorithm;
}
