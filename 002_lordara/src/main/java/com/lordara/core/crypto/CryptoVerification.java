/*
 * Switches the crypto provider between proven and non-proven mode and keeps INISAFECore.cryptoMode
 * in step with it. On class load the static block registers the provider with false flags and
 * clears cryptoMode. Each switch first reads the provider's current mode through reflection, and
 * performChangeMode records that a switch to non-proven mode has been made.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CryptoVerification {
	private static boolean performChangeMode = false;
	
	static
    {
    	if(!performChangeMode)
    	{
    		LordaraProvider.addAsProvider(false, false);
        	INISAFECore.cryptoMode = false;
    	}
    }
	
	/**
	 * Reads the mode by version: version 4.1 calls a static isProvenMode method, and version 4.0
	 * reads a static mode field. Any other version, or any reflection failure, yields false.
	 */
	private static boolean isProvenMode()
	{
		boolean result = false;
		try {
			Class<?> clsObject = Class.forName("com.lordara.provider.crypto.LordaraProvider");
			if( LordaraProvider.VERSION_DOUBLE == 4.1 )
			{
				Method mthod = clsObject.getMethod("isProvenMode", null);
				result = ((Boolean)mthod.invoke(null, null));
			}
			else if( LordaraProvider.VERSION_DOUBLE == 4.0 )
			{
				Field fld = clsObject.getField("mode");
				result = fld.getBoolean(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	protected static void changeProvenMode()
	{
		if(isProvenMode() == false)
		{
			try
			{
				LordaraProvider.addAsProvider(true, true);
				INISAFECore.cryptoMode = true;
				// Clearing the flag lets changeNoProvenMode switch back again later.
				performChangeMode = false;
				System.out.println("현재 Crypto를 [검증 모드]로 전환합니다.");
			}
			catch(NoSuchMethodError nsme)
			{
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}
	protected static void changeNoProvenMode()
	{
		// The flag check stops a second changeMode call until changeProvenMode has reset the flag.
		if((isProvenMode() == true) && (performChangeMode == false))
		{
			try
			{
				LordaraProvider.changeMode();
				INISAFECore.cryptoMode = false;
				
				performChangeMode = true;
				System.out.println("현재 Crypto를 [비검증 모드]로 전환합니다.");
			}
			catch(NoSuchMethodError nsme)
			{
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}
}
