/*
 * Creates SecureRandom delegates. It loads one class by name when this class initialises, then
 * constructs it reflectively on each newDefaultInstance call.
 */
package com.lordara.license.crypto;

/**
 * 기본 SecureRandom 구현 클래스의 인스턴스를 생성한다.
 */
abstract class SecureRandomFactory extends SecureRandom {
    private static Class cachedClass = null;

    private static Class defaultClass;
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    static {
    	// A missing class raises NoClassDefFoundError here, during class initialisation.
    	defaultClass =
    		(cachedClass != null)
    			? cachedClass
    			: (cachedClass = loadClass("com.lordara.license.crypto.SHA1Random"));
    }

    public static final SecureRandom newDefaultInstance() {
        return instantiate(defaultClass);
    }

    private static SecureRandom instantiate(Class klass) throws RuntimeException {
        try {
            // Needs an accessible no-argument constructor; any failure is printed and rethrown as
            // RuntimeException.
            return (SecureRandom)klass.newInstance();
        }
        catch (Exception e) {
        	e.printStackTrace();
            throw new RuntimeException("SecureRandom 인스턴스 생성 중 내부 오류 발생: " +
            								e.getMessage());
        }
    }

    public final synchronized void nextBytes(byte[] bytes) {
    }

    public final synchronized void setSeed(byte[] seed) {
    }

    public final void setSeed(long seed) {
        byte[] b = new byte[8];
        // Copies the low seven bytes into b[7] down to b[1] and leaves b[0] zero:
        // 0x0102030405060708 gives 00 02 03 04 05 06 07 08.
        for(int i = 7; i > 0; i--) {
            b[i] = (byte)seed;
            seed >>>= 8;
        }

        setSeed(b);
    }
}
