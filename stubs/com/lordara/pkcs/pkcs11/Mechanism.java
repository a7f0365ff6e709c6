// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the mechanisms the code uses, each computed by the
 * BouncyCastle cipher of the same transformation. The parameter of the CBC mechanisms is the IV.
 */
public class Mechanism {
	public static final Mechanism RSA_PKCS = new Mechanism("RSA/ECB/PKCS1Padding");
	public static final Mechanism DES3_ECB = new Mechanism("DESede/ECB/NoPadding");
	public static final Mechanism DES3_CBC = new Mechanism("DESede/CBC/NoPadding");
	public static final Mechanism SEED_ECB = new Mechanism("SEED/ECB/NoPadding");
	public static final Mechanism SEED_CBC = new Mechanism("SEED/CBC/NoPadding");
	public static final Mechanism SEED_CBC_PAD = new Mechanism("SEED/CBC/PKCS5Padding");

	private static final Provider BC = new BouncyCastleProvider();

	private final String transformation;
	private byte[] parameter;

	private Mechanism(String transformation) {
		this.transformation = transformation;
	}

	public void setParameter(byte[] parameter) {
		this.parameter = parameter;
	}

	Cipher start(int mode, java.security.Key key) throws PKCS11Exception {
		try {
			Cipher cipher = Cipher.getInstance(transformation, BC);
			if (parameter == null) {
				cipher.init(mode, key);
			} else {
				cipher.init(mode, key, new IvParameterSpec(parameter));
			}
			return cipher;
		} catch (InvalidKeyException e) {
			throw new PKCS11Exception("CKR_KEY_TYPE_INCONSISTENT: " + e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_MECHANISM_PARAM_INVALID: " + e.getMessage());
		}
	}
}
