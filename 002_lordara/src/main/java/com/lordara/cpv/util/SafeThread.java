package com.lordara.cpv.util;

/**
 * 안전하게 멈출 수 있는 스레드. destroy() 는 스레드를 강제로 죽이지 않고 인터럽트한다.
 * (java.lang.Thread.destroy() 는 동작하지 않는 메소드였다.)
 */
public class SafeThread extends Thread {

	public SafeThread(String name) {
		super(name);
		setDaemon(true);
	}

	public void destroy() {
		interrupt();
	}
}
