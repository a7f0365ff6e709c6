package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * 주어진 데이터를 Base64로 인코딩하는 기능을 제공한다. 
 * Base64는 8Bit Byte Code를 안전하게 전송하기 위해 MIME(Multipurpose Internet 
 * Mail Extensions)규약에 정의되어 있는 인코딩 방법이다. 
 */
public class Base64OutputStream extends FilterOutputStream {

    /** Base 64 encode 에 사용되는 문자와 그에 대응하는 바이트-값*/
    final static byte[] ALPHABET = { 0x41, 0x42, 0x43, 0x44, 0x45, 0x46,
                    0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x50, 0x51,
                    0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62,
                    0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D,
                    0x6E, 0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78,
                    0x79, 0x7A, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38,
                    0x39, 0x2B, 0x2F, 0x3D };
    // 1개 바이트 버퍼
    private byte[] singleByte = new byte[1];
    // 인코딩을 위한 입력 버퍼
    private byte[] inputBuffer = new byte[1024];
    // 버퍼에 현재 남아있는 바이트 수
    private int bufferedCount;
    
    /** 인코딩된 데이터를 저장하기 위한 스트림 */
    private ByteArrayOutputStream encodedBuffer;

    /** CR LF의 Byte값 */
    private final static byte[] NEWLINE = { (byte) 0x0D, (byte) 0x0A };
    /** 현재 줄에 쓰여진 글자 수 (한 줄은 64글자에서 줄바꿈된다.) */
    private int lineLength;
    
    /** 결과물에 줄바꿈을 할 건지 아닌지를 결정하는 플래그 변수 */
    private boolean lineBreaks = false;
    
    /** 인코딩 처리 중 입력 버퍼에 담긴 바이트 수 */
    private int chunkLength = -1;

    /**
     * 데이터를 Base64로 인코딩한 후 주어진 스트림에 쓸 생성자이다.
     * 이때 결과물의 줄바꿈을 하지 않는다.
     * 
     * @param out 데이터를 쓸 OuptutStream
     */
    public Base64OutputStream(OutputStream out) {
        super(out);
        this.encodedBuffer = new ByteArrayOutputStream();
        lineLength=0;
    }

    /**
     * 데이터를 Base64로 인코딩한 후 주어진 스트림에 쓸 생성자이다.
     * 이때 결과물에 대한 줄바꿈 여부를 변수로 받도록 되어 있다.
     * 
     * @param out 데이터를 쓸 OuptutStream
     * @param lineBreaks 한줄에 64글자마다 줄바꿈을 할 경우 true, 아니면 false
     */
    public Base64OutputStream(OutputStream out, boolean lineBreaks) {
        super(out);
        this.encodedBuffer = new ByteArrayOutputStream();
        this.lineBreaks = lineBreaks;
        lineLength=0;
    }

    /**
     * 데이터를 Base64로 인코딩하여 내부 버퍼에 저장한다.
     * 3바이트 단위로 남지 않은 나머지 바이트는 다음 호출이나 flush 때까지 보관되며,
     * 인코딩된 결과는 flush 시에 주어진 스트림에 쓰여진다.
     * 
     * @param buffer buffer에 저장된 byte-데이터들을 읽는다.
     * @param offset buffer의 offset부터 읽는다.
     * @param len buffer로 부터 읽은 데이터의 길이이다.
     *
     * @throws IOException I/O 에러 발생시
     */
    private void encodeBytes(byte[] buffer, int offset, int len)throws IOException {
        // inputBuffer holds 1024 bytes. At entry, bufferedCount is the number of leftover bytes (0
        // to 2) from the previous call, stored at the front of the buffer.
        int idx =offset;
        int remain = len;
        while (remain > 0) {

            // This takes as much as fits after the leftover bytes. For example, 2 leftovers and
            // 5000 input bytes copy 1022 bytes now and the rest in later passes.
            chunkLength = Math.min(1024 - this.bufferedCount, remain);

            System.arraycopy(buffer, idx, this.inputBuffer, this.bufferedCount,
                            chunkLength);
            remain -= chunkLength;
            idx+=chunkLength;
            // chunkLength becomes the total number of bytes in the buffer, and bufferedCount is
            // reused as the read index starting from 0.
            chunkLength += this.bufferedCount;
            bufferedCount=0;
            
            // Only complete 3-byte groups are encoded here, and padding is left to flush.
            while (bufferedCount + 3 <= chunkLength) {
                
                // Three bytes split into four 6-bit indexes of 6, 2+4, 4+2 and 6 bits. For
                // example, 0x4D 0x61 0x6E give 19, 22, 5 and 46.
                int b1 = (inputBuffer[bufferedCount] & 0xFC) >> 2;
                int b2 = ((inputBuffer[bufferedCount] & 0x03) << 4)
                                | ((inputBuffer[bufferedCount + 1] & 0xF0) >>> 4);

                int b3 = ((inputBuffer[bufferedCount + 1] & 0x0F) << 2) 
                                | ((inputBuffer[bufferedCount + 2] & 0xC0) >>> 6);
                int b4 = inputBuffer[bufferedCount + 2] & 0x3F;
                if (lineBreaks) {
                    // The CRLF follows the 64th character of a line, which can fall inside a quad.
                    // For example, at 62 two characters finish the line, the newline follows, and
                    // the new line starts at length 2.
                    switch (lineLength) {
                    case 61:
                        encodedBuffer.write(ALPHABET[b1]);
                        encodedBuffer.write(ALPHABET[b2]);
                        encodedBuffer.write(ALPHABET[b3]);
                        encodedBuffer.write(NEWLINE);
                        encodedBuffer.write(ALPHABET[b4]);
                        lineLength = 1;
                        break;
                    case 62:
                        encodedBuffer.write(ALPHABET[b1]);
                        encodedBuffer.write(ALPHABET[b2]);
                        encodedBuffer.write(NEWLINE);
                        encodedBuffer.write(ALPHABET[b3]);
                        encodedBuffer.write(ALPHABET[b4]);
                        lineLength = 2;
                        break;
                    case 63:
                        encodedBuffer.write(ALPHABET[b1]);
                        encodedBuffer.write(NEWLINE);
                        encodedBuffer.write(ALPHABET[b2]);
                        encodedBuffer.write(ALPHABET[b3]);
                        encodedBuffer.write(ALPHABET[b4]);
                        lineLength = 3;
                        break;
                    // At exactly 64, the break comes before the whole quad.
                    case 64:
                        encodedBuffer.write(NEWLINE);
                        encodedBuffer.write(ALPHABET[b1]);
                        encodedBuffer.write(ALPHABET[b2]);
                        encodedBuffer.write(ALPHABET[b3]);
                        encodedBuffer.write(ALPHABET[b4]);
                        lineLength = 4;
                        break;
                    default:
                        encodedBuffer.write(ALPHABET[b1]);
                        encodedBuffer.write(ALPHABET[b2]);
                        encodedBuffer.write(ALPHABET[b3]);
                        encodedBuffer.write(ALPHABET[b4]);
                        lineLength += 4;
                    }
                } else {
                    encodedBuffer.write(ALPHABET[b1]);
                    encodedBuffer.write(ALPHABET[b2]);
                    encodedBuffer.write(ALPHABET[b3]);
                    encodedBuffer.write(ALPHABET[b4]);
                }
                bufferedCount += 3;
            }
         
            // The 0 to 2 unencoded bytes move to the front and the remaining slots become 0. flush
            // reads inputBuffer[1] or [2] even when they hold no data, so those zeros supply the
            // padding bits of the last character.
            for(int i=0;i<3;i++){
                inputBuffer[i] = i < chunkLength - bufferedCount ? inputBuffer[bufferedCount + i] : 0;
            }
            // This count carries over into the next write or into flush.
            bufferedCount = chunkLength-bufferedCount;
        }
        
    }

    /**
     * 데이터를 플래시 한다.
     * 즉, 데이터를 다 쓰고나서 패딩을 붙이기 위해 사용한다.
     * 
     * @throws IOException I/O Exception 발생 시
     */
    @Override
    public void flush() throws IOException {
        // One leftover byte gives two characters plus two padding bytes, and two leftover bytes
        // give three characters plus one. Zero leftovers add nothing.
        switch (bufferedCount) {
        case 1:
            encodedBuffer.write(ALPHABET[(inputBuffer[0] & 0xfc) >> 2]);
            encodedBuffer.write(
                            ALPHABET[((inputBuffer[0] & 3) << 4) | ((inputBuffer[1] & 0xf0) >>> 4)]);
            encodedBuffer.write(61);
            encodedBuffer.write(61);
            break;
        case 2:
            encodedBuffer.write(ALPHABET[(inputBuffer[0] & 0xfc) >> 2]);
            encodedBuffer.write(
                            ALPHABET[((inputBuffer[0] & 3) << 4) | ((inputBuffer[1] & 0xf0) >>> 4)]);
            encodedBuffer.write(
                            ALPHABET[((inputBuffer[1] & 0xf) << 2) | ((inputBuffer[2] & 0xc0) >>> 6)]);
            encodedBuffer.write(61);
            break;
        }

        bufferedCount = 0;
        // Encoded output waits in memory until here, and nothing reaches out before flush is
        // called.
        out.write(encodedBuffer.toByteArray());
        out.flush();
        // The buffer is cleared only after the write, so a write that throws leaves the encoded
        // bytes in encodedBuffer.
        encodedBuffer.reset();
    }

    /**
     * buf의 offset부터 len길이 만큼 base64로 인코딩 한 후 이 스트림은 기록한다.
     * 
     * @param buf byte형이며, buf의 value를 인코딩해서 저장시킨다.
     * @param offset buf의 begin index를 명세한다.
     * @param len buf의 길이이다.
     * 
     * @throws IOException 마찬가지로 작성이 정상적으로 안될 경우 IOException 을 발생시킨다.
     */
    @Override
    public synchronized void write(byte[] buf, int offset, int len)
                    throws IOException {
        // Both write methods are synchronized, which also covers the shared singleByte and
        // inputBuffer state.
        encodeBytes(buf, offset, len);
    }

    /**
     * b의 값을 base64로 인코딩 한 후 이 스트림을 출력한다.
     * @param b base64로 인코딩 될 값을 가진다.
     * @throws IOException 작성이 정상적으로 안될 경우 IOException 을 발생시킨다.
     */
    @Override
    public synchronized void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        encodeBytes(singleByte, 0, 1);
    }
}
