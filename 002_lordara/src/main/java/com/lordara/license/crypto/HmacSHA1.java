/*
 * Computes an HMAC over SHA1 with a 64-byte block. engineInit turns the key into inner and outer
 * pads and primes the hash with the inner pad, updates feed that inner hash, and engineDoFinal
 * wraps its digest in the outer hash and re-primes, so one key can MAC several messages in turn.
 * engineInit must run before any update.
 */
package com.lordara.license.crypto;

public class HmacSHA1 {
    private int blockSize;
    private int macLength;
    private byte[] key;
    private byte[] ipad;
    private byte[] opad;
    private SHA1 hash;

    public HmacSHA1() {
        this.hash = new SHA1();
        this.macLength = this.hash.engineDigest().length;
        this.blockSize = 64;
        this.ipad = new byte[this.blockSize];
        this.opad = new byte[this.blockSize];
    }

    public void engineInit(byte[] macKey) {
        this.key = new byte[this.blockSize];
        byte[] keyBytes = macKey;
        this.hash.engineReset();
        // Keys longer than one block are first replaced by their digest; shorter ones leave the
        // rest of the 64-byte buffer zero.
        if(keyBytes.length > this.blockSize) {
            keyBytes = this.hash.engineDigest(keyBytes, keyBytes.length);
        }

        System.arraycopy(keyBytes, 0, this.key, 0, keyBytes.length);

        // 54 and 92 are the standard HMAC inner and outer pad bytes, 0x36 and 0x5c, XORed into
        // every key byte.
        for(int i = 0; i < this.blockSize; ++i) {
            this.ipad[i] = (byte)(54 ^ this.key[i]);
            this.opad[i] = (byte)(92 ^ this.key[i]);
        }

        this.engineReset();
    }

    public void engineReset() {
        this.hash.engineReset();
        this.hash.engineUpdate(this.ipad, 0, this.ipad.length);
    }

    public void engineUpdate(byte input) {
        this.hash.engineUpdate(input);
    }

    public void engineUpdate(byte[] input, int offset, int length) {
        this.hash.engineUpdate(input, offset, length);
    }

    public byte[] engineDoFinal() {
        byte[] result = this.hash.engineDigest();
        this.hash.engineUpdate(this.opad, 0, this.opad.length);
        this.hash.engineUpdate(result, 0, result.length);
        result = this.hash.engineDigest();
        this.engineReset();
        return result;
    }

    public int engineGetMacLength() {
        return this.macLength;
    }
}
