package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

import com.lordara.core.ocsp.CertID;
import com.lordara.core.ocsp.OCSPException;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.OCSPTestPki;
import com.lordara.core.ocsp.SingleResponse;
import com.sun.net.httpserver.HttpServer;

/** The OCSP client: OCSPHandler asks the responder stand-in and keeps what it answered. */
class OCSPHandlerTest {

	@Test
	void queriesTheResponderForAGoodARevokedAndAnUnknownCertificate() throws Exception {
		OCSPTestPki t = new OCSPTestPki();
		try {
			OCSPHandler h = new OCSPHandler();
			// getResponse, getCert and getResType_ExtensionValue below read what this one call
			// stored on the handler.
			h.getResponseType(t.url, t.request(), new OCSPResponse());

			Enumeration e = h.getResponse();
			// The single responses come back in request order: good (status 0), revoked (1),
			// unknown (2).
			SingleResponse good = (SingleResponse) e.nextElement();
			SingleResponse revoked = (SingleResponse) e.nextElement();
			SingleResponse unknown = (SingleResponse) e.nextElement();
			assertFalse(e.hasMoreElements());
			assertEquals(new CertID(t.pki.ca, t.good), good.getCertID());
			assertEquals(0, good.getStatus());
			assertNotNull(good.getNextUpdate());
			assertEquals(new CertID(t.pki.ca, t.revoked), revoked.getCertID());
			assertEquals(1, revoked.getStatus());
			assertEquals(OCSPTestPki.REVOKED_AT, revoked.getRevocationTime());
			assertEquals(t.unknown.getSerialNumber(), unknown.getCertID().getSerialNumber());
			assertEquals(2, unknown.getStatus());

			assertEquals(1, h.getCert().length);
			assertArrayEquals(t.responder.getResponderCertificate().getEncoded(), h.getCert()[0].getEncoded());
			// 1.3.6.1.5.5.7.48.1.2 is the OCSP nonce extension, so the nonce sent must come back
			// unchanged.
			assertArrayEquals(OCSPTestPki.NONCE, h.getResType_ExtensionValue("1.3.6.1.5.5.7.48.1.2"));

			assertEquals("true", verifyOutput(h, h.getCert()[0].getPublicKey()));
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			String refused = verifyOutput(h, g.generateKeyPair().getPublic());
			// With a key that did not sign the response, cert_verify answers false and prints the
			// exception to System.err, which verifyOutput captures.
			assertTrue(refused.startsWith("false") && refused.contains("OCSPException: Bad Signature"), refused);
		} finally {
			t.responder.stop();
		}
	}

	/** what cert_verify answered, then what it printed of what went wrong */
	private static String verifyOutput(OCSPHandler h, PublicKey key) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Auto-flush is on, so each line printed reaches the buffer before it is read.
		System.setErr(new PrintStream(out, true));
		try {
			// The concatenation evaluates cert_verify first, so out.toString() holds everything it
			// printed.
			return h.cert_verify(key) + out.toString();
		} finally {
			System.setErr(err);
		}
	}

	/** HTTP status codes and non-successful OCSP response statuses end in an OCSPException with their code */
	@Test
	void refusesHttpErrorsAndUnsuccessfulResponses() throws Exception {
		// One-element arrays let the handler lambda see the values that the loops below change.
		int[] code = new int[1];
		byte[][] body = new byte[1][];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// A length of -1 sends headers with no body.
			ex.sendResponseHeaders(code[0], body[0] == null ? -1 : body[0].length);
			if (body[0] != null)
				ex.getResponseBody().write(body[0]);
			ex.close();
		});
		server.start();
		String port = String.valueOf(server.getAddress().getPort());
		OCSPRequest req = new OCSPRequest();
		try {
			// Pairs of {HTTP status, code suffix}: 403 gives OCSP_0001, 404 gives OCSP_0004.
			int[][] cases = { { 403, 1 }, { 500, 2 }, { 401, 3 }, { 404, 4 } };
			for (int[] c : cases) {
				code[0] = c[0];
				// the port argument wins over the URL's
				assertEquals("OCSP_000" + c[1], errorCode("http://127.0.0.1:1/ocsp", req, port));
			}
			code[0] = 200;
			// Pairs of {OCSP responseStatus, code}; %04d pads the code, so status 5 gives
			// OCSP_0009 and status 4 gives OCSP_0011.
			int[][] statuses = { { 1, 6 }, { 2, 7 }, { 3, 8 }, { 5, 9 }, { 6, 10 }, { 4, 11 } };
			for (int[] s : statuses) {
				body[0] = new OCSPResponse(s[0]).getEncoded();
				assertEquals(String.format("OCSP_%04d", s[1]), errorCode("http://127.0.0.1:" + port + "/", req, null));
			}
		} finally {
			server.stop(0);
		}
	}

	private static String errorCode(String url, OCSPRequest req, String port) {
		OCSPHandler h = new OCSPHandler();
		OCSPException e = assertThrows(OCSPException.class, () -> {
			if (port == null)
				h.getResponseType(url, req, new OCSPResponse());
			else
				h.getResponseType(url, req, new OCSPResponse(), port);
		});
		return e.getErrorCode();
	}
}
