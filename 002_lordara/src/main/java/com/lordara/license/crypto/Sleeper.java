/*
 * A thread that sleeps for sleepTime milliseconds, then ends, or ends early and silently when
 * interrupted.
 */
package com.lordara.license.crypto;

class Sleeper extends Thread {
    private int sleepTime;

    Sleeper(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public final void run() {
        try {
            Thread.sleep(sleepTime);
        } catch(InterruptedException ignore) {
        }
    }
}
