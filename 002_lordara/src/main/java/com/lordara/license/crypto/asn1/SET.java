package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SET 타입의 부호화/복호화 객체
 */
public class SET extends Constructed {

    public SET() {
        TYPE = ASN1Type.Set;
        constructedFlag = true;
    }

    /**
     * 주어진 배열의 구조체 타입 값으로부터 부호화 객체를 생성한다.
     * 
     * @param sList 부호화 하고자 하는 데이터를 갖는 배열. 배열을 구성하는
     *           각 요소는 데이터 순서에 따른 ASN1Structure 객체이다.
     * @see ASN1Structure
     */
    public SET(ASN1Structure[] sList) throws ASN1Exception {
        this();

        // A null array gives an empty SET. Components keep the given order, and no sorting is done
        // here.
        if(sList == null)
            return;

        for(int i = 0; i < sList.length; i++)
            super.addComponent(sList[i].toASN1());
    }

    /**
     * 주어진 벡터의 구조체 타입 값으로부터 부호화 객체를 생성한다.
     * 
     * @param sList 부호화할 구조체 데이터를 갖는 벡터. 이 벡터를 구성하는
     *           각 요소는 데이터 순서에 따른 ASN1Structure 객체이다.
     * @see ASN1Structure
     */
    public SET(Vector sList) throws ASN1Exception {
        this();

        // Every element must be an ASN1Structure, or the cast throws ClassCastException.
        ASN1Structure[] sArr = new ASN1Structure[sList.size()];
        Enumeration list = sList.elements();

        int i = 0;
        while(list.hasMoreElements()) {
            sArr[i++] = (ASN1Structure)list.nextElement();
        }

        if(sArr == null)
            return;

        for(int j = 0; j < sArr.length; j++)
            super.addComponent(sArr[j].toASN1());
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
