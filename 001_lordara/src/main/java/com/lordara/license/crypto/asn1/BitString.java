package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * ASN.1, BitString을 처리한다.
 */
public class BitString extends ASN1 {
    /** 비트 스트링 데이터 */
    private byte[] data = null;

    /** 패딩 비트의 수 */
    private int padBits;

    /**
     * BitString의 기본 생성자이다.
     * 비트 스트링 타입의 값을 생성한다.
     */
    public BitString() {
        TYPE = ASN1Type.BitString;
    }

    /**
     * BitString의 생성자이다.
     * data의 값을 data 멤버 변수의 값으로 setting한다.
     *
     * @param data 비트스트링에 대한 바이트 데이터 배열.
     */
    public BitString(byte[] data) {
        this();
        this.data = data;
        padBits = 0;
    }

    /**
     * BitString의 생성자이다.
     * data의 값을 data 멤버 변수의 값으로 setting하고,
     * padBits의 값을 padBits 멤버 변수의 값으로서 setting한다.
     *
     * @param data 비트스트링에 대한 바이트 데이터 배열.
     * @param padBits 패딩 비트의 수
     */
    public BitString(byte[] data, int padBits) {
        this();
        this.data = data;
        this.padBits = padBits;
    }
    
    /**
     * BitString의 생성자이다.
     *
     * @param data 각 비트의 값을 담은 배열.
     */
    public BitString(boolean[] data) {
        this();

        int datalen = data.length;
        // For example, 10 bits give padBits = (8 - 2) % 8 = 6 and 2 bytes. 16 bits give a padding
        // of 0, not 8.
        padBits = (8 - (datalen % 8)) % 8; // 패딩 비트의 수를 얻는다.
        this.data = new byte[(datalen + 7) / 8]; // 데이터를 저장할 공간을 할당한다.

        int i;
        for(i = 0; i < datalen; i++) {
            // Each new bit enters at the low end and earlier bits shift up, so after 8 bits the
            // first bit is the most significant.
            this.data[i / 8] = (byte) (this.data[i / 8] << 1); // 해당하는 비트 정렬을 한다.
            if(data[i]) {
                this.data[i / 8]++;
            }
        }

        // 패딩 비트만큼 비트 정렬을한다.
        if(padBits > 0) this.data[i / 8] = (byte) (this.data[i / 8] << padBits);
    }

    /**
     * BitString의 생성자이다.
     *
     * @param bitString 비트스트링에 대한 2진수 문자열
     */
    public BitString(String bitString) {

        this();

        int datalen = bitString.length();
        padBits = (8 - (datalen % 8)) % 8; // 패딩 비트의 수를 얻는다.
        data = new byte[(datalen + 7) / 8]; // 데이터를 저장할 공간을 할당한다.

        int i;
        for(i = 0; i < datalen; i++) {
            data[i / 8] = (byte) (data[i / 8] << 1); // 해당하는 비트 정렬을 한다.
            // Any character other than '1' counts as 0.
            if(bitString.charAt(i) == '1') data[i / 8]++;
        }

        // 패딩 비트만큼 비트 정렬을한다.
        if(padBits > 0) data[i / 8] = (byte) (data[i / 8] << padBits);
    }

    /**
     * 주어진 입력 스트림을 디코딩한다. 첫번째 바이트는 패딩 비트의 수이고,
     * 나머지 바이트는 비트 스트링 데이터이다.
     * 
     * @param is 디코딩될 입력스트림
     * @param len 디코딩될 바이트의 길이. 이 스트림으로부터 읽혀지는 바이트의 수 (패딩 바이트를 포함하여)
     * 
     * @throws IOException I/O 에러가 발생하면 IOException 발생한다.
     */
    @Override
    public void decode(InputStream is, int len) throws IOException {
        // The first content byte is the pad count, so at least one byte is required. A length of 1
        // gives empty data.
        if(len < 1) throw new IOException("길이가 유효하지 않습니다.");
        padBits = is.read();
        data = readContent(is, len - 1);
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
        // Reading in chunks of at most 8192 bytes bounds the first allocation whatever len claims.
        // Short reads loop, and an early end throws.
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
        os.write(data);
        os.write(padBits);
    }

    /**
     * 사용자가 이해할수 있는 바이너리 형태로의 getter 메써드이다.
     * 
     * @return 비트 스트링의 2진 문자열
     */
    public String getBinaryString() {

        StringBuffer sb = new StringBuffer();

        int i;
        // Every byte except the last gives 8 bits, and the last gives 8 - padBits bits from the
        // top. data must hold at least one byte here.
        for(i = 0; i < data.length - 1; i++) {
            for(int j = 7; j >= 0; j--) {
                if((data[i] & (1 << j)) != 0) sb.append('1');
                else sb.append('0');
            }
        }
        for(int j = 7; j >= padBits; j--) {
            if((data[i] & (1 << j)) != 0) sb.append('1');
            else sb.append('0');
        }

        return sb.toString();
    }

    /**
     * 패딩되어진 비트의 수를 얻어온다.
     *
     * @return 패딩되어진 비트의 수
     */
    public int getPaddingBitSize() {
        return padBits;
    }

    /**
     * 비트 스트링 데이터를 반환한다.
     * 
     * @return 바이트 배열
     */
    @Override
    public Object getValue() {
        return data;
    }

    /**
     * 비트 스트링 데이터를 설정한다.
     * 
     * @param bytes 비트 스트링 데이터 바이트 배열
     */
    @Override
    public void setValue(Object bytes) {
        data = (byte[]) bytes;
    }

    /**
     * 이 객체의 String 표현법을 리턴한다.
     *
     * @return 이 객체의 String 표현법
     */
    @Override
    public String toString() {
        return super.toString() + data.length + " 바이트(" + padBits
                      + " 비트 패딩 포함)";
    }
}
