package com.lordara.license.crypto;

/**
 * 기기에 종속적이지 않는 난수를 생성하기 위해서 사용할 수 있는 시드를
 * 결정하기 위한 클래스이다.
 * <P>
 * 정보보호에서 사용할 시드 값은 "예측"할 수 없어야 하고 또한 주기가 길도록
 * 만들어 주어야 한다. 따라서 시스템에서 제공하는 random 값을 사용한다든가 아니면
 * 사용자의 마우스 패턴같은 것을 이용하여 시드를 만들어 주어야 하는데 이는 기기
 * 별로 특수한 경우를 발생시키는 단점이 있다. 반면 이 클래스로 부터 만들어지는
 * 값은 주기가 길지 않고 또한 추후의 안정성이 완벽하게 보장되지는 않지만 사용은
 * 모든 기기에서 범용적으로 쉽게 사용할 수 있으므로 지금 보편화된 기기를 대상으로 하는
 * 정보보호시스템을 개발할 경우 유용할 수 있다.
 */
public class StrongSeedGenerator {
	private static int seedValue;

	static {
		// Calibration counts yield-loop iterations during a 1000 ms sleep. For example, 5,000
		// iterations gives 55,000,000 / 5,000 = 11,000 ms, capped at 30,000.
		seedValue = (55 * 1000000 / measureTiming(1000));
		if(seedValue > 30000) seedValue = 30000;
	}

	/**
	 * 적당한 시드 난수를 생성한다. 물론 이 로직이 충분한 sleep, fork 과정, JIT, JVM의
	 * 효과에 대한 충분한 고려를 하지 못하였기 때문에 상당히 느릴 뿐만 아니라 충분한
	 * 주기를 갖지 못할 수도 있다. 여기서는 단지 이런 취지로 사용하고 있다는 정도로만
	 * 사용하자.
	 */
	public static synchronized int genSeed() {
		int result = measureTiming(seedValue);
		int count = 0;
		// A result under 33,000 iterations triggers recalibration and remeasurement, at most five
		// times.
		while(result < 33000 && count < 5) {
			seedValue = (55 * 1000000 / measureTiming(1000));
			if(seedValue > 30000) seedValue = 30000;
			result = measureTiming(seedValue);
			count++;
		}

		if(count > 5) throw new RuntimeException("양질의 시드를 생성할 수 없습니다.");

		// A very large count recalibrates for the next call, but this result is still returned.
		// SecureRandom.getSeed keeps only its low 8 bits.
		if(result > 110000) refreshSeed();

		return result;
	}

	// 지정한 시간(time)동안 thread가 sleep 하였다가 깨었을 때까지의
	// 루프의 반복회수를 return해 준다.
	private static int measureTiming(int time) {
		int timer = 0;
		SleepThread sleeper = new SleepThread(time);
		sleeper.start();
		// The iteration count depends on scheduling and load during the sleep, which is what makes
		// it vary.
		while(sleeper.isAlive()) {
			timer++;
			Thread.yield();
		}
		return timer;
	}

	// 시드 측정 기준값을 다시 계산한다.
	private static void refreshSeed() {
		seedValue = (55 * 1000000 / measureTiming(1000));
		if(seedValue > 30000) seedValue = 30000;
	}
}
