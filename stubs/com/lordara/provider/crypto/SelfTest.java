/*
 * Stand-in for the self test of the maker's crypto provider (com.lordara.provider.crypto.SelfTest, INISAFE Crypto 4.1),
 * which INISAFECore.getCryptoStatus() reaches by reflection. It runs known-answer tests of the provider's digests
 * (FIPS 180 "abc" vectors) and reports the crypto mode with the last result.
 */
package com.lordara.provider.crypto;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

public class SelfTest
{
	private static final String[][] KAT = {
		{ "SHA-1", "a9993e364706816aba3e25717850c26c9cd0d89d" },
		{ "SHA-256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad" },
	};

	private static String result = "미실시";

	static synchronized void run()
	{
		try {
			for(String[] kat : KAT) {
				byte[] md = MessageDigest.getInstance(kat[0], LordaraProvider.NAME).digest("abc".getBytes("US-ASCII"));
				if(!Arrays.equals(md, Hex.decode(kat[1]))) {
					result = "실패 (" + kat[0] + ")";
					return;
				}
			}
			result = "성공";
		} catch(Exception e) {
			result = "실패 (" + e + ")";
		}
	}

	public static String getStateString()
	{
		return (LordaraProvider.isProvenMode().booleanValue() ? "검증 모드" : "비검증 모드") + ", 자가시험 " + result;
	}
}
