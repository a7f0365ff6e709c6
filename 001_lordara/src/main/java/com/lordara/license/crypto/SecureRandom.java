/*
 * Random source that extends java.util.Random but routes all output through a delegate, created on
 * first use by SecureRandomFactory. The delegate is seeded once with any bytes given to the
 * constructor.
 */
package com.lordara.license.crypto;

import java.util.Random;

/**
 * 초강력 랜덤 수열을 만들어 주는 난수 발생기이다.
 */
public class SecureRandom extends Random {
	private static final long serialVersionUID = -1398267524918933644L;

    private SecureRandom delegate;

    private byte[] seed;

    public SecureRandom() {
        this(null);
    }

    public SecureRandom(byte[] seed) {
        // Random(long) calls setSeed(0L) while constructing, before seed is assigned.
        // setSeed(long) ignores 0, so the delegate is not created then.
        super(0);
        this.seed = seed;
    }

    /**
     * 기기에 상관없이 진짜 난수로서 사용될 수 있는 시드를 생성한다.
     */
    public static byte[] getSeed(int size) {
        byte[] seed = new byte[size];

        for(int i = 0; i < size; i++)
            seed[i] = (byte)StrongSeedGenerator.genSeed();

        return seed;
    }

    private void ensureInitialized() {
        if(delegate == null) {
            delegate = SecureRandomFactory.newDefaultInstance();
            if(seed != null) {
                delegate.setSeed(seed);
                // The constructor's array is stored by reference, so zeroing it here also clears
                // the caller's array.
                int count = seed.length;
                for(int i = 0; i < count; i++)
                    seed[i] = 0;
            }
        }
    }

    protected final int next(int bits) {
        byte[] b = new byte[4];
        nextBytes(b);

        int intv = 0x00000000;
        for (int i = 0; i < 4; i++) {
            intv = intv << 8 | b[i] & 0xFF;
        }

        // The four bytes are packed big-endian and only the low bits kept; for example, bits 8
        // gives mask 0xFF.
        intv = intv & (0xFFFFFFFF >>> (32 - bits));

        return intv;
    }

    public void nextBytes(byte[] bytes) {
        ensureInitialized();
        delegate.nextBytes(bytes);
    }

    public void setSeed(byte[] seed)
    {
        ensureInitialized();
        delegate.setSeed(seed);
    }

    public void setSeed(long seed)
    {
        if (seed != 0L)
        {
            ensureInitialized();
            delegate.setSeed(seed);
        }
    }
}
