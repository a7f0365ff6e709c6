package com.lordara.license.v2x;

import com.lordara.license.verifier.FrequencyPolicy;

/**
 * 라이센스 검증 주기(check.period: once, everytime, hour:x, day:x, month:x, prob:x).
 * 검증 규칙은 FrequencyPolicy 의 것이다.
 */
class PeriodChecker extends FrequencyPolicy {
	PeriodChecker(String period) {
		super(period);
	}

	PeriodChecker(int mode, int amount) {
		super(mode, amount);
	}

	/**
	 * key 를 지금 검증해야 하는지 반환한다.
	 */
	boolean isNeedCheck(String key) {
		return allow(key);
	}

	/**
	 * key 의 검증이 통과되었음을 기록한다.
	 */
	void putHistroy(String key) {
		markSeen(key);
	}
}
