/*
 * Tests INIHandlerKeyPair's private-key handling: loading encrypted PKCS#8 keys from DER, PEM and
 * OpenSSL files, changing passwords, generating RSA and KCDSA key pairs, converting RSA key
 * encodings, reading the VID random attribute, and saving and loading PKCS#12. One RSA pair made
 * once in keys() is shared by every test, and each test writes its files under a JUnit temp
 * directory. Many expected values are built with BouncyCastle, including a separate SEED key
 * encryption, so the tests check that formats match and not only that data survives a round trip.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.exception.INICoreException;
import com.lordara.license.crypto.PBEWithSHAAndSEED;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

class INIHandlerKeyPairTest {

	/**
	 * OID of the SEED password-based key encryption that the writers are expected to emit; the
	 * tests compare it as a dotted string.
	 */
	private static final String SEED_PBE = "1.2.410.200004.1.15";
	/**
	 * Passed to builders through setProvider and never registered in this class.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private static RSAPublicKey pub;
	private static RSAPrivateCrtKey priv;

	@TempDir
	Path dir;

	/**
	 * Runs once before all tests and fills the statics every test reads; generate() returns the
	 * public key at index 0 and the private key at index 1.
	 */
	@BeforeAll
	static void keys() throws Exception {
		Object[] kp = INIHandlerKeyPair.generate();
		pub = (RSAPublicKey) kp[0];
		priv = (RSAPrivateCrtKey) kp[1];
	}

	/**
	 * Compares the numbers that fix the key and not the objects, so the result does not depend on
	 * the key classes or encodings.
	 */
	private static void assertSameKey(PrivateKey expected, PrivateKey actual) {
		RSAPrivateCrtKey e = (RSAPrivateCrtKey) expected, a = (RSAPrivateCrtKey) actual;
		assertEquals(e.getModulus(), a.getModulus());
		assertEquals(e.getPrivateExponent(), a.getPrivateExponent());
		assertEquals(e.getCrtCoefficient(), a.getCrtCoefficient());
	}

	/**
	 * Base64 in 64-character lines separated by newlines, between BEGIN and END lines of the given
	 * label.
	 */
	private static String pem(String label, byte[] der) {
		return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + label + "-----\n";
	}

	/** Job 1: an encrypted PKCS#8 (SEED) as a DER file and, of a 2048-bit key, as a PEM file; a wrong password fails. */
	@Test
	void loadEncryptedPrivateKeyDerAndPem() throws Exception {
		Path der = Files.write(dir.resolve("signPri.key"), INIHandlerKeyPair.getEncryptedPrivateKey(priv, "pass1234"));
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(der.toString(), "pass1234"));

		// the PEM body of a 2048-bit key is longer than 1024 bytes
		PrivateKey big = (PrivateKey) INIHandlerKeyPair.generate(2048)[1];
		byte[] enc = INIHandlerKeyPair.getEncryptedPrivateKey(big, "pass1234".toCharArray());
		assertTrue(enc.length > 1024);
		Path pem = Files.writeString(dir.resolve("key.pem"), pem("ENCRYPTED PRIVATE KEY", enc));
		assertSameKey(big, INIHandlerKeyPair.loadPrivateKey(pem.toString(), "pass1234".toCharArray()));
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(pem.toString(), "wrong".toCharArray()));
		// The same DER file and password that load through the String overload are expected to be
		// rejected by the char[] overload.
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(der.toString(), "pass1234".toCharArray()));
	}

	/** loadPrivateKey(file, password) names the cause: no file, no PKCS#8, a wrong password (bad padding or no key). */
	@Test
	void loadPrivateKeyErrorsAreNamed() throws Exception {
		String missing = dir.resolve("none.key").toString();
		// The message begins with the simple name of the underlying exception, so a missing file,
		// a non-DER file and a wrong password can be told apart by prefix.
		assertTrue(assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(missing, "pw")).getMessage()
				.startsWith("FileNotFoundException"));
		Path junk = Files.write(dir.resolve("junk.key"), "not a key".getBytes());
		assertTrue(assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(junk.toString(), "pw")).getMessage()
				.startsWith("ASN1Exception"));
		Path der = Files.write(dir.resolve("signPri.key"), INIHandlerKeyPair.getEncryptedPrivateKey(priv, "pass1234"));
		String m = assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(der.toString(), "wrong")).getMessage();
		// A wrong password either fails the padding check or decrypts to bytes that are not a
		// valid key, depending on the bytes decrypted, so both prefixes are accepted.
		assertTrue(m.startsWith("BadPaddingException") || m.startsWith("InvalidKeyException"), m);
	}

	/** The SEED key encryption (1.2.410.200004.1.15) against BouncyCastle's PBKDF1/SHA-1 and SEED-CBC, both ways. */
	@Test
	void seedKeyEncryptionMatchesTheKisaScheme() throws Exception {
		// An 8-byte random salt and 2048 iterations build a reference encryption outside
		// INIHandlerKeyPair; loading it shows the reader follows the same scheme.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		byte[] plain = priv.getEncoded();
		byte[] enc = seedCbc(true, "pass1234", salt, 2048, plain);
		byte[] epki = new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(SEED_PBE), new PBEParameter(salt, 2048)), enc).getEncoded();
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(epki, "pass1234"));

		org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo ours = org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo.getInstance(
				INIHandlerKeyPair.getEncryptedPrivateKey(priv, "pass1234"));
		assertEquals(SEED_PBE, ours.getEncryptionAlgorithm().getAlgorithm().getId());
		PBEParameter p = PBEParameter.getInstance(ours.getEncryptionAlgorithm().getParameters());
		// The writer must use 2048 iterations, the same count the reference uses.
		assertEquals(2048, p.getIterationCount().intValue());
		assertArrayEquals(PrivateKeyInfo.getInstance(plain).getEncoded(),
				seedCbc(false, "pass1234", p.getSalt(), 2048, ours.getEncryptedData()));
		// and the project's own licence-key cipher of the same scheme opens it too
		byte[] data = ours.getEncryptedData();
		assertArrayEquals(PrivateKeyInfo.getInstance(plain).getEncoded(),
				new PBEWithSHAAndSEED("pass1234".toCharArray(), p.getSalt(), 2048).engineDoFinal(data, 0, data.length));
	}

	/** key = first 16 bytes of PBKDF1-SHA1(password, salt, count), IV = SHA-1 of its last 4 bytes (first 16 bytes) */
	private static byte[] seedCbc(boolean encrypt, String password, byte[] salt, int count, byte[] data) throws Exception {
		PKCS5S1ParametersGenerator gen = new PKCS5S1ParametersGenerator(new SHA1Digest());
		gen.init(password.getBytes(StandardCharsets.US_ASCII), salt, count);
		// 160 bits is the whole SHA-1 output and the most PBKDF1 can give: 16 key bytes plus the 4
		// bytes hashed for the IV. The password is US-ASCII encoded.
		byte[] dk = ((KeyParameter) gen.generateDerivedParameters(160)).getKey();
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(dk, 16, 4);
		// SHA-1 writes 20 bytes, so the array holds 20, and ParametersWithIV takes only its first
		// 16 as the SEED IV.
		byte[] iv = new byte[20];
		sha1.doFinal(iv, 0);
		CipherParameters params = new ParametersWithIV(new KeyParameter(dk, 0, 16), iv, 0, 16);
		// PaddedBufferedBlockCipher defaults to PKCS#7 padding, which for 16-byte blocks equals
		// PKCS5Padding.
		BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		c.init(encrypt, params);
		// When decrypting, getOutputSize can exceed the real output because the padding length is
		// known only in doFinal; n counts the bytes written and the copy trims to it.
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}

	/** Job 1 with a standard scheme: a PBES2 (AES-256) key made by BouncyCastle loads, and its password changes. */
	@Test
	void pbes2KeyOfBouncyCastle() throws Exception {
		byte[] bc = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(priv)
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC).build("pass1234".toCharArray()))
				.getEncoded();
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(bc, "pass1234".toCharArray()));
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(bc, "wrong".toCharArray()));

		// A PBES2 key stays PBES2 after the change, as the dotted OID checked next shows.
		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(bc, "pass1234".toCharArray(), "newpass".toCharArray());
		assertEquals("1.2.840.113549.1.5.13", new EncryptedPrivateKeyInfo(changed).getAlgorithmID().getAlg());
		// The changed key also loads through the String password overload.
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(changed, "newpass"));
	}

	/** Job 1: an OpenSSL PEM key (traditional "RSA PRIVATE KEY" with DEK-Info), by both entry points. */
	@Test
	void loadOpenSSLPemKey() throws Exception {
		StringWriter w = new StringWriter();
		try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
			// With an encryptor, JcaPEMWriter writes the traditional format with Proc-Type and
			// DEK-Info headers, which the next assert confirms.
			pw.writeObject(priv, new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(BC).build("pass1234".toCharArray()));
		}
		assertTrue(w.toString().contains("DEK-Info: AES-128-CBC"));
		Path file = Files.writeString(dir.resolve("openssl.pem"), w.toString());
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKeyOfPEM(file.toString(), "pass1234"));
		// loadUserPrivateKey accepts the same PEM both as a file path and as raw bytes.
		assertSameKey(priv, INIHandlerKeyPair.loadUserPrivateKey(file.toString(), "pass1234"));
		assertSameKey(priv, INIHandlerKeyPair.loadUserPrivateKey(w.toString().getBytes(), "pass1234"));
		// loadPrivateKeyOfPEM may throw any exception on a wrong password, while
		// loadUserPrivateKey reports it as INICoreException.
		assertThrows(Exception.class, () -> INIHandlerKeyPair.loadPrivateKeyOfPEM(file.toString(), "wrong"));
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadUserPrivateKey(file.toString(), "wrong"));
	}

	/** Job 2: encrypt under a password, change it (bytes and file), read back under the new one only. */
	@Test
	void encryptChangePasswordReadBack() throws Exception {
		// A SEED key stays SEED after the change, just as the PBES2 key above stayed PBES2.
		byte[] enc = INIHandlerKeyPair.getEncryptedPrivateKey(priv, "old-pw");
		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(enc, "old-pw".toCharArray(), "new-pw".toCharArray());
		assertEquals(SEED_PBE, new EncryptedPrivateKeyInfo(changed).getAlgorithmID().getAlg());
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(changed, "new-pw"));
		// The old password must no longer open the changed key.
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(changed, "old-pw"));

		Path file = Files.write(dir.resolve("signPri.key"), enc);
		byte[] changed2 = INIHandlerKeyPair.doPrivateKeyChangePassword(file.toString(), "old-pw", "new-pw");
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(changed2, "new-pw".toCharArray()));
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.doPrivateKeyChangePassword(file.toString(), "wrong", "x"));
		assertThrows(INICoreException.class,
				() -> INIHandlerKeyPair.doPrivateKeyChangePassword(enc, "wrong".toCharArray(), "x".toCharArray()));

		// a Base64 key comes back as DER
		assertArrayEquals(enc, INIHandlerKeyPair.getEncryptedPrivateKeyInfo(Base64.getEncoder().encode(enc)));
	}

	/** Job 3: RSA key pairs (plain, of a size, with PKCS#8 encryption) and a KCDSA key pair. */
	@Test
	void generateKeyPairs() throws Exception {
		// generate() with no size gives 1024 bits, and both keys share the modulus.
		assertEquals(1024, pub.getModulus().bitLength());
		assertEquals(pub.getModulus(), priv.getModulus());

		// generateWithPKCS8 returns the public key and an EncryptedPrivateKeyInfo already
		// encrypted under the password.
		Object[] p8 = INIHandlerKeyPair.generateWithPKCS8("pass1234");
		EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo) p8[1];
		assertEquals(SEED_PBE, epki.getAlgorithmID().getAlg());
		RSAPrivateCrtKey loaded = (RSAPrivateCrtKey) INIHandlerKeyPair.loadPrivateKey(epki.getEncoded(), "pass1234");
		assertEquals(((RSAPublicKey) p8[0]).getModulus(), loaded.getModulus());

		Object[] kcdsa = INIHandlerKeyPair.getKCDSAKeyPair();
		assertEquals("KCDSA", ((PublicKey) kcdsa[0]).getAlgorithm());
		// The parameters of the public key's algorithm hold p, q and g, its key data is the
		// integer y, and the private key's PrivateKeyInfo holds the integer x.
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(((PublicKey) kcdsa[0]).getEncoded());
		DSAParameter pqg = DSAParameter.getInstance(spki.getAlgorithm().getParameters());
		BigInteger y = ASN1Integer.getInstance(spki.parsePublicKey()).getValue();
		BigInteger x = ASN1Integer.getInstance(PrivateKeyInfo.getInstance(((PrivateKey) kcdsa[1]).getEncoded()).parsePrivateKey()).getValue();
		assertEquals(2048, pqg.getP().bitLength());
		assertEquals(224, pqg.getQ().bitLength());
		// KCDSA: y = g^(x^-1 mod q) mod p
		assertEquals(y, pqg.getG().modPow(x.modInverse(pqg.getQ()), pqg.getP()));
	}

	/** Job 4: PEM public key out and in, PKCS#1 private key in; the decoded key signs for the public key. */
	@Test
	void rsaKeyEncodings() throws Exception {
		// The label is RSA PUBLIC KEY, and the bytes searched for are the PKCS#1 RSAPublicKey
		// inside the BIT STRING, not the whole SubjectPublicKeyInfo.
		String text = new String(INIHandlerKeyPair.encodePemPubKey(pub));
		assertTrue(text.startsWith("-----BEGIN RSA PUBLIC KEY-----"));
		byte[] pkcs1 = SubjectPublicKeyInfo.getInstance(pub.getEncoded()).getPublicKeyData().getBytes();
		// Only a prefix is searched, since the PEM body may be split into lines.
		assertTrue(text.contains(Base64.getEncoder().encodeToString(pkcs1).substring(0, 60)));
		RSAPublicKey back = INIHandlerKeyPair.decodePemPubKey(text);
		assertEquals(pub.getModulus(), back.getModulus());
		assertEquals(pub.getPublicExponent(), back.getPublicExponent());

		// Removes the PKCS#8 wrapper to get the bare PKCS#1 RSAPrivateKey DER that
		// decodeRSAPrivateKey takes.
		byte[] rsaPrivateKey = PrivateKeyInfo.getInstance(priv.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		RSAPrivateCrtKey decoded = INIHandlerKeyPair.decodeRSAPrivateKey(rsaPrivateKey);
		assertSameKey(priv, decoded);
		assertEquals(priv.getPrimeExponentQ(), decoded.getPrimeExponentQ());
		byte[] msg = "message".getBytes();
		// Signing with the decoded private key and verifying with the PEM-decoded public key shows
		// the pair still matches after both conversions.
		assertTrue(new INISignature().doVerify(back, msg, new INISignature().doSign(decoded, msg, "SHA256"), "SHA256"));

		assertSameKey(priv, INIHandlerKeyPair.getPrivateKey(priv.getEncoded()));
		// A SubjectPublicKeyInfo makes decodeRSAPrivateKey throw INICoreException, whereas
		// getPrivateKey returns null for the same bytes.
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.decodeRSAPrivateKey(pub.getEncoded()));
		assertNull(INIHandlerKeyPair.getPrivateKey(pub.getEncoded()));
	}

	/** Job 5: the VID random R (attribute 1.2.410.200004.10.1.1.3) of an encrypted key, raw and Base64; none without it. */
	@Test
	void vidRandom() throws Exception {
		// R is 20 random bytes placed as a BIT STRING in a PKCS#8 attribute of the key under the
		// given OID.
		byte[] r = new byte[20];
		new SecureRandom().nextBytes(r);
		PrivateKeyInfo plain = PrivateKeyInfo.getInstance(priv.getEncoded());
		PrivateKeyInfo withR = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
				new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r)))));
		// getPrivateKey must keep the attributes, since R is read back from the key encrypted from
		// it.
		PrivateKey key = INIHandlerKeyPair.getPrivateKey(withR.getEncoded());
		byte[] enc = INIHandlerKeyPair.getEncryptedPrivateKey(key, "pass1234");

		// false selects the raw bytes, while the two-argument form returns Base64 text as bytes.
		assertArrayEquals(r, INIHandlerKeyPair.getVIDRandom(enc, "pass1234".toCharArray(), false));
		assertEquals(Base64.getEncoder().encodeToString(r), new String(INIHandlerKeyPair.getVIDRandom(enc, "pass1234".toCharArray())));
		Path file = Files.write(dir.resolve("signPri.key"), enc);
		assertArrayEquals(Base64.getEncoder().encode(r), INIHandlerKeyPair.getVIDRandom(file.toString(), "pass1234"));
		// the password change keeps it
		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(enc, "pass1234".toCharArray(), "new".toCharArray());
		assertArrayEquals(r, INIHandlerKeyPair.getVIDRandom(changed, "new".toCharArray(), false));

		// A key from generate() has no such attribute, so the result is null.
		assertNull(INIHandlerKeyPair.getVIDRandom(priv));
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.getVIDRandom(enc, "wrong".toCharArray()));
	}

	/**
	 * Serial 10, valid for one day (86400000 ms) from now, with the same name as subject and
	 * issuer; the non-ASCII CN must survive the PKCS#12 round trip byte for byte.
	 */
	private static X509Certificate selfSigned(PublicKey pk, PrivateKey sk) throws Exception {
		X500Name dn = new X500Name("CN=홍길동, O=Lordara Test, C=KR");
		Date now = new Date();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn, BigInteger.TEN, now,
				new Date(now.getTime() + 86400000L), dn, pk).build(new JcaContentSignerBuilder("SHA256withRSA").build(sk)));
	}

	/** Job 6: PKCS#12 of a key and certificate (both ways of saving), loaded back; the key comes back SEED-encrypted. */
	@Test
	void pkcs12SaveAndLoad() throws Exception {
		X509Certificate cert = selfSigned(pub, priv);
		byte[] pfx = INIHandlerKeyPair.savePKCS12(new Certificate[] { cert }, new PrivateKey[] { priv }, "p12pass".toCharArray());
		// loadsPKCS12 takes Base64 text and returns a Vector with one byte[][] per entry: [0] is
		// the certificate DER and [1] is the key as SEED-encrypted PKCS#8 under the PKCS#12
		// password.
		Vector v = INIHandlerKeyPair.loadsPKCS12(Base64.getEncoder().encodeToString(pfx), "p12pass");
		assertEquals(1, v.size());
		byte[][] entry = (byte[][]) v.get(0);
		assertArrayEquals(cert.getEncoded(), entry[0]);
		assertEquals(SEED_PBE, new EncryptedPrivateKeyInfo(entry[1]).getAlgorithmID().getAlg());
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(entry[1], "p12pass"));

		// The second save form takes one key and a String password; loadPKCS12 reads the file back
		// as a single entry.
		Path file = Files.write(dir.resolve("user.pfx"), INIHandlerKeyPair.savePKCS12(new Certificate[] { cert }, priv, "p12pass"));
		byte[][] loaded = INIHandlerKeyPair.loadPKCS12(file.toString(), "p12pass");
		assertArrayEquals(cert.getEncoded(), loaded[0]);
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(loaded[1], "p12pass"));
		assertEquals(1, INIHandlerKeyPair.loadsPKCS12fromFile(file.toString(), "p12pass").size());

		Exception e = assertThrows(Exception.class, () -> INIHandlerKeyPair.loadPKCS12(file.toString(), "wrong"));
		// The wrong password fails at the PKCS#12 integrity check, with the exact message "invalid
		// mac".
		assertEquals("invalid mac", e.getMessage());
		assertThrows(Exception.class, () -> INIHandlerKeyPair.loadsPKCS12(Base64.getEncoder().encodeToString(pfx), "wrong"));
	}
}
