// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the slot information (CK_SLOT_INFO). Every slot is a
 * software slot whose token is present and fixed.
 */
public class SlotInfo {
	private static final long CKF_TOKEN_PRESENT = 1L;

	private final String slotDescription;

	SlotInfo(String slotDescription) {
		this.slotDescription = slotDescription;
	}

	public long getFlags() {
		return CKF_TOKEN_PRESENT;
	}

	public String getManufacturerID() {
		return Info.MANUFACTURER;
	}

	public String getSlotDescription() {
		return slotDescription;
	}

	public boolean isHardwareSlot() {
		return false;
	}

	public boolean isRemovable() {
		return false;
	}

	public boolean isTokenPresent() {
		return true;
	}
}
