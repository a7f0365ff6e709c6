/*
 * Stand-in for the maker's com.lordara.provider.crypto.random.HashDRBG (its provider, not shipped):
 * the Hash_DRBG of NIST SP 800-90A with the named hash (SHA1, SHA224, SHA256, SHA384, SHA512), handed on to
 * BouncyCastle's HashSP800DRBG and seeded from the JDK's SecureRandom.
 */
package com.lordara.provider.crypto.random;

import java.security.SecureRandom;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.prng.BasicEntropySourceProvider;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;

public class HashDRBG
{
    private static final int MAX_REQUEST = 4096;

    private HashSP800DRBG drbg;

    public HashDRBG(String hashAlg)
    {
        Digest digest;
        switch (hashAlg.toUpperCase().replace("-", ""))
        {
            case "SHA1": digest = new SHA1Digest(); break;
            case "SHA224": digest = new SHA224Digest(); break;
            case "SHA256": digest = new SHA256Digest(); break;
            case "SHA384": digest = new SHA384Digest(); break;
            case "SHA512": digest = new SHA512Digest(); break;
            default: throw new IllegalArgumentException("HashDRBG: unknown hash algorithm " + hashAlg);
        }
        int strength = digest.getDigestSize() >= 32 ? 256 : 128;
        SecureRandom seed = new SecureRandom();
        drbg = new HashSP800DRBG(digest, strength, new BasicEntropySourceProvider(seed, true).get(strength),
                                 null, seed.generateSeed(16));
    }

    public void nextBytes(byte[] out, int off, int len)
    {
        if (drbg == null)
            throw new IllegalStateException("HashDRBG is uninstantiated");
        byte[] block = new byte[Math.min(len, MAX_REQUEST)];
        for (int done = 0; done < len; )
        {
            int n = Math.min(len - done, MAX_REQUEST);
            if (n != block.length)
                block = new byte[n];
            if (drbg.generate(block, null, false) < 0)
            {
                drbg.reseed(null);
                continue;
            }
            System.arraycopy(block, 0, out, off + done, n);
            done += n;
        }
    }

    public void unInstantiateHashDRBG()
    {
        drbg = null;
    }

    public void zeroize()
    {
        drbg = null;
    }
}
