/*
 * Tests PKCS7Manager's EnvelopedData work for one recipient, carol, whose keys are built once for
 * the class. Envelopes made with each key transport, content cipher, IV and session key choice are
 * opened both by BouncyCastle's CMS and by envelop_decrypt. Where a session key is given, the test
 * also decrypts the raw ciphertext directly. Other tests cover content from BouncyCastle, the
 * wrong key or password, removing and adding the ContentInfo wrapper, and a hand-built
 * SignedAndEnvelopedData that gets carol's certificate. The last test rebuilds the attribute
 * cipher's key and IV from the signing time by hand.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.BC;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.PASSWORD;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.SIGN_DATE;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.SIGN_TIME;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PKCS7Manager's enveloping jobs, signedAndEnveloped_encrypt and the unauthenticated-attribute cipher. */
class PKCS7ManagerEnvelopeTest {

	/**
	 * UTF-8 bytes of Korean text, so any charset mix-up during the round trips changes the bytes.
	 */
	static final byte[] DATA = "계좌번호=110-123-456789".getBytes(java.nio.charset.StandardCharsets.UTF_8);

	@TempDir
	static File dir;
	static Pkcs7TestKeys carol;

	@BeforeAll
	static void keys() throws Exception {
		// Built once, because creating keys for each test would only repeat the same work.
		carol = new Pkcs7TestKeys("carol", 2001, null, dir);
	}

	/** what BouncyCastle's CMS finds in an EnvelopedData made here: {content cipher OID, key transport OID, plain} */
	private static String[] bcOpens(byte[] enc) throws Exception {
		CMSEnvelopedData ed = new CMSEnvelopedData(enc);
		// Only the first recipient is opened; each envelope passed here is addressed to carol
		// alone.
		RecipientInformation ri = ed.getRecipientInfos().getRecipients().iterator().next();
		byte[] plain = ri.getContent(new JceKeyTransEnvelopedRecipient(carol.keyPair.getPrivate()).setProvider(BC));
		// Returns the content cipher OID, the key transport OID and the decrypted text as UTF-8.
		return new String[] { ed.getEncryptionAlgOID(), ri.getKeyEncryptionAlgOID(), new String(plain, "UTF-8") };
	}

	private static byte[] ivOf(byte[] enc) throws Exception {
		// The content cipher's parameters are read as an OCTET STRING, which is the CBC IV.
		return ASN1OctetString.getInstance(new CMSEnvelopedData(enc).getContentEncryptionAlgorithm().getParameters()).getOctets();
	}

	@Test
	void envelopWithSeedAndEachKeyTransport() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 7);
		byte[] sk = new byte[16];
		Arrays.fill(sk, (byte) 0x2A);

		// Three overloads: the default IV, a given IV with RSA-OAEP and SHA256, and a given IV
		// together with a given session key.
		byte[] pkcs1 = m.envelop_encrypt(DATA, carol.cert, "RSA", "SHA1");
		byte[] oaep = m.envelop_encrypt(DATA, carol.cert, iv, "RSA-OAEP", "SHA256");
		byte[] withKey = m.envelop_encrypt(DATA, carol.cert, iv, sk, "RSA", "SHA1");

		// 1.2.840.113549.1.1.1 is PKCS#1 rsaEncryption and 1.2.840.113549.1.1.7 is RSAES-OAEP. The
		// content cipher OID here is the same one the SEED-CBC mode produces below.
		assertArrayEquals(new String[] { "1.2.410.200004.1.4", "1.2.840.113549.1.1.1", new String(DATA, "UTF-8") }, bcOpens(pkcs1));
		assertArrayEquals(new String[] { "1.2.410.200004.1.4", "1.2.840.113549.1.1.7", new String(DATA, "UTF-8") }, bcOpens(oaep));
		assertArrayEquals(iv, ivOf(oaep));
		// the session key given is the SEED key
		byte[] ct = ASN1OctetString.getInstance(EnvelopedData.getInstance(ContentInfo.getInstance(withKey).getContent())
				.getEncryptedContentInfo().getEncryptedContent()).getOctets();
		// Decrypting the raw ciphertext with SEED/CBC, the given key and the given IV proves that
		// the key and IV were used unchanged.
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sk, "SEED"), new IvParameterSpec(iv));
		assertArrayEquals(DATA, seed.doFinal(ct));

		// Decryption by certificate and private key, by the same with the OAEP hash, and by
		// certificate and key file paths with a password.
		assertArrayEquals(DATA, m.envelop_decrypt(pkcs1, carol.cert, carol.keyPair.getPrivate()));
		assertArrayEquals(DATA, m.envelop_decrypt(oaep, carol.cert, carol.keyPair.getPrivate(), "SHA256"));
		assertArrayEquals(DATA, m.envelop_decrypt(withKey, carol.certPath, carol.keyPath, PASSWORD, "SHA1"));
	}

	@Test
	void envelopWithAlgorithmAndMode() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 3);
		// A given IV with no key; the next call gives an all-zero 16-byte key and no IV, so the IV
		// has to be made.
		byte[] aes = m.envelop_encrypt(DATA, carol.cert, "AES256-CBC", iv, null);
		// AES128-CBC takes a 16-byte key, matching the array given.
		byte[] aesWithKey = m.envelop_encrypt(DATA, carol.cert, "AES128-CBC", null, new byte[16]);
		byte[] seed = m.envelop_encrypt(DATA, carol.cert, "SEED-CBC", iv, null);
		byte[] sk = new byte[16];
		Arrays.fill(sk, (byte) 0x5C);
		byte[] seedWithKey = m.envelop_encrypt(DATA, carol.cert, "SEED-CBC", iv, sk);

		// The AES OIDs come from BouncyCastle's NIST constants, so the mode names map to the
		// standard CBC OIDs.
		assertEquals(NISTObjectIdentifiers.id_aes256_CBC.getId(), bcOpens(aes)[0]);
		assertArrayEquals(iv, ivOf(aes));
		assertEquals(NISTObjectIdentifiers.id_aes128_CBC.getId(), bcOpens(aesWithKey)[0]);
		assertEquals("1.2.410.200004.1.4", bcOpens(seed)[0]);
		for (byte[] enc : new byte[][] { aes, aesWithKey, seed, seedWithKey })
			assertArrayEquals(DATA, m.envelop_decrypt(enc, carol.cert, carol.keyPair.getPrivate()));
		// the session key and IV given are SEED-CBC's
		byte[] ct = ASN1OctetString.getInstance(EnvelopedData.getInstance(ContentInfo.getInstance(seedWithKey).getContent())
				.getEncryptedContentInfo().getEncryptedContent()).getOctets();
		Cipher cbc = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		cbc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sk, "SEED"), new IvParameterSpec(iv));
		assertArrayEquals(DATA, cbc.doFinal(ct));
	}

	@Test
	void envelopInteroperatesWithBouncyCastleAndFailsWithAnotherKey() throws Exception {
		// BouncyCastle builds an AES-128 envelope for carol, to show that envelop_decrypt reads
		// content it did not make.
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(carol.cert).setProvider(BC));
		byte[] bc = gen.generate(new CMSProcessableByteArray(DATA),
				new JceCMSContentEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC).setProvider(BC).build()).getEncoded();
		PKCS7Manager m = new PKCS7Manager();
		assertArrayEquals(DATA, m.envelop_decrypt(bc, carol.cert, carol.keyPair.getPrivate()));

		Pkcs7TestKeys dave = new Pkcs7TestKeys("dave", 2002, null, dir);
		// dave's key cannot open carol's envelope, and a wrong key-file password also fails; both
		// surface as RuntimeException.
		assertThrows(RuntimeException.class, () -> m.envelop_decrypt(bc, dave.cert, dave.keyPair.getPrivate()));
		assertThrows(RuntimeException.class,
				() -> m.envelop_decrypt(bc, carol.certPath, carol.keyPath, "wrong", "SHA1"));
	}

	@Test
	void envelopedDataWithoutAndWithContentType() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] enc = m.envelop_encrypt(DATA, carol.cert, "RSA", "SHA1");
		byte[] bare = m.envelop_removeContentType(enc);
		// 0x30 is the SEQUENCE tag, so the bare EnvelopedData starts directly with no ContentInfo
		// wrapper.
		assertEquals(0x30, bare[0]);
		EnvelopedData.getInstance(bare);
		byte[] again = m.envelop_addContentType(bare);
		// Adding the wrapper back gives a ContentInfo of type envelopedData that still decrypts.
		assertEquals(CMSObjectIdentifiers.envelopedData, ContentInfo.getInstance(again).getContentType());
		assertArrayEquals(DATA, m.envelop_decrypt(again, carol.cert, carol.keyPair.getPrivate()));
		// Input that already has its ContentInfo wrapper is rejected instead of being wrapped
		// twice.
		assertThrows(IllegalArgumentException.class, () -> m.envelop_addContentType(enc));
	}

	/** A SignedAndEnvelopedData (RFC 2315 11.1) from the parts of an EnvelopedData and a SignedData made here. */
	private static byte[] signedAndEnveloped(PKCS7Manager m, boolean withContentInfo) throws Exception {
		EnvelopedData env = EnvelopedData.getInstance(ContentInfo.getInstance(
				m.envelop_encrypt(DATA, carol.cert, "RSA", "SHA1")).getContent());
		SignedData sd = SignedData.getInstance(ContentInfo.getInstance(
				m.sign(carol.cert, carol.encryptedKey, PASSWORD, DATA, "SHA256", "RSA", "")).getContent());
		// The five fields in order are version 1, recipientInfos, digestAlgorithms,
		// encryptedContentInfo and signerInfos. There is no certificate set yet, which is what
		// signedAndEnveloped_encrypt adds.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(env.getRecipientInfos());
		v.add(sd.getDigestAlgorithms());
		v.add(env.getEncryptedContentInfo());
		v.add(sd.getSignerInfos());
		ASN1Encodable sae = new DERSequence(v);
		return (withContentInfo ? new ContentInfo(CMSObjectIdentifiers.signedAndEnvelopedData, sae) : sae).toASN1Primitive()
				.getEncoded("DER");
	}

	@Test
	void signedAndEnvelopedEncryptAddsTheCertificate() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		for (String mode : new String[] { "0", "1" }) {
			// Mode "0" is given the ContentInfo-wrapped form and mode "1" the bare SEQUENCE.
			byte[] in = signedAndEnveloped(m, !mode.equals("1"));
			byte[] out = Base64.getMimeDecoder().decode(m.signedAndEnveloped_encrypt(mode, in, carol.cert));
			ASN1Sequence s = ASN1Sequence.getInstance(mode.equals("1") ? out
					: ContentInfo.getInstance(out).getContent().toASN1Primitive().getEncoded());
			// Six fields: the certificate set is put in at index 4, before signerInfos.
			assertEquals(6, s.size());
			ASN1TaggedObject certs = (ASN1TaggedObject) s.getObjectAt(4);
			assertEquals(0, certs.getTagNo());
			// The [0] tag is implicit, so its content is read as universal tag 17 (SET), and its
			// first element is carol's certificate DER.
			assertArrayEquals(carol.certDer, ((org.bouncycastle.asn1.ASN1Set) certs.getBaseUniversal(false, 17)).getObjectAt(0)
					.toASN1Primitive().getEncoded());
			ASN1Sequence inSeq = ASN1Sequence.getInstance(mode.equals("1") ? in
					: ContentInfo.getInstance(in).getContent().toASN1Primitive().getEncoded());
			// The first four fields are unchanged, and the old fifth field (signerInfos) has moved
			// to sixth place.
			for (int i = 0; i < 4; i++)
				assertEquals(inSeq.getObjectAt(i), s.getObjectAt(i));
			assertEquals(inSeq.getObjectAt(4), s.getObjectAt(5));
		}
		// An empty SEQUENCE gives null instead of an exception.
		assertNull(m.signedAndEnveloped_encrypt("0", new byte[] { 0x30, 0x00 }, carol.cert));
	}

	@Test
	void attributeCipherRoundTripsAndDerivesItsKeyFromTheSigningTime() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] r = "R-value".getBytes();
		// Mode 1 encrypts and mode 2 decrypts. The signing time given as text (SIGN_TIME) and as a
		// Date (SIGN_DATE) lead to the same key.
		byte[] enc = m.doCipherAttribute(r, SIGN_TIME, 1);
		assertArrayEquals(r, m.doCipherAttribute(enc, SIGN_DATE, 2));
		assertArrayEquals(enc, m.doCipherAttribute(r, SIGN_DATE, 1));

		// key and IV: SHA-256 three times over the 13 characters of the UTCTime
		byte[] z = "231114221320Z".getBytes("US-ASCII");
		// Each pass hashes the previous 32-byte digest.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		for (int i = 0; i < 3; i++)
			z = sha.digest(z);
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		// The first 16 bytes of the final digest are the SEED key and the last 16 are the IV.
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(z, 0, 16, "SEED"), new IvParameterSpec(z, 16, 16));
		assertArrayEquals(seed.doFinal(r), enc);

		byte[] wiz = m.doCipherAttributeWithWizvera(r, SIGN_DATE, 1);
		assertArrayEquals(r, m.doCipherAttributeWithWizvera(wiz, SIGN_DATE, 2));
		// Wizvera: SHA-256 of the time, then of it with its reverse, seven times
		byte[] t = sha.digest("231114221320Z".getBytes("US-ASCII"));
		// 64 bytes: the digest followed by its own bytes in reverse order.
		byte[] s = new byte[64];
		for (int i = 0; i < 32; i++) {
			s[i] = t[i];
			s[32 + i] = t[31 - i];
		}
		// Seven passes of SHA-256, each over the previous result.
		for (int i = 0; i < 7; i++)
			s = sha.digest(s);
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(s, 0, 16, "SEED"), new IvParameterSpec(s, 16, 16));
		assertArrayEquals(seed.doFinal(r), wiz);

		// One second later gives a different UTCTime and so a different key, and decryption then
		// returns null instead of throwing.
		assertNull(m.doCipherAttribute(enc, new java.util.Date(SIGN_DATE.getTime() + 1000), 2), "another second, another key");
	}
}
