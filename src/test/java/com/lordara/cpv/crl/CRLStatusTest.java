package com.lordara.cpv.crl;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.x509.CRLs;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

class CRLStatusTest {

	/** checks a good and a revoked certificate whose CRL distribution point is dp, through CertStatusManager "CRL" */
	static void goodAndRevoked(String dp, X509Certificate good, X509Certificate revoked) throws Exception {
		crlStoreConfig();
		// The same manager checks both certificates; setCertificate replaces the certificate that
		// isUsable and isValid look at.
		CertStatusManager csm = CertStatusManager.getInstance("CRL", new CRLCertStatusManagerParameters());
		csm.setCertificate(good);
		assertTrue(csm.isUsable());
		assertTrue(csm.isValid(), dp);
		csm.setCertificate(revoked);
		assertFalse(csm.isValid(), dp);

		// CRLChecker fetches through the same distribution point and also reports the reason and
		// the revocation date.
		CRLChecker checker = new CRLChecker(revoked);
		assertTrue(checker.isRevoked());
		assertEquals(1, checker.getCertStatus()); // keyCompromise
		// crl() dates each entry a day before the CRL is built, so the times are compared in
		// 100-second buckets rather than to the millisecond.
		assertEquals((System.currentTimeMillis() - DAY) / 100000, checker.getRevokeDate().getTime() / 100000);
		// -1 means the certificate is not listed on the CRL.
		assertEquals(-1, new CRLChecker(good).getCertStatus());
	}

	@Test
	void crlOverFileHttpFtpAndLdap() throws Exception {
		File dir = Files.createTempDirectory("crl").toFile();
		// Each name picks one way of giving the distribution point, and each round makes new
		// certificates with new serials and a CRL of its own.
		String[] names = { "file", "url", "http", "ftp", "ldap" };
		for (String n : names) {
			Cert revoked = ee(n + " revoked");
			byte[] crl = crl(revoked.serial).getEncoded();
			File f = write(dir, n + ".crl", crl);
			HttpServer http = null;
			FakeFtpServer ftp = null;
			InMemoryDirectoryServer ldap = null;
			String dp;
			if (n.equals("file")) {
				dp = f.getPath();
			} else if (n.equals("url")) {
				dp = f.toURI().toString();
			} else if (n.equals("http")) {
				http = http("/sub.crl", crl);
				dp = "http://127.0.0.1:" + http.getAddress().getPort() + "/sub.crl";
			} else if (n.equals("ftp")) {
				ftp = ftp("/crl/sub.crl", crl);
				dp = "ftp://127.0.0.1:" + ftp.getServerControlPort() + "/crl/sub.crl";
			} else {
				ldap = ldap("dn: cn=Test Sub CA,o=Test,c=KR\nobjectClass: top\nobjectClass: pkiCA\ncn: Test Sub CA\n"
						+ ldifValue("certificateRevocationList;binary", crl));
				// The entry's DN goes in the URL path with its spaces percent-encoded.
				dp = "ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=Test%20Sub%20CA,o=Test,c=KR";
			}
			try {
				// The good certificate carries the same distribution point, so the same CRL is
				// read but does not list it.
				goodAndRevoked(dp, ee(n + " good").crlDP(dp).build(), revoked.crlDP(dp).build());
			} finally {
				if (http != null)
					http.stop(0);
				if (ftp != null)
					ftp.stop();
				if (ldap != null)
					ldap.shutDown(true);
			}
		}
	}

	static FakeFtpServer ftp(String path, byte[] data) {
		FakeFtpServer ftp = new FakeFtpServer() {
			{
				// An instance initializer replaces the socket factory, so the control port listens
				// on the loopback address only.
				serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}
		};
		// An anonymous account whose password is not checked, with its home at the root.
		UserAccount anonymous = new UserAccount("anonymous", "", "/");
		anonymous.setPasswordCheckedDuringValidation(false);
		ftp.addUserAccount(anonymous);
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		// Adds the parent folder of the path, "/crl" for "/crl/sub.crl", before the file itself.
		fs.add(new DirectoryEntry(path.substring(0, path.lastIndexOf('/'))));
		FileEntry file = new FileEntry(path);
		file.setContents(data);
		fs.add(file);
		ftp.setFileSystem(fs);
		// Port 0 lets the system pick a free port, read back with getServerControlPort.
		ftp.setServerControlPort(0);
		ftp.start();
		return ftp;
	}

	@Test
	void crlIsStoredAndReadBackFromTheStore() throws Exception {
		Cert revoked = ee("stored");
		HttpServer http = http("/stored.crl", crl(revoked.serial).getEncoded());
		String dp = "http://127.0.0.1:" + http.getAddress().getPort() + "/stored.crl";
		X509Certificate cert = revoked.crlDP(dp).build();
		try {
			// This first check downloads the CRL over HTTP, which also writes it into the store.
			assertEquals(1, new CRLChecker(cert).getCertStatus());
		} finally {
			http.stop(0);
		}
		// <store>/<hex SHA-1 of the address>/cert.crl
		String dirName = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(dp.getBytes("UTF-8")));
		File stored = new File(new File(crlStore(), dirName), "cert.crl");
		assertTrue(stored.isFile(), stored.getPath());
		// the server is gone: the status comes from the store
		assertEquals(1, new CRLChecker(cert).getCertStatus());
	}

	@Test
	void enhancedManagerVerifiesTheCRLSignature() throws Exception {
		crlStoreConfig();
		File dir = Files.createTempDirectory("crl").toFile();
		// The sub CA is trusted as the CRL issuer, and setVerifyCRL(true) makes the manager check
		// each CRL's signature against it.
		X509Certificate sub = sub().build();
		DefaultTrustManagerParameters trust = new DefaultTrustManagerParameters();
		trust.addTrustCert(sub);
		EnhancedCRLCertStatusManagerParameters params = new EnhancedCRLCertStatusManagerParameters();
		params.setVerifyCRL(true);
		params.setCrlIssuerManager(TrustManager.getInstance("Default", trust));
		CertStatusManager csm = CertStatusManager.getInstance("EnhancedCRL", params);

		Cert revoked = ee("enhanced");
		String goodDP = write(dir, "good.crl", crl(revoked.serial).getEncoded()).getPath();
		csm.setCertificate(revoked.crlDP(goodDP).build());
		assertFalse(csm.isValid());

		// the sub CA's CRL signed with another key: not taken, so the status is unknown
		Cert forgedRevoked = ee("enhanced");
		// The CRL names SUB_DN as issuer but is signed with EE_KEY, so the signature does not
		// verify with the sub CA's key.
		X509CRL forged = crl(SUB_DN, EE_KEY, forgedRevoked.serial);
		String forgedDP = write(dir, "forged.crl", forged.getEncoded()).getPath();
		csm.setCertificate(forgedRevoked.crlDP(forgedDP).build());
		assertThrows(UndeterminedCertStatusException.class, () -> csm.isValid());

		// no distribution point: unknown, unless the user gives the CRL
		X509Certificate noDP = ee("no dp").build();
		csm.setCertificate(noDP);
		assertThrows(UndeterminedCertStatusException.class, () -> csm.isValid());
		CRLChecker checker = new CRLChecker(noDP);
		CRLs crls = new CRLs();
		// A user-supplied CRL that lists the certificate without a distribution point.
		crls.add(crl(noDP.getSerialNumber()));
		checker.setUserCRLs(crls);
		assertTrue(checker.isRevoked());
		// a later CRL of the user's that does not list it leaves it revoked
		crls.add(crl());
		checker = new CRLChecker(noDP);
		checker.setUserCRLs(crls);
		assertTrue(checker.isRevoked());
	}

	/** with CA certificates checked, only a self-signed root is let through unchecked: a revoked self-issued one is revoked */
	@Test
	void selfIssuedCACertificateIsCheckedAgainstItsCRL() throws Exception {
		crlStoreConfig();
		CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
		// With false, CA certificates go through the CRL check as well.
		params.setIgnoreCACert(false);
		CertStatusManager csm = CertStatusManager.getInstance("CRL", params);
		csm.setCertificate(root().build());
		assertTrue(csm.isValid());

		Cert rollover = selfIssued();
		File dir = Files.createTempDirectory("crl").toFile();
		String dp = write(dir, "rollover.crl", crl(rollover.serial).getEncoded()).getPath();
		csm.setCertificate(rollover.crlDP(dp).build());
		assertFalse(csm.isValid());
	}

	@Test
	void deltaCRLMatchesACompleteCRLOfItsBaseNumberOrLater() throws Exception {
		X509Certificate cert = ee("delta").build();
		// A complete CRL numbered 5 with no entries.
		X509CRL complete = crl(SUB_DN, SUB_KEY, 5, 0);
		// A delta numbered 7 on base 4, 5 or 6 matches only when the base is at most the complete
		// CRL's number 5, so bases 4 and 5 match and 6 does not.
		for (int base = 4; base <= 6; base++)
			assertEquals(base <= 5, CRLManager.checkCRLMatch(complete, crl(SUB_DN, SUB_KEY, 7, base)), "delta on CRL " + base);
		assertFalse(CRLManager.checkCRLMatch(complete, complete)); // no delta indicator
		assertFalse(CRLManager.checkCRLMatch(complete, crl(ROOT_DN, ROOT_KEY, 7, 5))); // another issuer

		// revoked in the delta CRL only: found when the checker uses delta CRLs
		CRLs completes = new CRLs(), deltas = new CRLs();
		completes.add(complete);
		deltas.add(crl(SUB_DN, SUB_KEY, 7, 5, cert.getSerialNumber()));
		for (boolean useDelta : new boolean[] { true, false }) {
			CRLChecker checker = new CRLChecker(cert, null, false, useDelta);
			checker.setUserCRLs(completes);
			checker.setUserDeltaCRLs(deltas);
			// Only the delta lists the serial, so the status is 1 (keyCompromise) with deltas on
			// and -1 with them off.
			assertEquals(useDelta ? 1 : -1, checker.getCertStatus());
		}
	}

	@Test
	void autoClearEmptiesTheStoreWhenTheDayChanges() throws Exception {
		File dir = Files.createTempDirectory("autoclear").toFile();
		File sub = new File(dir, "0A1B");
		sub.mkdirs();
		write(sub, "cert.crl", new byte[] { 1 });
		TimeZone saved = TimeZone.getDefault();
		// a zone where midnight comes within the clearer's first five-second nap
		long offset = (2L * DAY - 2000 - System.currentTimeMillis() % DAY) % DAY;
		// An offset over half a day is taken as negative, so 50,398,000 becomes −36,002,000, which
		// gives the same local time.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
		try {
			CRLAutoClear.startClear(dir.getPath());
			// Polls up to 100 times at 100 ms, about 10 seconds in all, until the folder is empty.
			for (int i = 0; i < 100 && dir.list().length > 0; i++)
				Thread.sleep(100);
		} finally {
			// Stops the clearer and restores the default zone even when the wait fails.
			CRLAutoClear.stopClear();
			TimeZone.setDefault(saved);
		}
		assertEquals(0, dir.list().length);
	}
}
