/*
 * Decides whether an action tied to a string key may happen again, using a policy string read at
 * construction. allow returns true for any key that markSeen has not recorded; for recorded keys
 * it applies the mode: never, always, after hours, days or months since the last allowance, or by
 * random chance. Both methods lock the key set, and one lastTime is shared by all keys.
 */
package com.lordara.license.verifier;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

public class FrequencyPolicy {
	
	private HashSet seenKeys = new HashSet();
	private int mode = -1;
	private int amount = -1;
	private Calendar lastTime = null;
	
	/**
	 * Unknown strings leave mode at -1, so allow refuses every seen key; a non-numeric suffix
	 * throws NumberFormatException. Example: "day:7" gives mode 4 with amount 7.
	 */
	protected FrequencyPolicy(String mode) {
		
		if(mode.equals("once")) {
			this.mode = 1;
		} else if(mode.equals("everytime")) {
			this.mode = 2;
		} else if(mode.startsWith("hour:")) {
			this.mode = 3;
			this.amount = Integer.parseInt(mode.substring(5));
		} else if(mode.startsWith("day:")) {
			this.mode = 4;
			this.amount = Integer.parseInt(mode.substring(4));
		} else if(mode.startsWith("month:")) {
			this.mode = 5;
			this.amount = Integer.parseInt(mode.substring(6));
		} else if(mode.startsWith("prob:")) {
			this.mode = 7;
			this.amount = Integer.parseInt(mode.substring(5));
		}
	}
	
	protected FrequencyPolicy(int mode, int amount) {
		
		this.mode = 1;
		this.amount = -1;
	}
	
	public final void markSeen(String key) {
		
		synchronized(seenKeys) {
			
			if(!seenKeys.contains(key)) {
				seenKeys.add(key);
			}
		}
	}
	
	/**
	 * Does not record the key itself; callers must call markSeen for the mode to apply.
	 */
	public final boolean allow(String key) {
		
		boolean allow = false;
		
		synchronized(seenKeys) {
			
			if(!seenKeys.contains(key)) {
				return true;
			} else {
				
				switch(this.mode) {
					
				case 1:
					break;
				case 2:
					allow = true;
					break;
				case 3:
					if(lastTime == null) {
						allow = true;
						this.lastTime = Calendar.getInstance();
					} else {
						
						// allowed again once the period since the last time has passed
						Calendar cal = (Calendar) lastTime.clone();
						cal.add(Calendar.HOUR_OF_DAY, this.amount);
						// after is strict, so with "hour:2" and lastTime 10:00 the next allowance
						// comes only past 12:00, and lastTime then resets to now.
						if(Calendar.getInstance().after(cal)) {
							allow = true;
							this.lastTime = Calendar.getInstance();
						}
					}
					break;
				case 4:
					if(lastTime == null) {
						allow = true;
						this.lastTime = Calendar.getInstance();
					} else {
						
						Calendar cal = (Calendar) lastTime.clone();
						cal.add(Calendar.DAY_OF_YEAR, this.amount);
						if(Calendar.getInstance().after(cal)) {
							allow = true;
							this.lastTime = Calendar.getInstance();
						}
					}
					break;
				case 5:
					if(lastTime == null) {
						allow = true;
						this.lastTime = Calendar.getInstance();
					} else {
						
						Calendar cal = (Calendar) lastTime.clone();
						cal.add(Calendar.MONTH, this.amount);
						if(Calendar.getInstance().after(cal)) {
							allow = true;
							this.lastTime = Calendar.getInstance();
						}
					}
					break;
				case 7:
					Random rand = new Random();
					rand.setSeed(System.currentTimeMillis());
					// nextInt throws unless amount is positive; the draw equals 1 with chance
					// 1/amount for amounts of 2 or more, so "prob:10" allows about one call in
					// ten.
					int rnum = rand.nextInt(this.amount);
					if(rnum == 1) {
						allow = true;
					}
					break;
				default:
					break;
				}
			}
		}
		
		return allow;
	}
}
