/*
 * Seeded pseudo-random generator: next() squares state+1, adds 65537, reduces by a fixed modulus
 * and masks to a non-negative int.
 */
package com.lordara.core.e2e;

/**
 * Random Generator
 */

public class IniPluginE2ERandom {
    private long modulus = 4054409299L;

    private long state;

    public void init(long in_seed) {
        this.state = in_seed ^ (modulus + 1L);
    }

    public int next() {
        state = (state + 1L) * (state + 1L) + 65537L;
        state &= 0x7fffffffffffffffL;
        state %= modulus;
        state &= 0x7fffffffL;

        return (int) state;
    }
}
