package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Context-specific type ASN.1 클래스<br> IMPLICIT인지 아닌지에 대한 플래그도
 * 아래와 같이 내부적으로 보유한다.<br>
 * <ul> 
 *   <li><code>constructedFlag = false; implicitFlag = true;</code> :
 * <code>IMPLICIT PrimitiveType</code></li> 
 *   <li><code>constructedFlag = true; implicitFlag = true;</code> :
 * <code>IMPLICIT ConstructedType</code></li> 
 *   <li><code>constructedFlag = true; implicitFlag = false;</code> :
 * <code>EXPLICIT PrimitiveType/ConstructedType</code></li> 
 * </ul>
 */
public class ConSpec extends Constructed {
    private boolean implicitFlag = false;

    private byte[] conSpecBytes;

    protected ConSpec() {
	// The type is cloned so that setting TagNo changes only this instance and not the shared
	// ASN1Type.ConSpec.
	TYPE = (ASN1Type) ASN1Type.ConSpec.clone();
    }

    /**
     * tagNum, ASN1Component으로 ConSpec을 생성한다.
     * 기본값은 EXPLICIT이다.
     *
     * @param tagNum 태그번호
     */
    public ConSpec(int tagNum, ASN1 value) {
	this(tagNum, value, false);
    }


    /**
     * tagNum, ASN1Component으로 ConSpec을 생성한다.
     * @param tagNum 태그번호
     * @param value 
     * @param impl implicitFlag
     */
    public ConSpec(int tagNum, ASN1 value, boolean impl) {
	this();
	addComponent(value);
	TYPE.TagNo = tagNum;
	this.implicitFlag = impl;

	// EXPLICIT always wraps a full encoding and is therefore constructed. IMPLICIT takes the form
	// of the inner value.
	if (!implicitFlag) this.constructedFlag = true;
	else this.constructedFlag = value.constructedFlag;
	this.indefiniteFlag = value.indefiniteFlag;
    }

    protected void decode(InputStream decodeStream, 
			  int length) 
	throws IOException, ASN1Exception {
	// Constructed contents are parsed into components. Primitive contents can only be IMPLICIT, so
	// they are kept raw until setImplicitTag() gives their type.
	if (this.constructedFlag) {
	    super.decode(decodeStream, length);
	} else {
	    this.conSpecBytes = new byte[length];
	    ASN1Util.fillArray(conSpecBytes, decodeStream);
	    implicitFlag = true;
	}
    }

    protected void encode(OutputStream encodeStream)
	throws IOException {
	// Raw bytes are written unchanged. Raw bytes together with the constructed flag are rejected.
	if (this.conSpecBytes != null) {
	    if (this.constructedFlag)
		throw new IOException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
	    encodeStream.write(this.conSpecBytes);
	} else {	
	    // implicitFlag is passed to the coder for each component. The order is the same as in
	    // Constructed.encode.
	    if (streamMode) {
		for (int i=0; i<this.contentCount; i++) {
		    (new DERCoder()).encodeTo(contentData[i], encodeStream, implicitFlag);
		}
	    } else {
		for (int i=this.contentCount-1; i>=0; i--) {
		    (new DERCoder()).writeEncodedTo
			(this.contentData[i], encodeStream, implicitFlag);
		}
	    }
	}
    }

    /**
     * @see ASN1#getValue()
     */
    public Object getValue() {
	// One component is returned by itself. With none, the raw bytes are returned, which are null
	// unless decode() stored them. With more, the whole array is returned.
	if (contentCount == 1) return contentData[0];
	else if (contentCount == 0) return this.conSpecBytes;
	else return this.contentData;
    } 

    /**
     * ConSpec의 형식이 IMPLICIT인지 EXPLICIT인지 알려준다.
     * 
     */
    public boolean hasImplicit() {
	return this.implicitFlag;
    } 

    /**
     * IMPLICIT 문맥에 따라 ASN.1 타입을 지정한다.<br>
     * 다시 설정할 때 IMPLICIT 상황에서는 이 메소드가 실행하지 않는다.<br>
     * @param type TAG 값
     */
    public void setImplicitTag(ASN1Type type) throws ASN1Exception {
	// Once the raw bytes have been resolved, later calls have no effect.
	if (this.implicitFlag && this.conSpecBytes == null) return;
	ASN1 implicitComponent;

	try {
	    implicitComponent = ASN1Type.create(type);
	} catch (Exception e) {
	    throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
	} 

	// The raw primitive bytes are decoded as the given type, become a component, and are then
	// dropped.
	if (this.implicitFlag) {
	    try
	    {
	    if (implicitComponent==null)
	    	throw new ASN1Exception("implicitComponent is null");
		implicitComponent.decode(new ByteArrayInputStream(this.conSpecBytes), 
					 this.conSpecBytes.length);
	    } catch (IOException e) {
		throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
	    } 
	    addComponent(implicitComponent);
	    this.constructedFlag = implicitComponent.constructedFlag;
	    this.conSpecBytes = null;
	} else if(implicitComponent != null) {
	    ((Constructed)implicitComponent).contentData = this.contentData;
	    ((Constructed)implicitComponent).contentCount = this.contentCount;
	    implicitComponent.constructedFlag=true;
	    this.contentData=new ASN1[1];
	    this.contentData[0] = implicitComponent;
	    this.contentCount = 1;
	    this.constructedFlag = true;
	    implicitFlag = true;
	} 
    }

    public String toString() {
	StringBuffer str = new StringBuffer();
	str.append(super.toString());
	str.append("["+TYPE.TagNo+"] ");
	str.append(this.implicitFlag ? "IMPLICIT" : "EXPLICIT");
	return str.toString();
    }
}
