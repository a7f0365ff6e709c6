// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the token information (CK_TOKEN_INFO). Session counts
 * have no limit (0, CK_EFFECTIVELY_INFINITE); the token has no clock, so its time is empty.
 */
public class TokenInfo {
	private final String label;
	private final String serialNumber;
	private final long sessionCount;
	private final long rwSessionCount;

	TokenInfo(String label, String serialNumber, long sessionCount, long rwSessionCount) {
		this.label = label;
		this.serialNumber = serialNumber;
		this.sessionCount = sessionCount;
		this.rwSessionCount = rwSessionCount;
	}

	public String getLabel() {
		return label;
	}

	public String getManufacturerID() {
		return Info.MANUFACTURER;
	}

	public String getModel() {
		return "in-memory";
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public long getMinPINLen() {
		return 1;
	}

	public long getMaxPINLen() {
		return 255;
	}

	public long getMaxSessionCount() {
		return 0;
	}

	public long getMaxRWSessionCount() {
		return 0;
	}

	public long getSessionCount() {
		return sessionCount;
	}

	public long getRWSessionCount() {
		return rwSessionCount;
	}

	public String getUTCTime() {
		return "";
	}
}
