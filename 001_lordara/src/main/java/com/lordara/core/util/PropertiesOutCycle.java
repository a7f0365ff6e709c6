package com.lordara.core.util;

/**
 * Callbacks run by PropertiesManager after each file check, confirmFirst first.
 */
public interface PropertiesOutCycle {
	
	public void confirmFirst();
	
	public void confirmSecond();

}
