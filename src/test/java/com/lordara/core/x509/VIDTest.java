/*
 * Repeats x509CertificateInfo's VID check by hand on the TestPki user certificate. The right
 * resident number and random value must match, and changing either one must not.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.x509.TestPki;
import com.lordara.x509.extensions.SubjectAltName;

/** The VID check: the resident number and random value against the VID otherName of the certificate. */
class VIDTest {

	/** the steps of x509CertificateInfo.checkVID: find the VID in the SubjectAltName, hash (idn, R) twice, compare */
	private static boolean checkVID(byte[] extension, String idn, byte[] random) throws Exception {
		// This stays null when no otherName carries the VID OID, and then the getHashAlgorithmID
		// call below throws NullPointerException.
		VID vid = null;
		for (Enumeration e = new SubjectAltName(extension).elements(); e.hasMoreElements();) {
			GeneralName gn = (GeneralName) e.nextElement();
			// Type 0 is otherName. Only the otherName with the VID OID is decoded, and a later
			// match would replace an earlier one.
			if (gn.getType() == 0 && ((AnotherName) gn.getGeneralNameInterface()).getOID().equals("1.2.410.200004.10.1.1")) {
				IdentifyData idata = new IdentifyData();
				idata.decode(((AnotherName) gn.getGeneralNameInterface()).getBytes());
				assertEquals("홍길동", idata.getUserName());
				assertTrue(idata.getUserInfo().getVIDOID().equals("1.2.410.200004.10.1.1.1"));
				vid = idata.getUserInfo().getVID();
			}
		}
		DEREncoder enc = new DEREncoder();
		VID v = new VID();
		v.setIDNAndRandom(idn, random);
		v.encode(enc);
		INIMessageDigest md = new INIMessageDigest();
		String alg = vid.getHashAlgorithmID().getAlgName();
		// The DER encoding of (idn, R) is hashed, and that hash is hashed again, both times with
		// the algorithm named inside the certificate's VID.
		return Arrays.equals(vid.getHashedData(), md.doDigest(md.doDigest(enc.toByteArray(), alg), alg));
	}

	@Test
	void residentNumberAndRandomMatchTheCertificate() throws Exception {
		byte[] san = TestPki.get().user.getExtensionValue("2.5.29.17");
		assertTrue(checkVID(san, TestPki.IDN, TestPki.RANDOM));
		assertFalse(checkVID(san, "8001011234568", TestPki.RANDOM));
		assertFalse(checkVID(san, TestPki.IDN, "another random value".getBytes()));
	}
}
