/*
 * Decodes one PEM block eagerly: the constructor skips lines until the BEGIN marker, joins the
 * trimmed lines up to the END marker, and Base64-decodes them into memory; read then serves the
 * decoded bytes one by one, and close closes the wrapped stream.
 */
package com.lordara.core.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * PEM 형태로 저장된 데이타를 읽어 Base64 디코딩한 바이너리(DER)를 돌려주는 클래스
 * (PEMOutputStream의 반대)
 *
 */
public class PEMInputStream extends InputStream
{
    private InputStream in;
    private byte[] data;
    private int pos = 0;

    public PEMInputStream(InputStream input, String head)
        throws IOException
    {
        in = input;

        String begin = "-----BEGIN "+head+"-----";
        String end = "-----END "+head+"-----";
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "US-ASCII"));
        String line;

        // Markers are compared after trimming, so surrounding spaces still match.
        while((line = reader.readLine()) != null && !line.trim().equals(begin)){
        }
        if(line == null){
            throw new IOException(begin + " 이 없습니다.");
        }

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while((line = reader.readLine()) != null && !line.trim().equals(end)){
            text.write(line.trim().getBytes("US-ASCII"));
        }
        // A missing END marker fails instead of decoding partial text.
        if(line == null){
            throw new IOException(end + " 이 없습니다.");
        }

        data = Base64Util.decode(text.toByteArray());
    }

    public int read()
        throws IOException
    {
        if(pos >= data.length){
            return -1;
        }
        // Masking keeps a byte such as 0xFF at 255, so only the end of data returns -1.
        return data[pos++] & 0xff;
    }

    public void close()
        throws IOException
    {
        in.close();
    }
}
