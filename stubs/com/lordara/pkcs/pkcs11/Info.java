// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the device information (CK_INFO).
 */
public class Info {
	static final String MANUFACTURER = "Lordara PKCS#11 stand-in";

	private final String manufacturerID;
	private final String description;

	Info(String manufacturerID, String description) {
		this.manufacturerID = manufacturerID;
		this.description = description;
	}

	public String getManufacturerID() {
		return manufacturerID;
	}

	public String getDescription() {
		return description;
	}
}
