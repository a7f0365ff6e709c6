package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * X.509 SubjectPublicKeyInfo 타입을 베이스로 한 공개키 정보를 나타내기 위한 기본 추상클래스<br>
 * <pre>
 * <code>
 * SubjectPublicKeyInfo	::= SEQUENCE {
 *     algorithm		AlgorithmIdentifier,
 *     subjectPublicKey	BITSTRING
 * }
 * </code>
 * </pre>
 */
public abstract class X509PublicKeyInfo {
    /**
     * Holds the whole SubjectPublicKeyInfo. It stays null after the no-argument constructor until
     * createPublicKeyInfo or decode runs, and getEncoded, toASN1 and writeTo all need it.
     */
    private ASN1Info   asn1PubKeyInfo;
    protected AlgorithmID publicKeyAlgorithm;

    /**
     * This constructor is for subclasses built from parameters. They must set publicKeyAlgorithm
     * and make encode() ready before calling createPublicKeyInfo.
     */
    protected X509PublicKeyInfo() { }
    
    /**
     * 지정된 DER 인코딩으로 부터 객체를 구축한다.
     * @param der DER 형식의 SubjectPublicKeyInfo 
     * @throws CryptoException 잘못된 X.509 SubjectPublicKeyInfo 형태인 경우
     */
    public X509PublicKeyInfo(byte[] der) throws CryptoException {
        try {
            asn1PubKeyInfo = new ASN1Info(der);
            // decode(byte[]) is an overridable call made before the subclass constructor body
            // runs, so any subclass fields it sets must have no initializers.
            decodePubKeyInfo();
        } catch(ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: "+e.toString());
        }
    }
    
    /**
     * 지정된 입력스트림으로 부터 DER 형태를 읽어 객체를 구축한다.
     * @param is  DER 형식의 SubjectPublicKeyInfo 입력 스트림
     * @throws CryptoException 잘못된 X.509 SubjectPublicKeyInfo 형태인 경우
     * @throws IOException 스트림에서 읽는 중 에러가 발생한 경우
     */
    public X509PublicKeyInfo(InputStream is) throws CryptoException, IOException {
        try {
            asn1PubKeyInfo = new ASN1Info(is);
            decodePubKeyInfo();
        } catch(ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: "+e.toString());
        }
    }
    
    /**
     * 지정된 ASN.1 형태로 부터 객체를 구축한다.
     * @param asn1 ASN.1 형태의 SubjectPublicKeyInfo
     * @throws CryptoException 잘못된 X.509 SubjectPublicKeyInfo 형태인 경우
     */
    public X509PublicKeyInfo(ASN1 asn1) throws CryptoException {
        try {
            asn1PubKeyInfo = new ASN1Info(asn1);
            decodePubKeyInfo();
        } catch(ASN1Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: "+e.toString());
        }
    } 

    /**
     * ASN.1 인코딩으로 된 SubjectPubicKeyInfo를 생성한다.
     */
    protected void createPublicKeyInfo() {
        SEQUENCE publicKeyInfo = null;
        try {
            publicKeyInfo = new SEQUENCE();
            // The component order is fixed by SubjectPublicKeyInfo: AlgorithmIdentifier first,
            // then the key as a BIT STRING.
            publicKeyInfo.addComponent(publicKeyAlgorithm.toASN1());
            publicKeyInfo.addComponent(new BitString(encode()));
            asn1PubKeyInfo = new ASN1Info(publicKeyInfo);
        } catch(ASN1Exception e) {
            throw new RuntimeException("ASN1Exception 발생!");
        }
    }

    /**
     * 하위 클래스에서 구현할 SubjectPublicKeyInfo 해석 메소드
     * @param publicKey SubjectPublicKeyInfo 의 지정된 영역의 DER 정보
     * @throws CryptoException 잘못된 공개키 형식일 경우
     */
    protected abstract void decode(byte [] publicKey) 
        throws CryptoException;
           
    /**
     * ASN.1 형식으로 부터 X.509 공개키 정보를 구축한다.
     * @param asn1 ASN.1 형태의 SubjectPublicKeyInfo
     * @throws ASN1Exception: 잘못된 X.509 SubjectPublicKeyInfo 형태인 경우
     */
    public void decode(ASN1 asn1) throws ASN1Exception {
        // The stored structure is replaced before decoding, so after a failure it already holds
        // the new input.
        this.asn1PubKeyInfo = new ASN1Info(asn1);
        try {
            decodePubKeyInfo();
        } catch(CryptoException ce) {
            throw new ASN1Exception(ce.toString());
        }
    }


    /**
     * 지정된 SubjectPublicKeyInfo를 내부 포멧으로 해석한다.
     * @throws CryptoException 잘못된 공개키 형식일 경우
     */
    private void decodePubKeyInfo() throws CryptoException {
        try {
            // Component 0 is the AlgorithmIdentifier and component 1 is the BIT STRING, whose
            // bytes go to the subclass. Any exception, including one from the subclass or a wrong
            // type, is rewrapped as CryptoException.
            publicKeyAlgorithm = new AlgorithmID(asn1PubKeyInfo.getComponentAt(0));
            decode((byte [])asn1PubKeyInfo.getComponentAt(1).getValue());
        } catch(Exception e) {
            throw new CryptoException("공개키 정보가 없습니다: "+e.toString());
        }
    }

    /**
     * 하위 클래스에서 구현할 SubjectPublicKeyInfo 의 공개키 정보 반환 메소드
     * @return BitString 타입의 DER 공개키 정보
     */
    protected abstract byte [] encode();

    /**
     * 지정된 X.509 SubjectPublicKeyInfo를 DER 형식으로 인코딩하여 반환한다.
     * @return 현재 객체의 DER 인코딩 정보(X.509 SubjectPublicKeyInfo 정보)
     */
    public byte[] getEncoded() {
        return asn1PubKeyInfo.toByteArray();
    }

    
    /**
     * 하위 클래스에서 구현할 알고리즘 명을 반환하는 메소드
     * @return 현재 객체의 공개키 알고리즘 명을 반환한다
     */
    public abstract String getAlgorithm();
    
    /**
     * 현재 객체의 형식을 반환한다.
     * @return "X.509"을 항상 리턴한다.
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * 현재 객체의 ASN.1 형태 값을 리턴한다.
     * @return 현재 객체의  ASN.1 형태를 리턴
     */
    public ASN1 toASN1() {
        return asn1PubKeyInfo.toASN1();
    }

    /**
     * 현재 객체의 정보를  문자열 형태로 반환한다.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("현재 공개키 정보는 ");
        // publicKeyAlgorithm must be set here. Algorithms not listed fall back to their getName().
        if(publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption))
            sb.append("RSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.dsa))
            sb.append("DSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.kcdsa))
            sb.append("KCDSA 공개키를 포함하고 있습니다.");
        else if (publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement))
            sb.append("DH 공개키를 포함하고 있습니다.");
        else
            sb.append(publicKeyAlgorithm.getName()+
            " 키를 포함하고 있습니다.");
        return sb.toString();
    }

    /**
     * 현재 객체를 직렬화 하기위해 사용되는 메소드
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Writes only the raw DER bytes of getEncoded(), with no length prefix and no
        // defaultWriteObject call.
        oos.write(getEncoded());
    }
	
    /**
      * SubjectPublicKeyInfo 정보를 지정된 출력스트림에 써 넣는다.
      * 
      * @param os SubjectPublicKeyInfo 정보가 쓰여질 스트림
      * @throws IOException 출력 중 오류 발생시
      */
    public void writeTo(OutputStream os) throws IOException {
        asn1PubKeyInfo.writeTo(os);
    }
}
