/*
 * Decrypts and encrypts short byte blocks, such as session keys, with RSA PKCS#1 using a private
 * key stored on a PKCS#11 token. The constructor only records the library name, slot number, PIN
 * and label. Both decrypt and encrypt get the token and a shared session from InitializedPKCS11
 * using those values, then find the key by label when the static key field is still null. Each
 * operation then opens its own session, runs the RSA step and closes that session. loadKeyBlob
 * searches through the session field, so decrypt or encrypt must set that field before it is
 * called.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SessionInfo;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;

import java.io.Serializable;

/**
 * PKCS11 토큰의 개인키로 세션키를 복호화한다.
 * Default keyName : "lordara"
 */

public class ReadKeyBlob implements Serializable {
	// pkcs11 token
	private Token token;

	/**
	 * Shared session from InitializedPKCS11, set by decrypt and encrypt; loadKeyBlob runs its
	 * object search on it, so it stays null until one of them has run.
	 */
	private Session session;

	private String label;
	
	private int slotNum;

	private String libName;
	
	private String pinNum;

	/**
	 * Static, so the first key found is reused by every instance and every later call, whatever
	 * slot, library or label that instance was built with.
	 */
	private static PrivateKey findPrivKey = null;

	/**
	 * Most object handles one search may return; loadKeyBlob uses only the first.
	 */
	private static final long FIND_OBJECT_MAX_COUNT = 50;

	/**
	 * Set to true here and not assigned anywhere else in this class, so decrypt always prints the
	 * device, slot, token and session details.
	 */
	private boolean verbose = true;

	static {
		// Runs once when the class loads; each constructor call logs the same text again.
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
	}

	public ReadKeyBlob(int slotNum, String libName, String pinNum)
			throws Exception {
		// Without a label, "lordara" is passed on as the label.
		this(slotNum, libName, pinNum, "lordara");
	}
	
	/**
	 * constructor
	 * @param slotNum
	 * @param libName
	 * @param pinNum
	 * @param label
	 * @throws PKCS11Exception,Exception
	 */
	public ReadKeyBlob(int slotNum, String libName, String pinNum, String label)
			throws PKCS11Exception, Exception {
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
		
		INISAFECore.CoreLogger(4,
				"[ReadKeyBlob] ReadKeyBlob.constructor start : " 
				+ "slotNum [" + slotNum + "], "
				+ ", libName [" + libName + "], "
				+ ", pinNum [****], "
				+ ", label [" + label + "]");
		
		// Any exception from the assignments is printed, then rethrown to the caller unchanged.
		try {
            this.slotNum = slotNum;
            this.libName = libName;
            this.pinNum = pinNum;
            this.label = label;
            this.slotNum1 = slotNum;
            this.libName1 = libName;
            this.pinNum1 = pinNum;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * These copies are the values decrypt and encrypt pass to InitializedPKCS11.getInstance.
	 */
	private int slotNum1;
	private String libName1;
	private String pinNum1;
	
	/**
	 * decrypt a data
	 * 
	 * @param encSessionKey
	 *            encrypted session key
	 * @return decrypted session key
	 * @throws PKCS11Exception
	 *             PKCS11 Exception
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] encSessionKey) throws PKCS11Exception, Exception {
		byte[] decSessionKey = null;
		Session decSession = null;
		Device module = null;

		INISAFECore.CoreLogger(4,"[ReadKeyBlob] ReadKeyBlob.decrypt start_____!!");
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] encrypt session-key parameter ["
				+ new String(Base64Util.encode(encSessionKey)) + "]");
		
		// InitializedPKCS11 instance에서 session을 획득한다.
		InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(
				this.libName1, this.slotNum1, this.pinNum1); 
		// The device is read before the verbose check, since the printout below needs its info.
		module = pkcs11.getDevice();
		if (verbose) {
			Info info = module.getInfo();
			System.out.println("\tDeviceInfo"
					+ " ManufacturerID=" + info.getManufacturerID()
					+ ", Description=" + info.getDescription()
					+ ", toString=[" + info.toString() + "]");
		}

		Slot[] slots = pkcs11.getSlots();
		if (verbose) {
			for (int i = 0; i < slots.length; ++i) {
				SlotInfo slotInfo = slots[i].getSlotInfo();

				System.out.println("\tSlotInfo"
						+ " SlotID=" + slots[i].getSlotID()
						+ ", Flags=" + slotInfo.getFlags()
						+ ", ManufacturerID=" + slotInfo.getManufacturerID()
						+ ", Description=" + slotInfo.getSlotDescription()
						+ ", isHardwareSlot=" + slotInfo.isHardwareSlot()
						+ ", isTokenPresent="
						+ slotInfo.isRemovable() + slotInfo.isTokenPresent() 
						+ ", toString=" + slotInfo.toString() );
			}
		}

		token = pkcs11.getToken();
		if (verbose) {
			TokenInfo tokenInfo = token.getTokenInfo();

			System.out.println("\tTokenInfo"
					+ " Label=" + tokenInfo.getLabel()
					+ ", ManufacturerID=" + tokenInfo.getManufacturerID()
					+ ", MaxPINLen=" + tokenInfo.getMaxPINLen()
					+ ", MaxRWSessionCount="
					+ tokenInfo.getMaxRWSessionCount()
					+ ", MaxSessionCount=" + tokenInfo.getMaxSessionCount()
					+ ", MinPINLen=" + tokenInfo.getMinPINLen()
					+ ", Model=" + tokenInfo.getModel()
					+ ", RWSessionCount=" + tokenInfo.getRWSessionCount()
					+ ", SerialNumber=" + tokenInfo.getSerialNumber()
					+ ", SessionCount=" + tokenInfo.getSessionCount()
					+ ", UTCTime=" + tokenInfo.getUTCTime() );
		}

		// Must be set before loadKeyBlob runs below, because the key search goes through this
		// field.
		session = pkcs11.getSession();
		if (verbose) {
			SessionInfo sessionInfo = session.getSessionInfo();

			System.out.println("\tSessionInfo"
					+ " DeviceError=" + sessionInfo.getDeviceError()
					+ ", Flags=" + sessionInfo.getFlags() 
					+ ", SlotID=" + sessionInfo.getSlotID() 
					+ ", State=" + sessionInfo.getState());
		}

		INISAFECore.CoreLogger(4, "\t" + "FindPrivateKey loadKeyBlob ... ");
		// 개인키는 최초 호출 시에만 찾는다.
		if(findPrivKey == null)
			findPrivKey = loadKeyBlob(label);
		
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.constructor end\n");
		try {

			INISAFECore.CoreLogger(4, "\t" + "token.opendSession ... start");			
			// A separate session is opened for the RSA step so it can be closed in the finally
			// block, leaving the shared session open.
			decSession = token.openSession(true, true);
			
			INISAFECore.CoreLogger(4, "\t" + "session.decryptInit ... start");	
			// RSA_PKCS means PKCS#1 v1.5 padding, so the result is the plain key bytes with the
			// padding removed.
			decSession.decryptInit(Mechanism.RSA_PKCS, findPrivKey);

			INISAFECore.CoreLogger(4, "\t" + "session.decrypt ... start");
			decSessionKey = decSession.decrypt(encSessionKey);
			
			INISAFECore.CoreLogger(4,
					"[ReadKeyBlob] ReadKeyBlob.decrypt end");
			
			INISAFECore.CoreLogger(4,"[ReadKeyBlob] decSessionKey :: "+decSessionKey);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A failure while closing is only printed, so it does not hide the decrypted result or
			// an exception thrown earlier.
			try {
				if (decSession != null)
					decSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return decSessionKey;
	}

	/**
	 * encrypt a data
	 * 
	 * @param sessionKey
	 *            session key
	 * @return encrypted session key
	 * @throws PKCS11Exception
	 *             PKCS11 Exception
	 */
	public byte[] encrypt(byte[] sessionKey) throws PKCS11Exception {
		byte[] encSessionKey = null;
		Session encSession = null;

		try {
			// decrypt 가 먼저 불리지 않았어도 토큰과 개인키를 얻는다.
			InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(
					this.libName1, this.slotNum1, this.pinNum1);
			token = pkcs11.getToken();
			session = pkcs11.getSession();
			// Makes encrypt work even when decrypt has not been called first.
			if(findPrivKey == null)
				findPrivKey = loadKeyBlob(label);

			encSession = token.openSession(true, true);
			// Uses the same private key object as decrypt, so this is the reverse of decrypt's RSA
			// step.
			encSession.encryptInit(Mechanism.RSA_PKCS, findPrivKey);

			encSessionKey = encSession.encrypt(sessionKey);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (encSession != null)
					encSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return encSessionKey;
	}

	/**
	 * PrivateKey Object를 받아온다.
	 * 
	 * @return priv PrivateKey Object
	 * @throws Exception
	 * 
	 */
	public PrivateKey loadKeyBlob() throws Exception {
		// The argument makes no difference, since loadKeyBlob(String) replaces it with its own
		// fixed label.
		return loadKeyBlob("lordara");
	}

	/**
	 * PrivateKey Object를 받아온다.
	 * 
	 * @param label
	 * @return priv PrivateKey Object
	 * @throws PKCS11Exception
	 *             , PKCS11 Exception
	 * 
	 */
	public PrivateKey loadKeyBlob(String label) throws PKCS11Exception {
		// 전달된 라벨과 관계없이 고정 라벨로 찾는다.
		label = "lordara\r";

		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob start");
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob label: "+label);
		
		PrivateKey priv = null;
		try {

			// This object is only a search template: a private object whose label must match. It
			// is replaced by the object the search finds.
			priv = new PrivateKey();
			priv.setLabel(label);
			priv.setPrivateObject(true);

			INISAFECore.CoreLogger(4, "\t" + "ReadKeyBlob.loadKeyBlob :: PrivateKey create ok");

			INISAFECore.CoreLogger(4, "\t" + "ReadKeyBlob.loadKeyBlob :: Session finding start");

			INISAFECore.CoreLogger(4, "\tsession :: "+session);
			
			// The PKCS#11 search runs as init, find, final. The final call must follow the find on
			// this session before another search can start.
			session.findObjectsInit(priv);

			PKCS11Object[] fos = session.findObjects(FIND_OBJECT_MAX_COUNT);
			// The trailing carriage return in the label is part of the search value, so a key
			// matches only if its stored label ends with that character too.
			session.findObjectsFinal();

			INISAFECore.CoreLogger(4, "\t" + "ReadKeyBlob.loadKeyBlob :: Session finding end");

			// Of up to FIND_OBJECT_MAX_COUNT matches, only the first is kept. The cast assumes the
			// template returned a private key object.
			priv = (PrivateKey) fos[0];

			INISAFECore.CoreLogger(4, "PrivateKey : "+priv);
			INISAFECore.CoreLogger(4,"[ReadKeyBlob] ReadKeyBlob.loadKeyBlob end\n");		
			
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		}
		return priv;
	}
}
