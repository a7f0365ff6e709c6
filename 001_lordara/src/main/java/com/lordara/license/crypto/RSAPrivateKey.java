/*
 * Holds an RSA private key as its nine PKCS#1 values and converts them to and from an ASN.1
 * encoding. The eight-value constructor and decode both leave primeP no smaller than primeQ.
 * buildEncoding then rebuilds asn1Info from the fields, sets the RSA algorithm ID and calls the
 * inherited createPrivateKeyInfo. crypt uses the values for the private-key operation: a CRT path
 * when primes are present, plain exponentiation when primeP is zero. getPublicKey pairs modulus
 * with publicExponent.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * PKCS#1에 정의된 RSA 공개키 암호 알고리즘의 비밀키 데이터를 지원하는 클래스이다.
 * <p>
 * 비밀키 값들은 다음과 같다:
 * <dl>
 * <dt>modulus</dt><dd></dd>
 * <dt>publicExponent</dt><dd></dd>
 * <dt>privateExponent</dt><dd></dd>
 * <dt>primeP</dt><dd>a prime factor of modulus</dd>
 * <dt>primeQ</dt><dd>a prime factor of modulus</dd>
 * <dt>primeExponentP</dt><dd>privateExponent mod (primeP - 1)</dd>
 * <dt>primeExponentQ</dt><dd>privateExponent mod (primeQ - 1)</dd>
 * <dt>crtCoefficient</dt><dd>the CRT coefficient</dd>
 * </dl>
 */
public class RSAPrivateKey extends PKCS8PrivateKeyInfo implements Key {
    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private static final BigInteger ONE  = BigInteger.valueOf(1);

    /**
     * Encoded SEQUENCE of the key values; decode fills it from input, buildEncoding replaces it,
     * and encode returns its bytes. Being transient, Java serialization skips it.
     */
    private transient ASN1Info asn1Info;

    private int version;
    private BigInteger modulus;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger crtCoefficient;
    private BigInteger publicExponent;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;

    /**
     * 빈 객체가 생성된다.
     */
    protected RSAPrivateKey() {}

    public RSAPrivateKey(byte[] encoded) throws CryptoException {
        super(encoded);
    }

    public RSAPrivateKey(InputStream in) throws IOException, CryptoException {
        super(in);
    }

    /**
     * Only modulus and private exponent are known, so the other six values are ZERO. crypt then
     * takes its plain modPow path, and since 0 is not less than 0 the zeros are kept unchanged.
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent) {
        this(modulus, ZERO, privateExponent, ZERO, ZERO, ZERO, ZERO, ZERO);
    }

    /**
     * 입력값을 이용하여 RSA 비밀키 객체를 생성한다.
     *
     * @param modulus the RSA modulus value
     * @param publicExponent the RSA public exponent [e]
     * @param privateExponent the RSA private exponent [d]
     * @param primeP a prime factor of modulus [p]
     * @param primeQ a prime factor of modulus [q]
     * @param primeExponentP privateExponent mod (primeP - 1) [dmp1]
     * @param primeExponentQ privateExponent mod (primeQ - 1) [dmq1]
     * @param crtCoefficient the CRT coefficient [iqmp]
     */
    public RSAPrivateKey(BigInteger modulus,
                         BigInteger publicExponent,
                         BigInteger privateExponent,
                         BigInteger primeP,
                         BigInteger primeQ,
                         BigInteger primeExponentP,
                         BigInteger primeExponentQ,
                         BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;

        // p와 q에 대한 파라미터 순서를 좀 바꿔줄 필요가 있다.
        if (this.primeP.compareTo(this.primeQ) < 0) {
            // When primeP < primeQ the primes are swapped so primeP is the larger. The given
            // exponents and coefficient belong to the old order, so they are recomputed from
            // privateExponent. crypt relies on primeP >= primeQ. With no swap the given values are
            // kept as passed.
            BigInteger temp = this.primeP;
            this.primeP = this.primeQ;
            this.primeQ = temp;
            temp = this.primeP.subtract(ONE);
            this.primeExponentP = this.privateExponent.mod(temp);
            temp = this.primeQ.subtract(ONE);
            this.primeExponentQ = this.privateExponent.mod(temp);
            this.crtCoefficient = this.primeP.modInverse(this.primeQ);
        }
        else {
            this.primeExponentP = primeExponentP;
            this.primeExponentQ = primeExponentQ;
            this.crtCoefficient = crtCoefficient;
        }

        buildEncoding();
    }

    public RSAPrivateKey(ASN1 asn) throws CryptoException {
        super(asn);
    }

    /**
     * 암호 관련 list의 가장 기본이 되는 교환이나 서명의 역할을 하는
     * 함수로서 개인키를 이용하여 각각의 성질에 맞게 사용된다.
     * 암호화된 값은 사용자 공개키로 푼다.
     */
    public BigInteger crypt(BigInteger challenge) {
        // A zero primeP (bitCount 0), as the two-value constructor leaves it, means there are no
        // CRT values, so the result is challenge^d mod n.
        if (primeP.bitCount() == 0)
            return challenge.modPow(privateExponent, modulus);

        BigInteger mP, mQ, h, m;
        // CRT path: exponentiate separately modulo each prime with the shorter exponents, then
        // recombine. Example: p=5, q=3, primeExponentP 3, primeExponentQ 1, crtCoefficient 2,
        // challenge 2 gives mP = 2^3 mod 5 = 3 and mQ = 2^1 mod 3 = 2.
        mP = challenge.mod(primeP);
        mP = mP.modPow(primeExponentP, primeP);
        mQ = challenge.mod(primeQ);
        mQ = mQ.modPow(primeExponentQ, primeQ);

        h = mP.subtract(mQ);
        // mP lies in [0, p) and mQ in [0, q) with q <= p, so h > -p and one addition of primeP
        // makes it non-negative.
        if (h.signum() < 0)
            h = h.add(primeP);
        // m = ((h * crtCoefficient) mod p) * q + mQ. In the example h = 1, so (1*2 mod 5)*3 + 2 =
        // 8, which matches 2^3 mod 15.
        m = h.multiply(crtCoefficient).mod(primeP).multiply(primeQ).add(mQ);

        return m;
    }

    protected void decode(byte[] encoded) throws CryptoException {
        try {
            // Components 0 to 8 are read as version, n, e, d, p, q, dmp1, dmq1 and coefficient,
            // the index order buildEncoding writes. A value that is not a BigInteger throws
            // ClassCastException.
            asn1Info = new ASN1Info(encoded);
            version = ((BigInteger)asn1Info.getComponentAt(0).getValue()).intValue();
            modulus = (BigInteger)asn1Info.getComponentAt(1).getValue();
            publicExponent = (BigInteger)asn1Info.getComponentAt(2).getValue();
            privateExponent = (BigInteger)asn1Info.getComponentAt(3).getValue();
            primeP = (BigInteger)asn1Info.getComponentAt(4).getValue();
            primeQ = (BigInteger)asn1Info.getComponentAt(5).getValue();
            primeExponentP = (BigInteger)asn1Info.getComponentAt(6).getValue();
            primeExponentQ = (BigInteger)asn1Info.getComponentAt(7).getValue();
            crtCoefficient = (BigInteger)asn1Info.getComponentAt(8).getValue();

            // p와 q에 대한 파라미터 순서를 좀 바꿔줄 필요가 있다.
            if (primeP.compareTo(primeQ) < 0) {
                // Same reordering as the constructor. parse re-encodes afterwards, so its encoding
                // holds the swapped order rather than the input's.
                BigInteger temp = primeP;
                primeP = primeQ;
                primeQ = temp;
                temp = primeP.subtract(ONE);
                primeExponentP = privateExponent.mod(temp);
                temp = primeQ.subtract(ONE);
                primeExponentQ = privateExponent.mod(temp);
                crtCoefficient = primeP.modInverse(primeQ);
            }
        }
        catch (Exception e) {
            // Every exception here is reported as CryptoException with the cause's text, including
            // ArithmeticException from modInverse.
            throw new CryptoException("RSA 비밀키가 아닙니다: " + e.toString());
        }
    }

    protected byte[] encode() {
        return asn1Info.toByteArray();
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /**
     * Returns the RSA public key related to the current private key
     * object.
     * @return the related RSA public key
     */
    public RSAPublicKey getPublicKey() {
        return new RSAPublicKey(modulus, publicExponent);
    }

    public int hashCode() {
        int result = modulus.hashCode() ^
                     publicExponent.hashCode() ^
                     privateExponent.hashCode() ^
                     primeP.hashCode() ^
                     primeQ.hashCode() ^
                     primeExponentP.hashCode() ^
                     primeExponentP.hashCode() ^
                     crtCoefficient.hashCode();
        return result;
    }

    public static RSAPrivateKey parse(byte[] encoded) throws CryptoException {
        // Starts from an empty key, fills the fields with decode, then re-encodes them with
        // buildEncoding so asn1Info matches the possibly reordered primes.
        RSAPrivateKey key = new RSAPrivateKey();
        key.decode(encoded);
        key.buildEncoding();
        return key;
    }

    private void buildEncoding() {
        try {
            SEQUENCE seq = new SEQUENCE();
            seq.addComponent(new INTEGER(version));
            seq.addComponent(new INTEGER(modulus));
            seq.addComponent(new INTEGER(publicExponent));
            seq.addComponent(new INTEGER(privateExponent));
            seq.addComponent(new INTEGER(primeP));
            seq.addComponent(new INTEGER(primeQ));
            seq.addComponent(new INTEGER(primeExponentP));
            seq.addComponent(new INTEGER(primeExponentQ));
            seq.addComponent(new INTEGER(crtCoefficient));

            asn1Info = new ASN1Info(seq);
            privateKeyAlgorithm = (AlgorithmID)AlgorithmID.rsaEncryption.clone();
        }
        catch (ASN1Exception e) {
            // ASN1Exception is wrapped unchecked, so the constructor that calls this need not
            // declare it.
            throw new RuntimeException(e.toString());
        }

        // Runs last, once asn1Info and privateKeyAlgorithm hold the new values.
        createPrivateKeyInfo();
    }

    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("모듈러스(modulus) [N]: " + modulus.toString(16) + "\n");
        temp.append("공개 지수(public exponent) [E]: " + publicExponent.toString(16) + "\n");
        temp.append("비밀 지수(private exponent) [D]: " + privateExponent.toString(16) + "\n");
        temp.append("1차 소수(primeP) [P]: " + primeP.toString(16) + "\n");
        temp.append("2차 소수(primeQ) [Q]: " + primeQ.toString(16) + "\n");
        temp.append("1차 소수 지수(primeExponentP) [EP]: " + primeExponentP.toString(16) + "\n");
        temp.append("2차 소수 지수(primeExponentQ) [EQ]: " + primeExponentQ.toString(16) + "\n");
        temp.append("CRT 계수(crt coefficient) [U]: " + crtCoefficient.toString(16) + "\n");

        // Attributes come from the superclass and are printed only when it returns a non-null
        // array.
        if (getAttributes() != null) {
            temp.append("Attributes ===>\n");
            Attribute[] attrs = getAttributes();
            for (int i = 0; i < attrs.length; i++)
                temp.append("\t" + attrs[i] + "\n");
        }

        return temp.toString();
    }
}
