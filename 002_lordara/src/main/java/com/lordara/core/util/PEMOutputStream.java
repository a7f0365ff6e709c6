/*
 * Wraps a stream so bytes written to it come out Base64-encoded in PEM layout. Bytes are buffered
 * three at a time, and each full group is encoded by Base64Util.encodeBlock into four characters,
 * with a line break after every 64 characters. The header constructor writes the BEGIN line at
 * once. flush encodes any leftover bytes, ends the line and writes the END line a single time.
 */
package com.lordara.core.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 생성한 데이타를 PEM 형태로 저장하는 클래스
 *
 */
public class PEMOutputStream extends FilterOutputStream
{
    private byte[] header;
    private byte[] footer;

    /**
     * outbuf takes the four characters encoded from the three pending bytes held in inbuf.
     */
    private byte outbuf[] = new byte[4];
    private byte inbuf[] = new byte[3];
    private int inbufPos = 0;
    /**
     * Characters on the current line; 16 groups make 64, which triggers a newline.
     */
    private int chrCnt = 0;

    public PEMOutputStream(OutputStream output, String head)
        throws IOException
    {
        super(output);

        String t = new String("-----BEGIN "+head+"-----\n");
        header = t.getBytes();

        t = new String("-----END "+head+"-----\n");
        footer = t.getBytes();

        output.write(header);
    }


    /**
     * Without a header, footer stays null, so flush writes no END line.
     */
    public PEMOutputStream(OutputStream output)
    throws IOException
    {
        super(output);
    }

    public void write(int b)
        throws IOException
    {
        inbuf[inbufPos] = (byte)(b & 0xff);
        inbufPos++;
        if (inbufPos >= inbuf.length){
            Base64Util.encodeBlock(inbuf, 4, outbuf);
            out.write(outbuf,0,4);
            chrCnt += 4;

            inbufPos = 0;
            if (chrCnt == 64){
                out.write('\n');
                chrCnt = 0;
            }
        }
    }

    public void write(byte[] b)
        throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len)
        throws IOException
    {
        for(int i=off; i<off+len; i++){
            write(b[i]);
        }
    }

    public void flush()
        throws IOException
    {
        if(inbufPos > 0){
            Base64Util.encodeBlock(inbuf, inbufPos, outbuf);
            out.write(outbuf,0,4);
            inbufPos = 0;
            chrCnt += 4;
        }

        // When a footer is pending, the newline is written even on an empty line, so the END line
        // starts on a line of its own.
        if(chrCnt > 0 || footer != null){
            out.write('\n');
            chrCnt = 0;
        }

        if(footer != null){
            out.write(footer);
            footer = null;
        }
    }

    public void close()
        throws IOException
    {
        super.close();
        inbufPos = 0;
    }
}
