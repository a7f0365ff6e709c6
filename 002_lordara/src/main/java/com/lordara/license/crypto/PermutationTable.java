/*
 * Maps each of 94 printable ASCII characters to another through a seeded substitution table;
 * encode applies it and decode reverses it. The table is shuffled within four groups (digits,
 * upper case, lower case and punctuation), so each group maps onto itself.
 */
package com.lordara.license.crypto;

class PermutationTable {

	private char[] originCharSet = new String(
			"0123456789"			// 10
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ" 	// 26
			+ "abcdefghijklmnopqrstuvwxyz" 	// 26
			+ "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~" // 32
			).toCharArray();

	private char[] perCharSet = new char[94];

	PermutationTable(int seed) {
		make(seed);
	}

	protected void make(int seed) {
		E2ERandom rand = new E2ERandom();
		rand.init(seed);

		int[] perSize = new int[] { 10, 26, 26, 32 };

		String perStr = new String("0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
				+ "abcdefghijklmnopqrstuvwxyz" + "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");

		int pindex = 0;
		for (int j = 0; j < perSize.length; j++) {
			int size = perSize[j];

			for (int i = 0; i < size; i++) {
				// r stays below the group's remaining count. Earlier groups were already removed
				// from the front of perStr, so r picks a remaining character of this group: with
				// 10 digits left, a draw of 13 gives r=3 and takes "3".
				int r = rand.next() % perSize[j];
				perCharSet[pindex++] = perStr.charAt(r);
				perSize[j]--;
				perStr = perStr.substring(0, r) + perStr.substring(r + 1);
			}
		}
	}

	String encode(String msg) {

		if (msg == null || msg.length() == 0)
			return msg;
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < msg.length(); i++) {
			int j = 0;
			for (j = 0; j < originCharSet.length; j++) {
				if (originCharSet[j] == msg.charAt(i)) {
					result.append(perCharSet[j]);
					break;
				}
			}
			// Characters outside the set become '\0', so decode cannot restore them.
			if (j == originCharSet.length)
				result.append('\0');
		}
		return result.toString();
	}

	String decode(String msg) {
		if (msg == null || msg.length() == 0)
			return msg;
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < msg.length(); i++) {
			int j = 0;
			for (j = 0; j < perCharSet.length; j++) {
				if (perCharSet[j] == msg.charAt(i)) {
					result.append(originCharSet[j]);
					break;
				}
			}
			if (j == perCharSet.length)
				result.append('\0');
		}
		return result.toString();
	}
}
