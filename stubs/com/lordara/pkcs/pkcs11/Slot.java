// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): a slot of the in-memory device; each holds one token.
 */
public class Slot {
	private final Device device;
	private final long slotID;
	private final Token token;

	Slot(Device device, long slotID) {
		this.device = device;
		this.slotID = slotID;
		this.token = new Token(this);
	}

	public long getSlotID() {
		return slotID;
	}

	public Token getToken() {
		return token;
	}

	public SlotInfo getSlotInfo() {
		return new SlotInfo("in-memory slot " + slotID);
	}

	Device getDevice() {
		return device;
	}
}
