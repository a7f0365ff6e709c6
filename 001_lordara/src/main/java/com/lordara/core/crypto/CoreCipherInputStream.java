/*
 * Decrypts a wrapped stream by reading raw bytes in 512-byte chunks, passing them through the
 * supplied cipher, and handing the resulting bytes out to readers. The private fillBuffer refills
 * a shared output array and resets position and length. The read and skip methods then consume
 * from that array until position reaches length, which triggers the next refill. Once the source
 * reports end of stream, the cipher's final block is served, and the finished flag makes every
 * later refill report -1.
 */
package com.lordara.core.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NullCipher;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;

/**
 * 해당 클래스는 Decrypt 스트림을 이용해
 * 암호화 파일을 복호화하는 불편을 덜기 위한 클래스입니다.<BR>
 *선언 및 사용 시 제약사항이 있습니다.<BR>
 * 정확한 InputStream 인스턴스가 있어야 하며,<BR>
 * com.lordara.cryptox.Cipher 객체 인스턴스가 필요합니다.<BR>
 * <BR>
 * <code>
 * File f = null;<BR>
 * f = new File("/tmp/encrypted.gif");<BR>
 * InputStream input = new FileInputStream(f);<BR>
 * CoreCipherInputStream cipherInputStream = null;<BR>
 * com.lordara.cryptox.Cipher symCipher = null;<BR>
 * <BR>
 * Cipher symCipher = null;<BR>
 * symCipher = <I>eninstance</I>;<BR>
 * <BR>
 * cipherInputStream = new CoreCipherInputStream(input, symCipher);<BR>
 * </code>
 *
 */
public class CoreCipherInputStream extends CipherInputStream
{
    private InputStream input;
    private Cipher cipher;
    /**
     * Raw bytes read from the source; its 512-byte size caps how much input one refill feeds to
     * the cipher.
     */
    private byte[] buffer = new byte[512];
    /**
     * Cipher output not yet handed out; readers consume output[position] up to length, and length
     * is 0 whenever the cipher produced nothing.
     */
    private byte[] output;
    private boolean finished = false;
    private int position = 0;
    private int length = 0;

    /**
     * Returns the count of new bytes in output: possibly 0 when the cipher produced nothing for
     * this chunk, or -1 once the stream is finished.
     */
    private int fillBuffer()
        throws IOException, BadPaddingException
    {
        //stream is ended.
        if (finished)
            return -1;
        int bytesRead = input.read(buffer);
        //end of input stream
        if(bytesRead == -1)
        {
            finished = true;
            try
            {
                // The final step runs only once because finished is set first; its padding and
                // block-size errors reach the caller as IOException.
                output = cipher.doFinal();
            }
            catch(IllegalBlockSizeException ex)
            {
                throw new IOException(ex.toString());
            }
            catch(com.lordara.cryptox.BadPaddingException ex)
            {
                throw new IOException(ex.toString());
            }
            /* end of decrypt input stream */
            if (output == null)
                return -1;
            /* return length of decrypted data */
            position = 0;
            length = output.length;
            return length;
        } else
        {
            try
            {
                output = cipher.update(buffer, 0, bytesRead);
            }
            catch(IllegalStateException ex)
            {
                // An update refused with IllegalStateException yields no output, so this refill
                // counts 0 and the caller goes on to read more input.
                output = null;
            }
            /* return length of decrypted data */
            position = 0;
            if (output == null)
                length = 0;
            else
                length = output.length;
            return length;
        }
    }

    public CoreCipherInputStream(InputStream is, Cipher c)
    {
        super(is);
        input = is;
        cipher = c;
    }

    protected CoreCipherInputStream(InputStream is)
    {
        super(is);
        input = is;
        cipher = new NullCipher();
    }

    public int read()
        throws IOException
    {
        if (position >= length)
        {
            int bytesRead = 0;
            // Refills repeat while they produce 0 bytes, so read returns only a data byte or -1,
            // never an empty result.
            for (; bytesRead == 0;)
            {
                try
                {
                    bytesRead = fillBuffer();
                }
                catch(BadPaddingException ex)
                {
                    return -1;
                }
            }
            if (bytesRead == -1)
                return -1;
        }
        // Masking with 255 turns a signed byte such as -1 into 255, keeping data values apart from
        // the -1 end marker.
        return output[position++] & 255;
    }

    public int read(byte b[])
        throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len)
        throws IOException
    {
        // The refill runs before len is checked, so a call with len 0 can still read from the
        // source.
        if (position >= length)
        {
            int count = 0;
            for (; count == 0;)
            {
                try
                {
                    count = fillBuffer();
                }
                catch(BadPaddingException ex)
                {
                    return -1;
                }
            }
            if (count == -1)
                return -1;
        }
        if (len <= 0)
            return 0;
        // Copies at most what the current output holds and never refills mid-call; e.g. with
        // length 100, position 90 and len 50 it returns 10.
        int available = length - position;
        if (len < available)
            available = len;
        // A null array still advances position, so those bytes are dropped as if skipped.
        if (b != null)
            System.arraycopy(output, position, b, off, available);
        position += available;
        return available;
    }

    public long skip(long n)
        throws IOException
    {
        // Skips only within bytes already decrypted and never refills; e.g. length 100, position
        // 40 and n 200 give n 60 and position 100.
        int remaining = length - position;
        if (n > (long) remaining)
            n = remaining;
        // A negative n skips nothing and returns 0.
        if (n < 0L)
            return 0L;
        else
            position += (int) n;
        return n;
    }

    public int available()
        throws IOException
    {
        return length - position;
    }

    public void close()
        throws IOException
    {
        // After the source is closed, the cipher's final step runs with its output discarded, and
        // padding or block-size errors are ignored so close does not fail on them.
        input.close();
        try 
        {
            /* Finalize and Clean up Steps */
            cipher.doFinal();
        }
        catch(com.lordara.cryptox.BadPaddingException ex) 
        { 
        }
        catch(IllegalBlockSizeException ex) 
        { 
        }
        catch(ArrayIndexOutOfBoundsException ex) 
        { 
        }
        // Clearing position and length leaves nothing for available or skip; finished is not
        // cleared here.
        position = 0;
        length = 0;
    }

    public boolean markSupported()
    {
        return false;
    }
}
