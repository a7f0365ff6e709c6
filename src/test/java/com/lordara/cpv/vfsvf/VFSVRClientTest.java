/*
 * Runs VFSVRClient against a local server that answers from a loaded CRL and from status lines put
 * into it. It checks the one-shot verify overloads and a client driven step by step. Statuses come
 * back as strings: 10 for the valid, 30 for the revoked and 40 for the suspended certificate.
 */
package com.lordara.cpv.vfsvf;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import com.lordara.stub.VFSVRServer;

/** VFSVRClient asking the VFSVR stand-in on a free 127.0.0.1 port. */
class VFSVRClientTest {

	@Test
	void verifiesOneOrSeveralCertificatesAsX509DERAndPEM() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads the one actually bound.
		VFSVRServer vf = new VFSVRServer(0);
		vf.start();
		try {
			X509Certificate valid = ee("VC valid").build(), revoked = ee("VC revoked").build(), suspended = ee("VC suspended").build();
			X509CRL crl = crl(revoked.getSerialNumber());
			vf.load(crl);
			// The status line is keyed by the serial in hexadecimal, as BigInteger.toString(16)
			// writes it.
			vf.put(suspended.getSerialNumber().toString(16) + " suspended");
			String host = "127.0.0.1";
			int port = vf.getPort();

			assertEquals("10", VFSVRClient.verify("127.0.0.1", "/login", host, port, valid));
			assertEquals("30", VFSVRClient.verify("127.0.0.1", "/login", host, port, revoked.getEncoded()));
			String pem = VFSVRClient.DERtoPEM(suspended.getEncoded());
			assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n") && pem.endsWith("\n-----END CERTIFICATE-----"), pem);
			assertEquals("40", VFSVRClient.verify("127.0.0.1", "/login", host, port, pem));

			// The array overload returns statuses in input order and, as getLastRequest shows,
			// sends all three certificates in one request.
			assertArrayEquals(new String[] { "10", "30", "40" }, VFSVRClient.verify(null, null, host, port, new X509Certificate[] { valid, revoked, suspended }));
			assertEquals("3 certificates", vf.getLastRequest());

			// the records also give the revocation time and reason; bytes that are no certificate get no status
			VFSVRClient client = new VFSVRClient(null, null, host, port);
			client.initialize();
			client.requestRAW(new byte[][] { revoked.getEncoded(), "no certificate".getBytes(), valid.getEncoded() });
			client.close();
			assertEquals("000", client.getResCode());
			// Each result array is index-aligned with the request, so the non-certificate entry at
			// index 1 is null in all three arrays.
			assertArrayEquals(new String[] { "30", null, "10" }, client.getStatus());
			// Formatted with SimpleDateFormat in the default time zone, to match the
			// yyyyMMddHHmmss text the client returns.
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(crl.getRevokedCertificate(revoked.getSerialNumber()).getRevocationDate());
			assertArrayEquals(new String[] { time, null, null }, client.getRevokedDate());
			assertArrayEquals(new String[] { "KEY_COMPROMISE", null, null }, client.getRevokeReason());
		} finally {
			vf.stop();
		}
	}
}
