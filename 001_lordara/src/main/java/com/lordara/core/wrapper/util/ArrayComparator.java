/*
 * Exposes the pki ArrayComparator under the wrapper package, adding no members.
 */
package com.lordara.core.wrapper.util;

public class ArrayComparator extends com.lordara.pki.util.ArrayComparator{}
