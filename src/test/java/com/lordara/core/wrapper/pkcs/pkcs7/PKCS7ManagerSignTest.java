/*
 * Tests PKCS7Manager's SignedData work with two signers, alice (who carries an R value) and bob,
 * whose keys are built once for the class. Most tests sign through one overload or another, then
 * verify with a fresh manager and with BouncyCastle's CMS through bcVerifies. They also read back
 * state the manager keeps from its last call, such as signing time, data, signers and R. The tests
 * cover the bare KFTC form, completing SignedData made elsewhere, parallel signers,
 * unauthenticated attributes and the factory's shared manager. Tampered or wrong input is checked
 * for a false result, a null or an error code.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.PASSWORD;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.SIGN_DATE;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.SIGN_TIME;
import static com.lordara.core.wrapper.pkcs.pkcs7.Pkcs7TestKeys.bcVerifies;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.core.exception.INICoreException;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;

/** PKCS7Manager's SignedData jobs: sign, detached and pre-hashed, authSign, two-step, complete, KFTC, addSign, verify. */
class PKCS7ManagerSignTest {

	/**
	 * UTF-8 Korean text, so a wrong charset would change the signed bytes.
	 */
	static final byte[] PLAIN = "name=홍길동&amount=10000".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	/**
	 * The R value built into alice's keys; authSign output gives it back Base64-encoded.
	 */
	static final byte[] R = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, 0x01, 0x02 };

	@TempDir
	static File dir;
	static Pkcs7TestKeys alice;
	static Pkcs7TestKeys bob;

	@BeforeAll
	static void keys() throws Exception {
		// Only alice is given R, and bob is built without one.
		alice = new Pkcs7TestKeys("alice", 1001, R, dir);
		bob = new Pkcs7TestKeys("bob", 1002, null, dir);
	}

	private static String utf8(byte[] b) {
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	void signOverloadsMakeAttachedSignedDataThatVerifies() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		List<byte[]> made = new ArrayList<byte[]>();
		// Six overloads over the certificate as a path, as DER bytes or as an object, and the key
		// as a path, as encrypted bytes, or with the password as a char[]. They also vary hash,
		// RSA against RSAPSS, and a given or empty signing time.
		made.add(m.sign(alice.certPath, alice.keyPath, PASSWORD, PLAIN, "SHA256", "RSA", SIGN_TIME));
		made.add(m.sign(alice.certDer, alice.keyPath, PASSWORD, PLAIN, "SHA256", "RSA", SIGN_TIME));
		made.add(m.sign(alice.certDer, alice.encryptedKey, PASSWORD, PLAIN, "SHA1", "RSA", SIGN_TIME));
		made.add(m.sign(alice.cert, alice.keyPath, PASSWORD, PLAIN, "SHA256", "RSA"));
		made.add(m.sign(alice.cert, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSAPSS", ""));
		made.add(m.sign(alice.cert, alice.encryptedKey, PASSWORD.toCharArray(), PLAIN, "SHA512", "RSA", SIGN_TIME));
		for (byte[] p7 : made) {
			PKCS7Manager v = new PKCS7Manager();
			// A fresh manager for each input, so no state from earlier verifies carries over.
			assertTrue(v.verify(p7));
			assertArrayEquals(PLAIN, v.getbyteData());
			// The second argument of bcVerifies supplies the content when the SignedData carries
			// none, as in the detached checks below.
			assertTrue(bcVerifies(p7, null), "BouncyCastle CMS verifies it");
		}
		// The manager keeps the result of its last sign call, which is the sixth one made.
		assertArrayEquals(made.get(5), m.getSignedData());
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
		// The signing time is read back in yyyy/MM/dd/HH:mm:ss form and matches SIGN_DATE.
		assertEquals(f.format(SIGN_DATE), m.getSigningTime());
		assertEquals(Collections.singletonList(f.format(SIGN_DATE)), m.getSigningTimes());
		// the RSA-PSS signer writes RSASSA-PSS
		SignerInformation pss = new CMSSignedData(made.get(4)).getSignerInfos().getSigners().iterator().next();
		assertEquals("1.2.840.113549.1.1.10", pss.getEncryptionAlgOID());
	}

	@Test
	void signErrorsCarryTheirCodes() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		INICoreException e = assertThrows(INICoreException.class,
				() -> m.sign(alice.cert, alice.encryptedKey, "wrong".toCharArray(), PLAIN, "SHA256", "RSA", ""));
		// A wrong key password gives SE_1114.
		assertEquals("SE_1114", e.getErrorCode());
		e = assertThrows(INICoreException.class,
				() -> m.sign(alice.certDer, new File(dir, "none.key").getPath(), PASSWORD, PLAIN, "SHA256", "RSA", ""));
		e = assertThrows(INICoreException.class,
				() -> m.sign(new byte[] { 1, 2, 3 }, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA", ""));
		// Bytes that are not a certificate give SE_1112.
		assertEquals("SE_1112", e.getErrorCode());
	}

	@Test
	void detachedAndPreHashedSignaturesVerifyAgainstTheData() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] detached = m.signAndRemovePlainData(alice.cert, alice.encryptedKey, PASSWORD.toCharArray(), PLAIN,
				"SHA256", "RSA", SIGN_TIME);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(PLAIN);
		// The trailing true marks the input as a SHA-256 digest already. The result verifies
		// against the same plain data as the detached signature.
		byte[] preHashed = m.signAndRemovePlainData(alice.cert, alice.encryptedKey, PASSWORD.toCharArray(), digest,
				"SHA256", "RSA", SIGN_TIME, true);
		for (byte[] p7 : new byte[][] { detached, preHashed }) {
			assertNull(new CMSSignedData(p7).getSignedContent(), "no content");
			// With no content present, verify returns false instead of throwing.
			assertFalse(m.verify(p7), "nothing to verify against");
			assertTrue(bcVerifies(p7, PLAIN));
			// the data put back by the program verifies, other data does not
			assertTrue(m.verify(m.sign(alice.cert, p7, utf8(PLAIN), "SHA256", "UTF-8", "")));
			assertFalse(m.verify(m.sign(alice.cert, p7, "other", "SHA256", "UTF-8", "")));
		}
	}

	@Test
	void authSignCarriesTheVidRandomAndDeviceInfo() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		// Each property becomes part of the unauthenticated attributes as key=value pairs joined
		// by '&'.
		m.setProperty("device", "PC");
		m.setProperty("os", "Linux");
		byte[] p7 = m.authSign(alice.certPath, alice.keyPath, PASSWORD, PLAIN, "SHA256", "RSA", SIGN_TIME);

		PKCS7Manager v = new PKCS7Manager();
		assertTrue(v.authVerify(p7));
		assertArrayEquals(Base64.getEncoder().encode(R), v.getPrivatekeyR());
		assertEquals("device=PC&os=Linux", utf8(v.getUnauthenticateAttributes()));
		assertEquals("PC", v.getUnauthenticateAttributeValue().get("device"));
		assertEquals("Linux", v.getUnauthenticateAttributeValue().get("os"));
		// the SignedData without R still verifies, and carries no unauthenticated attributes
		byte[] withoutR = Base64.getMimeDecoder().decode(v.getPKCS7SignedData());
		assertTrue(new PKCS7Manager().verify(withoutR));
		assertNull(new CMSSignedData(withoutR).getSignerInfos().getSigners().iterator().next().getUnsignedAttributes());

		for (byte[] other : new byte[][] {
				new PKCS7Manager().authSign(alice.certDer, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA", ""),
				new PKCS7Manager().authSign(alice.certDer, alice.encryptedKey, PASSWORD.toCharArray(), PLAIN, "SHA256", "RSA", "") }) {
			PKCS7Manager w = new PKCS7Manager();
			// The true flag makes verify read R as well, as getPrivatekeyR shows afterwards.
			assertTrue(w.verify(other, true));
			assertArrayEquals(Base64.getEncoder().encode(R), w.getPrivatekeyR());
			assertTrue(bcVerifies(other, null));
		}
	}

	@Test
	void twoStepSigningWithASignatureMadeOutside() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		// The first step gives the DER-encoded set of authenticated attributes for the data, time
		// and hash. These bytes are signed outside the manager with alice's key.
		byte[] attrs = m.setAuthentedAttributes(PLAIN, SIGN_TIME, "SHA256");
		assertEquals(0x31, attrs[0] & 0xFF, "the DER SET OF that is signed");
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(alice.keyPair.getPrivate());
		s.update(attrs);
		byte[] signature = s.sign();

		// The second step builds the SignedData from those attributes, the outside signature and
		// R, without using a private key.
		byte[] withR = m.authSign(alice.cert, PLAIN, attrs, signature, R, "SHA256", SIGN_TIME);
		PKCS7Manager v = new PKCS7Manager();
		assertTrue(v.authVerify(withR));
		assertArrayEquals(Base64.getEncoder().encode(R), v.getPrivatekeyR());
		assertTrue(bcVerifies(withR, null));

		byte[] plainSign = m.sign(alice.cert, PLAIN, attrs, signature, "SHA256", SIGN_TIME);
		assertTrue(v.verify(plainSign));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss").format(SIGN_DATE), v.getSigningTime());
		// a signature over other attributes does not verify
		byte[] forged = m.sign(alice.cert, PLAIN, m.setAuthentedAttributes("x".getBytes(), SIGN_TIME, "SHA256"), signature,
				"SHA256", SIGN_TIME);
		// The attributes for "x" carry another message digest, so the signature and the content no
		// longer fit and verify returns false.
		assertFalse(v.verify(forged));
	}

	@Test
	void completesAPkcs7MadeElsewhereInKftcModeAndNot() throws Exception {
		// made elsewhere (BouncyCastle's CMS): no content and no certificate
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(Pkcs7TestKeys.BC)
				.build("SHA256withRSA", bob.keyPair.getPrivate(), bob.cert));
		// Detached (false), and the generator was given no certificate, so the result has neither
		// content nor certificate.
		byte[] foreign = gen.generate(new CMSProcessableByteArray(PLAIN), false).getEncoded();

		PKCS7Manager m = new PKCS7Manager();
		// Completing it with bob's certificate and the text gives full Base64 that verifies and
		// holds exactly one certificate.
		String full = m.sign(bob.cert, foreign, utf8(PLAIN), "SHA256", "UTF-8", "UTF-8");
		byte[] der = Base64.getMimeDecoder().decode(full);
		assertTrue(m.verify(der));
		assertEquals(1, new CMSSignedData(der).getCertificates().getMatches(null).size());

		// The trailing true gives the bare SEQUENCE with no ContentInfo; it verifies once wrapped
		// with addContentType, or directly with eb_verify.
		String bare = m.sign(bob.cert, foreign, utf8(PLAIN), "SHA256", "UTF-8", "UTF-8", true);
		assertEquals(0x30, Base64.getMimeDecoder().decode(bare)[0]);
		assertTrue(m.verify(m.addContentType(bare)));
		assertTrue(m.eb_verify(Base64.getMimeDecoder().decode(bare)));

		// an attached one keeps its text
		gen.addCertificates(new JcaCertStore(Collections.singletonList(bob.cert)));
		byte[] attached = gen.generate(new CMSProcessableByteArray(PLAIN), true).getEncoded();
		// The SignedData already carries its content, so the "ignored" argument does not replace
		// it and the original text is read back.
		m.sign(bob.cert, attached, "ignored", "SHA256", "", "UTF-8");
		assertEquals(utf8(PLAIN), m.getPlainTextinSignedData());
	}

	@Test
	void verifiesAnRsaPssSignatureMadeElsewhereWithItsOwnSaltLength() throws Exception {
		// as `openssl cms -sign -keyopt rsa_padding_mode:pss` makes it: the longest salt, not the hash's length
		PSSParameterSpec pss = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 222, 1);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("RSASSA-PSS", pss).setProvider(Pkcs7TestKeys.BC)
						.build(bob.keyPair.getPrivate()), bob.cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(bob.cert)));
		assertTrue(new PKCS7Manager().verify(gen.generate(new CMSProcessableByteArray(PLAIN), true).getEncoded()));
	}

	@Test
	void kftcBareSignedData() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		// eb_sign makes the bare KFTC form, a SignedData without its ContentInfo wrapper.
		byte[] bare1 = m.eb_sign(alice.certPath, alice.keyPath, PASSWORD, PLAIN, "SHA256", "RSA");
		byte[] bare2 = m.eb_sign(alice.cert, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA");
		for (byte[] bare : new byte[][] { bare1, bare2 }) {
			assertTrue(m.eb_verify(bare));
			byte[] full = m.addContentType(bare);
			assertTrue(m.verify(full));
			// removeContentType undoes addContentType byte for byte. Its String overloads do the
			// same on Base64 text.
			assertArrayEquals(bare, m.removeContentType(full));
			String b64 = Base64.getEncoder().encodeToString(full);
			assertArrayEquals(bare, Base64.getMimeDecoder().decode(m.removeContentType(b64)));
			assertArrayEquals(full, Base64.getMimeDecoder().decode(m.addContentType(m.removeContentType(b64))));
		}
		// Wrapping an already wrapped SignedData is rejected.
		assertThrows(IllegalArgumentException.class, () -> m.addContentType(m.addContentType(bare1)));
		bare1[bare1.length - 40] ^= 1;
		// One flipped bit makes eb_verify return false instead of throwing.
		assertFalse(m.eb_verify(bare1));
	}

	@Test
	void addSignAddsAParallelSignerAndBothVerify() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] one = m.sign(alice.cert, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA", SIGN_TIME);
		List<byte[]> two = new ArrayList<byte[]>();
		// Five overloads add bob next to alice, taking his certificate and key as paths, as bytes
		// or as objects, or with a char[] password, hash, algorithm and time.
		two.add(m.addSign(bob.certPath, bob.keyPath, PASSWORD, one));
		two.add(m.addSign(bob.certDer, bob.encryptedKey, PASSWORD, one));
		two.add(m.addSign(bob.cert, bob.keyPair.getPrivate(), one));
		two.add(m.addSign(one, bob.cert, bob.encryptedKey, PASSWORD.toCharArray(), "SHA256", "RSA", SIGN_TIME));
		two.add(m.addSign(bob.cert, bob.keyPath, PASSWORD, one));
		for (byte[] p7 : two) {
			PKCS7Manager v = new PKCS7Manager();
			assertTrue(v.verify(p7));
			// Both signers and both certificates are present after verification.
			assertEquals(2, v.getSignatureObject().size());
			assertEquals(2, Collections.list(v.getSignedDataObjectCertificates()).size());
			assertTrue(bcVerifies(p7, null));
		}
		// a third signer on two
		assertEquals(3, new CMSSignedData(m.addSign(alice.cert, alice.keyPair.getPrivate(), two.get(0)))
				.getSignerInfos().size());

		// without the data: the new signer signs the first one's digest
		byte[] detached = m.signAndRemovePlainData(alice.cert, alice.encryptedKey, PASSWORD.toCharArray(), PLAIN,
				"SHA256", "RSA", SIGN_TIME);
		// The first signer signed no content here, so the second is added without it as well, and
		// both verify once PLAIN is supplied.
		byte[] both = m.addSignAndRemovePlainData(detached, bob.cert, bob.encryptedKey, PASSWORD.toCharArray(), "SHA256",
				"RSA", SIGN_TIME, false);
		assertEquals(2, new CMSSignedData(both).getSignerInfos().size());
		assertTrue(bcVerifies(both, PLAIN));
		assertTrue(m.verify(m.sign(alice.cert, both, utf8(PLAIN), "SHA256", "UTF-8", "")));

		// a SignedData that does not verify takes no signer
		one[one.length - 40] ^= 1;
		// addSign verifies the input first, and a tampered SignedData fails with SE_1211.
		INICoreException e = assertThrows(INICoreException.class, () -> m.addSign(bob.cert, bob.keyPair.getPrivate(), one));
		assertEquals("SE_1211", e.getErrorCode());
	}

	@Test
	void verifyOverEachInputAndTheReaders() throws Exception {
		// The data holds a repeated key and percent-escapes, so getDataProperties has both to join
		// and to decode.
		byte[] data = "a=1&b=%41%2B%26&a=2".getBytes();
		PKCS7Manager m = new PKCS7Manager();
		byte[] p7 = m.sign(alice.cert, alice.encryptedKey, PASSWORD, data, "SHA256", "RSA", SIGN_TIME);
		String b64 = Base64.getEncoder().encodeToString(p7);

		assertTrue(m.verify(b64));
		assertTrue(m.verify(p7));
		// Verification can name a JCA provider or use an INISAFEPaccelClient. An unknown provider
		// name throws, while a bad signature only returns false.
		assertTrue(m.verify(p7, "SunRsaSign"));
		assertTrue(m.verify(p7, new INISAFEPaccelClient()));
		assertThrows(INICoreException.class, () -> m.verify(p7, "NoSuchProvider"));

		assertTrue(m.verify(p7));
		assertEquals(new String(data), m.getData());
		assertArrayEquals(data, m.getDataObject().getRawContent());
		Properties p = m.getDataProperties();
		// Repeated keys are joined with a comma ("1,2"), and %41%2B%26 decodes to "A+&".
		assertEquals("1,2", p.getProperty("a"));
		assertEquals("A+&", p.getProperty("b"));
		assertEquals(1, m.getSignedDataObjectVersion());
		assertEquals(alice.cert, m.getSignedDataObjectCertificates().nextElement());
		// The PEM view is the same Base64 broken into lines.
		assertEquals(b64, m.getSignedDataToPem().replace("\n", ""));
		ArrayList list = m.getSignatureObject();
		// Each element of getSignatureObject is an Object[]: the certificate, the bytes that were
		// signed, the signature and the hash name. The plain JCA check below relies on that
		// layout.
		Object[] sig = (Object[]) list.get(0);
		assertEquals(alice.cert, sig[0]);
		assertEquals("SHA256", sig[3]);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(((X509Certificate) sig[0]).getPublicKey());
		s.update((byte[]) sig[1]);
		assertTrue(s.verify((byte[]) sig[2]), "the reader gives what was signed and the signature");
		assertArrayEquals((byte[]) sig[2], m.getSignatureData());
		assertArrayEquals((byte[]) sig[2], m.getSimpleSignatureData());

		byte[] tampered = p7.clone();
		// The content sits in the DER as plain text, so "a=1" can be found and its '1' changed to
		// '9'.
		int at = new String(tampered, "ISO-8859-1").indexOf("a=1");
		tampered[at + 2] = '9';
		assertFalse(m.verify(tampered));
		assertFalse(m.verify(Base64.getEncoder().encodeToString(tampered)));
		assertFalse(m.verify(tampered, "SunRsaSign"));
		assertFalse(m.verify(tampered, new INISAFEPaccelClient()));
		// 30 03 02 01 01 is a SEQUENCE holding only INTEGER 1. verify returns false for it, but
		// authVerify throws.
		assertFalse(m.verify(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }));
		assertThrows(INICoreException.class, () -> m.authVerify(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }));

		// the same pairs URL-encoded as a whole
		byte[] encoded = java.net.URLEncoder.encode(new String(data), "UTF-8").getBytes();
		PKCS7Manager e = new PKCS7Manager();
		// The same pairs URL-encoded as a whole string give the same properties, so the decoding
		// handles both forms.
		assertTrue(e.verify(e.sign(alice.cert, alice.encryptedKey, PASSWORD, encoded, "SHA256", "RSA", SIGN_TIME)));
		assertEquals("1,2", e.getDataProperties().getProperty("a"));
		assertEquals("A+&", e.getDataProperties().getProperty("b"));
	}

	@Test
	void unauthenticatedAttributesAreAddedToASignedDataThatVerifies() throws Exception {
		PKCS7Manager m = new PKCS7Manager();
		byte[] p7 = m.sign(alice.cert, alice.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA", SIGN_TIME);
		// Adds one attribute by OID; the next call adds two more from a map to the SignedData that
		// already has one.
		byte[] one = m.addUnauthenticatedAttributes(p7, "1.2.410.200004.99.1", new byte[] { 1, 2, 3 });
		HashMap<String, byte[]> map = new HashMap<String, byte[]>();
		map.put("1.2.410.200004.99.2", "two".getBytes());
		map.put("1.2.410.200004.99.3", "three".getBytes());
		byte[] several = m.addUnauthenticatedAttributes(one, map);

		PKCS7Manager v = new PKCS7Manager();
		assertTrue(v.verify(several));
		assertTrue(bcVerifies(several, null));
		// The attribute values are read back by OID from the first signer.
		SignerInfo si = (SignerInfo) v.getSignedDataObject().getSignerInfos().nextElement();
		assertArrayEquals(new byte[] { 1, 2, 3 }, si.getUnauthenticatedAttributeValue("1.2.410.200004.99.1"));
		assertEquals("two", new String(si.getUnauthenticatedAttributeValue("1.2.410.200004.99.2")));
		assertEquals("three", new String(si.getUnauthenticatedAttributeValue("1.2.410.200004.99.3")));

		p7[p7.length - 40] ^= 1;
		// A SignedData that no longer verifies gets no attributes, and the result is null.
		assertNull(m.addUnauthenticatedAttributes(p7, "1.2.410.200004.99.1", new byte[] { 1 }));
	}

	@Test
	void factoryGivesOneManagerThatSignsAndVerifies() throws Exception {
		// The factory returns the same manager each time, so state from one caller's last call is
		// seen by the next.
		PKCS7Manager m = PKCS7Factory.getInstance().getManager();
		assertSame(m, PKCS7Factory.getInstance().getManager());
		byte[] p7 = m.sign(bob.cert, bob.encryptedKey, PASSWORD, PLAIN, "SHA256", "RSA", "");
		assertTrue(PKCS7Factory.getInstance().getManager().verify(p7));
		// The parsed SignedData object is the com.lordara.pkcs.pkcs7 SignedData class.
		assertTrue(m.getSignedDataObject() instanceof SignedData);
	}
}
