/*
 * Thread that sleeps the given milliseconds and ends; an interrupt just ends it early.
 */
package com.lordara.license.crypto;

final class SleepThread extends Thread {
	private int time;
	SleepThread(int time) {
		this.time = time;
	}
	public final void run() {
		try {
			Thread.sleep(time);
		} catch(InterruptedException e) {
		}
	}
}
