package com.lordara.license.crypto;

/**
 * RSACipher 에 넘길 수 있는 키(RSAPublicKey, RSAPrivateKey)
 */
public interface Key {
}
