// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the in-memory token of a slot. It keeps its objects, its
 * open sessions and the login state they share; the login ends when the last session closes. A token holds no
 * PIN and no keys until it is provisioned: initToken sets its label and user PIN, and keys are put on it through
 * a logged-in session's createObject.
 */
public class Token {
	private final Slot slot;
	private final List<PKCS11Object> objects = new ArrayList<>();
	private final List<Session> sessions = new ArrayList<>();
	private String label = "";
	private byte[] userPin;
	private boolean loggedIn;

	Token(Slot slot) {
		this.slot = slot;
	}

	/**
	 * Provisions the token as an HSM's admin tool does (cf. softhsm2-util --init-token): removes its objects and
	 * sets its label and user PIN.
	 */
	public synchronized void initToken(byte[] pin, String label) {
		objects.clear();
		this.userPin = pin.clone();
		this.label = label;
	}

	public synchronized Session openSession(boolean serialSession, boolean rwSession) throws PKCS11Exception {
		slot.getDevice().checkInitialized();
		Session session = new Session(this, rwSession);
		sessions.add(session);
		return session;
	}

	public synchronized void closeAllSessions() {
		for (Session session : new ArrayList<>(sessions)) {
			session.close();
		}
	}

	public synchronized TokenInfo getTokenInfo() {
		int rw = 0;
		for (Session session : sessions) {
			if (session.isReadWrite()) {
				rw++;
			}
		}
		return new TokenInfo(label, String.valueOf(slot.getSlotID()), sessions.size(), rw);
	}

	synchronized void login(byte[] pin) throws PKCS11Exception {
		if (userPin == null) {
			throw new PKCS11Exception("CKR_USER_PIN_NOT_INITIALIZED");
		}
		if (loggedIn) {
			throw new PKCS11Exception("CKR_USER_ALREADY_LOGGED_IN");
		}
		if (!Arrays.equals(userPin, pin)) {
			throw new PKCS11Exception("CKR_PIN_INCORRECT");
		}
		loggedIn = true;
	}

	synchronized boolean isLoggedIn() {
		return loggedIn;
	}

	synchronized void closed(Session session) {
		sessions.remove(session);
		if (sessions.isEmpty()) {
			loggedIn = false;
		}
	}

	synchronized void create(PKCS11Object object) throws PKCS11Exception {
		if (object.isPrivateObject() && !loggedIn) {
			throw new PKCS11Exception("CKR_USER_NOT_LOGGED_IN");
		}
		objects.add(object);
	}

	synchronized void destroy(PKCS11Object object) throws PKCS11Exception {
		if (!objects.remove(object)) {
			throw new PKCS11Exception("CKR_OBJECT_HANDLE_INVALID");
		}
	}

	synchronized boolean holds(PKCS11Object object) {
		return objects.contains(object);
	}

	/** The objects that match the template; private objects only after login. */
	synchronized List<PKCS11Object> find(PKCS11Object template) {
		List<PKCS11Object> found = new ArrayList<>();
		for (PKCS11Object object : objects) {
			if ((loggedIn || !object.isPrivateObject()) && object.matches(template)) {
				found.add(object);
			}
		}
		return found;
	}

	long getSlotID() {
		return slot.getSlotID();
	}
}
