// Stand-in for the HSM: the PKCS#11 device and the maker's PKCS#11 wrapper, in memory (see Device).
package com.lordara.pkcs.pkcs11;

/**
 * Stand-in for the HSM's PKCS#11 wrapper (see Device): the locking the library is told to use. The in-memory
 * device locks with synchronized, so this holds nothing.
 */
public class DefaultMutexMethod {
}
