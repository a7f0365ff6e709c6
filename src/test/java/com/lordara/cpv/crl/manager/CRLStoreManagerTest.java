/*
 * Checks that a CRL fetched from a certificate's distribution point during a CRLChecker status
 * check can afterwards be loaded from the CRL store by its issuer's name. A local HTTP server
 * serves the CRL only during the check, and the store is queried only after the server has
 * stopped.
 */
package com.lordara.cpv.crl.manager;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.x509.CRLs;
import com.sun.net.httpserver.HttpServer;

class CRLStoreManagerTest {

	/** the stored CRLs of a certificate's issuer are found by the issuer's name, and only they */
	@Test
	void storedCRLsAreFoundByTheirIssuerName() throws Exception {
		Cert revoked = ee("by issuer");
		X509CRL crl = crl(revoked.serial);
		HttpServer http = http("/by-issuer.crl", crl.getEncoded());
		// The distribution point URL carries the port the server actually bound, so it can only be
		// built once the server is running.
		X509Certificate cert = revoked.crlDP("http://127.0.0.1:" + http.getAddress().getPort() + "/by-issuer.crl").build();
		try {
			assertEquals(1, new CRLChecker(cert).getCertStatus());
		} finally {
			http.stop(0);
		}

		Name issuer = new Name(crl.getIssuerDN().getName());
		CRLs crls = CRLStoreManager.getInstance(crlStoreConfig()).loadCachedCRLs(issuer);
		boolean found = false;
		for (Enumeration e = crls.elements(); e.hasMoreElements();) {
			X509CRL stored = (X509CRL) e.nextElement();
			assertEquals(issuer, new Name(stored.getIssuerDN().getName()));
			// found is OR-ed over all stored CRLs, so other CRLs of the same issuer that lack the
			// serial don't fail the test; one listing it is enough.
			found |= stored.getRevokedCertificate(revoked.serial) != null;
		}
		assertTrue(found);
	}
}
