/*
 * Manages secret keys held as objects on a PKCS#11 token and runs DESede and SEED encryption and
 * decryption with them. getInstance builds one shared instance whose initialize loads the device
 * library, picks a slot, opens a session that logs in with the PIN, and opens a second session
 * that the key lookup, creation and destruction calls go through. Keys are found by label; the
 * insert methods remove a prior key under the label before creating the new one, and the find
 * methods keep the last DESede and SEED key with its label in static fields so repeated lookups
 * skip the token search. Each encrypt or decrypt call opens its own session, initialises it with a
 * mechanism chosen by algorithm name, closes it in a finally block, and reports the outcome as a
 * ResKeyBlob result code. All connection state and caches are static, so every instance shares
 * them.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.DESedeKey;
import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.SEEDKey;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class KeyBlobHandler extends CryptoVerification {
	/**
	 * Connection settings are static even though the constructor assigns them, so creating any
	 * instance overwrites them for all instances.
	 */
	private static int slotIndex;
	private static String libraryPath;
	private static String pin;
	private static Token token;
	private static Device device;

	/**
	 * Opened by initialize; getInstance calls initialize again when either of these is still null.
	 */
	static Session loginSession;
	/**
	 * Used for key search, creation and destruction; the per-call encrypt and decrypt sessions are
	 * separate from it.
	 */
	static Session readOnlySession;

	/**
	 * The last DESede key found or created, valid only together with cachedDesLabel; a lookup with
	 * the same label returns it without searching the token.
	 */
	private static DESedeKey cachedDesKey; 
	/**
	 * The same cache for SEED keys, paired with cachedSeedLabel.
	 */
	private static SEEDKey cachedSeedKey; 
	private static String cachedDesLabel;
	private static String cachedSeedLabel;
	/**
	 * Per-instance switch, off by default, that gates all diagnostic logging and the printing in
	 * cipherTest.
	 */
	protected boolean verbose = false;

    /**
     * Fixed eight-byte IV, one DESede block, used for every DES3_CBC encrypt and decrypt whatever
     * IV a caller passes.
     */
    public static final byte[] IV = Hex.parseHexaString("0000000000000000");
    /**
     * Default IV for SEED_CBC and SEED_CBC_PAD in the overloads without an iv argument; the 16
     * characters give one 16-byte SEED block.
     */
    public static byte[] IV_SPEC = "LORDARA PLUGIN..".getBytes();

    /**
     * Replaces the shared SEED IV for every instance; the given array is stored as is and
     * returned.
     */
    public final byte[] setIVParameter(byte[] iv) {
        IV_SPEC = iv;
        return IV_SPEC;
    }

	/**
	 * Only records the connection settings; no device work happens until initialize runs.
	 */
	public KeyBlobHandler(int slotIndex, String libraryPath, String pin) {
		this.slotIndex = slotIndex;
		this.libraryPath = libraryPath;
		this.pin = pin;
	}

	/**
	 * Must run before any key or crypto call, since it sets device, token and both sessions that
	 * the other methods read without null checks.
	 */
	public final void initialize() throws PKCS11Exception {
		// The mutex method is set before the device instance is obtained so the library is created
		// with it.
		Device.setMutexMethod(new DefaultMutexMethod());
		device = Device.getInstance(libraryPath);
		try {
			// Any exception from device initialisation is ignored and setup continues to the slot
			// list.
			device.initialize(true);
		} catch (Exception e) {
		}

		// slotIndex indexes this list, so an index past its length throws
		// ArrayIndexOutOfBoundsException and leaves the sessions unset.
		Slot[] slotList = device.getSlotList(true);

		token = slotList[slotIndex].getToken();
		loginSession = token.openSession(true, true);
		try {
			// Login exceptions are ignored, so the session stays open and the second session is
			// still opened even if the PIN is rejected.
			loginSession.login(1L, pin.getBytes());
		} catch (Exception e) {
		}

		readOnlySession = token.openSession(true, false);

	}

    /**
     * Holds the single shared instance, created on the first getInstance call.
     */
    static final class InstanceHolder {
        static KeyBlobHandler instance = null;
    }

	/**
	 * Later calls ignore their arguments: after getInstance(0, lib, pin) a call with slot 1
	 * returns the same slot-0 instance, re-running initialize only when a session is null.
	 */
	public static KeyBlobHandler getInstance(int slotIndex, String libraryPath, String pin) throws PKCS11Exception {
        if(InstanceHolder.instance == null) {
            InstanceHolder.instance = new KeyBlobHandler(slotIndex, libraryPath, pin);
            InstanceHolder.instance.initialize();
        }
        else {
	    	if(loginSession==null || readOnlySession==null) {
	    	    InstanceHolder.instance.initialize();
	    	}
        }
        return InstanceHolder.instance;
	}

	/** 키 블럭을 생성한다.
	 *
	 * @param keyBytes 키
	 * @param label 키 라벨
	 * @return ResKeyBlob 키 블럭 생성 결과
	 */
	public final ResKeyBlob insertKeyBlob(byte[] keyBytes, String label) {
		ResKeyBlob resKeyBlob = new ResKeyBlob();

		try {
			// The lookup may return the cached key; any exception from the lookup or the destroy
			// returns 2001 before a new key is created.
			DESedeKey destroyKey = findSecretKeyBlob(label);
			readOnlySession.destroyObject(destroyKey);
		} catch (Exception e) {
			resKeyBlob.setRescode("2001");
			return resKeyBlob;
		}

		try {
			// The raw bytes pass through a DESede key factory so they are checked as a DESede key
			// before being turned into token-object attributes.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey generateSecret = keyFactory.generateSecret(new SecretKeySpec(keyBytes, "DESede"));

			DESedeKey desSecretKey = new DESedeKey(generateSecret);
			// Stored on the token as a private object usable for both encryption and decryption,
			// so later finds by label can return it.
			desSecretKey.setTokenObject(true);
			desSecretKey.setLabel(label);
			desSecretKey.setEncrypt(true);
			desSecretKey.setDecrypt(true);
			desSecretKey.setPrivateObject(true);
			desSecretKey.setKeyType(21L);
			// The object returned by the token replaces the cache, so the next lookup of this
			// label returns it without a search.
			cachedDesKey = (DESedeKey) readOnlySession.createObject(desSecretKey);
			cachedDesLabel = label;

			if( verbose ) {
				INISAFECore.CoreLogger(4,"\n  [insertKeyBlob]");
				INISAFECore.CoreLogger(4,"  ##########################################");
				INISAFECore.CoreLogger(4,"            HELLO! HSM!  :-)                ");
				INISAFECore.CoreLogger(4,"            DES3 KEY LOAD BLOB SUCCESS!!    ");
				INISAFECore.CoreLogger(4,"  ##########################################");
				INISAFECore.CoreLogger(4,"\n");
        	}

			// Result codes: 0000 success, 2002 invalid key, 2003 invalid key spec, 5001 missing
			// algorithm, 2000 token error during creation.
			resKeyBlob.setRescode("0000");
			return resKeyBlob;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2002");
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2003");
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("5001");
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2000");
			return resKeyBlob;
		}
	}

	/** 키 블럭을 HSM에 생성하다.
	 * 
	 * @param keyBytes 키
	 * @param label 키 라벨
	 * @param keyType 키타입 - DESede/SEED
	 * @return 키 블럭 생성 결과
	 */
	public final ResKeyBlob insertKeyBlob(byte[] keyBytes, String label, String keyType) {
		ResKeyBlob resKeyBlob = new ResKeyBlob();

		try {
			PKCS11Object destroyKey = null;
			// A null result means no key exists under this label and type, so the deletion step is
			// skipped.
			destroyKey = findSecretKeyBlob(label, keyType);
			if( destroyKey!=null ) {
				// After the first match is destroyed, a second search by label with decrypt set
				// removes further keys of the same type that share the label.
				readOnlySession.destroyObject(destroyKey);

				/**
				 * Destroy keys with same label all
				 */
				if("DESede".equals(keyType)) {
					destroyKey = new DESedeKey();
					((DESedeKey) destroyKey).setLabel(label);
					((DESedeKey) destroyKey).setDecrypt(true);
				} else if("SEED".equals(keyType)) {
					destroyKey = new SEEDKey();
					((SEEDKey) destroyKey).setLabel(label);
					((SEEDKey) destroyKey).setDecrypt(true);
				}
				loginSession.findObjectsInit(destroyKey);
				// At most ten matches are read, so a label used by more than ten extra keys keeps
				// the rest.
				PKCS11Object[] finded = loginSession.findObjects(10);
				loginSession.findObjectsFinal();

				for (int i=0;i<finded.length;i++) {
					PKCS11Object obj = finded[i];
					loginSession.destroyObject(obj);
				}
			}
		} catch (Exception e) {
			// Any exception in the lookup or the deletions returns 2001 and leaves the token
			// without the new key.
			resKeyBlob.setRescode("2001");
			return resKeyBlob;
		}

		try {
			Key insertKey = null;
			// A keyType other than DESede or SEED builds no key, skips creation below and still
			// reaches the 0000 code.
			if ("DESede".equals(keyType)) {
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
				SecretKey generateSecret = keyFactory.generateSecret(new SecretKeySpec(keyBytes, "DESede"));

				insertKey = new DESedeKey(generateSecret);
				((DESedeKey)insertKey).setTokenObject(true);
				((DESedeKey)insertKey).setLabel(label);
				((DESedeKey)insertKey).setEncrypt(true);
				((DESedeKey)insertKey).setDecrypt(true);
				((DESedeKey)insertKey).setPrivateObject(true);
			} else if ("SEED".equals(keyType)) {
				SecretKeyFactory keyFactory = null;
				try {
					// The SEED factory is requested from a named provider, unlike the DESede
					// factory, which uses the default provider lookup.
					keyFactory = SecretKeyFactory.getInstance("SEED", "Lordara");
				} catch (NoSuchProviderException e) {
					e.printStackTrace();
				}
				SecretKey generateSecret = keyFactory.generateSecret(new SecretKeySpec(keyBytes, "SEED"));

				insertKey = new SEEDKey(generateSecret);
				((SEEDKey)insertKey).setTokenObject(true);
				((SEEDKey)insertKey).setLabel(label);
				((SEEDKey)insertKey).setEncrypt(true);
				((SEEDKey)insertKey).setDecrypt(true);
				((SEEDKey)insertKey).setPrivateObject(true);
			}

			// The key type attribute is set and the created object is cached under the cache
			// matching its type, so later finds of this label hit it.
			if ("DESede".equals(keyType)) {
				((DESedeKey)insertKey).setKeyType(21L);
				cachedDesKey = (DESedeKey) readOnlySession.createObject(insertKey);
				cachedDesLabel = label;
			}
			else if ("SEED".equals(keyType)) {
				((SEEDKey)insertKey).setKeyType(3728959909L);
				cachedSeedKey = (SEEDKey) readOnlySession.createObject(insertKey);
				cachedSeedLabel = label;
			}

			if( verbose ) {
				INISAFECore.CoreLogger(4,"\n  [insertKeyBlob]");
				INISAFECore.CoreLogger(4,"  ##########################################");
				INISAFECore.CoreLogger(4,"            HELLO! HSM!  :-)                ");
				INISAFECore.CoreLogger(4,"            "+keyType+" KEY LOAD BLOB SUCCESS!!    ");
				INISAFECore.CoreLogger(4,"  ##########################################");
				INISAFECore.CoreLogger(4,"\n");
        	}

			resKeyBlob.setRescode("0000");
			return resKeyBlob;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2002");
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2003");
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("5001");
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2000");
			return resKeyBlob;
		}
	}

	/** DES3키를 라벨로 찾기
	 * 
	 * @param label 키 라벨
	 * @return 키
	 * @throws PKCS11Exception
	 */
	protected final DESedeKey findSecretKeyBlob(String label) throws PKCS11Exception {
		// A hit needs a cached key, a non-null label and an equal cached label; otherwise the
		// cache is cleared before the token search.
		if( cachedDesKey!=null && label!=null && label.equals(cachedDesLabel) ) return cachedDesKey;
		cachedDesKey = null;
		DESedeKey object = new DESedeKey();
		object.setLabel(label);
		try {
			readOnlySession.findObjectsInit(object);
			// Up to ten matches are read and the first is used; an empty result throws inside the
			// try, which is caught, so the method returns null.
			PKCS11Object[] findObjects = readOnlySession.findObjects(10);
			readOnlySession.findObjectsFinal();
			cachedDesKey = (DESedeKey) findObjects[0];
			cachedDesLabel = label;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when nothing matched or the search failed, so callers must check for null
		// rather than rely on the exception.
		return cachedDesKey;
	}

	/** 키 라벨로 키타입에 해당하는 키 검색
	 * 
	 * @param label 키 라벨
	 * @param keyType 키타입
	 * @return 키
	 * @throws PKCS11Exception
	 */
	protected final PKCS11Object findSecretKeyBlob(String label, String keyType) throws PKCS11Exception {
		// Any keyType other than DESede, including null or SEED_CBC, takes the SEED branch,
		// because its condition always holds.
		Key findObj = null;
		if ("DESede".equals(keyType)) {
			if( cachedDesKey!=null && label!=null && label.equals(cachedDesLabel) ) return cachedDesKey;
			findObj = new DESedeKey();
			((DESedeKey)findObj).setLabel(label);
		} else if ("SEED".equals(keyType) || true) {
			// A SEED_CBC or SEED_CBC_PAD lookup can read the SEED cache, but only an exact SEED
			// keyType writes it below.
			if( cachedSeedKey!=null && label!=null && label.equals(cachedSeedLabel) ) return cachedSeedKey;
			findObj = new SEEDKey();
			((SEEDKey)findObj).setLabel(label);
		}

		PKCS11Object target = null;
		try {
			readOnlySession.findObjectsInit(findObj);
			PKCS11Object[] findObjects = readOnlySession.findObjects(10);

			// An empty search still ends the find operation before returning null, so the session
			// can start a new search.
			if( findObjects.length<=0) {
				readOnlySession.findObjectsFinal();
				return null;
			}

			readOnlySession.findObjectsFinal();

			// Only the first match is used when several keys share the label.
			target = findObjects[0];

			if ("DESede".equals(keyType)) {
				cachedDesKey = (DESedeKey) target;
				cachedDesLabel = label;
			} else if ("SEED".equals(keyType)) {
				cachedSeedKey = (SEEDKey) target;
				cachedSeedLabel = label;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when nothing matched or when an exception was caught during the search.
		return target;
	}

	/** 키를 복호하여 Key Blob을 HSM에 로드
	 * 
	 * @param encKeyBytes 암호화된 키
	 * @param masterLabel 마스터키 라벨
	 * @param insertLabel 삽입할 키 라벨
	 * @return 키블럭 생성 결과
	 */
	public final ResKeyBlob decryptAndInsertKeyBlob(byte[] encKeyBytes, String masterLabel, String insertLabel) {
		// Unwraps a key encrypted under a DESede master key and stores the result under
		// insertLabel, returning the insert's code and the clear key bytes.
		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		try {
			DESedeKey masterKey = null;
			try {
				masterKey = findSecretKeyBlob(masterLabel);

				// A missing master key and a lookup failure both give 1003.
				if (masterKey == null) {
					resKeyBlob.setRescode("1003");
					return resKeyBlob;
				}
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("1003");
				return resKeyBlob;
			}

			byte[] clearKeyBytes = null;
			try {
				// A separate session carries the decrypt so the shared sessions' operation state
				// is not disturbed, and it is closed in the finally block.
				session = token.openSession(true, false);
				// DES3_ECB uses no IV, so the encrypted key must be a whole number of eight-byte
				// blocks.
				session.decryptInit(Mechanism.DES3_ECB, masterKey);

				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] before decrypted HEX key [" + Hex.dumpHex(encKeyBytes) +"], bytes length [" + encKeyBytes.length + "]");
				}
				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] before parity bit check [" + isParityAdjusted(encKeyBytes) +"]");
				}
				clearKeyBytes = session.decrypt(encKeyBytes);
				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] after decrypted key, bytes length [" + clearKeyBytes.length + "]");
				}
				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] after parity bit check [" + isParityAdjusted(clearKeyBytes) +"]");
				}
			} catch (PKCS11Exception pkcsException) {
				pkcsException.printStackTrace();
				resKeyBlob.setRescode("1000");
				return resKeyBlob;
			}

			// Keys of 16 bytes or fewer are extended through their hex form by appending the first
			// half: a 16-byte K1|K2 becomes 24-byte K1|K2|K1, and an 8-byte key becomes 12 bytes.
			if( clearKeyBytes.length <= 16 ) {
				String k = Hex.dumpHex(clearKeyBytes);
				String mod = k + k.substring(0, k.length()/2);
				clearKeyBytes = Hex.parseHexaString(mod);

				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] Modified key, bytes length [" + clearKeyBytes.length + "]");
				}

				if(verbose) {
					INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] parity bit check [" + isParityAdjusted(clearKeyBytes) +"]");
				} 
			}

			if(verbose) {
				INISAFECore.CoreLogger(4,"[decryptAndInsertKeyBlob] after decrypt, start insert!!!!");
			}

			// Uses the DESede-only insert, which first deletes any key already stored under
			// insertLabel.
			ResKeyBlob insertBlobKey = insertKeyBlob(clearKeyBytes, insertLabel);

			resKeyBlob.setRescode(insertBlobKey.getRescode());
			// The clear key bytes are returned even when the insert code is not 0000.
			resKeyBlob.setResdata(clearKeyBytes);

			return resKeyBlob;

		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 데이터 암호화
	 * 
	 * @param data 클리어 데이터
	 * @param label 마스터키 라벨
	 * @return 암호화된 데이터
	 */
	public final ResKeyBlob encryptData(byte[] data, String label) {
		// Encrypts with the DESede key found by label using DES3_CBC and the fixed IV; codes are
		// 3001 lookup error, 3002 session error, 3000 encryption error.
		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		try {
			DESedeKey masterKey = null;
			try {
				masterKey = findSecretKeyBlob(label);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("3001");
				return resKeyBlob;
			}

			try {
				session = token.openSession(true, false);
			} catch (Exception e1) {
				e1.printStackTrace();
				resKeyBlob.setRescode("3002");
				return resKeyBlob;
			}

			try {
				Mechanism mech = Mechanism.DES3_CBC;
				// The fixed IV is set on the shared mechanism object each call just before
				// encryptInit reads it.
				mech.setParameter(IV);
				session.encryptInit(mech, masterKey);
				byte[] encData = session.encrypt(data);

				resKeyBlob.setRescode("0000");
				resKeyBlob.setResdata(encData);
				return resKeyBlob;
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("3000");
				return resKeyBlob;
			}

		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 데이터 암호화
	 * @param data 클리어 데이터
	 * @param label 암호화키 라벨
	 * @param algorithm 알고리즘 - DESede/SEED/SEED_CBC/SEED_CBC_PAD
	 * @return 암호화된 데이터
	 */
	public final ResKeyBlob encryptData(byte[] data, String label, String algorithm) {
        // Chooses the mechanism by algorithm name and streams inputs longer than 16 bytes through
        // update calls; codes match the two-argument encryptData.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		try {
			PKCS11Object masterKey = null;
			try {
				// The key lookup uses the algorithm name as key type, so every SEED variant
				// resolves to a SEED key.
				masterKey = findSecretKeyBlob(label, algorithm);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("3001");
				return resKeyBlob;
			}

			// Chunk size for the streaming loop: 16 bytes for the SEED mechanisms, 8 for DESede.
			int blocksize = 16;
			try {
				session = token.openSession(true, false);
			} catch (Exception e1) {
				e1.printStackTrace();
				resKeyBlob.setRescode("3002");
				return resKeyBlob;
			}

			try {
				// DESede is matched case-sensitively and the SEED names case-insensitively; any
				// other name initialises no operation, so the encrypt calls then run on an
				// uninitialised session.
				if ("DESede".equals(algorithm)) {
					Mechanism mech = Mechanism.DES3_CBC;
					mech.setParameter(KeyBlobHandler.IV);
					session.encryptInit(mech, (DESedeKey)masterKey);
					blocksize = 8;
				} else if ("SEED".equalsIgnoreCase(algorithm)) {
					session.encryptInit(Mechanism.SEED_ECB, (SEEDKey)masterKey);
				} else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
					Mechanism mech = Mechanism.SEED_CBC;
					mech.setParameter(IV_SPEC);
					session.encryptInit(mech, (SEEDKey)masterKey);
				} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
					Mechanism mech = Mechanism.SEED_CBC_PAD;
					mech.setParameter(IV_SPEC);
					session.encryptInit(mech, (SEEDKey)masterKey);
				}

				// Example: 40 bytes with SEED encrypt two 16-byte chunks, then the 8 left over,
				// then encryptFinal; 20 bytes with DESede encrypt one 8-byte chunk, stop with 12
				// left since fewer than 16 remain, then those 12, then final.
				if( data.length > 16 ) {
					byte[] crypt = null;
					int offset = 0;

					while(offset < data.length && (data.length-offset >= 16) ) {
						crypt = session.encryptUpdate(data, offset, blocksize);

						if( crypt != null && crypt.length > 0 ) {
							try {
								bos.write(crypt);
							} catch (Exception e) {
								// A failed write into the buffer makes the method return null
								// rather than a ResKeyBlob.
								return null;
							}
						}
						offset += blocksize;
					} 
					crypt = session.encryptUpdate(data, offset, data.length-offset);

					if( crypt != null && crypt.length > 0 ) {
						try {
							bos.write(crypt);
						} catch (Exception e) {
						}
					}

					// encryptFinal flushes what the mechanism still holds, such as the padded last
					// block for SEED_CBC_PAD.
					crypt = session.encryptFinal();

					if( crypt != null ) {
						try {
							bos.write(crypt);
						} catch (Exception e) {
						}
					}
					resKeyBlob.setRescode("0000");
					resKeyBlob.setResdata(bos.toByteArray());
				}
				else {
					// Inputs of 16 bytes or fewer are encrypted in one call.
					byte[] encData = session.encrypt(data);

					resKeyBlob.setRescode("0000");
					resKeyBlob.setResdata(encData);
				}
				return resKeyBlob;
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("3000");
				return resKeyBlob;
			}

		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 데이터 암호화
     *
	 * @param data 클리어 데이터
	 * @param iv 초기화 벡터
	 * @param label 암호화키 라벨
	 * @param algorithm 알고리즘 - DESede/SEED/SEED_CBC/SEED_CBC_PAD
	 * @return 암호화된 데이터
	 */
    public final ResKeyBlob encryptData(byte[] data, byte[] iv, String label, String algorithm) {
        // Same flow as the three-argument encryptData, except SEED_CBC and SEED_CBC_PAD take the
        // caller's iv; DESede still uses the fixed IV.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Session session = null;
        ResKeyBlob resKeyBlob = new ResKeyBlob();
        try {
            PKCS11Object masterKey = null;
            try {
                masterKey = findSecretKeyBlob(label, algorithm);
            } catch (PKCS11Exception e) {
                e.printStackTrace();
                resKeyBlob.setRescode("3001");
                return resKeyBlob;
            }

            int blocksize = 16;
            try {
                session = token.openSession(true, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                resKeyBlob.setRescode("3002");
                return resKeyBlob;
            }

            try {
                if ("DESede".equals(algorithm)) {
                    Mechanism mech = Mechanism.DES3_CBC;
                    mech.setParameter(KeyBlobHandler.IV);
                    session.encryptInit(mech, (DESedeKey)masterKey);
                    blocksize = 8;
                } else if ("SEED".equalsIgnoreCase(algorithm)) {
                    session.encryptInit(Mechanism.SEED_ECB, (SEEDKey)masterKey);
                } else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
                    Mechanism mech = Mechanism.SEED_CBC;
                    // The caller's iv is used as given, so it must match the SEED block size the
                    // mechanism expects.
                    mech.setParameter(iv);
                    session.encryptInit(mech, (SEEDKey)masterKey);
                } else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
                    Mechanism mech = Mechanism.SEED_CBC_PAD;
                    mech.setParameter(iv);
                    session.encryptInit(mech, (SEEDKey)masterKey);
                }

                if( data.length > 16 ) {
                    byte[] crypt = null;
                    int offset = 0;

                    while(offset < data.length && (data.length-offset >= 16) ) {
                        crypt = session.encryptUpdate(data, offset, blocksize);

                        if( crypt != null && crypt.length > 0 ) {
                            try {
                                bos.write(crypt);
                            } catch (Exception e) {
                                return null;
                            }
                        }
                        offset += blocksize;
                    }
                    crypt = session.encryptUpdate(data, offset, data.length-offset);

                    if( crypt != null && crypt.length > 0 ) {
                        try {
                            bos.write(crypt);
                        } catch (Exception e) {
                        }
                    }

                    crypt = session.encryptFinal();

                    if( crypt != null ) {
                        try {
                            bos.write(crypt);
                        } catch (Exception e) {
                        }
                    }
                    resKeyBlob.setRescode("0000");
                    resKeyBlob.setResdata(bos.toByteArray());
                }
                else {
                    byte[] encData = session.encrypt(data);

                    resKeyBlob.setRescode("0000");
                    resKeyBlob.setResdata(encData);
                }
                return resKeyBlob;
            } catch (PKCS11Exception e) {
                e.printStackTrace();
                resKeyBlob.setRescode("3000");
                return resKeyBlob;
            }

        } finally {
            try {
                if (session != null)
                    session.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/** 데이터 복호화
     *
	 * @param data 암호화된 데이터
	 * @param label 복호화키 라벨
	 * @return 복호화된 데이터
	 */
	public final ResKeyBlob decryptData(byte[] data, String label) {
		// Decrypts with the DESede key found by label using DES3_CBC and the fixed IV; codes are
		// 4001 lookup error, 4002 session error, 4000 decryption error.
		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		try {

			DESedeKey masterKey = null;
			try {
				masterKey = findSecretKeyBlob(label);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("4001");
				return resKeyBlob;
			}

			try {
				session = token.openSession(true, false);
			} catch (PKCS11Exception e1) {
				e1.printStackTrace();
				resKeyBlob.setRescode("4002");
				return resKeyBlob;
			}

			try {
				Mechanism mech = Mechanism.DES3_CBC;
				mech.setParameter(IV);
				session.decryptInit(mech, masterKey);
				// The whole input is decrypted in one call, so it must be whole DESede blocks.
				byte[] decrypt = session.decrypt(data);

				resKeyBlob.setResdata(decrypt);
				resKeyBlob.setRescode("0000");
				return resKeyBlob;
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("4000");
				return resKeyBlob;
			}

		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 데이터 복호화
     *
	 * @param data 암호화된 데이터
	 * @param label 복호화키 라벨
	 * @param algorithm 알고리즘 - DESede/SEED/SEED_CBC/SEED_CBC_PAD
	 * @return 복호화된 데이터
	 */
	public final ResKeyBlob decryptData(byte[] data, String label, String algorithm) {
        // Decryption runs in a single call for every length; codes match the two-argument
        // decryptData.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		try {
			PKCS11Object masterKey = null;
			try {
				masterKey = findSecretKeyBlob(label, algorithm);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("4001");
				return resKeyBlob;
			}

			try {
				session = token.openSession(true, false);
			} catch (PKCS11Exception e1) {
				e1.printStackTrace();
				resKeyBlob.setRescode("4002");
				return resKeyBlob;
			}

			try {
				if ("DESede".equals(algorithm)) {
					Mechanism mech = Mechanism.DES3_CBC;
					mech.setParameter(IV);
					session.decryptInit(mech, (DESedeKey)masterKey);
				} else if ("SEED".equals(algorithm)) {
					session.decryptInit(Mechanism.SEED_ECB, (SEEDKey)masterKey);
				} else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
					Mechanism mech = Mechanism.SEED_CBC;
					// Uses the shared SEED IV, so it must equal the IV the data was encrypted
					// with.
					mech.setParameter(IV_SPEC);
					session.decryptInit(mech, (SEEDKey)masterKey);
				} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
					Mechanism mech = Mechanism.SEED_CBC_PAD;
					mech.setParameter(IV_SPEC);
					session.decryptInit(mech, (SEEDKey)masterKey);
				}

				resKeyBlob.setResdata(session.decrypt(data));
				resKeyBlob.setRescode("0000");
				return resKeyBlob;
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("4000");
				return resKeyBlob;
			}

		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 데이터 복호화
     *
	 * @param data 암호화된 데이터
	 * @param iv 초기화 벡터
	 * @param label 복호화키 라벨
	 * @param algorithm 알고리즘 - DESede/SEED/SEED_CBC/SEED_CBC_PAD
	 * @return 복호화된 데이터
	 */
    public final ResKeyBlob decryptData(byte[] data, byte[] iv, String label, String algorithm) {
        // Same as the three-argument decryptData, but the SEED CBC variants use the caller's iv.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Session session = null;
        ResKeyBlob resKeyBlob = new ResKeyBlob();
        try {
            PKCS11Object masterKey = null;
            try {
                masterKey = findSecretKeyBlob(label, algorithm);
            } catch (PKCS11Exception e) {
                e.printStackTrace();
                resKeyBlob.setRescode("4001");
                return resKeyBlob;
            }

            try {
                session = token.openSession(true, false);
            } catch (PKCS11Exception e1) {
                e1.printStackTrace();
                resKeyBlob.setRescode("4002");
                return resKeyBlob;
            }

            try {
                if ("DESede".equals(algorithm)) {
                    Mechanism mech = Mechanism.DES3_CBC;
                    mech.setParameter(IV);
                    session.decryptInit(mech, (DESedeKey)masterKey);
                } else if ("SEED".equals(algorithm)) {
                    session.decryptInit(Mechanism.SEED_ECB, (SEEDKey)masterKey);
                } else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
                    Mechanism mech = Mechanism.SEED_CBC;
                    // Must be the same iv given to the matching encryptData call, or the first
                    // block decrypts wrongly.
                    mech.setParameter(iv);
                    session.decryptInit(mech, (SEEDKey)masterKey);
                } else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
                    Mechanism mech = Mechanism.SEED_CBC_PAD;
                    mech.setParameter(iv);
                    session.decryptInit(mech, (SEEDKey)masterKey);
                }

                resKeyBlob.setResdata(session.decrypt(data));
                resKeyBlob.setRescode("0000");
                return resKeyBlob;
            } catch (PKCS11Exception e) {
                e.printStackTrace();
                resKeyBlob.setRescode("4000");
                return resKeyBlob;
            }

        } finally {
            try {
                if (session != null)
                    session.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/** TDES Key Parity 비트 체크
	 * 
	 * @param key 키
	 * @return Key Parity 비트 체크 결과
	 * @throws IllegalArgumentException
	 */
	public static boolean isParityAdjusted(byte[] key) throws IllegalArgumentException {
		// Checks odd parity on only the first eight bytes; longer keys are accepted after those
		// pass.
		if (key == null) {
			throw new IllegalArgumentException("null key");
		}

		if(key.length < 8) {
			throw new IllegalArgumentException("Wrong key size");
		}

		// Masks for the seven high bits; the low bit of each byte is the parity bit compared
		// below.
		byte bits[] = {
				(byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10,
				(byte)0x08, (byte)0x04, (byte)0x02};

		for (int i = 0; i < 8; i++)
		{
			int count = 0;

			for (int j = 0; j < bits.length; j++)
			{
				if ((key[i] & bits[j]) == bits[j])
					count++;
			}

			// The low bit must bring the count of set bits to odd: 0x01 has no high bits set, so a
			// low bit of 1 passes; 0x03 has one high bit set plus a low bit of 1 and fails.
			if ((count & 0x01) == 1)  // odd bits 홀수개만 들어가야 패리티체크 됨.
			{
				if ((key[i] & 0x01) == 1)
				{
					return false;
				}
			}
			else
			{
				if ((key[i] & 0x01) != 1)
				{
					return false;
				}
			}
		}
		return true;
	}

    /** 암복호 테스트
     *
	 * @param key 키
	 * @param original 원문
	 */
	public final void cipherTest(byte[] key, byte[] original) { 
		try { 
			if(verbose) {
				System.out.println("  [cipherTest] parity bit check [" + KeyBlobHandler.isParityAdjusted(key) +"]");
			}
 
			if(verbose) {
				System.out.println("  [cipherTest] data [" + new String(original) +"]");
			} 
			// The bare "DESede" transformation takes the provider's default mode and padding, so
			// any data length is accepted.
			Cipher cipher = Cipher.getInstance("DESede");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
			SecretKey sk = skf.generateSecret(new SecretKeySpec(key, "DESede"));
			cipher.init(Cipher.ENCRYPT_MODE, sk);
			byte[] enc = cipher.doFinal(original);
			if(verbose) {
				System.out.println("  [cipherTest] test enc output : " + Hex.dumpHex(enc));
			} 
			cipher.init(Cipher.DECRYPT_MODE, sk);
			byte[] dec = cipher.doFinal(enc);

			if(!ArrayComparator.equals(original, dec)) {
				if(verbose) {
					System.out.println("  [cipherTest] cipherTest is ...   >>> Wrong decryption!! <<<       "); 
				}
				if(verbose) {
					System.out.println("  [cipherTest] test dec outuput : " + Hex.dumpHex(dec));
				} 
				return;
			} 
			if(verbose) {
				System.out.println("  [cipherTest] cipherTest is ...  - OK - ");
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

    /** SEED 키블럭 생성
     *
	 * @param label 키 라벨
	 * @param keyData 키
	 * @return 결과
	 */
	public final ResKeyBlob insertSEEDKeyBlob(String label, byte[] keyData) {
		// SEED counterpart of insertKeyBlob with the same result codes; a missing existing key or
		// a failed destroy returns 2001 before creation.
		ResKeyBlob resKeyBlob = new ResKeyBlob();

		SEEDKey findObject = new SEEDKey();
		try {
			// The lookup passes "SEED" explicitly, so a DESede key with the same label is never
			// the one deleted.
			SEEDKey destroyKey = (SEEDKey) findSecretKeyBlob(label, "SEED");
			readOnlySession.destroyObject(destroyKey);
		} catch (Exception e) {
			resKeyBlob.setRescode("2001");
			return resKeyBlob;
		}

		try {
			// This factory uses the default provider lookup, unlike the three-argument
			// insertKeyBlob, which names a provider.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("SEED");
			SecretKey generateSecret = keyFactory.generateSecret(new SecretKeySpec(keyData, "SEED"));

			SEEDKey desSecretKey = new SEEDKey(generateSecret);
			desSecretKey.setTokenObject(true);
			desSecretKey.setLabel(label);
			desSecretKey.setEncrypt(true);
			desSecretKey.setDecrypt(true);
			desSecretKey.setPrivateObject(true);
			desSecretKey.setKeyType(3728959909L);
			// The created key fills the SEED cache so later lookups of this label skip the token
			// search.
			cachedSeedKey = (SEEDKey) readOnlySession.createObject(desSecretKey);
			cachedSeedLabel = label;

			resKeyBlob.setRescode("0000");
			return resKeyBlob;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2002");
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2003");
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode("5001");
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("2000");
			return resKeyBlob;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    /** 암호화
     *
	 * @param keyData 키
	 * @param plainData 원문
	 * @return 암호문
	 * @throws Exception
	 */
	public final byte[] cipher_enc(byte[] keyData, byte[] plainData) throws Exception {
		// Software SEED in ECB mode with no padding from a named provider, so plainData must be a
		// multiple of the 16-byte SEED block; any failure prints and returns null.
		byte[] cipherData = null;
		try {
			Cipher cipher = Cipher.getInstance("SEED/ECB/NoPadding", "Lordara");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("SEED");
			cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new SecretKeySpec(keyData, "SEED")));
			cipherData = cipher.doFinal(plainData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherData;
	}

    /** 복호화
     *
	 * @param keyData 키
	 * @param cipherData 암호문
	 * @return 원문
	 * @throws Exception
	 */
	public final byte[] cipher_dec(byte[] keyData, byte[] cipherData) throws Exception {
		// Reverse of cipher_enc with the same mode, padding and length rule; any failure prints
		// and returns null.
		byte[] plainData = null;
		try {
			Cipher cipher = Cipher.getInstance("SEED/ECB/NoPadding", "Lordara");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("SEED");
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new SecretKeySpec(keyData, "SEED")));
			plainData = cipher.doFinal(cipherData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plainData;
	}
}
