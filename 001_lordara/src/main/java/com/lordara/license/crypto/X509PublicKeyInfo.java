package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 공개키 정보를 추출하기 위한 클래스이다.
 */
public abstract class X509PublicKeyInfo {
    /**
     * Holds the full SubjectPublicKeyInfo SEQUENCE of AlgorithmIdentifier and BIT STRING. It is
     * separate from any subclass field with the same name.
     */
    private ASN1Info asn1Info;

    protected AlgorithmID publicKeyAlgorithm;

    protected X509PublicKeyInfo() {}

    /**
     * X.509 형식의 공개키 정보 ASN.1 인코딩을 기반으로 객체를 생성한다.
     *
     * @param cert X.509 형식의 공개키 정보 ASN.1 인코딩
     */
    public X509PublicKeyInfo(byte[] cert) throws CryptoException {
        // parseContents calls the subclass decode while this constructor is still running.
        // Subclass fields assigned there must not have initializers, or the initializers would
        // overwrite them once this constructor returns.
        try {
            asn1Info = new ASN1Info(cert);
            parseContents();
        }
        catch (ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
        }
    }

    public X509PublicKeyInfo(InputStream in) throws CryptoException, IOException {
        try {
            asn1Info = new ASN1Info(in);
            parseContents();
        }
        catch (ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
        }
    }

    public X509PublicKeyInfo(ASN1 asn) throws CryptoException {
        try {
            asn1Info = new ASN1Info(asn);
            parseContents();
        }
        catch (ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * publicKeyAlgorithm must already be set, and the subclass encode() must be ready to return
     * the inner key. That inner encoding is wrapped as the BIT STRING.
     */
    protected void createPublicKeyInfo() {
        try {
            SEQUENCE seq = new SEQUENCE();
            seq.addComponent(publicKeyAlgorithm.toASN1());
            seq.addComponent(new BitString(encode()));
            asn1Info = new ASN1Info(seq);
        }
        catch (ASN1Exception e) {
            throw new RuntimeException("ASN1Exception 발생!");
        }
    }

    /**
     * 하위 클래스에서 구현되어 공개키 값의 인코딩을 디코딩하는 역할을 한다.
     */
    protected abstract void decode(byte[] plain) throws CryptoException;

    /**
     * 공개키 정보를 디코딩한다.
     *
     * @param asn 공개키 ASN.1 객체
     */
    public void decode(ASN1 asn) throws ASN1Exception {
        // Re-parses this object in place. CryptoException is converted so that callers only see
        // ASN1Exception.
        asn1Info = new ASN1Info(asn);
        try {
            parseContents();
        }
        catch (CryptoException e) {
            throw new ASN1Exception(e.toString());
        }
    }

    private void parseContents() throws CryptoException {
        try {
            // Component 0 is the AlgorithmIdentifier, and the value of component 1 is the BIT
            // STRING content handed to the subclass decode. A wrong type or a missing component
            // becomes a CryptoException.
            publicKeyAlgorithm = new AlgorithmID(asn1Info.getComponentAt(0));

            byte[] temp = (byte[])asn1Info.getComponentAt(1).getValue();
            decode(temp);
        }
        catch (Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
        }
    }

    protected abstract byte[] encode();

    /**
     * 이 객체에서 사용하는 공개키 알고리즘 명칭을 반환한다.
     *
     * @return 공개키 알고리즘 명칭
     */
    public abstract String getAlgorithm();

    /**
     * 이 객체의 ASN.1 인코딩을 반환한다.
     *
     * @return 이 객체의 ASN.1 인코딩
     */
    public byte[] getEncoded() {
        // Returns the whole wrapper, whereas the subclass encode() returns only the inner key.
        return asn1Info.toByteArray();
    }

    /**
     * 이 객체의 포맷 명칭을 반환한다.
     *
     * @return 이 객체의 포맷 명칭
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * 이 객체의 ASN.1 객체를 반환한다.
     *
     * @return 이 객체의 ASN.1 객체
     */
    public ASN1 toASN1() {
        return asn1Info.toASN1();
    }

    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("현재 공개키 정보는 ");
        // Algorithms not listed here are reported by their AlgorithmID name.
        if (publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption))
            temp.append("RSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.dsa))
            temp.append("DSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.kcdsa))
            temp.append("KCDSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement))
            temp.append("DH 공개키를 포함하고 있습니다.");
        else
            temp.append(publicKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");

        return temp.toString();
    }

    /**
     * 지정한 스트림으로 출력한다.
     *
     * @param out 출력 스트림
     */
    public void writeTo(OutputStream out) throws IOException {
        asn1Info.writeTo(out);
    }
}
