/*
 * Derives a SEED key and IV from a password and an 8-byte salt by iterated hashing and initialises
 * the inherited cipher with them, so an instance is ready to use once its constructor returns.
 */
package com.lordara.license.crypto;

public class PBEWithSHAAndSEED extends SEED {
    int iterationCount;
    byte[] salt;
    byte[] key;

    public PBEWithSHAAndSEED(char[] password, byte[] salt, int iterationCount) throws CryptoException {
        this.key = new byte[password.length];

        for(int i = 0; i < password.length; ++i) {
            // Each char keeps only its low 8 bits, so characters above 255 collide with other
            // characters.
            this.key[i] = (byte)password[i];
        }

        this.salt = salt;
        this.iterationCount = iterationCount;
        this.initCipher();
    }

    private void initCipher() throws CryptoException {
        SHA1 sha = new SHA1();
        if(this.salt.length != 8) {
            throw new CryptoException("salt length must be 8");
        } else {
            byte[] derived = new byte[this.key.length + this.salt.length];
            System.arraycopy(this.key, 0, derived, 0, this.key.length);
            System.arraycopy(this.salt, 0, derived, this.key.length, this.salt.length);

            // Each pass hashes the previous result. The first pass covers the password and then
            // the salt, so a 6-char password gives a 14-byte input, and every later input is one
            // digest long. Bytes 0 to 19 of the final result are read below.
            for(int i = 0; i < this.iterationCount; ++i) {
                derived = sha.engineDigest(derived, derived.length);
            }

            // first 16 bytes form the key, the IV is the hash of the remaining 4
            byte[] cipherKey = new byte[16];
            System.arraycopy(derived, 0, cipherKey, 0, 16);
            sha.engineUpdate(derived, 16, 4);
            byte[] iv = sha.engineDigest();
            super.engineInit(2, 1, cipherKey, iv);
        }
    }
}
