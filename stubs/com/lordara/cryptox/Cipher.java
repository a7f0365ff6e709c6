/*
 * Stand-in for the maker's com.lordara.cryptox.Cipher (its JCE layer, not shipped).
 * Hands the work on to javax.crypto.Cipher (SEED and ARIA come from the "Lordara" provider, which takes them from
 * BouncyCastle) and turns the javax.crypto exceptions into the cryptox ones the callers catch.
 * The callers pass an IV for every mode (INICipher.bufferEncrypt, getOutputSize), unset (null) for ECB at times;
 * for ECB it is left out. INICipher.streamSymmetricCrypt encrypts without one and writes the IV the cipher chose.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;

import com.lordara.cryptox.spec.IvParameterSpec;

public class Cipher
{
    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    final javax.crypto.Cipher cipher;

    protected Cipher(javax.crypto.Cipher cipher)
    {
        this.cipher = cipher;
    }

    public static Cipher getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        try
        {
            return new Cipher(javax.crypto.Cipher.getInstance(transformation));
        } catch (javax.crypto.NoSuchPaddingException e)
        {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    public static Cipher getInstance(String transformation, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        try
        {
            return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
        } catch (javax.crypto.NoSuchPaddingException e)
        {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    public void init(int mode, Key key) throws InvalidKeyException
    {
        cipher.init(mode, key);
    }

    public void init(int mode, Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (params instanceof IvParameterSpec)
        {
            String[] parts = cipher.getAlgorithm().split("/");
            byte[] iv = ((IvParameterSpec) params).getIV();
            if (parts.length < 2 || parts[1].equalsIgnoreCase("ECB"))
                params = null;
            else if (iv == null)
                throw new InvalidAlgorithmParameterException("IV missing for " + cipher.getAlgorithm());
            else
                params = new javax.crypto.spec.IvParameterSpec(iv);
        }
        if (params == null)
            cipher.init(mode, key);
        else
            cipher.init(mode, key, params);
    }

    public byte[] update(byte[] in, int off, int len)
    {
        return cipher.update(in, off, len);
    }

    public int update(byte[] in, int off, int len, byte[] out, int outOff) throws ShortBufferException
    {
        return cipher.update(in, off, len, out, outOff);
    }

    public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException
    {
        return doFinal(new byte[0]);
    }

    public byte[] doFinal(byte[] in) throws IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            return cipher.doFinal(in);
        } catch (javax.crypto.IllegalBlockSizeException e)
        {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (javax.crypto.BadPaddingException e)
        {
            throw new BadPaddingException(e.getMessage());
        }
    }

    public int doFinal(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            return cipher.doFinal(in, off, len, out, outOff);
        } catch (javax.crypto.IllegalBlockSizeException e)
        {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (javax.crypto.BadPaddingException e)
        {
            throw new BadPaddingException(e.getMessage());
        }
    }

    public byte[] getIV()
    {
        return cipher.getIV();
    }

    public int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    public int getOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen);
    }
}
