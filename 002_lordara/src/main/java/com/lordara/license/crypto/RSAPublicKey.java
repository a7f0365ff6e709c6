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
 * RSA 알고리즘에 의한 공개키를 나타낸다.(X.509 SubjectPublicKeyInfo 형태를 취한다.)<br>
 */
public class RSAPublicKey extends X509PublicKeyInfo implements Key {
    /**
     * n and e are set either by decode(), which runs inside the superclass constructor, or by the
     * (modulus, exponent) constructor. These fields and asn1RSAPubKey must keep no initializers,
     * or Java would reset them after super() returns.
     */
    private BigInteger n, e;
    private ASN1Info   asn1RSAPubKey;

    /**
     * 지정된 DER 인코딩으로 부터 구축된 객체를 지정된다.<br>
     * <b>예제</b><br>
     * <pre>
     * <code>byte [] der = ...; // DER 인코딩된 RSA 공개키</code>
     * <code>RSAPublicKey pubKey = new RSAPublicKey(der);</code>
     * </pre>
     * @param publicKey DER로 인코딩된 RSA 공개키 정보
     * @throws CryptoException 잘못된 RSA 키 형식인 경우
     */
    public RSAPublicKey(byte[] publicKey) throws CryptoException {
        // The superclass parses the SubjectPublicKeyInfo and calls decode(byte[]) with the BIT
        // STRING contents, so n, e and asn1RSAPubKey are set before this constructor returns.
        super(publicKey);
    }

    /**
     * 지정된 DER 인코딩으로 부터 구축된 객체를 지정된다.<br>
     * <b>예제</b><br>
     * <pre>
     * <code>InputStream is = ...; // DER 형식의 RSA 공개키 입력스트림</code>
     * <code>RSAPublicKey pubKey = new RSAPublicKey(is);</code>
     * </pre>
     * @param is DER 형식의 키가 담긴 스트림
     * @throws CryptoException 잘못된 RSA 키 형식인 경우
     * @throws IOException 스트림에서 읽는 중 에러가 발생할 경우
     */
    public RSAPublicKey(InputStream is) throws IOException, CryptoException {
    	super(is);
    }

    /**
     * 지정된 모듈러스와 공개지수로 부터 구축된 객체를 지정된다.<br>
     * <b>예제</b><br>
     * <pre>
     * <code>BigInteger N = ...; // RSA 키 modulus</code>
     * <code>BigInteger E = ...; // RSA 공개지수</code>
     * <code>RSAPublicKey pubKey = new RSAPublicKey(N, E);</code>
     * </pre>
     * @param modulus RSA 키 모듈러스
     * @param pubExp RSA 공개지수 
     */
    public RSAPublicKey(BigInteger modulus, BigInteger pubExp) {
        this.n = modulus;
        this.e = pubExp;

        // Must follow the two assignments, because setRsaParams encodes n and e.
        setRsaParams();
    }
    
    /**
     * ASN.1 형태의 RSA 공개키로 부터 객체를 구축한다.
     * @param asn1 ASN.1 형식의 공개키 정보 
     * @throws CryptoException 잘못된 RSA 공개키 형식인 경우 
     */
    public RSAPublicKey(ASN1 asn1) throws CryptoException {
    	super(asn1);
    }

    /**
     * RSA 암호화/복호화를 수행한다.
     * @param message 암호화할 평문 또는 복호화할 암호문으로서 숫자형태를 가진다.
     * @return 암호문 또는 평문
     */
    public BigInteger crypt(BigInteger message) {
        // Computes message^e mod n. Example: n = 33, e = 3, message = 4 gives 64 mod 33 = 31. A
        // non-positive n makes modPow throw ArithmeticException.
        return message.modPow(e, n);
    }

    /**
     * 지정된 DER 형식의 RSA 공개키로 부터 RSA 공개키를 구축한다.
     * 
     * @param publicKey DER 형식의 RSA 공개키 정보
     * @throws CryptoException 잘못된 RSA 공개키 형식인 경우
     */
    protected void decode(byte[] publicKey) throws CryptoException {
        try {
            // Components are read in RSA public key order, modulus first and then public exponent.
            // Any failure, including a component of the wrong type, becomes CryptoException.
            asn1RSAPubKey = new ASN1Info(publicKey);
            n = (BigInteger)asn1RSAPubKey.getComponentAt(0).getValue();
            e = (BigInteger)asn1RSAPubKey.getComponentAt(1).getValue();
        } catch(Exception ex) {
            throw new CryptoException
                ("RSA 공개키가 아닙니다: "+ex.toString());
        }
    }

    /**
     * RSA 공개키의 DER 인코딩을 반환한다.
     */
    protected byte [] encode() {
        // Returns only the inner modulus/exponent SEQUENCE. getEncoded() returns the full
        // SubjectPublicKeyInfo.
        return asn1RSAPubKey.toByteArray();
    }

    /**
     * 현재 객체가 지정된 객체와 같은지 검사한다. RSA 공개키는 공개지수와 모듈러스가 동일할 경우 
     * 같은 객체로 간주한다.
     * @param obj 비교하고자 하는 임의의 객체. RSA 공개키가 아닌 경우 다른 것으로 취급한다.
     * @return obj가 현재 객체와 같은 RSA 공개키인 경우 true 리턴, 그 외의 경우 false.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RSAPublicKey)) return false;
        
        RSAPublicKey rsaPubKey = (RSAPublicKey)obj;
        
        // Only n and e are compared. hashCode combines the same two values, so equal keys hash
        // equally.
        if (n.equals(rsaPubKey.n) && e.equals(rsaPubKey.e)) return true;
        return false;
    }

    /**
     * 지정된 RSA 공개키의 알고리즘을 나타내는 이름을 가져온다.
     * @return 현재 객체 RSA 알고리즘을 나타내는 문자열을 리턴한다.
     */
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * 지정된 RSA 공개키의 Fingerprint를 가져온다. 
     * @return Fingerprint  
     */
    public byte [] getFingerprint() {
        return asn1RSAPubKey.getFingerprint();
    }

    /**
     * 지정된 RSA 공개키에 대한 모듈러스를 가져온다. 
     * @return 모듈러스 값
     */
    public BigInteger getModulus() {
        return n;
    }

    /**
     * 지정된 RSA 공개키에 대한 공개지수를 가져온다. 
     * @return 공개지수 값
     */
    public BigInteger getPublicExponent() {
        return e;
    }

    /**
     * 현재 객체에 대한 해시 코드를 구한다. RSA 공개키의 해시 코드는 모듈러스와 공개지수를
     * XOR 하여 생성된다.
     * @return 현재 RSA 공개키의 해시코드    
     */
    public int hashCode() {
        return (e.hashCode() ^ n.hashCode());
    }

    /**
     * 현재 객체의 RSA 파라메터로 ASN.1 형태의 공개키 정보를 구성한다.
     */
    private void setRsaParams() {
        SEQUENCE rsaPubKey = null;
        try {
            rsaPubKey = new SEQUENCE();
            rsaPubKey.addComponent(new INTEGER(n));
            rsaPubKey.addComponent(new INTEGER(e));
            // asn1RSAPubKey and publicKeyAlgorithm must both be set before createPublicKeyInfo,
            // which calls encode() and publicKeyAlgorithm.toASN1().
            asn1RSAPubKey = new ASN1Info(rsaPubKey);
            publicKeyAlgorithm = (AlgorithmID)AlgorithmID.rsaEncryption.clone();
        } catch(ASN1Exception ex) {
            throw new RuntimeException(ex.toString());
        }

        createPublicKeyInfo();
    }

    /**
     * 현재 객체를 문자열 형태로 가져온다.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("공개 지수(public exponent) [E]: " + e.toString(16) + "\n");
        sb.append("모듈러스(modulus) [N]: " + n.toString(16) + "\n");
        return sb.toString();
    }
}
