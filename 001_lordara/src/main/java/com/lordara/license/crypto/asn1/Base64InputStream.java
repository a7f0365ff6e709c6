package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 입력 스트림을 Base64로 디코딩하는 기능을 제공한다.
 */
public class Base64InputStream extends FilterInputStream {

    // 1개 바이트 버퍼
    private byte[] singleByte = new byte[1];
    // 디코딩된 바이트들을 저장해 두는 버퍼
    private byte[] decodedQuad = new byte[4];
    // 데이터를 읽기 위한 버퍼
    private byte[] readBuffer = new byte[4];
    // 현재 4문자 그룹에서 이미 내보낸 디코딩 바이트 수
    private int quadPosition;
    // 현재 4문자 그룹에서 내보낼 디코딩 바이트 수 (1 ~ 3)
    private int decodedLength;
    // 올바르지 않은 Base64 문자를 무시할지 여부
    private boolean ignoreInvalidCharacters = false;
    // 입력 스트림의 끝까지 읽어 들였으면 true
    private boolean endOfStream = false;
    
    /** Base64 문자의 디코딩을 위한 변환 테이블 (ASCII값을 인덱스로 한다) 
     *  -2: CR, LF (건너뛴다)
     *  -1: Base64에서 사용되지 않는 문자
     *  0 ~ 64: Base64 변환 문자의 index 값 (64는 패딩 문자 '=') */
    protected int[] decodingTable;

    /**
     * 입력 스트림을 Base64 디코딩하여 읽어 들이는 기능 형성을 위해 사용한다.
     * 이 스트림에서 Base64 코딩 대상 이외의 문자가 있으면 예외가 발생한다.
     * 
     * @param in 디코딩 대상인 Base64 형식으로 인코딩된 데이터를 가진 입력 스트림
     */
    public Base64InputStream(InputStream in) {
        // The table belongs to each instance and is protected, so a subclass may change entries
        // after construction without affecting other streams.
        super(in);
        decodingTable = new int[256];
        initDecodingTable(decodingTable);

    }

    /**
     * 입력 스트림을 Base64 디코딩하여 읽어 들이는 기능 형성을 위해 사용한다.
     * 
     * @param in 디코딩 대상인 Base64 형식으로 인코딩된 데이터를 가진 입력 스트림
     * @param ignoreInvalidCharacters true이면 만약 코딩 대상 이외의 문자가 나오더라도 무시하고 통과한다.
     */
    public Base64InputStream(InputStream in, boolean ignoreInvalidCharacters) {
        super(in);
        this.ignoreInvalidCharacters = ignoreInvalidCharacters;
        decodingTable = new int[256];
        initDecodingTable(decodingTable);
    }

    /**
     * 변환 테이블 값이 -3인 문자가 4문자 그룹의 시작에서 발견되면 호출된다.
     * 하위 클래스에서 오버라이딩하여 동작을 추가할 수 있다.
     * 
     * @param readBuffer 해당 문자를 담고 있는 읽기 버퍼
     */
    protected void notify(byte[] readBuffer) throws IOException {
    }

    /**
     * 이 스트림에서 Base64 디코딩된 바이트를 읽는다.
     * 스트림의 끝에 도달하면 -1을 반환한다.
     * 
     * @return 이 스트림에 있는 byte의 정수 값이거나, 만약 스트림 끝인 경우 -1이다.
     * @throws IOException I/O 에러 발생시
     * @throws Base64Exception Base64, 입력 스트림 디코딩 오류시
     */
    @Override
    public int read() throws IOException, Base64Exception {
        // This delegates to the block read so both methods share one quad state. The mask returns
        // 0 to 255 instead of a negative byte value.
        if (read(singleByte, 0, 1) < 0) {
            return -1;
        } else {
            return singleByte[0] & 0xFF;
        }
    }

    /**
     * buf의 offset부터 len길이 만큼 이 스트림에서 Base64 디코딩된 바이트를 읽어온다.
     * 데이터가 끝에 도달하게 되면 -1이 반환된다.
     * 스트림의 끝에 먼저 도달하면 그때까지 읽은 바이트만 반환한다.
     * 
     * @param buf 데이터를 취할 버퍼
     * @param offset 데이터를 읽을 위치로의 오프셋
     * @param len 읽어들일 바이트의 수
     * 
     * @return 버퍼에 읽어 들인 전체 바이트 수이거나, 스트림의 끝이면 -1이다.
     * @throws IOException I/O 에러 발생시
     * @throws Base64Exception Base64, 입력 스트림 디코딩 오류시
     */
    @Override
    public int read(byte[] buf, int offset, int len) throws IOException, Base64Exception {
        if (endOfStream) {
            return -1;
        }
        int bufferIndex = 0;
        int quadBufIndex = 0;
        int currentValue;
        while (true) {
            // quadPosition counts the bytes already handed out from decodedQuad. While it is below
            // decodedLength, decoded bytes remain and no new input is read.
            if (quadPosition < decodedLength) {
                switch (++quadPosition) {
                case 1:
                    // Four 6-bit values give three bytes split as 6+2, 4+4 and 2+6 bits. For
                    // example, values 19, 22, 5 and 46 give bytes 0x4D, 0x61 and 0x6E.
                    currentValue = ((decodedQuad[0] & 0x3F) << 2) | ((decodedQuad[1] & 0x30) >>> 4);
                    break;
                case 2:
                    currentValue = ((decodedQuad[1] & 0xF) << 4) | ((decodedQuad[2] & 0x03C) >>> 2);
                    break;
                case 3:
                    currentValue = ((decodedQuad[2] & 0x03) << 6) | (decodedQuad[3] & 0x03F);
                    break;
                default:
                    currentValue = 0;
                    break;
                }
                buf[offset + bufferIndex++] = (byte) currentValue;
                // Returning in the middle of a quad keeps quadPosition, so the next call continues
                // with the remaining bytes of the same group.
                if (bufferIndex >= len) {
                    return bufferIndex;
                }
            } else { // 현재 그룹의 디코딩 바이트를 모두 내보냈으므로 다음 4문자를 읽는다
                int readCount;
                quadPosition = 0;
                while (quadBufIndex < 4) {
                    // Only the characters still missing from the quad are requested. Skipped
                    // characters make the outer loop read again.
                    if ((readCount = in.read(readBuffer, 0, 4 - quadBufIndex)) 
                                    == -1) {
                        // A clean end is accepted only on a group boundary. A partial quad at end
                        // of input is an error.
                        if (quadBufIndex != 0) { // 스트림이 4의 배수가 아닌 길이로 끝나 버린 경우
                            throw new Base64Exception("길이가 유효하지 않습니다.");
                        } else {
                            // Once this is set, every later call returns -1 without touching the
                            // underlying stream.
                            endOfStream = true;

                            // Bytes already copied during this call are returned first, and -1 is
                            // reported only when nothing was produced.
                            if (bufferIndex == 0) {
                                return -1;
                            } else {
                                return bufferIndex;
                            }
                        }
                    }
                    for (int bufferIdx = 0; bufferIdx < readCount; bufferIdx++) {
                        int decodedValue;
                        // The mask maps negative bytes to indexes 128 to 255, which the 256-entry
                        // table covers.
                        if ((decodedValue = decodingTable[readBuffer[bufferIdx] & 0xFF]) >= 0) {
                            decodedQuad[quadBufIndex++] = (byte) decodedValue;
                        } else {
                            // CR and LF (-2) are always skipped. Other unknown characters (-1)
                            // throw unless ignoring is enabled, in which case they are dropped.
                            if (decodedValue == -1 && !ignoreInvalidCharacters) {
                                throw new Base64Exception("Base64에서 사용되지 않는 문자 '"
                                                + (char) readBuffer[bufferIdx] + "'가 발견되었습니다.");
                            }

                            // 값이 -3인 문자는 그룹의 시작에서만 허용된다
                            if (decodedValue == -3) {
                                // notify receives the whole read buffer, not just this character,
                                // and the break drops the rest of this read chunk.
                                if (quadBufIndex == 0) {
                                    notify(readBuffer);
                                } else {
                                    throw new Base64Exception("Base64에서 사용되지 않는 문자 '"
                                                    + (char) readBuffer[bufferIdx] + "'가 발견되었습니다.");
                                }
                                break;
                            }
                        }
                    }
                }

                // Padding is accepted only as two final '=' (one byte) or one final '=' (two
                // bytes). An '=' in the third place alone is rejected.
                if (decodedQuad[2] == 64) { // base64로 인코딩한 값 중에서 3번째, 4번째 바이트가 '=' 즉 64이면 패딩임
                    if (decodedQuad[3] == 64) {
                        decodedLength = 1;
                    } else {
                        throw new Base64Exception("패딩이 유효하지 않습니다.");
                    }
                } else {
                    if (decodedQuad[3] == 64) {
                        decodedLength = 2;
                    } else {
                        decodedLength = 3;
                    }
                }
                // Starts the next quad from an empty buffer.
                quadBufIndex = 0;
            }
        }
    }

    /**
     * Base64 변환 테이블을 채운다.
     * 
     * @param table 테이블을 채울 배열
     */
    private static void initDecodingTable(int[] table) {
        for (int i = 0; i < table.length; i++) {
            table[i] = -1;
        }
        // The decoder uses the encoder's table, so both directions share one alphabet, and index
        // 64 is the padding entry.
        byte[] base64Alphabet = Base64OutputStream.ALPHABET;
        for (int i = 0; i < base64Alphabet.length; i++) {
            table[base64Alphabet[i]] = i;
        }
        // These characters are skipped even when invalid characters are not ignored.
        table['\r'] = -2;
        table['\n'] = -2;
    }

    /** 
     * 올바르지 않은 Base64 문자를 무시할지 여부를 설정한다.
     * 
     * @param ignoreInvalidCharacters true이면 올바르지 않은 문자를 무시한다.
     */
    public void setIgnoreInvalidCharacters(boolean ignoreInvalidCharacters) {
        this.ignoreInvalidCharacters = ignoreInvalidCharacters;
    }
}
