/*
 * Holds the child elements of a constructed ASN.1 value in a growable array, with contentCount
 * giving the slots in use. decode reads children one at a time with DERCoder until the given
 * length is used up or, for a negative length, until the end-of-contents octets. encode writes
 * them back through DERCoder, and every change to the children sets constructedFlag.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * DER 구조형 ASN.1 클래스<br>
 * 구조형 타입은 이 클래스를 상속한다.
 * 
 *
 */
public abstract class Constructed extends ASN1 {
    private static final int MAX_COUNT = 5;
    /**
     * Starts with room for MAX_COUNT children and doubles when full.
     */
    ASN1[] contentData = new ASN1[MAX_COUNT];
    int contentCount;
    
    public void addComponent
	 (ASN1 element) {
	addComponent(element, contentCount);
	this.constructedFlag = true;
    }

    /**
     * 특정 ASN.1 레코드를 위치를 지정하여 추가한다.
     *
     * @param element 추가할 요소
     * @param index 추가할 요소의 위치
     */
    public synchronized void addComponent
	 (ASN1 element, 
		 int index) {
		 if (contentCount >=
	    contentData.length) {
	    ASN1[] temp =
		contentData;
	    contentData = 
		new ASN1[temp.length*2];
	    System.arraycopy
		(temp, 0,
		 contentData, 0, temp.length);
	}

	// An insert shifts later children right, e.g. with 3 children an insert at 1 moves those at 1
	// and 2 to 2 and 3.
	if (index !=
	    contentCount) {
	    System.arraycopy
		(contentData, index, 
		 contentData, index+1, contentCount-index);
	}

	contentData[index] = element;
	contentCount++;
	this.constructedFlag = true;
    }

    public int countComponents() {
	return contentCount;
    }

    protected void decode
		(InputStream decodeStream, 
		 int length) 
	throws IOException, ASN1Exception {
    int[] len = new int[1];
	this.constructedFlag = true;

	// In the indefinite form, any byte other than the first 0 is pushed back, which needs a
	// DERDecodeInputStream; the counting loop below then does not run.
	if (length < 0) {
	    int in;
	    this.indefiniteFlag = true;

	    // components continue until the end-of-contents octets (0x00 0x00)
	    while ((in = decodeStream.read()) != 0) {
		((DERDecodeInputStream) decodeStream).unread(in);
		addComponent((new DERCoder()).read(decodeStream, len));
	    }

		if (decodeStream.read() != 0) {
		throw new ASN1Exception
			("DER 복호화: 무한(indefinite) 길이의 두 번째 바이트가 0이 아닙니다.");
	    }
	}

	// Steps by len[0], so each DERCoder.read must store the size of the child it read.
	for (int i = 0; i < length; i += len[0]) {

	    addComponent((new DERCoder()).read(decodeStream, len));
	}
	}

    protected void encode
		(OutputStream encodeStream)
	throws IOException {
	if (streamMode) {
	    for (int i=0; i<this.contentCount; i++) {

		(new DERCoder()).encodeTo(contentData[i], encodeStream, false);
	    }
	} else {
	    // Outside stream mode, children are handed to writeEncodedTo last to first.
	    for (int i=this.contentCount-1; i>=0; i--) {

		(new DERCoder()).writeEncodedTo(this.contentData[i], encodeStream);
	    }
	}
    }

    public ASN1 getComponentAt
	(int index) {
	if (index > contentCount) {
	    throw new ArrayIndexOutOfBoundsException();
	}

	return contentData[index];
    }

    public synchronized Enumeration getComponents() {
	return new MultipleArray(contentData, contentCount);
    }

    public Object getValue() {
	return contentData;
    }

    public synchronized void removeComponent(int index) {
	if (index > contentCount) {
	    throw new ArrayIndexOutOfBoundsException();
	}

	contentData[index] = null;
	// Shift later children left and clear the freed last slot.
	if ((contentCount-index-1)>0) 
	    System.arraycopy(contentData, index+1, contentData, index, contentCount-index-1);
	contentCount--;
	contentData[contentCount] = null;
    }

    public synchronized void removeComponent(ASN1 element) {
	for (int i=0; i<contentCount; i++) {
	    if (element.equals(contentData[i])) {
		removeComponent(i);
		return;
	    }
	}
    }

    public void setComponent
	(int index, 
		 ASN1 value) {
		 if (index > contentCount) {
	    throw new ArrayIndexOutOfBoundsException();
	}

	contentData[index] = value;
	this.constructedFlag = true;
    }

    public void setValue(Object value) {
	// Adopts the given array, counting every slot, including null ones.
	this.contentData = (ASN1[]) value;
	this.contentCount = this.contentData.length;
	this.constructedFlag = true;
    }
}
