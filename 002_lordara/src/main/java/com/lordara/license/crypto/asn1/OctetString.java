package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * OCTET STRING 에 대한 ASN.1 인코더/디코더
 */
public class OctetString extends Constructed {

    /**
     * 부호화 과정에서 데이터를 읽어 조각으로 나누는 단위 크기.
     * 지정되지 않은 경우 -1 이다.
     */
    private int blockSize = -1;

    /**
     * 바이트 배열로 주어진 기본형 데이터.
     * <code>setValue(Object)</code>를 통해 설정되었거나 복호화 과정에서 설정된다.
     */
    private byte[] octetBytes;

    /**
     * 입력 스트림으로 주어진 데이터.
     * 생성자 또는 <code>setValue(Object)</code>를 통해 설정된다.
     */
    private InputStream octetStream;

    /**
     * 기본 속성의 부호화 또는 복호화를 수행하기 위해 객체를 생성한다.
     * 이 생성자를 이용해 생성한 객체는 기본 부호화 또는 기본 복호화 모두를 위해
     * 사용할 수 있다.
     */
    public OctetString() {
        // Only the tag type is set here. The form and length flags keep their inherited values, so
        // the same object can serve either primitive or constructed decoding.
        TYPE = ASN1Type.OctetString;
    }

    /**
     * 기본형 속성을 부호화 하기 위해 객체를 생성한다.
     * 생성된 객체는 기본형 속성을 부호화하는 데에만 사용할 수 있다.
     */
    public OctetString(byte[] value) {
        this();
        octetBytes = value;

        // Holding a byte array means primitive form. From then on, addComponent rejects
        // components.
        constructedFlag = false;
    }

    /**
     * 기본형 속성을 부호화 하기 위해 객체를 생성한다. 데이터는 스트림 형으로
     * 입력받아 처리하므로 이 생성자로 생성한 객체를 통해 생성되는 OCTET STRING 은
     * 무조건 기본형이 된다.
     * 생성된 객체는 기본형 속성을 부호화하는 데에만 사용할 수 있다.
     */
    public OctetString(InputStream value) {
        this();

        octetStream = value;

        // The whole stream is written as one primitive body, with no chunking.
        constructedFlag = false;
    }

    /**
     * <code>bufferSize</code> 만큼 데이터를 읽어서 처리하는 부호화 객체를 생성한다.
     *
     * @param value 부호화할 데이터를 읽는데 사용할 입력 스트림
     * @param bufferSize 처리 단위 크기
     */
    public OctetString(InputStream value, int bufferSize) {
        this();

        octetStream = value;
        blockSize = bufferSize;

        // A block size forces constructed, indefinite form. encode and encodeAsIndefinite then cut
        // the stream into primitive chunks of at most this many bytes.
        indefiniteFlag = true;
        constructedFlag = true;
    }

    /**
     * <code>value</code>를 하위 요소에 포함시킨다.
     * 기본형으로 생성된 객체는 하위 요소를 취하지 않으므로 예외를 던진다.
     *
     * @param value 추가할 값
     * @param index 추가할 위치
     * @throws RuntimeException <code>value</code>가 OctetString 이 아니거나,
     *                         <code>setValue(byte[])</code> 또는
     *                         <code>setValue(InputStream)</code>으로
     *                         데이터가 설정된 경우
     */
    public synchronized void addComponent(ASN1 value, int index) {
        // Only OctetString children are accepted, because makeOctets, equals and toString cast
        // every component to OctetString.
        if(!(value instanceof OctetString))
            throw new RuntimeException(
                "OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");

        // Direct data and components exclude each other. encode and makeOctets use octetBytes or
        // octetStream before looking at components.
        if(octetBytes != null || octetStream != null)
            throw new RuntimeException(
                "단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");

        super.addComponent(value, index);
    }

    /**
     * Compares two values as returned by getValue. Two nulls are equal. Streams are equal only by
     * InputStream.equals, so two distinct streams with identical content differ. Byte arrays are
     * compared by content.
     */
    private boolean checkEquality(
        Object obj1,
        Object obj2,
        OctetString value1,
        OctetString value2) {

        if(obj1 == null && obj2 == null) {
            return true;
        }

        if(obj1 == null && obj2 != null) {
            return false;
        }

        if(obj1 != null && obj2 == null) {
            return false;
        }

        if(obj1 instanceof InputStream) {
            if(!(obj2 instanceof InputStream)) {
                return false;
            }

            InputStream ins1 = (InputStream)obj1;
            InputStream ins2 = (InputStream)obj2;

            if(ins1.equals(ins2))
                return true;
            else
                return false;
        }

        // Here obj1 is non-null and not a stream, so both sides must be byte arrays.
        if(!(obj2 instanceof byte[])) {
            return false;
        }

        byte[] b1 = null;
        byte[] b2 = null;

        if(obj1 != null) {
            b1 = (byte[])obj1;
        }

        if(obj2 != null) {
            b2 = (byte[])obj2;
        }

        if(b1 != null && b2 != null && ASN1Util.equals(b1, b2))
            return true;
        else
            return false;
    }

    /**
     * 입력 스트림에서 데이터를 읽어서 저장한다.
     * 
     * @param asnInput 부호화 값을 읽는 스트림
     * @param byteLength 스트림에서 읽을 길이
     * @throws IOException 입출력 스트림 오류 발생시
     * @throws ASN1Exception 스트림의 데이터가 올바른 DER 형식이 아닌 경우
     */
    protected void decode(InputStream asnInput, int byteLength)
        throws IOException, ASN1Exception {

        if(constructedFlag) {
            // DER 이 아닌 경우

            // byteLength 가 모두 소모될 때까지 하위 구성요소를 추가
            super.decode(asnInput, byteLength);
        } else {
            // DER 인 경우

            // 길이가 부정(indefinite)인 경우 오류
            if(byteLength >= 0) {
                // A negative byteLength marks indefinite length, which primitive form cannot
                // carry. Zero gives an empty array.
                octetBytes = new byte[byteLength];
                ASN1Util.fillArray(octetBytes, asnInput);
            } else {
                throw new IOException(
                    "DER 복호화 오류: 무한(indefinite) 길이의 부호화는 기본형(primitive) 옥텟 문자열에 허용되지 않습니다.");
            }

            constructedFlag = false;
        }
    }

    protected void encode(OutputStream out) throws IOException {
        // Only content octets are written; direct bytes come first, then the stream, then the
        // components.
        if(octetBytes != null) {
            out.write(octetBytes);
        } else if(!constructedFlag || octetStream != null) {
            if(constructedFlag) {
                // Each non-empty read becomes one primitive chunk: tag 0x04, a definite length,
                // then the bytes. With blockSize 1024 and 2500 bytes where every read fills the
                // block, this gives chunks of 1024, 1024 and 452. read may return fewer bytes.
                if(streamMode && blockSize > 0) {
                    byte[] block;
                    block = new byte[blockSize];
                    int readLen;
                    while((readLen = octetStream.read(block)) >= 0) {
                        // A zero-length read is skipped so that no empty chunk is written.
                        if(readLen > 0) {
                            out.write(0x04);
                            DERCoder ofactory = new DERCoder();
                            ofactory.writeDefiniteTo(null, readLen, out);
                            out.write(block, 0, readLen);
                        }
                    }
                } else {
                    ByteArrayOutputStream oForm = new ByteArrayOutputStream();

                    In2OutStream copier = new In2OutStream(octetStream, oForm);
                    copier.copy();
                    byte[] barr = oForm.toByteArray();

                    // TODO 여기서 메모리 부족 오류가 발생할 수 있음.
                    out.write(barr);

                    DERCoder ofactory = new DERCoder();
                    ofactory.writeDefiniteTo(null, barr.length, out);
                    out.write(0x04);
                }
            } else if(streamMode) {
                // Stream mode copies straight through without buffering the whole stream.
                In2OutStream copier = new In2OutStream(octetStream, out);
                copier.copy();
            } else {
                ByteArrayOutputStream oForm = new ByteArrayOutputStream();

                In2OutStream copier = new In2OutStream(octetStream, oForm);
                copier.copy();
                byte[] barr = oForm.toByteArray();

                // TODO 여기서 메모리 부족 오류가 발생할 수 있는데 대처 방법 마련.
                out.write(barr);
            }
        } else {
            // With no direct data, the components are encoded by Constructed.
            super.encode(out);
        }
    }

    /**
     * 무한(indefinite) 길이의 연결된(constructed) 형식(BER)에 따라서
     * OCTET STRING 을 부호화하면서 동시에 유한 길이(definite length)를 갖는
     * 조각들로 분할한다.
     * 
     */
    public void encodeAsIndefinite(OutputStream target, int bufferSize)
        throws IOException {

        // The chunk size falls back from the argument, to blockSize, to 1024.
        if(bufferSize <= 0)
            bufferSize = blockSize;
        if(bufferSize <= 0)
            bufferSize = 1024;
        
        // Construted, Indefinite 형식으로 출력한다.
        target.write(0x24);
        target.write(0x80);

        // 저장할 공간 할당
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
        // 하위 OctetString 의 부호화 처리
        baos = makeOctets(target, this, baos, bufferSize);

        // 남은 데이터를 하나의 조각으로 저장
        int streamSize = baos.size();

        // An empty remainder is skipped so that no zero-length chunk is written.
        if(streamSize > 0) {
            target.write(0x04);
            (new DERCoder()).writeDefiniteTo(null, streamSize, target);
            target.write(baos.toByteArray());
        }

        // 종료 기호(null)를 저장한다.
        target.write(0x00);
        // The two zero bytes form the end-of-contents marker that closes the indefinite length.
        target.write(0x00);
    }

    /**
     * 지정된 객체가 현재 OCTET STRING 과 동일한지 확인한다.
     * 기본형(primitive)과 연결형(constructed)은 서로 다른 것으로 판별한다.
     * 
     * @param obj 현재 객체와 동일성여부를 확인할 객체
     * @return 이 객체가 지정된 객체와 동일한 경우 <code>true</code>, 그렇지 않은
     * 경우 <code>false</code>
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof OctetString))
            return false;

        OctetString source = (OctetString)obj;

        // 연결형 여부가 다른 경우 다른 객체이다.
        if(this.isConstructed() != source.isConstructed())
            return false;

        // 부정 길이(indefinite length) 여부가 다른 경우 다른 객체이다.
        if(this.isIndefinite() != source.isIndefinite())
            return false;

        // 양쪽 객체 모두 기본형인 경우
        if(!this.isConstructed()) {
            // 직접 내용을 비교한다.
            return checkEquality(
                this.getValue(),
                source.getValue(),
                this,
                source);
        }

        // 양쪽 객체 모두 연결형인 경우

        // 구성요소의 개수가 다른 경우
        if(this.countComponents() != source.countComponents())
            return false;

        // 하위 객체가 존재하지 않는 연결형 객체인 경우
        if(this.countComponents() == 0) {
            // A constructed object with no components is stream-backed. The block sizes must
            // match, and the streams are compared by identity.
            if(this.blockSize != source.getBlockSize())
                return false;

            return checkEquality(
                this.getValue(),
                source.getValue(),
                this,
                source);
        }

        boolean flag = true;

        Object tmp;
        OctetString ostr;

        // Components are compared pairwise in order, and the first mismatch ends the loop.
        for(int i  = 0; i < this.countComponents(); i++) {
            tmp = this.getComponentAt(i);
            ostr = (OctetString)tmp;

            flag &= ostr.equals(source.getComponentAt(i));
            if(!flag)
                return false;
        }

        return true;
    }

    /**
     * 스트림 부호화를 위해 데이터를 읽는 단위 크기를 반환한다.
     * 지정되지 않은 경우 -1 을 반환한다.
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * 현재 객체의 데이터를 하나의 기본형 OCTET STRING 객체로 반환한다.
     * 
     * @return 현재 객체와 동일한 데이터를 갖는 기본 OctetString 객체.
     */
    public OctetString getSimpleOctetString() throws IOException {
        if(octetBytes != null)
            return new OctetString(octetBytes);

        // The new object shares this stream, so reading through either one consumes it for both.
        if(octetStream != null)
            return new OctetString(octetStream);

        byte[] tmp = toByteArray();

        if(tmp != null)
            return new OctetString(toByteArray());

        return null;
    }

    /**
     * 현재 데이터를 반환한다.
     */
    public Object getValue() {
        // Bytes take precedence over the stream. An object with only components returns null.
        if(octetBytes != null)
            return octetBytes;

        return octetStream;
    }

    /**
     * 입력 스트림을 출력 스트림으로 복사한다.
     */
    private void in2OutStream(InputStream source, OutputStream target)
        throws IOException {

        // Copies in 1024-byte reads until read returns zero or less.
        byte[] buf = new byte[1024];
        int readLen = -1;

        while((readLen = source.read(buf)) > 0) {
            target.write(buf, 0, readLen);
        }
    }

    /**
     * 
     * @param oStream ostr이 기본형 문자열인 경우 이 스트림에 데이터를 출력한다.
     *        연결형 문자열인 경우 각 구성 요소의 데이터를 이 스트림에 출력한다.
     * @param ostr 출력할 OctetString 객체
     * @param bOStream 분할 전 데이터를 모아두는 버퍼
     * @param size 부호화 데이터(기본형 문자열)를 하나의 조각으로 분할하는 크기
     */
    private ByteArrayOutputStream makeOctets(
        OutputStream oStream,
        OctetString ostr,
        ByteArrayOutputStream bOStream,
        int size) throws IOException {

        // With size > 0, data pass through the shared buffer and are cut into chunks. With size 0,
        // raw content goes straight to oStream.
        if(!ostr.isConstructed()) {
            // 기본형 문자열인 경우 바로 출력

            byte[] barr = (byte[])ostr.octetBytes;

            if(barr != null) {
                // byte[] 형식인 경우 그대로 출력
                if(size > 0)
                    bOStream =
                        makeOutStream(
                            new ByteArrayInputStream(barr),
                            oStream,
                            bOStream,
                            size);
                else
                    oStream.write(barr);
            } else if(ostr.octetStream != null) {
                // 입력 스트림으로부터 읽어서 출력

                InputStream stream = ostr.octetStream;

                // A stream whose available() reports 0 is rejected as already read, so a
                // stream-backed object cannot be written a second time.
                if(stream.available() == 0)
                    throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
                else if(size > 0)
                    bOStream = makeOutStream(stream, oStream, bOStream, size);
                else
                    in2OutStream(stream, oStream);
            } else {
                throw new IOException("octetStream is null");
            }
        } else {
            // 연결형 문자열인 경우 각 구성 요소를 출력

            if(ostr.octetStream != null) {
                // 입력 스트림으로부터 읽어서 출력

                InputStream stream = ostr.octetStream;

                // Same rule for a constructed object that is backed by a stream.
                if(stream.available() == 0) {
                    throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
                } else if(size > 0) {
                    // store in buffer
                    bOStream = makeOutStream(stream, oStream, bOStream, size);
                } else {
                    in2OutStream(stream, oStream);
                }
            } else {
                // 각 구성 요소 별 처리

                OctetString tmp;

                // The same buffer is threaded through every component, so chunk boundaries ignore
                // component boundaries. With size 4, components of 3 and 3 bytes give chunks of 4
                // and 2.
                Enumeration list = ostr.getComponents();
                while(list.hasMoreElements()) {
                    tmp = (OctetString)list.nextElement();
                    bOStream = makeOctets(oStream, tmp, bOStream, size);
                }
            }
        }

        return bOStream;
    }

    private ByteArrayOutputStream makeOutStream(
        InputStream source,
        OutputStream target,
        ByteArrayOutputStream bOStream,
        int size) throws IOException {

        // Reads one byte at a time. A chunk is flushed only when the buffer already holds size
        // bytes and another byte arrives.
        int readData = -1;
        while((readData = source.read()) != -1) {
            int streamSize = bOStream.size();

            // With size 4 and 10 bytes, chunks of 4 and 4 are written here and 2 bytes stay for
            // the caller. With exactly 8 bytes, the second full chunk is also left to the caller.
            if(streamSize < size) {
                bOStream.write(readData);
            } else {
                target.write(0x04);

                DERCoder ofactory = new DERCoder();
                // 이 값이 0보다 큰 경우 여기 들어옴.
                ofactory.writeDefiniteTo(null, streamSize, target);
                target.write(bOStream.toByteArray());

                // The buffer object is reused, and the pending byte starts the next chunk.
                bOStream.reset();
                bOStream.write(readData);
            }
        }

        return bOStream;
    }

    /**
     * 부정길이(indefinite length) 설정 여부를 설정한다.
     *
     * @param flag true 면 부정 길이
     */
    public void setIndefinite(boolean flag) {
        // 블록 크기가 지정된 경우 항상 부정 길이이며,
        // 데이터를 갖는 기본형은 부정 길이가 될 수 없다.

        indefiniteFlag = flag;

        // The order matters. A block size forces indefinite length, then primitive form with data
        // clears it again, so for primitive data the later rule wins.
        if(blockSize > 0)
            indefiniteFlag = true;

        if(!isConstructed() && (octetBytes != null || octetStream != null))
            indefiniteFlag = false;
    }

    /**
     * OCTET STRING 의 데이터를 다시 설정한다.
     * 
     * @param value byte[] 또는 InputStream 데이터를 갖는 객체
     */
    public void setValue(Object value) {
        // Previous data and components are dropped before the new value is stored.
        octetBytes = null;
        octetStream = null;
        contentData = null;
        contentCount = 0;

        if(value instanceof byte[]) {
            octetBytes = (byte[])value;

            // A byte array always resets the object to primitive, definite length and discards any
            // block size.
            indefiniteFlag = false;
            constructedFlag = false;
            blockSize = -1;
            
            return;
        }

        if(value instanceof InputStream) {
            octetStream = (InputStream)value;

            // A stream keeps the chunked constructed form if a block size was set earlier, as by
            // the two-argument constructor. A value of any other type leaves the object empty with
            // its flags unchanged.
            if(blockSize == -1) {
                indefiniteFlag = false;
                constructedFlag = false;
            }
        }
    }

    /**
     * 하위 구성요소를 모두 이어붙여서 하나의 바이트 배열로 변환한다.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null buffer and size 0 give the content concatenated without chunk headers. For a
        // stream-backed object this consumes the stream.
        makeOctets(baos, this, null, 0);

        return baos.toByteArray();
    }

    /**
     * 문자열로 변환한다. 일반 데이터는 처음 5개 바이트만 변환된다.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        if(constructedFlag) {
            if(contentCount > 0) {
                sb.append(contentCount + " 개의 요소");
            } else
                sb.append(
                    "블럭 크기: " + blockSize + " 스트림: " + octetStream);
        } else {
            if(octetBytes != null) {
                sb.append(octetBytes.length +
                    " 바이트: " + ASN1Util.toString(octetBytes, 0, 5));

                // The preview shows at most 5 bytes, and "..." marks any truncated remainder.
                if(octetBytes.length > 5)
                    sb.append("...");
            } else
                sb.append(octetStream);
        }

        return sb.toString();
    }

    /**
     * 구성 요소를 문자열로 변환한다. 인자와 관계없이 모든 데이터를 변환한다.
     * 
     * @param allFlag 사용되지 않음
     */
    public String toString(boolean allFlag) {
        // The argument is ignored; the full dump with every byte is always produced.
        return toString(true, "");
    }

    /**
     * 구성 요소를 문자열로 변환한다.
     * 
     * @param allFlag <code>octetBytes</code>의 모든 데이터를 변환할 경우
     *                                                  <code>true</code>
     * @param prefix 문자열 변환을 수행한 결과 첫번째 요소에 대한 문자열의
     *                         선두부분에 기입할 접두 문자열
     */
    private String toString(boolean allFlag, String prefix) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix + super.toString());

        if(constructedFlag) {
            if(contentCount > 0) {
                // Each nesting level adds one more space of indent.
                prefix = prefix + " ";
                sb.append(contentCount + " 개의 요소\n");

                for(int i = 0; i < contentCount; i++) {
                    OctetString ostr = (OctetString)contentData[i];
                    sb.append(ostr.toString(true, prefix));
                }
            } else {
                sb.append("블럭 크기: " + blockSize + " 출처: " + octetStream + "\n");
            }
        } else {
            if(octetBytes != null) {
                if(allFlag)
                    sb.append(octetBytes.length +
                        " 바이트: " + ASN1Util.toString(octetBytes, 0, octetBytes.length) + "\n");
                else {
                    sb.append(octetBytes.length +
                        " 바이트: " + ASN1Util.toString(octetBytes, 0, 5));
                    if(octetBytes.length > 5)
                        sb.append("...\n");
                    else
                        sb.append("\n");
                }
            } else {
                sb.append(octetStream + "\n");
            }
        }

        return sb.toString();
    }

    public void writeTo(OutputStream out) throws IOException {
        // Writes the raw concatenated content with no tag or length octets, and consumes any
        // backing stream.
        makeOctets(out, this, null, 0);
    }
}
