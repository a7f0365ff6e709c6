package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Structure;
import com.lordara.license.crypto.asn1.ASN1Type;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.ConSpec;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;
import com.lordara.license.crypto.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/*
 * PrivateKeyInfo ::= SEQUENCE {
 *     version Version,
 *     privateKeyAlgorithm AlgorithmIdentifier {{PrivateKeyAlgorithms}},
 *     privateKey PrivateKey,
 *     attributes [0] IMPLICIT Attributes OPTIONAL
 * }
 * Version ::= INTEGER {v1(0)} (v1,...)
 * PrivateKey ::= OCTET STRING
 * Attributes ::= SET OF Attribute
 */ /*
 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier {{PrivateKeyAlgorithms}}
 */
public abstract class PKCS8PrivateKeyInfo implements ASN1Structure {
    /** 비밀키 정보의 구현환경에 따라 필요하진 않지만 정식 표준에서는 이 정보를 가져야 하기 때문에 기술해 놓는다. */
    private int version;

    /** 실질적인 비밀키 정보가 담긴 객체 */
    private ASN1Info    asn1PrivKeyInfo;

    /** 부가 속성정보가 담겨있을 경우 그 속성 정보 객체 넣음 */
    private Attribute[] attributes;
    
    private Class attributeCls;
    
    protected AlgorithmID privateKeyAlgorithm;

    /**
     * Leaves the parsed structure null. privateKeyAlgorithm must be set before getEncoded, because
     * createPrivateKeyInfo calls toASN1 on it.
     */
    protected PKCS8PrivateKeyInfo() {}

    /**
     * 주어진 바이트 배열로 부터 비밀키 정보를 구성한다.
     * 
     * @param arr
     *            비밀키 정보를 담고 있는 바이트 배열
     * @throws CryptoException
     */
    public PKCS8PrivateKeyInfo(byte[] arr) throws CryptoException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(arr);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * 주어진 입력스트림으로부터 비밀키 정보를 구성한다.
     * 
     * @param is
     *            비밀키 정보를 담고 있는 입력스트림
     * @throws CryptoException
     * @throws IOException
     */
    public PKCS8PrivateKeyInfo(InputStream is) throws CryptoException, IOException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(is);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * 주어진 ASN1 객체 비밀키 정보를 구성한다.
     * 
     * @param asn1
     *            비밀키 정보가 담긴 ASN1 객체
     * @throws CryptoException
     */
    public PKCS8PrivateKeyInfo(ASN1 asn1) throws CryptoException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(asn1);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * Grows the array by one on each call and keeps the order of insertion.
     */
    public void addAttribute(Attribute attribute) {
        if (this.attributes == null) {
            this.attributes = new Attribute[1];
            this.attributes[0] = attribute;
        } else {
            Attribute[] temp = new Attribute[this.attributes.length + 1];
            System.arraycopy(this.attributes, 0, temp, 0, this.attributes.length);
            temp[this.attributes.length] = attribute;
            this.attributes = temp;
        }
    }
    
    /**
     * Rebuilds the structure from the current fields, using the subclass encode() for the key
     * octets. The [0] attributes field is written whenever the array is non-null, even if it is
     * empty.
     */
    protected void createPrivateKeyInfo() {
        SEQUENCE privateKeyInfo = null;

        try {
            privateKeyInfo = new SEQUENCE();
            privateKeyInfo.addComponent(new INTEGER(version));
            privateKeyInfo.addComponent(privateKeyAlgorithm.toASN1());
            privateKeyInfo.addComponent(new OctetString(encode()));
            if (this.attributes != null) {
                privateKeyInfo.addComponent(new ConSpec(0, new SET(attributes), true));
            }
            this.asn1PrivKeyInfo = new ASN1Info(privateKeyInfo);
        } catch (ASN1Exception e) {
            // Turns the checked ASN1Exception into an unchecked one, so getEncoded declares no
            // checked exception.
            throw new RuntimeException("부호화 오류 발생!");
        }
    }

    /**
     * 실제 비밀키를 바이트 배열로부터 생성한다.
     * 
     * @param keyData
     *            비밀키 정보를 나타내는 바이트 배열
     * @throws CryptoException
     */
    protected abstract void decode(byte[] keyData) throws CryptoException;

    /**
     * 주어진 ASN1 객체로부터 비밀키 정보를 구성한다.
     * 
     * @param asn1
     *            비밀키 정보가 담긴 ASN1 객체
     * @throws ASN1Exception
     */
    public void decode(ASN1 asn1) throws ASN1Exception {
        // The stored structure is replaced before parsing, so a failed parse leaves the new
        // structure in place with fields possibly half set.
        this.asn1PrivKeyInfo = new ASN1Info(asn1);
        try {
            parsePrivateKeyInfo();
        } catch (CryptoException e) {
            throw new ASN1Exception(e.toString());
        }
    }

    /**
     * 실제 비밀키 정보를 바이트 배열 형태로 부호화한다.
     * 
     * @return 비밀키 부호화 바이트 배열
     */
    protected abstract byte[] encode();

    /**
     * 비밀키 알고리즘 이름을 반환한다.
     * 
     * @return 비밀키 알고리즘 이름
     */
    public abstract String getAlgorithm();

    /**
     * 부가 속성정보를 반환한다.
     * 
     * @return 부가 속성정보
     */
    public Attribute[] getAttributes() {
        return this.attributes;
    }
    
    private static Class getCls(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * 비밀키가 부호화된 바이트 배열을 반환한다.
     * 
     * @return 비밀키 바이트 배열
     */
    public byte[] getEncoded() {
        // Re-encodes on every call, so the output always reflects attribute changes made since
        // parsing.
        createPrivateKeyInfo();
        return this.asn1PrivKeyInfo.toByteArray();
    }

    /**
     * 비밀키 포맷을 반환한다.
     * 
     * @return 비밀키 포맷
     */
    public String getFormat() {
        return "PKCS#8";
    }

    private void parsePrivateKeyInfo() throws CryptoException {
        try {
            // Components are read by position: 0 is the version, 1 the algorithm, 2 the key
            // octets. intValue keeps only the low 32 bits of the version.
            this.version = ((BigInteger)asn1PrivKeyInfo.getComponentAt(0).getValue()).intValue(); // 버전
            this.privateKeyAlgorithm = new AlgorithmID(asn1PrivKeyInfo.getComponentAt(1)); // 키 알고리즘
            decode((byte[])asn1PrivKeyInfo.getComponentAt(2).getValue()); // 개인키

            // 부가 속성 정보 얻기
            if (this.asn1PrivKeyInfo.countComponents() > 3) {
                ASN1 attrObject = this.asn1PrivKeyInfo.getComponentAt(3); // 부가 속성
                ((ConSpec)attrObject).setImplicitTag(ASN1Type.Sequence);
                // Only tag [0] is accepted. Any other context tag is rejected as unknown.
                if (attrObject.getAsn1Type().getTagNumber() == 0) {
                    ASN1 value = (ASN1)attrObject.getValue();
                    Class attributeCls;
                    // The Attribute class is looked up once and then reused from the field.
                    if (this.attributeCls != null) {
                        attributeCls = this.attributeCls;
                    } else {
                        this.attributeCls = attributeCls = getCls("com.lordara.license.crypto.asn1.Attribute");
                    }
                    this.attributes = (Attribute[])SEQUENCE.parse(value, attributeCls);
                } else {
                    throw new CryptoException(attrObject.getAsn1Type().getTagNumber() + "는 알 수 없는 ConSpec 태그입니다.");
                }
            }
        } catch (Exception e) {
            // Every failure here, including bad casts and errors from the subclass decode, is
            // reported as one CryptoException with this message.
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * Deserialization rebuilds the object by reading and parsing the ASN.1 encoding from the
     * stream.
     */
    private void readObject(ObjectInputStream ois) throws IOException, CryptoException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(ois);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e1) {
            throw new IOException("비밀키 정보를 복구할 수 없습니다: " + e1.toString());
        }
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public ASN1 toASN1() {
        return this.asn1PrivKeyInfo.toASN1();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("현재 비밀키 정보는 ");
        sb.append(this.privateKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");
        return sb.toString();
    }

    /**
     * Writes the last parsed or built structure without rebuilding it. Attribute changes made
     * after that appear only once getEncoded has run.
     */
    public void writeTo(OutputStream os) throws IOException {
        this.asn1PrivKeyInfo.writeTo(os);
    }
}
