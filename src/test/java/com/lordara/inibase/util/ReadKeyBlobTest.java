/*
 * Drives InitializedPKCS11 and ReadKeyBlob against a token prepared once in provisionToken: slot 0
 * gets a user PIN and an RSA private key, while the matching public key stays in a static field to
 * check what the token produces. The tests run in @Order sequence because they share the token: a
 * wrong PIN is refused first, then a logged-in read-write session is opened. After that,
 * ReadKeyBlob unwraps an RSA-encrypted session key and encrypts with the token key. Last, a block
 * that is not PKCS#1 is refused.
 */
package com.lordara.inibase.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** InitializedPKCS11 and ReadKeyBlob on the in-memory HSM of stubs/ (both keep one InitializedPKCS11 per JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReadKeyBlobTest {
	private static final String LIB = "/opt/hsm/read-key-blob-test.so";
	private static final String PIN = "7391";
	private static final byte[] SESSION_KEY = "0123456789abcdef".getBytes();
	/**
	 * Generated in provisionToken; its public half verifies results made with the private half
	 * held on the token.
	 */
	private static KeyPair rsa;

	/** As with an HSM's admin tool: give slot 0's token a user PIN and import the RSA key labelled "lordara\r". */
	@BeforeAll
	static void provisionToken() throws Exception {
		rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Device device = Device.getInstance(LIB);
		device.initialize(true);
		Token token = device.getSlotList(true)[0].getToken();
		token.initToken(PIN.getBytes(), "lordara");
		Session admin = token.openSession(true, true);
		// User type 1 is CKU_USER in PKCS#11, so the session is logged in as the normal user and
		// not the security officer.
		admin.login(1L, PIN.getBytes());
		PrivateKey key = new PrivateKey(rsa.getPrivate());
		key.setLabel("lordara\r");
		// A private object can only be seen by a logged-in session, so the readers below need the
		// PIN to find it.
		key.setPrivateObject(true);
		admin.createObject(key);
		admin.close();
	}

	@Test
	@Order(1)
	void wrongPinIsRefused() {
		// Slot 0 with a wrong PIN; the token's return code arrives as the exception message.
		PKCS11Exception e = assertThrows(PKCS11Exception.class, () -> InitializedPKCS11.getInstance(LIB, 0, "0000"));
		assertEquals("CKR_PIN_INCORRECT", e.getMessage());
	}

	@Test
	@Order(2)
	void opensLoggedInSessionOnSlot() throws Exception {
		InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(LIB, 0, PIN);
		// The instance hands back the very token object the device lists for slot 0.
		assertSame(Device.getInstance(LIB).getSlotList(true)[0].getToken(), pkcs11.getToken());
		assertEquals(3L, pkcs11.getSession().getSessionInfo().getState()); // CKS_RW_USER_FUNCTIONS
	}

	@Test
	@Order(3)
	void decryptsSessionKeyWithTokenKeyAndEncryptsWithIt() throws Exception {
		Cipher client = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		client.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
		byte[] encSessionKey = client.doFinal(SESSION_KEY);
		System.gc(); // the object of the refused PIN is finalized: the sessions of the instance stay open
		System.runFinalization();
		// a new reader encrypts before any decrypt: RSA_PKCS with the private key, undone with the public key
		Cipher undo = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		undo.init(Cipher.DECRYPT_MODE, rsa.getPublic());
		assertArrayEquals(SESSION_KEY, undo.doFinal(new ReadKeyBlob(0, LIB, PIN).encrypt(SESSION_KEY)));
		ReadKeyBlob reader = new ReadKeyBlob(0, LIB, PIN);

		// System.out is swapped to capture the device, slot, token and session info that decrypt
		// prints, and restored in finally so a failing decrypt doesn't leave output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertArrayEquals(SESSION_KEY, reader.decrypt(encSessionKey));
		} finally {
			System.setOut(out);
		}
		String info = printed.toString();
		assertTrue(info.contains("DeviceInfo ManufacturerID="), info);
		assertTrue(info.contains("SlotInfo SlotID=1"), info);
		assertTrue(info.contains("TokenInfo Label=lordara, "), info);
		// Flags=6 is CKF_RW_SESSION (2) plus CKF_SERIAL_SESSION (4), and State=3 is a read-write
		// user session; the session reports slot index 0 while SlotInfo shows SlotID=1.
		assertTrue(info.contains("SessionInfo DeviceError=0, Flags=6, SlotID=0, State=3"), info);

		// RSA_PKCS with the private key: undone with the public key
		client.init(Cipher.DECRYPT_MODE, rsa.getPublic());
		assertArrayEquals(SESSION_KEY, client.doFinal(reader.encrypt(SESSION_KEY)));

		// loadKeyBlob returns the token's key object, whose value must equal the generated private
		// key.
		assertEquals(rsa.getPrivate(), reader.loadKeyBlob().getValue());
	}

	@Test
	@Order(4)
	void sessionKeyThatIsNoPkcs1BlockIsRefused() throws Exception {
		ReadKeyBlob reader = new ReadKeyBlob(0, LIB, PIN);
		// 256 zero bytes decrypt to zero, since zero raised to any exponent stays zero, and that
		// lacks the 00 02 header of a PKCS#1 v1.5 block; the message only has to start with the
		// return code.
		PKCS11Exception e = assertThrows(PKCS11Exception.class, () -> reader.decrypt(new byte[256]));
		assertTrue(e.getMessage().startsWith("CKR_ENCRYPTED_DATA_INVALID"), e.getMessage());
	}
}
