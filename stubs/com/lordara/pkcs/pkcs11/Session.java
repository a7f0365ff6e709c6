// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): a session on the in-memory token. Login, object search,
 * object creation and the encrypt/decrypt operations follow PKCS#11: an operation starts with its Init call, a
 * single-part call or Final ends it, and a call without a started operation is refused.
 */
public class Session {
	private final Token token;
	private final boolean readWrite;
	private boolean open = true;
	private List<PKCS11Object> found;
	private Cipher encryption;
	private Cipher decryption;

	Session(Token token, boolean readWrite) {
		this.token = token;
		this.readWrite = readWrite;
	}

	/** Logs the user in; the login holds for every session of the token. */
	public void login(long userType, byte[] pin) throws PKCS11Exception {
		check();
		token.login(pin);
	}

	public void close() {
		if (open) {
			open = false;
			token.closed(this);
		}
	}

	public SessionInfo getSessionInfo() throws PKCS11Exception {
		check();
		return new SessionInfo(token.getSlotID(), readWrite, token.isLoggedIn());
	}

	public PKCS11Object createObject(PKCS11Object object) throws PKCS11Exception {
		check();
		token.create(object);
		return object;
	}

	/** A null object (nothing found) destroys nothing. */
	public void destroyObject(PKCS11Object object) throws PKCS11Exception {
		check();
		if (object != null) {
			token.destroy(object);
		}
	}

	public void findObjectsInit(PKCS11Object template) throws PKCS11Exception {
		check();
		found = token.find(template);
	}

	public PKCS11Object[] findObjects(long maxCount) throws PKCS11Exception {
		check();
		if (found == null) {
			throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
		}
		List<PKCS11Object> part = found.subList(0, (int) Math.min(maxCount, found.size()));
		PKCS11Object[] result = part.toArray(new PKCS11Object[0]);
		part.clear();
		return result;
	}

	public void findObjectsFinal() throws PKCS11Exception {
		check();
		found = null;
	}

	public void encryptInit(Mechanism mechanism, Key key) throws PKCS11Exception {
		encryption = start(mechanism, Cipher.ENCRYPT_MODE, key);
	}

	public byte[] encrypt(byte[] data) throws PKCS11Exception {
		Cipher cipher = active(encryption);
		encryption = null;
		return finish(cipher, data);
	}

	public byte[] encryptUpdate(byte[] data, int offset, int length) throws PKCS11Exception {
		byte[] out = active(encryption).update(data, offset, length);
		return out == null ? new byte[0] : out;
	}

	public byte[] encryptFinal() throws PKCS11Exception {
		Cipher cipher = active(encryption);
		encryption = null;
		return finish(cipher, new byte[0]);
	}

	public void decryptInit(Mechanism mechanism, Key key) throws PKCS11Exception {
		decryption = start(mechanism, Cipher.DECRYPT_MODE, key);
	}

	public byte[] decrypt(byte[] data) throws PKCS11Exception {
		Cipher cipher = active(decryption);
		decryption = null;
		return finish(cipher, data);
	}

	boolean isReadWrite() {
		return readWrite;
	}

	private void check() throws PKCS11Exception {
		if (!open) {
			throw new PKCS11Exception("CKR_SESSION_HANDLE_INVALID");
		}
	}

	private Cipher start(Mechanism mechanism, int mode, Key key) throws PKCS11Exception {
		check();
		if (key == null || !token.holds(key)) {
			throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID");
		}
		return mechanism.start(mode, key.getValue());
	}

	private Cipher active(Cipher cipher) throws PKCS11Exception {
		check();
		if (cipher == null) {
			throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
		}
		return cipher;
	}

	private static byte[] finish(Cipher cipher, byte[] data) throws PKCS11Exception {
		try {
			return cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			throw new PKCS11Exception("CKR_DATA_LEN_RANGE: " + e.getMessage());
		} catch (BadPaddingException e) {
			throw new PKCS11Exception("CKR_ENCRYPTED_DATA_INVALID: " + e.getMessage());
		}
	}
}
