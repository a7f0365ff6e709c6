/*
 * Signs and verifies data with RSA over a SHA1 digest in DigestInfo form. Bytes go through
 * engineUpdate into the shared hash. engineSign then wraps the digest with the SHA1 algorithm
 * identifier, encodes it and encrypts it with the private key. engineVerify decrypts a signature
 * with the public key and compares the embedded digest. The matching init method must supply the
 * key first.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;

public class SHA1WithRSA {
    protected SHA1 hash = new SHA1();
    private RSAPublicKey rsaPubKey;
    private RSAPrivateKey rsaPrivKey;

    public void engineInitSign(RSAPrivateKey rsaPrivKey) throws CryptoException {
        this.rsaPrivKey = rsaPrivKey;
    }

    public void engineInitVerify(RSAPublicKey rsaPubKey) throws CryptoException {
        this.rsaPubKey = rsaPubKey;
    }

    public byte[] engineSign() throws CryptoException {
        byte[] digest = this.hash.engineDigest();
        SEQUENCE digestInfo = new SEQUENCE();
        digestInfo.addComponent(AlgorithmID.sha1.toASN1());
        digestInfo.addComponent(new OctetString(digest));

        // Any cipher or encoding failure surfaces as a CryptoException that carries only the
        // cause's text.
        try {
            RSACipher cipher = new RSACipher();
            cipher.engineSetMode("1");
            cipher.engineSetPadding("PKCS1Padding");
            cipher.engineInit(1, this.rsaPrivKey, null);
            byte[] encoded = (new ASN1Info(digestInfo)).toByteArray();
            return cipher.engineDoFinal(encoded, 0, encoded.length);
        } catch (Exception e) {
            throw new CryptoException("암호화 오류: " + e.toString());
        }
    }

    public void engineUpdate(byte[] input, int offset, int length) throws CryptoException {
        this.hash.engineUpdate(input, offset, length);
    }

    public void engineUpdate(byte input) throws CryptoException {
        this.hash.engineUpdate(input);
    }

    public boolean engineVerify(byte[] signature) throws CryptoException {
        byte[] digest = this.hash.engineDigest();
        byte[] decrypted;
        try {
            RSACipher cipher = new RSACipher();
            cipher.engineSetMode("1");
            cipher.engineSetPadding("PKCS1Padding");
            // Mode 2 with the public key recovers the encoded DigestInfo that engineSign built
            // with mode 1 and the private key.
            cipher.engineInit(2, this.rsaPubKey, null);
            decrypted = cipher.engineDoFinal(signature, 0, signature.length);
        } catch (Exception e) {
            throw new CryptoException("복호화 오류: " + e.toString());
        }

        byte[] value;
        try {
            // Component 0 is the algorithm identifier and component 1 is the octet string holding
            // the signer's digest. This matches the order in which engineSign adds them.
            ASN1Info info = new ASN1Info(decrypted);
            // parsed only to check the algorithm identifier is well-formed
            new AlgorithmID(info.getComponentAt(0));
            value = (byte[])info.getComponentAt(1).getValue();
        } catch (ASN1Exception e) {
            throw new CryptoException(e.toString());
        }

        // A length mismatch fails at once. Otherwise the loop returns false at the first differing
        // byte, and true only when all bytes agree.
        if(digest.length != value.length) {
            return false;
        } else {
            for(int i = 0; i < digest.length; ++i) {
                if(digest[i] != value[i]) {
                    return false;
                }
            }

            return true;
        }
    }
}
