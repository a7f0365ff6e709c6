package com.lordara.license.crypto.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SEQUENCE 타입의 부호화/복호화 객체
 */
public class SEQUENCE extends Constructed {

    public SEQUENCE() {
        TYPE = ASN1Type.Sequence;
        constructedFlag = true;
    }

    /**
     * 주어진 배열의 구조체 타입 값으로부터 부호화 객체를 생성한다.
     * 
     * @param sList 부호화 하고자 하는 데이터를 갖는 배열. 배열을 구성하는
     *           각 요소는 데이터 순서에 따른 ASN1Structure 객체이다.
     */
    public SEQUENCE(ASN1Structure[] sList) throws ASN1Exception {
        this();
        if(sList == null || sList.length == 0)
            return;

        // Components are added in array order, which is their encoding order. A null element
        // throws NullPointerException.
        for(int i = 0; i < sList.length; i++)
            super.addComponent(sList[i].toASN1());
    }

    /**
     * 주어진 구조체 타입 리스트로부터 부호화 객체를 생성한다.
     * 
     * @param sList 부호화 하고자 하는 데이터를 갖는 벡터. 벡터를 구성하는
     *           각 요소는 데이터 순서에 따른 ASN1Structure 객체이다.
     */
    public SEQUENCE(Vector sList) throws ASN1Exception {
        this();

        // Every Vector element must be an ASN1Structure, or the cast throws ClassCastException. An
        // empty Vector yields an empty SEQUENCE.
        ASN1Structure[] sArr = new ASN1Structure[sList.size()];
        Enumeration list = sList.elements();

        int i = 0;
        while(list.hasMoreElements()) {
            sArr[i++] = (ASN1Structure)list.nextElement();
        }

        if(sArr == null || sArr.length == 0)
            return;

        for(int j = 0; j < sArr.length; j++)
            super.addComponent(sArr[j].toASN1());
    }

    /**
     * 부정 길이(indefinite length) 여부를 지정하여 객체를 생성한다.
     */
    public SEQUENCE(boolean indefinite) {
        this();
        // Only the length form changes; the object stays constructed.
        indefiniteFlag = indefinite;
    }

    /**
     * 주어진 ASN1 객체의 각 구성요소를 지정된 클래스의 객체로 복호화한다.
     * 
     * @param value 복호화할 구성요소를 갖는 ASN1 객체
     * @param cName 각 구성요소를 맵핑시킬 ASN1Structure 인터페이스를 구현한 클래스
     * @return 각 데이터의 순서대로 배열된 ASN1Structure 객체의 배열
     */
    public static ASN1Structure[] parse(ASN1 value, Class cName)
        throws ASN1Exception {
        // One cName instance is made per component through its no-argument constructor. The
        // array's runtime type is cName[], so cName must implement ASN1Structure.
        int length = value.countComponents();
        ASN1Structure[] tmp =
            (ASN1Structure[])Array.newInstance(cName, length);

        try {
            for(int i = 0; i < length; i++) {
                tmp[i] = (ASN1Structure)cName.newInstance();
                tmp[i].decode(value.getComponentAt(i));
            }
        } catch(InstantiationException ie) {
            // Reflection failures are rethrown as ASN1Exception carrying the original message
            // text.
            throw new ASN1Exception(ie.toString());
        } catch(IllegalAccessException iae) {
            throw new ASN1Exception(iae.toString());
        }

        return tmp;
    }

    /**
     * 부호화/복호화 객체를 문자열로 변환한다.
     */
    public String toString() {
        return super.toString() +
            contentCount +
            " 개의 구성요소";
    }
}
