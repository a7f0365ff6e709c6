package com.lordara.core.ocsp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.stub.OCSPResponder;
import com.lordara.x509.TestPki;

/**
 * For the OCSP tests: TestPki's CA and user certificate (good), a revoked and an unknown certificate of the
 * same CA (made with BouncyCastle), and the responder stand-in on a free port that knows the first two.
 */
public final class OCSPTestPki {

	/**
	 * One hour (3,600,000 ms) before TestPki.NOW, so the revocation lies in the past of every
	 * certificate's validity start.
	 */
	public static final Date REVOKED_AT = new Date(TestPki.NOW.getTime() - 3600000);
	public static final byte[] NONCE = "nonce-0123456789".getBytes();

	public final TestPki pki;
	public final X509Certificate good, revoked, unknown;
	public final OCSPResponder responder;
	public final String url;

	public OCSPTestPki() throws Exception {
		pki = TestPki.get();
		good = pki.user;
		// Both extra certificates carry the user's public key and issuer, so only the serial tells
		// them apart in a CertID.
		revoked = issue(0x1001);
		unknown = issue(0x1002);
		// Port 0 lets the system pick a free port; the real one is read back for the URL below.
		responder = new OCSPResponder(0);
		responder.good(pki.ca, good);
		// The unknown certificate is never registered, so the responder has no status for it.
		responder.revoked(pki.ca, revoked, REVOKED_AT, 1);
		responder.start();
		url = "http://127.0.0.1:" + responder.getPort() + "/";
	}

	private X509Certificate issue(int serial) throws Exception {
		// Valid for one day (86,400,000 ms) from TestPki.NOW and signed with the CA's key, so it
		// chains to pki.ca.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(pki.ca, BigInteger.valueOf(serial),
				TestPki.NOW, new Date(TestPki.NOW.getTime() + 86400000L), TestPki.name("CN=user " + serial + ", C=KR"),
				pki.user.getPublicKey()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.caKey.getPrivate())));
	}

	/** a request for the good, the revoked and the unknown certificate, with a nonce */
	public OCSPRequest request() throws Exception {
		OCSPRequest req = new OCSPRequest();
		// The three single requests go in this order: good, revoked, unknown.
		for (X509Certificate c : new X509Certificate[] { good, revoked, unknown })
			req.addRequest(new CertID(pki.ca, c));
		Nonce nonce = new Nonce();
		nonce.setNonce(NONCE);
		req.addExtension(nonce);
		return req;
	}
}
