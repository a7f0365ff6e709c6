/*
 * Stand-in for the maker's com.lordara.pki.util.OpenSSLPEM (INISAFE PKI), the parent of the project's
 * core.util.OpenSSLPEM: reads a private key from the PEM text OpenSSL writes, with BouncyCastle's PEMParser -
 * "RSA PRIVATE KEY" / "EC PRIVATE KEY" (encrypted with Proc-Type and DEK-Info, or plain), "ENCRYPTED PRIVATE KEY"
 * (PKCS#8 with PBES2 or a PKCS#12 PBE) and "PRIVATE KEY".
 */
package com.lordara.pki.util;

import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.Provider;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

import com.lordara.cryptox.spec.PBEKeySpec;

public class OpenSSLPEM
{
	/** OpenSSL's key derivation (EVP_BytesToKey) only BouncyCastle has */
	private static final Provider BC = new BouncyCastleProvider();

	/** The private key of the PEM text, decrypted with the password of spec where it is encrypted. */
	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec spec) throws IOException, PKCSException
	{
		Object o;
		try(PEMParser parser = new PEMParser(new StringReader(pem))) {
			o = parser.readObject();
		}
		if(o instanceof PEMEncryptedKeyPair)
			o = ((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(BC).build(spec.getPassword()));
		else if(o instanceof PKCS8EncryptedPrivateKeyInfo)
			o = ((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(spec.getPassword()));
		if(o instanceof PEMKeyPair)
			o = ((PEMKeyPair) o).getPrivateKeyInfo();
		if(!(o instanceof PrivateKeyInfo))
			throw new IOException("no private key in the PEM text");
		return new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) o);
	}
}
