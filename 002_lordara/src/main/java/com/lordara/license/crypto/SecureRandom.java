package com.lordara.license.crypto;

import java.util.Random;

/**
 * 엔트로피 값을 기반으로 한 키 생성 시의 사용되는 난수를 생성한다.<br>  
 * <br> 
 * <b>예제</b><br>
 * <pre>
 * // 엔트로피 기반으로 생성된 SecureRandom객체
 * SecureRandom rand = new SecureRandom();
 *
 * // 16바이트 seed로 생성된 SecureRandom객체
 * SecureRandom rand16 = new SecureRandom(SecureRandom.getSeed(16));
 * </pre>
 *
 */
public class SecureRandom extends Random {
    
    private static final long serialVersionUID = -1398267524918933644L;
    
    private byte[] seed_;
    private SecureRandom random_;

    /**
     * 기본 생성자 SecureRandom
     */
    public SecureRandom() {
    	this(null);
    }
    
    /**
     * seed값을 설정하여 SecureRandom객체를 생성한다.
     *    
     * @param seed byte[] 타입 seed값 
     */
    public SecureRandom(byte[] seed) {
        // Random's constructor calls the overridden setSeed(long) with 0 before seed_ is assigned.
        // That 0 is skipped; otherwise initialize would run with seed_ still null and the given
        // seed would never be applied.
        super(0L);
        seed_ = seed;
    }

    /**
     * 지정된 길이에 대한 새로운 seed를 갖는다. SecureRandom 객체에서 이 메소드는
     * 엔트로피 기반의 시드 생성시 사용된다.<br>
     * @param numBytes 생성된 seed의 몇 바이트 길이를 얻을지를 지정한다.
     * @return 생성된 seed를 리턴한다. 
     */
    public static byte[] getSeed(int numBytes) {
        // Each byte is the low 8 bits of one genSeed() value. A numBytes of 0 gives an empty
        // array, and a negative value throws NegativeArraySizeException.
        byte[] seed = new byte[numBytes];
        for(int i = 0; i < numBytes; i++)
            seed[i] = (byte)StrongSeedGenerator.genSeed();
        return seed;
    }
    
    /**
     * Runs its body once, creating and seeding the delegate on first use. seed_ is the caller's
     * array, so the caller sees it zeroed afterwards.
     */
    private void initialize() {
    	if (random_ == null) {
    		random_ = BaseSecureRandom.getDefault();
            if (seed_ != null) {
                random_.setSeed(seed_);
                for (int i=0; i<seed_.length; i++) seed_[i] = 0; // Destroy
            }
        }
    }

    /**
     * numBits 비트 크기의 난수값을 리턴한다.
     * @param numBits 생성해낼 난수의 비트수
     */
    protected final int next(int numBits) {
        byte[] b = new byte[4];
        nextBytes(b);
        
        int j = 0;
        for (int i = 0; i < 4; ++i) {
            j <<= 8;
            j |= ((int)b[i] & 0xFF);
        }
        
        // Keeps the low numBits bits. For example, numBits 8 gives the mask -1 >>> 24 = 0xFF, and
        // numBits 32 keeps all bits.
        j &= -1 >>> (32 - numBits);
        
        return j;
    } 
    
    /**
     * SecureRandom 객체는 난수값을 byte 배열로 생성하여 리턴한다.
     * @param bytes byte 배열로서 생성되어진 난수를 담는다.
     */
    public void nextBytes(byte[] bytes) {
        initialize();
        random_.nextBytes(bytes);
    } 
    
    /**
     * seed 값을 설정한다.
     *   
     * @param seed 외부로부터 seed값을 설정한다.
     */
    public void setSeed(byte[] seed) {
        initialize();
        random_.setSeed(seed);
    }

    /**
     * seed 값을 설정한다.
     * @param seed 외부로 부터 seed를 설정한다.
     */
    public void setSeed(long seed) {
        //  The Random constructor calls this with seed 0; that call is discarded.
        if (seed != 0L) {        
        	initialize();
            random_.setSeed(seed);
        }
    } 
}
