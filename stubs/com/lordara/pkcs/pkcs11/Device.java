// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HSM: the PKCS#11 device (the code names the nCipher library
 * /opt/nfast/toolkits/pkcs11/libcknfast.so) behind the maker's Java wrapper. No library is loaded: each library
 * path names one in-memory device of two slots, each with a token (see Token); the mechanisms are computed with
 * BouncyCastle (see Mechanism).
 */
public class Device {
	private static final Map<String, Device> DEVICES = new HashMap<>();

	private final String libraryPath;
	private final Slot[] slots;
	private boolean initialized;

	private Device(String libraryPath) {
		this.libraryPath = libraryPath;
		slots = new Slot[] { new Slot(this, 0), new Slot(this, 1) };
	}

	/** The in-memory device locks with synchronized; the method is not used. */
	public static void setMutexMethod(DefaultMutexMethod method) {
	}

	public static synchronized Device getInstance(String libraryPath) {
		return DEVICES.computeIfAbsent(libraryPath, Device::new);
	}

	/** C_Initialize. */
	public synchronized void initialize(boolean osLocking) throws PKCS11Exception {
		if (initialized) {
			throw new PKCS11Exception("CKR_CRYPTOKI_ALREADY_INITIALIZED");
		}
		initialized = true;
	}

	/** C_Finalize: closes every session; the device must be initialized again. */
	@Override
	public synchronized void finalize() {
		initialized = false;
		for (Slot slot : slots) {
			slot.getToken().closeAllSessions();
		}
	}

	/** Every slot holds a token, so the list is the same whatever tokenPresent asks. */
	public Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception {
		checkInitialized();
		return slots.clone();
	}

	public Info getInfo() {
		return new Info(Info.MANUFACTURER, "in-memory stand-in; no library loaded from " + libraryPath);
	}

	synchronized void checkInitialized() throws PKCS11Exception {
		if (!initialized) {
			throw new PKCS11Exception("CKR_CRYPTOKI_NOT_INITIALIZED");
		}
	}
}
