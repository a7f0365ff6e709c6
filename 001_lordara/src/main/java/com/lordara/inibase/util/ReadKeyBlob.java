/*
 * Decrypts and encrypts data with an RSA private key held on a PKCS#11 token, using the shared
 * connection from InitializedPKCS11. The constructor only stores the library, slot, PIN and label;
 * the device is first touched when decrypt or encrypt runs. Each of those fetches the shared token
 * and session, has loadKeyBlob find the private key once and caches it, then opens a fresh session
 * for one RSA_PKCS operation and closes it afterwards. The key search runs on the shared session,
 * the cryptographic work on the per-call session.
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

public class ReadKeyBlob implements Serializable
{
	private int slotNum;
	private String libName;
	private String pinNum;

	/**
	 * Both are copied from InitializedPKCS11 on each decrypt or encrypt call; loadKeyBlob reads
	 * session, so it stays null until one of them has run.
	 */
	private Token token;
	private Session session;
	private String label;

	/**
	 * Key handle filled on first use under the object lock and reused for every later operation on
	 * this object.
	 */
	private PrivateKey privateKey = null;
	/**
	 * When true, decrypt prints device, slot, token and session details to standard output on
	 * every call.
	 */
	private boolean verbose = true;
	/**
	 * These copies are what getInstance receives, but only the first getInstance call in the
	 * process decides which connection is used.
	 */
	private int cachedSlotNum;
	private String cachedLibName;
	private String cachedPinNum;
	static {
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28" );
	}

	public ReadKeyBlob( int slotNum, String libName, String pinNum ) throws Exception {
		this( slotNum, libName, pinNum, "lordara" );
	}

	public ReadKeyBlob( int slotNum, String libName, String pinNum, String label ) throws PKCS11Exception, Exception {
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28" );
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.constructor start : " +
																"slotNum [" + slotNum + "],"+
																" , libName [" + libName + "],"+
																" , pinNum [" + "********" + "],"+
																" , label [" + label + "]" );

		try {
			this.slotNum = slotNum;
			this.libName = libName;
			this.pinNum = pinNum;
			this.label = label;
			this.cachedSlotNum = slotNum;
			this.cachedLibName = libName;
			this.cachedPinNum = pinNum;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public byte[] decrypt(byte [] encSessionKey ) throws PKCS11Exception, Exception {
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.decrypt start_____!!" );
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] encrypt session-key parameter ["+new String(Base64Util.encode(encSessionKey))+"]" );

		byte decSessionKey[] = null;

		// Creates and logs into the shared connection if no earlier call did; the session it
		// returns is already logged in.
		InitializedPKCS11 ip11 = InitializedPKCS11.getInstance( cachedLibName, cachedSlotNum, cachedPinNum );
		Device module = ip11.getDevice();

		if ( verbose ) {
			Info info = module.getInfo();
			System.out.println("\tDeviceInfo"+
			  " ManufacturerID=" + info.getManufacturerID() +
			  ", Description=" + info.getDescription() +
			  ", toString=[" + info.toString() +"]"
			  );
		}

		Slot[] slots = ip11.getSlots();
		if ( verbose ) {
			for (int i = 0; i < slots.length; i++){
				SlotInfo si = slots[i].getSlotInfo();
				System.out.println("\tSlotInfo" +
				  " SlotID=" + slots[i].getSlotID() +
				  ", Flags=" + si.getFlags() +
				  ", ManufacturerID=" + si.getManufacturerID() +
				  ", Description=" + si.getSlotDescription() +
				  ", isHardwareSlot=" + si.isHardwareSlot() +
				  ", isTokenPresent=" + si.isRemovable() + si.isTokenPresent() +
				  ", toString=" + si.toString() );
			}
		}

		token = ip11.getToken();

		if ( verbose ) {
			TokenInfo ti = token.getTokenInfo();
			System.out.println("\tTokenInfo" +
			  " Label=" + ti.getLabel() +
			  ", ManufacturerID=" + ti.getManufacturerID() +
			  ", MaxPINLen=" + ti.getMaxPINLen() +
			  ", MaxRWSessionCount=" + ti.getMaxRWSessionCount() +
			  ", MaxSessionCount=" + ti.getMaxSessionCount() +
			  ", MinPINLen=" + ti.getMinPINLen() +
			  ", Model=" + ti.getModel() +
			  ", RWSessionCount=" + ti.getRWSessionCount() +
			  ", SerialNumber=" + ti.getSerialNumber() +
			  ", SessionCount=" + ti.getSessionCount() +
			  ", UTCTime=" + ti.getUTCTime() );
		}


		session = ip11.getSession();

		if (verbose) {
		  SessionInfo si = session.getSessionInfo();
		  System.out.println("\tSessionInfo" +
			" DeviceError=" + si.getDeviceError() +
			", Flags=" + si.getFlags() +
			", SlotID=" + si.getSlotID() +
			", State=" + si.getState() );
		}

		INISAFECore.CoreLogger( 4, "\tFindPrivateKey loadKeyBlob ... " );
		// The lock makes concurrent calls on one object search for the key once; separate
		// ReadKeyBlob objects each search on their own, all on the one shared session.
		synchronized (this) {
			if(privateKey == null) {
				privateKey = loadKeyBlob(label);
			}
		}

		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.constructor end\n" );

		// A session per call keeps this decryptInit/decrypt pair apart from other threads; finally
		// closes it whether decryption returns or throws.
		Session session2 = null;
		try {
			INISAFECore.CoreLogger( 4, "\ttoken.opendSession ... start" );
			session2 = token.openSession(true, true);
			INISAFECore.CoreLogger( 4, "\tsession.decryptInit ... start" );
			// RSA_PKCS decryption strips the PKCS#1 padding, so the result is the bare session key
			// bytes.
			session2.decryptInit(Mechanism.RSA_PKCS, privateKey);
			INISAFECore.CoreLogger( 4, "\tsession.decrypt ... start" );
			decSessionKey = session2.decrypt(encSessionKey);
			INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.decrypt end" );
			INISAFECore.CoreLogger( 4, "[ReadKeyBlob] decSessionKey :: " + decSessionKey );
			return decSessionKey;

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A failure to close is printed and swallowed so it cannot replace the returned key or
			// the thrown exception.
			try {
				if (session2 != null){
					session2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public byte[] encrypt(byte[] plainText) throws PKCS11Exception {
		Session session2 = null;
		try {
			// decrypt 가 먼저 불리지 않았어도 토큰과 개인키를 얻는다.
			InitializedPKCS11 ip11 = InitializedPKCS11.getInstance( cachedLibName, cachedSlotNum, cachedPinNum );
			token = ip11.getToken();
			session = ip11.getSession();
			synchronized (this) {
				if(privateKey == null) {
					privateKey = loadKeyBlob(label);
				}
			}
			session2 = token.openSession(true, true);
			// Uses the same cached private key as decrypt, in a session of its own that the
			// finally block closes.
			session2.encryptInit(Mechanism.RSA_PKCS, privateKey);
			byte[] encrResult = session2.encrypt(plainText);
			return encrResult;
		} catch ( PKCS11Exception e ) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(session2 != null){
					session2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public PrivateKey loadKeyBlob() throws Exception {
		return loadKeyBlob( "lordara" );
	}


	/**
	 * Needs the session field already set by decrypt or encrypt, or the find fails with
	 * NullPointerException. The template matches private objects with the label below; up to 50
	 * matches are fetched and the first is returned, while an empty result array makes
	 * resultObjects[0] throw ArrayIndexOutOfBoundsException.
	 */
	public PrivateKey loadKeyBlob(String keyLabel) throws PKCS11Exception {
		// The searched label is this fixed text with a trailing carriage return, so only a label
		// with exactly that ending matches.
		String label = "lordara"+"\r";

		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob start" );
		INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob label: "+label );
		try {
			PrivateKey pkey = new PrivateKey();
			pkey.setLabel(label);
			pkey.setPrivateObject(true);
			INISAFECore.CoreLogger( 4, "\tReadKeyBlob.loadKeyBlob :: PrivateKey create ok" );
			INISAFECore.CoreLogger( 4, "\tReadKeyBlob.loadKeyBlob :: Session finding start" );
			INISAFECore.CoreLogger( 4, "\tsession :: " + session );
			session.findObjectsInit(pkey);

			PKCS11Object[] resultObjects = session.findObjects(50L);

			// Ends the search so the shared session can start another find or operation.
			session.findObjectsFinal();
			INISAFECore.CoreLogger( 4, "\tReadKeyBlob.loadKeyBlob :: Session finding end" );

			// The cast expects the first match to be a PrivateKey; any other object type raises
			// ClassCastException.
			PrivateKey prikey2 = (PrivateKey)resultObjects[0];
			INISAFECore.CoreLogger( 4, "PrivateKey : " + prikey2 );
			INISAFECore.CoreLogger( 4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob end\n" );
			return prikey2;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
