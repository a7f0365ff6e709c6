/*
 * Builds a property file naming two trust certificates (the root in DER, the sub CA in PEM), a CRL
 * store and a status manager. It then validates certificates through a CPVWrapper loaded from that
 * file under the category prefix SERVER. A good, a revoked and a forged end-entity certificate are
 * checked on the plain path, with a security provider registered, and with a client object.
 * Finally it checks that rewriting the file changes what the cached wrapper does.
 */
package com.lordara.cpv.wrapper;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.paccel.INISAFEPaccelClient;
import com.ncipher.provider.km.nCipherKM;

class CPVWrapperTest {

	@Test
	void validatesFromAPropertyFileAndCategoryWithEachHSM() throws Exception {
		File dir = Files.createTempDirectory("cpv").toFile();
		X509Certificate root = root().build(), sub = sub().build();
		write(dir, "root.der", root.getEncoded());
		// The PEM body is wrapped in MIME Base64 lines, so the trust list mixes a line-broken PEM
		// file with a raw DER file.
		write(dir, "sub.pem", ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(sub.getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes());
		Cert revokedCert = ee("Revoked");
		// The CRL file path doubles as the CRL distribution point written into the end-entity
		// certificates.
		String dp = write(dir, "sub.crl", crl(revokedCert.serial).getEncoded()).getPath();
		X509Certificate good = ee("Good").crlDP(dp).build(), revoked = revokedCert.crlDP(dp).build();
		X509Certificate forged = forged("Forged").crlDP(dp).build();

		String settings = "SERVER.TrustCert.1=" + new File(dir, "root.der").getPath() + "\n"
				+ "SERVER.TrustCert.2=" + new File(dir, "sub.pem").getPath() + "\n"
				+ "SERVER.CRLStoreConfig=" + crlStoreConfig() + "\n"
				+ "SERVER.VerifyCRL=true\n";
		// Every key carries the SERVER. prefix that getInstance later receives as the category.
		File file = write(dir, "cpv.properties", (settings + "SERVER.CertStatusManager=CRL\n").getBytes());

		CPVWrapper wrapper = CPVWrapper.getInstance(file.getPath(), "SERVER");
		// A second call with the same path and category returns the cached instance.
		assertSame(wrapper, CPVWrapper.getInstance(file.getPath(), "SERVER"));
		assertEquals(root, wrapper.validate(good).getTrustAnchorCert());
		assertThrows(CertRevokedException.class, () -> wrapper.validate(revoked));
		assertThrows(PathValidateException.class, () -> wrapper.validate(forged));

		// The provider is added only around the calls with "1" and removed in finally, so it does
		// not stay in the JVM-wide provider list.
		Security.addProvider(new nCipherKM());
		try {
			assertNotNull(wrapper.validate(good, "1"));
			assertThrows(PathValidateException.class, () -> wrapper.validate(forged, "1"));
		} finally {
			Security.removeProvider("nCipherKM");
		}
		assertNotNull(wrapper.validate(good, "2", new INISAFEPaccelClient()));
		assertThrows(PathValidateException.class, () -> wrapper.validate(forged, "2", new INISAFEPaccelClient()));

		// the file changes (no status manager any more): the same wrapper takes the new settings
		write(dir, "cpv.properties", settings.getBytes());
		// Moving the time 2000 ms ahead makes the rewrite show as newer even when both writes fall
		// within the same second of file-time resolution.
		file.setLastModified(file.lastModified() + 2000);
		assertSame(wrapper, CPVWrapper.getInstance(file.getPath(), "SERVER"));
		// With no CertStatusManager line the revoked certificate validates, so the CRL status
		// check is no longer applied.
		assertNotNull(wrapper.validate(revoked));
	}
}
