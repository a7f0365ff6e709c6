/*
 * Drives three certificate-status gateways, OCSPGD, OPPRA and VFSVR, against local GatewayServer
 * instances started on port 0 and filled with per-serial status lines built by line(). Each test
 * writes a properties file with props() that points the client at the server's port, then reads
 * the outcome through CertStatusManager (isUsable, isValid, isInefficacy or a thrown
 * UndeterminedCertStatusException) or through x509CertificateInfo.checkCertStatus, whose Hashtable
 * carries RETURN_CODE and other keys. The exact request the server last received is matched as
 * well, which pins each version's wire format. Once a server has stopped, its port is reused to
 * test the path where nothing answers.
 */
package com.lordara.cpv.manager;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.HexFormat;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.Test;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.vfsvf.VFSVRCode;
import com.lordara.cpv.vfsvf.VFSVRException;
import com.lordara.stub.GatewayServer;
import com.lordara.stub.OCSPGDServer;
import com.lordara.stub.OPPRAServer;
import com.lordara.stub.VFSVRServer;

/** The status gateways OCSPGD, OPPRA and VFSVR, each asking its stand-in on a free 127.0.0.1 port. */
class GatewayStatusTest {

	/**
	 * Nothing listens at this URI; it only travels in the certificate's AIA and is checked as part
	 * of the OCSPGD request.
	 */
	static final String OCSP_URI = "http://127.0.0.1/ocsp";

	/** an end entity of the sub CA with the OCSP URI in its AIA (OCSPGD sends it on) */
	static Cert user(String cn) {
		// Same as ee() plus a non-critical AIA extension with one OCSP access description, because
		// OCSPGD needs that URI to build its request.
		return ee(cn).ext(Extension.authorityInfoAccess, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
				new GeneralName(GeneralName.uniformResourceIdentifier, OCSP_URI)));
	}

	/** the settings file of a manager */
	static String props(String... lines) throws Exception {
		File dir = Files.createTempDirectory("gateway").toFile();
		// Each call gets a fresh temporary folder; the lines are joined with newlines and the file
		// ends with one.
		return write(dir, "gateway.properties", (String.join("\n", lines) + "\n").getBytes("UTF-8")).getPath();
	}

	static Hashtable ocspgd(String props, X509Certificate cert) throws Exception {
		// Runs checkCertStatus with OCSPGD as the only provider and the given settings file; the
		// remaining arguments are the same in every call in this class.
		return x509CertificateInfo.checkCertStatus("OCSPGD", new String[] { "OCSPGD" }, new String[] { props }, null, cert,
				"127.0.0.1", "/login", null);
	}

	/** a table line of the stand-in marking the certificate */
	static String line(Cert c, String status) {
		// The line begins with the serial in lower-case hex, e.g. serial 255 gives "ff valid".
		return c.serial.toString(16) + " " + status;
	}

	@Test
	void ocspgdAnswersThroughCheckCertStatusInVersions3And4AndWithTheDBQuery() throws Exception {
		GatewayServer gd = new OCSPGDServer(0);
		gd.start();
		try {
			Cert valid = user("GD valid"), revoked = user("GD revoked"), suspended = user("GD suspended");
			// The fields after "valid" are the user data that the DB query returns below.
			gd.put(line(valid, "valid") + " 8001011234567 hong");
			gd.put(line(revoked, "revoked"));
			gd.put(line(suspended, "suspended"));
			String common = "OCSPGD.IP=127.0.0.1\nOCSPGD.Port=" + gd.getPort() + "\nOCSPGD.RACode=1234\nOCSPGD.Issuer.1=Test Sub CA";

			String v4 = props(common, "OCSPGD.Version=4");
			assertEquals("000", ocspgd(v4, valid.build()).get("RETURN_CODE"));
			// Here the serial is upper-case hex of BigInteger.toByteArray, which adds a leading 00
			// byte when the top bit is set; the pattern also expects RA code, SHTTPServer, the
			// issuer DN, a 40-hex-digit field, the OCSP URI and the certificate's policy, each
			// followed by '$'.
			String serial = HexFormat.of().withUpperCase().formatHex(valid.serial.toByteArray());
			assertTrue(gd.getLastRequest().matches("1234\\$SHTTPServer\\$CN=Test Sub CA, O=Test, C=KR\\$[0-9A-F]{40}\\$" + serial
					+ "\\$" + OCSP_URI + "\\$" + KOREAN_POLICY + "\\$"), gd.getLastRequest());
			assertEquals("938", ocspgd(v4, revoked.build()).get("RETURN_CODE"));
			assertEquals("939", ocspgd(v4, suspended.build()).get("RETURN_CODE"));

			String v3 = props(common, "OCSPGD.Version=3");
			assertEquals("000", ocspgd(v3, valid.build()).get("RETURN_CODE"));
			// Version 3 is checked only by how the request ends: with the OCSP URI.
			assertTrue(gd.getLastRequest().endsWith("$" + OCSP_URI + "$"), gd.getLastRequest());
			assertEquals("938", ocspgd(v3, revoked.build()).get("RETURN_CODE"));
			assertEquals("939", ocspgd(v3, suspended.build()).get("RETURN_CODE"));

			// the DB query: a second exchange returns the user's SSN and ID; with a registration page, a redirect
			Hashtable ht = ocspgd(props(common, "OCSPGD.DBQuery=1"), valid.build());
			assertEquals("000", ht.get("RETURN_CODE"));
			HashMap info = (HashMap) ht.get("INFO");
			assertEquals("8001011234567", info.get("scs_ocspgd_user_ssn"));
			assertEquals("hong", info.get("scs_ocspgd_user_id"));
			assertEquals("938", ocspgd(props(common, "OCSPGD.DBQuery=1"), revoked.build()).get("RETURN_CODE"));
			// Adding CertRegURL turns the valid answer into RETURN_CODE 500 with REDIRECT_URL
			// equal to that setting.
			ht = ocspgd(props(common, "OCSPGD.DBQuery=1", "OCSPGD.CertRegURL=http://127.0.0.1/reg"), valid.build());
			assertEquals("500", ht.get("RETURN_CODE"));
			assertEquals("http://127.0.0.1/reg", ht.get("REDIRECT_URL"));
		} finally {
			gd.stop();
		}
	}

	@Test
	void ocspgdRulesAndErrors() throws Exception {
		GatewayServer gd = new OCSPGDServer(0);
		gd.start();
		try {
			// DBQuery is on, yet the certificate below has no user fields in the table, so isValid
			// succeeds with an empty result map.
			String props = props("OCSPGD.Port=" + gd.getPort(), "OCSPGD.Issuer.1=Test Sub CA", "OCSPGD.DBQuery=1");
			CertStatusManager csm = CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(props));
			// no user data for the serial: valid all the same, nothing in the result
			csm.setCertificate(user("GD no user").build());
			assertTrue(csm.isUsable());
			assertTrue(csm.isValid());
			assertTrue(csm.getResultInfo().isEmpty());
			// no AIA (OCSP URI) to send
			csm.setCertificate(ee("GD no AIA").build());
			assertThrows(UndeterminedCertStatusException.class, csm::isValid);
			// an issuer not registered
			csm.setCertificate(sub().build());
			assertFalse(csm.isUsable());
			assertEquals("940", ocspgd(props, sub().build()).get("RETURN_CODE"));
			// a version it does not know
			csm = CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(
					props("OCSPGD.Port=" + gd.getPort(), "OCSPGD.Issuer.1=Test Sub CA", "OCSPGD.Version=5")));
			// Version 5 is not one that OCSPGD handles, so isValid throws instead of answering.
			csm.setCertificate(user("GD v5").build());
			assertThrows(UndeterminedCertStatusException.class, csm::isValid);
		} finally {
			gd.stop();
		}
		// no server
		assertEquals("940", ocspgd(props("OCSPGD.Port=" + gd.getPort(), "OCSPGD.Issuer.1=Test Sub CA"),
				user("GD down").build()).get("RETURN_CODE"));
	}

	/** an OPPRA manager (policy null: from the certificate) set to the certificate */
	static CertStatusManager oppra(String policy, String props, X509Certificate cert) throws Exception {
		// The assertion makes a test fail right here if no configured entry matches the
		// certificate.
		CertStatusManager csm = CertStatusManager.getInstance("OPPRA", policy, new OPPRACertStatusManagerParameters(props));
		csm.setCertificate(cert);
		assertTrue(csm.isUsable());
		return csm;
	}

	@Test
	void oppraAnswersInVersions4And5WithAGivenPolicyOrTheCertificates() throws Exception {
		GatewayServer op = new OPPRAServer(0);
		op.start();
		try {
			Cert valid = ee("OP valid"), revoked = ee("OP revoked"), suspended = ee("OP suspended");
			Cert v4 = ee("OP v4 valid"), v4revoked = ee("OP v4 revoked");
			op.put(line(revoked, "revoked"));
			op.put(line(suspended, "suspended"));
			op.put(line(v4revoked, "revoked"));
			// the first entry whose issuer and subject match: CNs with "v4" ask version 4, the others version 5
			String conf = "OPPRA.RACode=4321\nOPPRA.1.Version=4\nOPPRA.1.IP=127.0.0.1\nOPPRA.1.Port=" + op.getPort()
					+ "\nOPPRA.1.Issuer=Test Sub CA\nOPPRA.1.Subject=v4\nOPPRA.2.Version=5\nOPPRA.2.IP=127.0.0.1\nOPPRA.2.Port="
					+ op.getPort() + "\nOPPRA.2.Issuer=C=KR", props = props(conf);

			// Entry 2 handles this certificate (its CN lacks "v4"), so the request is version 5
			// with the given policy code 02.
			CertStatusManager csm = oppra("02", props, valid.build());
			assertTrue(csm.isValid());
			// The serial is decimal, zero-padded to at least 12 digits; e.g. 42 gives
			// "000000000042".
			String serial = String.format("%012d", valid.serial);
			assertEquals("SHTTPServer$01$99$02$1$" + serial + "$000$001$", op.getLastRequest());
			csm.setCertificate(revoked.build());
			assertFalse(csm.isValid());
			// isInefficacy separates the two unusable cases: false for revoked and true for
			// suspended.
			assertFalse(csm.isInefficacy());
			csm.setCertificate(suspended.build());
			assertFalse(csm.isValid());
			assertTrue(csm.isInefficacy());

			// the policy code from the certificate's policy: 1.2.410.200004.5.1.1.7 is 05, anyPolicy (the sub CA's) 04
			csm = oppra(null, props, valid.build());
			assertTrue(csm.isValid());
			assertTrue(op.getLastRequest().startsWith("SHTTPServer$01$99$05$1$"), op.getLastRequest());
			// The sub CA certificate's issuer is the root, which contains C=KR, so entry 2 handles
			// it; its anyPolicy maps to code 04.
			csm.setCertificate(sub().build());
			assertTrue(csm.isValid());
			assertTrue(op.getLastRequest().startsWith("SHTTPServer$01$99$04$1$"), op.getLastRequest());

			csm = oppra(null, props, v4.build());
			assertTrue(csm.isValid());
			// The "v4" CN selects entry 1, whose version 4 request starts with RA code 4321 and
			// SFilterSVR rather than SHTTPServer.
			assertEquals("4321$SFilterSVR$05$1$" + String.format("%012d", v4.serial) + "$000$001$", op.getLastRequest());
			// An explicit policy code, here 68, replaces the code taken from the certificate's
			// policy.
			csm = oppra("68", props, v4revoked.build());
			assertFalse(csm.isValid());
			assertFalse(csm.isInefficacy());
			assertTrue(op.getLastRequest().startsWith("4321$SFilterSVR$68$1$"), op.getLastRequest());

			// Advanced: the longer version 5 request
			csm = oppra(null, props(conf, "OPPRA.2.Advanced=true"), valid.build());
			assertTrue(csm.isValid());
			assertTrue(op.getLastRequest().endsWith("$000$001$00001$$$$$$"), op.getLastRequest());

			// through checkCertStatus, OPPRA the only provider
			String[] scs = { "OPPRA" }, params = { props };
			// With OPPRA as the only provider, checkCertStatus maps the revoked and suspended
			// answers to their own RETURN_CODE values.
			assertEquals("938", x509CertificateInfo.checkCertStatus("OPPRA", scs, params, null, revoked.build(), "127.0.0.1",
					"/login", null).get("RETURN_CODE"));
			assertEquals("939", x509CertificateInfo.checkCertStatus("OPPRA", scs, params, null, suspended.build(), "127.0.0.1",
					"/login", null).get("RETURN_CODE"));
		} finally {
			op.stop();
		}
	}

	@Test
	void oppraRulesAndErrors() throws Exception {
		GatewayServer op = new OPPRAServer(0);
		// The server is only created and stopped, never started: its port just fills the settings,
		// so the configured address has nothing answering.
		String conf = "OPPRA.1.Version=5\nOPPRA.1.IP=127.0.0.1\nOPPRA.1.Port=" + op.getPort() + "\nOPPRA.1.Issuer=Test Sub CA";
		op.stop();
		// an issuer not registered is not usable; the subject must match too
		CertStatusManager csm = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(
				props(conf, "OPPRA.1.Subject=OU=Staff")));
		csm.setCertificate(sub().build());
		assertFalse(csm.isUsable());
		// The end entity's OU is People, not Staff; the manager still reports it usable, but
		// isValid throws.
		csm.setCertificate(ee("OP people").build());
		assertTrue(csm.isUsable());
		assertThrows(UndeterminedCertStatusException.class, csm::isValid);
		// no server
		csm = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(props(conf)));
		csm.setCertificate(ee("OP down").build());
		assertThrows(UndeterminedCertStatusException.class, csm::isValid);
	}

	@Test
	void vfsvrAnswersThroughCheckCertStatus() throws Exception {
		GatewayServer vf = new VFSVRServer(0);
		vf.start();
		try {
			Cert valid = ee("VF valid"), revoked = ee("VF revoked"), suspended = ee("VF suspended");
			// Revocation comes from a loaded CRL and suspension from a table line, so both of the
			// server's sources are exercised.
			vf.load(crl(revoked.serial));
			vf.put(line(suspended, "suspended"));
			String[] scs = { "VFSVR" }, params = { props("VFSVR.IP=127.0.0.1", "VFSVR.Port=" + vf.getPort()) };
			Hashtable ht = x509CertificateInfo.checkCertStatus("VFSVR", scs, params, null, valid.build(), "127.0.0.1", "/login", null);
			assertEquals("000", ht.get("RETURN_CODE"));
			// The SCS key names the provider that answered.
			assertEquals("VFSVR", ht.get("SCS"));
			assertEquals("938", x509CertificateInfo.checkCertStatus("VFSVR", scs, params, null, revoked.build(), "127.0.0.1",
					"/login", null).get("RETURN_CODE"));
			assertEquals("939", x509CertificateInfo.checkCertStatus("VFSVR", scs, params, null, suspended.build(), "127.0.0.1",
					"/login", null).get("RETURN_CODE"));
		} finally {
			vf.stop();
		}
		// no server: the status is undetermined, the cause carries VFSVRClient's error code
		CertStatusManager csm = CertStatusManager.getInstance("VFSVR",
				new VFSVRCertStatusManagerParameters(props("VFSVR.Port=" + vf.getPort())));
		csm.setCertificate(ee("VF down").build());
		assertTrue(csm.isUsable());
		UndeterminedCertStatusException e = assertThrows(UndeterminedCertStatusException.class, csm::isValid);
		// getCauseException returns the VFSVRException, whose error code shows the failure
		// happened at the socket.
		assertEquals(VFSVRCode.ERR_Socket, ((VFSVRException) e.getCauseException()).getErrCode());
	}
}
