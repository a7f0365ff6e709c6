/*
 * Produces pseudo-random bytes as a stream of SHA1 digests of the seed followed by a running
 * counter. Each digest is handed out byte by byte before the next one is computed.
 */
package com.lordara.license.crypto;

public class SHA1Random extends BaseSecureRandom {
    private static final long serialVersionUID = 3338649238568539125L;
    private byte[] seed;
    private SHA1 hash;
    private byte[] digest;
    private int remaining = 0;
    private int counter;

    public SHA1Random() {
        this.hash = new SHA1();
        this.digest = this.hash.engineDigest();
    }

    protected void engineNextBytes(byte[] bytes) {
        for(int i = 0; i < bytes.length; ++i) {
            bytes[i] = this.getRandomBytes();
        }

    }

    /**
     * Restarts the counter but not remaining, so any unread bytes of the current digest are still
     * returned first.
     */
    protected void engineSetSeed(byte[] seed) {
        this.seed = seed;
        this.counter = 0;
    }

    private byte getRandomBytes() {
        if(this.remaining == 0) {
            this.hash.engineUpdate(this.seed, 0, this.seed.length);
            byte[] counterBytes = toByte(this.counter++);
            this.hash.engineUpdate(counterBytes, 0, counterBytes.length);
            this.digest = this.hash.engineDigest();
            this.remaining = this.digest.length;
        }

        // With a digest of length n, the index runs from 0 to n-1 as remaining counts down from n.
        return this.digest[this.digest.length - this.remaining--];
    }
}
