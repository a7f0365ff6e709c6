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

/**
 * Initialized PKCS11 Module, Slots, Token, Session 을 유지하는 Singleton Class
 *
 */
public class InitializedPKCS11 {
	
	// Construct Variables
    private static InitializedPKCS11 instance = null;
    private Device module = null;
    private Slot[] slots = null;
    private Token token = null;
    private Session session = null;
    
    // Default Library Variables
    public static final String DEFAULT_DEVICE_LIB = "/opt/nfast/toolkits/pkcs11/libcknfast.so";
    public static final int DEFAULT_SLOT_NUM = 1;
    public static final String DEFAULT_PIN_NUM = "YOUR_PIN";
    
    // Input Variables
    private int slotNum = 0;
    private String pinNum = null;
    private String libName = null;

    /**
     * Constructor ::
     * 
     * @param libName, PKCS11 Implement Library Device Path
     * @param slotNum, HSM Slot Number
     * @param pinNum, PKCS11 Token(Slot) Login Pin Number
     * @throws PKCS11Exception, PKCS11 Exception
     */
    private InitializedPKCS11(String libName, int slotNum, String pinNum) throws PKCS11Exception {
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strTime = formatTime.format(new Date(System.currentTimeMillis()));
		INISAFECore.CoreLogger(4,"[InitializedPKCS11] Initializing PKCS11 Objects ... start [" + strTime +"]");
		
        this.libName = libName;
        this.slotNum = slotNum;
        this.pinNum = pinNum;
        
        Device.setMutexMethod(new DefaultMutexMethod());
        module = Device.getInstance(libName);
        
        try {
            // A failure here is only logged, and the slot, token and session steps still run.
            module.initialize(true);
        } catch (PKCS11Exception e) {
        	INISAFECore.CoreLogger(4,"[InitializedPKCS11] Initializing PKCS11 Exception ... : " + e.toString());
        } 
        INISAFECore.CoreLogger(4,"[InitializedPKCS11] module: " + module);

        slots = module.getSlotList(true);
        for (int i = 0; i < slots.length; i++) {
        	INISAFECore.CoreLogger(4,"[InitializedPKCS11] slots["+i+"]: " + slots[i]);
        }
        
        // slotNum indexes the array returned by getSlotList and is not a slot ID. A value outside
        // that array throws ArrayIndexOutOfBoundsException.
        token = slots[slotNum].getToken();
        INISAFECore.CoreLogger(4,"[InitializedPKCS11] token: " + token);
        
        session = token.openSession(true, true);
        INISAFECore.CoreLogger(4,"[InitializedPKCS11] session: " + session);
        
        // login as CKU_USER
        session.login(1L, pinNum.getBytes());
        
        INISAFECore.CoreLogger(4,"[InitializedPKCS11] Initializing PKCS11 Objects ... end");
    }

    /**
     * Get Instance Object ::
     * 
     * @return a InitializedPKCS11, Singleton Object
     * @throws PKCS11Exception, PKCS11 Exception
     */
    public static InitializedPKCS11 getInstance() throws PKCS11Exception {
        return getInstance(DEFAULT_DEVICE_LIB, DEFAULT_SLOT_NUM, DEFAULT_PIN_NUM);
    }

    /**
     * Get Instance Object ::
     * 
     * @param libName, PKCS11 Implement Library Device Path
     * @param slotNum, HSM Slot Number
     * @param pinNum, PKCS11 Token(Slot) Login Pin Number
     * @return a InitializedPKCS11, Singleton Object
     * @throws PKCS11Exception, PKCS11 Exception
     */
    public static synchronized InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception {
        // Only the first successful call's library, slot and PIN are used. Later arguments are
        // ignored. A failed construction leaves instance null, so the next call tries again.
        if (instance == null) instance = new InitializedPKCS11(libName, slotNum, pinNum);
        return instance;
    }
    
    /**
     * InitializedPKCS11 Class가 연 Session을 닫는다.
     * 
     * @throws PKCS11Exception, PKCS11 Exception
     */
    public void closeSession() throws PKCS11Exception {
    	// The singleton keeps returning this closed session, because getInstance never reopens it.
    	session.close();
    }
    
    /**
     * 현재 Token(Slot) 에서 열린 Session들을 모두 닫는다.
     * 
     * @throws PKCS11Exception, PKCS11 Exception
     */
    public void closeAllSession() throws PKCS11Exception {
    	// Closes every session on the token, including the one this object holds.
    	token.closeAllSessions();
    }

    /**
     * clean 작업 수행
     * 
     * @throws Throwable, Finalization Exception
     */
	@Override
	public void finalize() throws Throwable {
		// Only the object held as the singleton finalizes the shared module.
		if (instance == this) module.finalize();
	}

	public Device getDevice() {
		return module;
	}

	public Slot[] getSlots() {
		return slots;
	}

	public Token getToken() {
		return token;
	}

	public Session getSession() {
		return session;
	}
	
	public String getLibName() {
		return libName;
	}	
	
	public String getPinNum() {
		return pinNum;
	}

	public int getSlotNum() {
		return slotNum;
	}
}
