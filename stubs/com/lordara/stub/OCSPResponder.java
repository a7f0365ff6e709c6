/*
 * Stand-in for the OCSP responder that core.x509.OCSPHandler asks through core.ocsp.net.HttpOCSPRequest
 * (RFC 6960; HTTP POST of the DER request as in its appendix A): BouncyCastle's OCSP classes behind the JDK's
 * HttpServer on 127.0.0.1. It answers for the certificates it is given, good or revoked (time and reason), and
 * unknown for any other; it signs with an RSA key it makes at start (its self-signed responder certificate goes
 * with each response, the responder ID is by key) and echoes the request's nonce. A request it cannot read,
 * or one that asks about no certificate, gets malformedRequest.
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.OCSPResponder <port, 0 = any free> <issuer certificate>
 *        [good|revoked <certificate>]...
 */
package com.lordara.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OCSPResponder implements HttpHandler
{
	private final HttpServer server;
	private final KeyPair key;
	private final X509CertificateHolder responderCert;
	private final DigestCalculatorProvider digests;
	private final List<Object[]> known = new ArrayList<Object[]>();	// {issuer, serial, status (null: good)}

	public OCSPResponder(int port) throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		key = g.generateKeyPair();
		X500Name name = new X500Name("CN=OCSP Responder stand-in, O=Lordara Test, C=KR");
		Date now = new Date();
		// The responder certificate is self-signed with a new key, unlike an RFC 6960 responder,
		// which signs either as the CA itself or with a certificate the CA issued for OCSP
		// signing.
		responderCert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000L),
				new Date(now.getTime() + 365L * 86400000L), name, key.getPublic()).build(signer());
		digests = new JcaDigestCalculatorProviderBuilder().build();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	private ContentSigner signer() throws Exception
	{
		return new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate());
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** The certificate of the key that signs the responses. */
	public X509Certificate getResponderCertificate() throws Exception
	{
		return new JcaX509CertificateConverter().getCertificate(responderCert);
	}

	public synchronized void good(X509Certificate issuer, X509Certificate cert) throws Exception
	{
		known.add(new Object[] { new JcaX509CertificateHolder(issuer), cert.getSerialNumber(), null });
	}

	/** reason: a CRLReason code, or -1 for none */
	public synchronized void revoked(X509Certificate issuer, X509Certificate cert, Date time, int reason) throws Exception
	{
		known.add(new Object[] { new JcaX509CertificateHolder(issuer), cert.getSerialNumber(),
				reason < 0 ? new RevokedStatus(time) : new RevokedStatus(time, reason) });
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try {
			if(!"POST".equals(ex.getRequestMethod())) {
				// Only POST is answered here, and any other method gets 405, while RFC 6960 also
				// lets a client send the base64 request in the URL of a GET.
				ex.sendResponseHeaders(405, -1);
				return;
			}
			byte[] body;
			try(InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			byte[] res = answer(body).getEncoded();
			ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			ex.sendResponseHeaders(200, res.length);
			try(OutputStream out = ex.getResponseBody()) {
				out.write(res);
			}
		} catch(Exception e) {
			System.err.println("OCSPResponder: " + e);
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private synchronized OCSPResp answer(byte[] body) throws Exception
	{
		OCSPReq req;
		Req[] list;
		try {
			req = new OCSPReq(body);
			list = req.getRequestList();
		} catch(IOException | IllegalArgumentException e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null);
		}
		if(list.length == 0)
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null);

		BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(key.getPublic(), digests.get(CertificateID.HASH_SHA1));
		Date now = new Date();
		Date next = new Date(now.getTime() + 3600000L);
		for(Req r : list)
			b.addResponse(r.getCertID(), status(r.getCertID()), now, next);
		Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if(nonce != null)
			b.setResponseExtensions(new Extensions(nonce));
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(signer(), new X509CertificateHolder[] { responderCert }, now));
	}

	private CertificateStatus status(CertificateID id) throws Exception
	{
		for(Object[] k : known)
			if(id.getSerialNumber().equals(k[1]) && id.matchesIssuer((X509CertificateHolder) k[0], digests))
				return (CertificateStatus) k[2];
		return new UnknownStatus();
	}

	private static X509Certificate read(String file) throws Exception
	{
		try(InputStream in = new FileInputStream(file)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	public static void main(String[] args) throws Exception
	{
		if(args.length < 2 || args.length % 2 != 0) {
			System.err.println("usage: OCSPResponder <port> <issuer certificate> [good|revoked <certificate>]...");
			System.exit(2);
		}
		OCSPResponder r = new OCSPResponder(Integer.parseInt(args[0]));
		X509Certificate issuer = read(args[1]);
		for(int i = 2; i < args.length; i += 2) {
			// A certificate marked revoked on the command line is given the time this line runs
			// and no reason, while a real responder reports the revocation time and reason on
			// record.
			if("good".equals(args[i]))
				r.good(issuer, read(args[i + 1]));
			else if("revoked".equals(args[i]))
				r.revoked(issuer, read(args[i + 1]), new Date(), -1);
			else
				throw new IllegalArgumentException("good or revoked, not " + args[i]);
		}
		r.start();
		System.out.println("OCSPResponder on http://127.0.0.1:" + r.getPort() + "/");
	}
}
