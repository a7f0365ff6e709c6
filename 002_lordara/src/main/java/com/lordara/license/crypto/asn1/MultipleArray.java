/*
 * Hands out the first count entries of an ASN1 array in order, reading the array passed in
 * directly.
 */
package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 배열의 앞 count 개 요소를 차례로 넘기는 Enumeration
 */
class MultipleArray implements Enumeration {
	private ASN1[] data;
	private int count;
	private int pos = 0;

	/**
	 * count must not exceed data.length.
	 */
	MultipleArray(ASN1[] data, int count) {
		this.data = data;
		this.count = count;
	}

	public boolean hasMoreElements() {
		return pos < count;
	}

	public Object nextElement() {
		// Going past count throws NoSuchElementException, as Enumeration requires.
		if (pos >= count) {
			throw new NoSuchElementException();
		}
		return data[pos++];
	}
}
