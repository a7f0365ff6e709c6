/*
 * Stand-in for the maker's PKI library front (INISAFE PKI, com.lordara.pki.INISAFEPKI), a separate product:
 * only the version query INISAFECore.getPKIVersion() calls.
 */
package com.lordara.pki;

public class INISAFEPKI
{
	private static final String VERSION = "1.0.0 (stand-in)";

	public static String getVersion()
	{
		return VERSION;
	}
}
