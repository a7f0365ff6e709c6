/*
 * Holds an RSA public key (modulus and exponent) and its encoding as the inner SEQUENCE carried in
 * an X.509 public key info. The two-value constructor encodes the values itself and hands them to
 * createPublicKeyInfo. The other constructors go through the superclass, which passes the BIT
 * STRING contents to decode. crypt raises a value to the public exponent modulo n.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * PKCS#1에 정의된 RSA 공개키 암호 알고리즘의 공개키 데이터를 지원하는 클래스이다.
 * <p>
 * RSA 공개키 값들은 다음과 같다:
 * <dl>
 * <dt>modulus [N]</dt><dd>모듈러스</dd>
 * <dt>publicExponent [E]</dt><dd>공개 지수</dd>
 * </dl>
 */
public class RSAPublicKey extends X509PublicKeyInfo implements Key {
    /**
     * Inner SEQUENCE of modulus and exponent, kept apart from the superclass's own wrapper; encode
     * and getFingerprint both work on it.
     */
    private ASN1Info asn1Info;

    private BigInteger modulus;
    private BigInteger publicExponent;

    public RSAPublicKey(byte[] encoded) throws CryptoException {
        super(encoded);
    }

    public RSAPublicKey(InputStream in) throws IOException, CryptoException {
        super(in);
    }

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        try {
            SEQUENCE seq = new SEQUENCE();
            seq.addComponent(new INTEGER(this.modulus));
            seq.addComponent(new INTEGER(this.publicExponent));

            asn1Info = new ASN1Info(seq);
            publicKeyAlgorithm = (AlgorithmID)AlgorithmID.rsaEncryption.clone();
        }
        catch (ASN1Exception e) {
            throw new RuntimeException(e.toString());
        }
        // Must follow the assignments above, because createPublicKeyInfo wraps publicKeyAlgorithm
        // and a BitString of encode(), which reads asn1Info.
        createPublicKeyInfo();
    }

    public RSAPublicKey(ASN1 asn) throws CryptoException {
        super(asn);
    }

    /**
     * 입력값을 공개 지수로 모듈러 거듭제곱한다.
     * @param e 응답값 또는 메시지다이제스트값
     */
    public BigInteger crypt(BigInteger e) {
        // Example: with modulus 15 and exponent 3, input 8 gives 512 mod 15 = 2.
        return e.modPow(publicExponent, modulus);
    }

    protected void decode(byte[] encoded) throws CryptoException {
        try {
            // Component 0 is the modulus and 1 the exponent; any failure becomes CryptoException.
            asn1Info = new ASN1Info(encoded);
            modulus = (BigInteger)asn1Info.getComponentAt(0).getValue();
            publicExponent = (BigInteger)asn1Info.getComponentAt(1).getValue();
        }
        catch (Exception e) {
            throw new CryptoException("RSA 공개키가 아닙니다: " + e.toString());
        }
    }

    protected byte[] encode() {
        return asn1Info.toByteArray();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof RSAPublicKey))
            return false;

        RSAPublicKey aKey = (RSAPublicKey)obj;
        // Only modulus and exponent are compared, the same two values hashCode combines.
        return  modulus.equals(aKey.modulus) &&
                publicExponent.equals(aKey.publicExponent);
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public byte[] getFingerprint() {
        return asn1Info.getFingerprint();
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public int hashCode() {
        return publicExponent.hashCode() ^ modulus.hashCode();
    }

    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("공개 지수(public exponent) [E]: " + publicExponent.toString(16) + "\n");
        temp.append("모듈러스(modulus) [N]: " + modulus.toString(16) + "\n");

        return temp.toString();
    }
}
