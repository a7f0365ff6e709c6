/*
 * Stand-in for the maker's com.lordara.asn1.OIDDictionary (INISAFE ASN.1 library, not available):
 * the names of the algorithm OIDs the code uses, in the JCA spelling the "Lordara" provider and the
 * JDK accept (MessageDigest "SHA256", Signature "SHA256withRSA", key algorithm "RSA").
 * The first name of an entry is the one getName() gives; the others are accepted as input.
 */
package com.lordara.asn1;

public class OIDDictionary {

	private static final String[][] TABLE = {
		{ "1.3.14.3.2.26", "SHA1", "SHA", "SHA-1" },
		{ "2.16.840.1.101.3.4.2.4", "SHA224", "SHA-224" },
		{ "2.16.840.1.101.3.4.2.1", "SHA256", "SHA-256" },
		{ "2.16.840.1.101.3.4.2.2", "SHA384", "SHA-384" },
		{ "2.16.840.1.101.3.4.2.3", "SHA512", "SHA-512" },
		{ "1.2.840.113549.2.5", "MD5" },
		{ "1.2.410.200004.1.2", "HAS160", "HAS-160" },
		{ "1.2.840.113549.1.1.1", "RSA", "rsaEncryption" },
		{ "1.2.840.113549.1.1.7", "RSAES-OAEP", "RSA/ECB/OAEPPadding" },
		{ "1.2.840.113549.1.1.4", "MD5withRSA" },
		{ "1.2.840.113549.1.1.5", "SHA1withRSA", "SHAwithRSA" },
		{ "1.2.840.113549.1.1.14", "SHA224withRSA" },
		{ "1.2.840.113549.1.1.11", "SHA256withRSA" },
		{ "1.2.840.113549.1.1.12", "SHA384withRSA" },
		{ "1.2.840.113549.1.1.13", "SHA512withRSA" },
		{ "1.2.840.10040.4.1", "DSA" },
		{ "1.2.840.10045.2.1", "EC", "ECDSA" },
		{ "1.2.840.10045.4.3.2", "SHA256withECDSA" },
		{ "1.2.410.200004.1.1", "KCDSA" },
		{ "1.2.410.200004.1.4", "SEEDcbc", "SEED", "SEED-CBC", "SEED/CBC/PKCS5Padding" },
		{ "1.2.410.200004.1.15", "PBEWithSHA1AndSEED", "PBEWithSHAAndSEED" },
		{ "2.16.840.1.101.3.4.1.2", "id-aes128-CBC" },
		{ "2.16.840.1.101.3.4.1.22", "id-aes192-CBC" },
		{ "2.16.840.1.101.3.4.1.42", "id-aes256-CBC" },
		{ "1.3.6.1.5.5.7.48.1.1", "BasicOCSPResponse", "ocspBasic" },
	};

	/** the dotted OID of an algorithm name (any case, with or without '-'), or null if unknown */
	public static String getOIDbyName(String name) {
		if (name == null)
			return null;
		String n = name.trim().replace("-", "");
		for (int i = 0; i < TABLE.length; i++)
			for (int j = 1; j < TABLE[i].length; j++)
				if (TABLE[i][j].replace("-", "").equalsIgnoreCase(n))
					return TABLE[i][0];
		return null;
	}

	static String getNameByOID(String oid) {
		for (int i = 0; i < TABLE.length; i++)
			if (TABLE[i][0].equals(oid))
				return TABLE[i][1];
		return null;
	}
}
