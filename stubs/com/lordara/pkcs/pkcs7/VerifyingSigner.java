/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): the outcome of SignedData.verify for one
 * signer. getSignature() and getSimpleSignatureData() both give the signature value (encryptedDigest): what
 * the second adds is not seen in its callers.
 */
package com.lordara.pkcs.pkcs7;

import java.util.Date;

public class VerifyingSigner {

	private final SignerInfo signerInfo;
	private final boolean result;

	VerifyingSigner(SignerInfo signerInfo, boolean result) {
		this.signerInfo = signerInfo;
		this.result = result;
	}

	public boolean getVerifyResult() {
		return result;
	}

	public Date getSigningTime() {
		return signerInfo.getSigningTime();
	}

	public byte[] getSignature() {
		return signerInfo.getEncryptedDigest();
	}

	public byte[] getSimpleSignatureData() {
		return signerInfo.getEncryptedDigest();
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}
}
