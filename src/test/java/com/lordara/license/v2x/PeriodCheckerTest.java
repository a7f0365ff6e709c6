/*
 * Exercises PeriodChecker: isNeedCheck stays true for a key until putHistroy records a pass, after
 * which the period decides whether the key is checked again.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PeriodCheckerTest {

	@Test
	void aKeyIsCheckedUntilItPassesThenAsThePeriodSays() {
		PeriodChecker once = new PeriodChecker("once");
		assertTrue(once.isNeedCheck("validate"));
		assertTrue(once.isNeedCheck("validate"));	// not passed yet
		once.putHistroy("validate");
		assertFalse(once.isNeedCheck("validate"));
		assertFalse(once.isNeedCheck("validate"));
		// Each key has its own history, so a pass recorded for validate says nothing about another
		// key.
		assertTrue(once.isNeedCheck("com.example.Bank.login"));

		PeriodChecker none = new PeriodChecker(1, -1);	// no check.period: as once
		none.putHistroy("validate");
		assertFalse(none.isNeedCheck("validate"));

		PeriodChecker every = new PeriodChecker("everytime");
		every.putHistroy("validate");
		// With everytime, a recorded pass never stops the check.
		assertTrue(every.isNeedCheck("validate"));
		assertTrue(every.isNeedCheck("validate"));

		PeriodChecker hour = new PeriodChecker("hour:1");
		hour.putHistroy("validate");
		assertTrue(hour.isNeedCheck("validate"));	// starts the hour
		assertFalse(hour.isNeedCheck("validate"));
	}
}
