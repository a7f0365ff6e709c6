/*
 * Checks that AlgorismMapTable maps both ways between names and bit values, for hash names and for
 * cipher name/mode/padding triples, and that an unknown cipher name throws.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AlgorismMapTableTest {

	@Test
	void hashNamesMapToBitsAndBack() throws Exception {
		// Two names give the bitwise union of their single values: 64 | 2 = 66, as the next two
		// asserts show.
		assertEquals(66, AlgorismMapTable.hashAlgorizmValue("SHA256", "HMACwithSHA256"));
		assertEquals(64, AlgorismMapTable.hashAlgorizmValue("SHA256"));
		assertEquals(2, AlgorismMapTable.hashAlgorizmValue("HMACwithSHA256"));
		assertEquals("SHA256", AlgorismMapTable.hashAlgorizmName(AlgorismMapTable.SHA256)[AlgorismMapTable.HASH_IDX]);
	}

	@Test
	void cipherNameModePaddingMapToBitsAndBack() throws Exception {
		int v = AlgorismMapTable.cipherAlgorizmValue("SEED", "OFB", "OAEPPadding");
		assertEquals(0x8881, v);
		// The value decodes back to the slash-joined "name/mode/padding" form, and that string
		// maps back to the same value.
		assertEquals("SEED/OFB/OAEPPadding", AlgorismMapTable.cipherAlgorizmInfo(v));
		assertEquals(v, AlgorismMapTable.cipherAlgorizmInfoValue("SEED/OFB/OAEPPadding"));
		String[] attrs = AlgorismMapTable.cipherAlgorizmAttributes(v);
		assertEquals("OFB", attrs[AlgorismMapTable.CIPHER_MODE_IDX]);
	}

	@Test
	void unknownNameIsRefused() {
		assertThrows(Exception.class, () -> AlgorismMapTable.cipherAlgorizmValue("NOSUCH", "CBC", "PKCS5Padding"));
	}
}
