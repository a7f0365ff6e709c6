package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 파라메터에 제약된 Context specific DER 구조를 정의해 놓은 클래스
 */
public class ConSpec extends Constructed {
    /** implicit 여부 */
    private boolean implicit = false;

    /** 디코딩 시 해석되지 않은 채 보관되는 원시 내용 */
    private byte[] rawContent;

    /**
     * 디코딩을 위해 사용되는 기본 생성자이다.
     */
    protected ConSpec() {
        // A copy is used because the constructor sets TagNo on it.
        TYPE = (ASN1Type) ASN1Type.ConSpec.clone();
    }

    /**
     * 명시적(EXPLICIT) 태깅으로 생성하는 생성자이다.
     *
     * @param num Context specific tag
     * @param component Context specific 해당 하는 타입 값
     */
    public ConSpec(int num, ASN1 component) {
        this(num, component, false);
    }

    /**
     * 기본 생성자이다.
     *
     * @param num Context specific tag
     * @param component Context specific 해당 하는 타입 값
     * @param implicit implicit 여부
     */
    public ConSpec(int num, ASN1 component, boolean implicit) {
        this();
        addComponent(component);
        TYPE.TagNo = num;
        this.implicit = implicit;

        // Explicit tagging always gives a constructed encoding, while implicit tagging takes the
        // constructed flag of the component itself.
        if(!this.implicit) constructed = true;
        else constructed = component.constructed;

        // Indefinite length follows the component.
        indefiniteLength = component.indefiniteLength;
    }

    /**
     * 주어진 입력 스트림을 디코딩한다.
     * 구조형이 아니면 내용을 해석하지 않고 원시 내용으로 보관한다.
     *
     * @param is 디코딩될 입력스트림
     * @param len 디코딩될 바이트의 길이. 이 스트림으로부터 읽혀지는 바이트의 수
     *
     * @throws IOException I/O 에러가 발생하면 IOException 발생한다.
     * @throws ASN1Exception 해당 하는 구조가 ASN.1 구조에 위배 될 경우
     */
    @Override
    protected void decode(InputStream is, int len) throws IOException, ASN1Exception {
        // Primitive content cannot be read without knowing the implicit type, so it is kept raw
        // and marked implicit until setImplicitTag supplies the type.
        if(constructed) {
            super.decode(is, len);
        } else {
            rawContent = readContent(is, len);
            implicit = true;
        }
    }

    /**
     * 입력 스트림에서 주어진 길이만큼의 바이트를 나누어 읽는다.
     *
     * @param is 입력스트림
     * @param len 읽을 바이트의 수
     * @return 읽은 바이트 배열
     * @throws IOException 스트림이 먼저 끝나거나 입출력 에러시
     */
    private static byte[] readContent(InputStream is, int len) throws IOException {
        if(len < 0) throw new IOException("길이가 유효하지 않습니다.");
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
        int remain = len;
        while(remain > 0) {
            int n = is.read(chunk, 0, Math.min(chunk.length, remain));
            if(n < 0) throw new IOException("길이가 유효하지 않습니다.");
            bos.write(chunk, 0, n);
            remain -= n;
        }
        return bos.toByteArray();
    }

    /**
     * 주어진 출력 스트림으로 인코딩한다.
     *
     * @param os 인코딩된 바이트를 쓸 출력스트림
     *
     * @throws IOException 입출력 에러시.
     */
    @Override
    protected void encode(OutputStream os) throws IOException {
        if(rawContent != null) {
            // Raw content is written only for a primitive encoding.
            if(constructed) throw new IOException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
            os.write(rawContent);
        } else {
            // orderedEncoding selects first-to-last order; otherwise components are written last
            // to first.
            if(orderedEncoding) {
                for(int i = 0; i < componentCount; i++) {
                    DERCoder w = new DERCoder();
                    w.encodeTo(components[i], os, implicit);
                }
            } else {
                for(int i = componentCount - 1; i >= 0; i--)
                    new DERCoder().writeObject(components[i], os, implicit);
            }
        }
    }

    /**
     * 원소가 하나이면 그 원소를, 원소가 없으면 원시 내용을, 그 외에는 원소 배열을 반환한다.
     *
     * @return ASN.1 타입 값
     */
    @Override
    public Object getValue() {
        if(componentCount == 1) {
            return components[0];
        } else if(componentCount == 0) {
            return rawContent;
        } else {
            return components;
        }
    }

    /**
     * Implicit 여부를 리턴한다.
     *
     * @return implicit이면 true, 아니면 false
     */
    public boolean hasImplicit() {
        return implicit;
    }

    /**
     * 주어진 타입으로 implicit 태깅된 내용을 해석한다.<br>
     * implicit이면 보관된 원시 내용을 주어진 타입으로 디코딩하여 원소로 추가하고,
     * 그렇지 않으면 기존 원소들을 주어진 타입의 값으로 옮겨 그 값을 유일한 원소로 갖는다.
     *
     * @param type Implicit 대신 대입될 ASN.1 타입
     *
     * @throws ASN1Exception Type 정의 오류시
     */
    public void setImplicitTag(ASN1Type type) throws ASN1Exception {
        // Content that is already resolved returns here, so a repeated call changes nothing.
        if(implicit && rawContent == null) return;

        ASN1 implicitComponent = null ;

        try {
            // Any failure while creating the instance is reported as ASN1Exception.
            implicitComponent = ASN1Type.createInstance(type);
        } catch (Exception e)  {
            throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
        }

        /* Implicit이면 rawContent를 디코딩한다 */
        if(implicit) {
            try {
                if(implicitComponent == null) {
                    throw new ASN1Exception("implicitComponent is null");
                }
                // The whole raw content is decoded as the given type, and an IOException is
                // rethrown unchecked.
                implicitComponent.decode(new ByteArrayInputStream(rawContent), rawContent.length);
            } catch (IOException ioe) {
                throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
            }

            // 해당 명시적 원소 삽입
            addComponent(implicitComponent);

            // 구조형 여부를 디코딩된 원소에 맞춘다
            constructed = implicitComponent.constructed;

            // 원시 내용은 더 이상 필요 없다
            rawContent = null;
        } else if (implicitComponent != null){
            // 기존 원소들을 새 타입의 값으로 옮기고, 그 값 하나만을 원소로 갖도록 재정의한다

            ((Constructed)implicitComponent).components = components;
            ((Constructed)implicitComponent).componentCount = componentCount;
            // The casts above require type to create a Constructed instance; otherwise a
            // ClassCastException is thrown.
            implicitComponent.constructed = true;

            // The new value takes over the old components and becomes the only one, so the tag
            // wraps a value of the given type.
            components = new ASN1[1];
            components[0] = implicitComponent;
            componentCount = 1;

            constructed = true;
            // Setting implicit here makes the next call return early at the first check.
            implicit = true;
        }
    }


    /**
     * 이 객체의 String 표현법을 리턴한다.
     *
     * @return 이 객체의 String 표현법
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("[" + TYPE.TagNo + "] ");
        sb.append(implicit ? "IMPLICIT" : "EXPLICIT");
        return sb.toString();
    }
}
