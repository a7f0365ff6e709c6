// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the session information (CK_SESSION_INFO).
 */
public class SessionInfo {
	private static final long CKF_RW_SESSION = 2L;
	private static final long CKF_SERIAL_SESSION = 4L;

	private final long slotID;
	private final boolean readWrite;
	private final boolean loggedIn;

	SessionInfo(long slotID, boolean readWrite, boolean loggedIn) {
		this.slotID = slotID;
		this.readWrite = readWrite;
		this.loggedIn = loggedIn;
	}

	public long getSlotID() {
		return slotID;
	}

	/** CKS_RO_PUBLIC_SESSION 0, CKS_RO_USER_FUNCTIONS 1, CKS_RW_PUBLIC_SESSION 2, CKS_RW_USER_FUNCTIONS 3. */
	public long getState() {
		return (readWrite ? 2 : 0) + (loggedIn ? 1 : 0);
	}

	public long getFlags() {
		return CKF_SERIAL_SESSION | (readWrite ? CKF_RW_SESSION : 0);
	}

	public long getDeviceError() {
		return 0;
	}
}
