// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see com.lordara.pkcs.pkcs11.Device): an object on the in-memory token,
 * or a template to find one. Only the attributes that are set count; a template finds the objects of its class
 * (or a subclass) that have the same value for each attribute it sets.
 */
public class PKCS11Object {
	private final Map<String, Object> attributes = new HashMap<>();

	public void setLabel(String label) {
		attributes.put("CKA_LABEL", label);
	}

	public void setTokenObject(boolean tokenObject) {
		attributes.put("CKA_TOKEN", tokenObject);
	}

	public void setPrivateObject(boolean privateObject) {
		attributes.put("CKA_PRIVATE", privateObject);
	}

	public boolean isPrivateObject() {
		return Boolean.TRUE.equals(attributes.get("CKA_PRIVATE"));
	}

	public boolean matches(PKCS11Object template) {
		return template.getClass().isInstance(this) && attributes.entrySet().containsAll(template.attributes.entrySet());
	}

	void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
