/*
 * Keeps one process-wide PKCS#11 connection: the constructor loads the device library, initializes
 * it, lists slots, takes the token of the chosen slot, opens a session and logs in as user with
 * the PIN. getInstance builds it once under the class lock and gives the same object to every
 * later caller, so all callers share one device, token and session.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitializedPKCS11 {

    /**
     * Set by the first getInstance call that does not throw, and never cleared; if the constructor
     * throws, it stays null and the next call tries again.
     */
    private static InitializedPKCS11 instance  = null;

    private Device device  = null;
    private Slot[] slots   = null;
    private Token token    = null;
    private Session session= null;

    public static final String DEFAULT_DEVICE_LIB = "/opt/nfast/toolkits/pkcs11/libcknfast.so";
    public static final int DEFAULT_SLOT_NUM      = 1;
    public static final String DEFAULT_PIN_NUM    = "YOUR_PIN";

    private int slotNum = 0;
    private String pinNum = null;
    private String libName = null;

	private InitializedPKCS11(String libName, int slotNum, String pinNum)
			throws PKCS11Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String today = sdf.format(new Date(System.currentTimeMillis()));

		INISAFECore.CoreLogger(4, "[InitializedPKCS11] Initializing PKCS11 Objects ... start ["+today+"]" );

        this.libName = libName;
        this.slotNum = slotNum;
        this.pinNum = pinNum;

		// Set before the device is obtained and initialized, so it is in place for those calls.
		Device.setMutexMethod(new DefaultMutexMethod());

		device = Device.getInstance(libName);

	   	// A failure here is only logged, and construction goes on to list slots; any lasting fault
	   	// surfaces from the later calls.
	   	try {
	   		device.initialize(true);
	   	} catch (PKCS11Exception npe){
	   		INISAFECore.CoreLogger(4,"[InitializedPKCS11] Initializing PKCS11 Exception ... : " + npe.toString());
	   	}

		INISAFECore.CoreLogger(4,"[InitializedPKCS11] module: "+device);

		slots = device.getSlotList(true);
		for (int i = 0; i < slots.length; i++) {
			INISAFECore.CoreLogger(4,"[InitializedPKCS11] slots["+i+"]: "+slots[i]);
		}

		// slotNum indexes the returned array, not a slot ID: with the default 1 the second listed
		// slot is used, and fewer than two listed slots throws ArrayIndexOutOfBoundsException.
		this.token = slots[ slotNum ].getToken();
		INISAFECore.CoreLogger(4,"[InitializedPKCS11] token: "+token);

		this.session  = token.openSession(true, true);
		INISAFECore.CoreLogger(4,"[InitializedPKCS11] session: "+session);

		// 1 = CKU_USER
		this.session.login(1L, pinNum.getBytes());


		INISAFECore.CoreLogger(4,"[InitializedPKCS11] Initializing PKCS11 Objects ... end" );
	}

	public static InitializedPKCS11 getInstance() throws PKCS11Exception {
		return getInstance( DEFAULT_DEVICE_LIB ,  DEFAULT_SLOT_NUM, DEFAULT_PIN_NUM );
	}

	/**
	 * Arguments only matter on the first call; once instance exists, a different library, slot or
	 * PIN is ignored and the existing connection is returned.
	 */
	public static synchronized InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception {
		if( instance == null ) instance = new InitializedPKCS11( libName, slotNum, pinNum );
		return instance;
	}

	/**
	 * Closes the one shared session; nothing here reopens it, so later getSession callers receive
	 * the closed session.
	 */
	public void closeSession() throws PKCS11Exception {
      this.session.close();
	}

	public void closeAllSession() throws PKCS11Exception {
	  this.token.closeAllSessions();
	}

	/**
	 * Finalizes the PKCS#11 library through the device; instance keeps this object reachable while
	 * the class is loaded.
	 */
	public void finalize() throws Throwable {
	  this.device.finalize();
	}

	public Device getDevice() {
		return this.device;
	}

	public Slot[] getSlots() {
		return this.slots;
	}

	public Token getToken() {
		return this.token;
	}

	public Session getSession() {
		return this.session;
	}

	public String getLibName() {
        return this.libName;
	}

	public String getPinNum() {
        return this.pinNum;
	}

	public int getSlotNum() {
        return this.slotNum;
	}
}
