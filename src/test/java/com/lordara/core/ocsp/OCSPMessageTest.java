/*
 * Builds OCSP messages with the project's model classes, encodes them to DER and reads them back.
 * The decoded values are checked through the model's own getters and through BouncyCastle's
 * parser. One test signs a BasicResponse with good, revoked and unknown statuses and three
 * extensions. Another reads request extensions whose values BouncyCastle encodes. A third keeps
 * unsuccessful responses and responses of an unknown type.
 */
package com.lordara.core.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.ocsp.extensions.AcceptableResponses;
import com.lordara.core.ocsp.extensions.ArchiveCutoff;
import com.lordara.core.ocsp.extensions.CrlID;
import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.core.ocsp.extensions.ServiceLocator;
import com.lordara.x509.TestPki;

/** The OCSP message model: OCSPResponse, BasicResponse, SingleResponse, CertID, ResponderID and the extensions. */
class OCSPMessageTest {

	@Test
	void buildsSignsEncodesDecodesAndVerifiesABasicResponse() throws Exception {
		// OCSPTestPki starts its responder, but this test never contacts it, so the responder is
		// stopped at once.
		OCSPTestPki t = new OCSPTestPki();
		t.responder.stop();
		TestPki pki = t.pki;
		// next is one day (86,400,000 ms) after now.
		Date now = TestPki.NOW, next = new Date(now.getTime() + 86400000L);

		BasicResponse b = new BasicResponse();
		ResponderID rid = new ResponderID();
		// The responder is identified by the CA's name; BouncyCastle later reads that same name
		// back as CA_DN.
		rid.setByName(pki.ca);
		b.setResponderID(rid);
		b.setProducedAt(now);
		// Status 0, with thisUpdate now and nextUpdate next. BouncyCastle reads it as the good
		// status, a null CertStatus.
		b.add(new CertID(pki.ca, t.good), 0, now, next);
		// Status 1 with REVOKED_AT, which BouncyCastle reads back as the revocation time.
		b.add(new CertID(pki.ca, t.revoked), 1, OCSPTestPki.REVOKED_AT, now, null);
		// Status 2, which BouncyCastle reads as UnknownStatus.
		b.add(new CertID(pki.ca, t.unknown), 2, now);
		Nonce nonce = new Nonce();
		nonce.setNonce(OCSPTestPki.NONCE);
		b.addExtension(nonce);
		b.addExtension(new ArchiveCutoff(OCSPTestPki.REVOKED_AT));
		b.addExtension(new CrlID("http://127.0.0.1/ca.crl", BigInteger.valueOf(7), now));
		b.addCert(pki.ca);
		// Signing comes after every add, so the responses and extensions are part of what is
		// signed.
		b.sign(pki.caKey.getPrivate(), new AlgorithmID("SHA256withRSA"));
		// Wrapped with SUCCESSFUL status, so the encoding carries response bytes.
		byte[] der = new OCSPResponse(OCSPResponse.SUCCESSFUL, b).getEncoded();

		// Parsing the DER again yields a BasicResponse, which must verify under the CA key.
		BasicResponse back = (BasicResponse) new OCSPResponse(der).getResponse();
		back.verify(pki.ca.getPublicKey());
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		// A fresh unrelated key makes verify throw OCSPException with "Bad Signature" rather than
		// return false.
		OCSPException bad = assertThrows(OCSPException.class, () -> back.verify(g.generateKeyPair().getPublic()));
		assertEquals("Bad Signature", bad.getMessage());
		assertEquals(now, back.getProducedAt());
		assertEquals(next, back.getResponseAt(0).getNextUpdate());
		// A newly built CertID compares equal to the decoded one, so equality is by value.
		assertEquals(new CertID(pki.ca, t.revoked), back.getResponseAt(1).getCertID());
		// Each extension value is fetched by OID and re-parsed through its class's byte-array
		// constructor.
		assertEquals(OCSPTestPki.REVOKED_AT, new ArchiveCutoff(back.getExtensionValue(ArchiveCutoff.OID)).getCutoff());
		CrlID crl = new CrlID(back.getExtensionValue(CrlID.OID));
		assertEquals("http://127.0.0.1/ca.crl", crl.getCRLUrl());
		assertEquals(BigInteger.valueOf(7), crl.getCRLNumber());
		assertEquals(now, crl.getCRLTime());

		// BouncyCastle reads the same: signature, responder, statuses, CertID hashes (RFC 6960)
		BasicOCSPResp bc = (BasicOCSPResp) new OCSPResp(der).getResponseObject();
		// BouncyCastle checks the signature with the same CA public key.
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pki.ca.getPublicKey())));
		assertEquals(TestPki.name(TestPki.CA_DN), bc.getResponderId().toASN1Primitive().getName());
		// BouncyCastle's CertificateID is built with SHA-1. An identical encoding means the
		// project's CertID hashed the issuer with SHA-1 and carries the revoked certificate's
		// serial.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(pki.ca), t.revoked.getSerialNumber());
		assertEquals(id.toASN1Primitive(), bc.getResponses()[1].getCertID().toASN1Primitive());
		// BouncyCastle represents the good status as null.
		assertNull(bc.getResponses()[0].getCertStatus());
		assertEquals(OCSPTestPki.REVOKED_AT, ((RevokedStatus) bc.getResponses()[1].getCertStatus()).getRevocationTime());
		assertTrue(bc.getResponses()[2].getCertStatus() instanceof UnknownStatus);
		// The nonce extension's octets are exactly the raw NONCE bytes.
		assertArrayEquals(OCSPTestPki.NONCE, bc.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce).getExtnValue().getOctets());
	}

	/** The request extensions: AcceptableResponses, and a ServiceLocator value made by BouncyCastle */
	@Test
	void readsTheRequestExtensions() throws Exception {
		// The RFC2560 constant's value survives being parsed again.
		AcceptableResponses ar = new AcceptableResponses(AcceptableResponses.RFC2560.getExtValue());
		assertTrue(ar.isAcceptableType("1.3.6.1.5.5.7.48.1.1"));
		// isAcceptableType accepts the dotted OID or the name, and rejects any other OID.
		assertTrue(ar.isAcceptableType("BasicOCSPResponse"));
		assertFalse(ar.isAcceptableType("1.2.3.4"));
		// The value is encoded as a SEQUENCE holding the basic response OID.
		assertArrayEquals(new DERSequence(OCSPObjectIdentifiers.id_pkix_ocsp_basic).getEncoded(), ar.getExtValue());

		// A ServiceLocator value: a SEQUENCE of the issuer name and an AuthorityInformationAccess
		// with one OCSP URI.
		byte[] value = new DERSequence(new ASN1Encodable[] { TestPki.name(TestPki.CA_DN), new AuthorityInformationAccess(
				new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier,
						"http://127.0.0.1/ocsp"))) }).getEncoded();
		ServiceLocator sl = new ServiceLocator(value);
		assertEquals(TestPki.CA_DN, sl.getIssuer().toString());
		// get with the OCSP access-method OID returns its locations; the first is the URI.
		assertEquals("http://127.0.0.1/ocsp", sl.get(new ASN1OID("1.3.6.1.5.5.7.48.1"))[0].toString());
		// getExtValue re-encodes the parsed value byte for byte.
		assertArrayEquals(value, sl.getExtValue());
	}

	/** A response other than successful has no response bytes; an unknown response type is kept raw and not verified */
	@Test
	void keepsUnsuccessfulAndUnknownResponses() throws Exception {
		// A TRY_LATER response carries no response bytes, so after a round trip its type is null.
		OCSPResponse later = new OCSPResponse(new OCSPResponse(OCSPResponse.TRY_LATER).getEncoded());
		assertEquals(OCSPResponse.TRY_LATER, later.getStatus());
		assertNull(later.getResponseType());

		RAWResponse raw = new RAWResponse();
		// The OID and the four bytes are kept as given by RAWResponse.
		raw.set(new ASN1OID("1.2.410.200004.99"), new byte[] { 4, 2, 1, 2 });
		OCSPResponse back = new OCSPResponse(new OCSPResponse(OCSPResponse.SUCCESSFUL, raw).getEncoded());
		assertEquals("1.2.410.200004.99", back.getResponseType());
		assertTrue(back.getResponse() instanceof RAWResponse);
		assertArrayEquals(new byte[] { 4, 2, 1, 2 }, back.getResponse().getEncoded());
		// A raw response exposes no single responses.
		assertFalse(back.getResponse().getResponses().hasMoreElements());
		// Verifying a raw response always throws, since there is nothing it can check.
		assertThrows(OCSPException.class, () -> back.getResponse().verify(TestPki.get().ca.getPublicKey()));
	}
}
