/*
 * Switches the crypto provider between a proven (verified) mode and a non-proven mode, and mirrors
 * the result in INISAFECore.cryptoMode. Loading the class registers the provider in non-proven
 * mode. changeProvenMode and changeNoProvenMode each first ask the provider for its current mode
 * through reflection, and act only when a change is needed.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Crypto 검증 및 비검증 전환을 위한 클래스
 *
 */
public class CryptoVerification {
	/**
	 * Set once the non-proven switch has run; nothing in this class clears it, so later
	 * changeNoProvenMode calls do nothing.
	 */
	private static boolean noProvenModeActive = false;
	static {
		// The condition is always true, so loading the class always registers the provider with
		// both flags false and sets cryptoMode false.
		if(false == false) {
			LordaraProvider.addAsProvider(false, false);
			INISAFECore.cryptoMode = false;
		}
	}
	
	/**
	 * 현재 검증 여부를 판단하기 위한 함수
	 * 
	 * @return 검증여부 [true : 검증, false : 비검증]
	 */
	private static boolean queryProvenMode() {
		boolean isProvenMode = false;
		
		try {
			// The query is chosen by provider version: a static isProvenMode method for 4.1, a
			// static mode field for 4.0. Any other version, or any reflective failure, leaves the
			// answer false.
			Class<?> clz = Class.forName("com.lordara.provider.crypto.LordaraProvider");
			
			if(LordaraProvider.VERSION_DOUBLE == 4.1) {
				Method method	= null;
				
				method	= clz.getMethod("isProvenMode");
				
				isProvenMode = (Boolean) method.invoke(null);
				
				System.out.println("Crypto version 4.1.x 검증모드 상태(false=비검증, true=검증) : " + isProvenMode);
			} else if(LordaraProvider.VERSION_DOUBLE == 4.0) {
				Field field			= null;
				
				field	= clz.getField("mode");
				isProvenMode = field.getBoolean(null);
				
				System.out.println("Crypto version 4.0.x 검증모드 상태(false=비검증, true=검증)  : " + isProvenMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isProvenMode;
	}
	
	/**
	 * Crypto 검증모드로 전환합니다.
	 */
	protected static void changeProvenMode() {
		//검증 모드가 아닌경우 검증모드로 변환한다.
		if(!queryProvenMode()) {
            // A NoSuchMethodError from a provider lacking this entry point is caught; cryptoMode
            // stays unchanged and a checklist is printed instead.
            try {
    			// Registering again with both flags true is what moves the provider into proven
    			// mode here.
    			LordaraProvider.addAsProvider(true, true);

    			INISAFECore.cryptoMode = true;
    			System.out.println("현재 Crypto를 [검증 모드]로 전환합니다.");
            } catch(NoSuchMethodError e) {
            	System.out.println("");
            	System.out.println("[Checklist]");
            	System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
            	System.out.println("Must use over version 1.4 of JDK/JRE.");
            	System.out.println("");
            }
		}
	}
	/**
	 * Crypto 비검증모드로 전환합니다.
	 */
	protected static void changeNoProvenMode() {
		//검증모드이며 아직 비검증모드로 전환되지 않은 경우 비검증모드로 변환한다.
		if(queryProvenMode() && !noProvenModeActive) {
            try {
            	
            	// Runs only while the provider reports proven mode, and at most once per class
            	// load because of noProvenModeActive.
            	LordaraProvider.changeMode();
            	
            	INISAFECore.cryptoMode = false;
            	noProvenModeActive = true;
            	System.out.println("현재 Crypto를 [비검증 모드]로 전환합니다.");
            	
            } catch (NoSuchMethodError e) {
            	System.out.println("");
            	System.out.println("[Checklist]");
            	System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
            	System.out.println("Must use over version 1.4 of JDK/JRE.");
            	System.out.println("");
            }
		}		
	}
}
