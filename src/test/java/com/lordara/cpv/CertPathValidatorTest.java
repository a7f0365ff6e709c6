/*
 * Runs CertPathValidator on chains built from the TestPKI root, sub CA and end entities. The
 * validate helper gives the builder the chain end entity first, ROOT as the only trusted
 * certificate, no status checking and one initial user policy, then validates the built context.
 * One test checks a good chain's trust anchor, public key and policy tree. Another changes a
 * single certificate or the policy in each case, so that every check fails with its own exception.
 * The last leaves out the trust manager.
 */
package com.lordara.cpv;

import static com.lordara.cpv.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.junit.jupiter.api.Test;

import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;

class CertPathValidatorTest {

	/**
	 * These are shared by all tests; SUB is the issuer that ee() certificates chain to.
	 */
	static final X509Certificate ROOT = root().build(), SUB = sub().build();

	/** validates the chain (end entity first) with the root trusted, no status check, the policies given */
	static CertPathValidateResult validate(String policy, X509Certificate... chain) throws Exception {
		DefaultTrustManagerParameters trust = new DefaultTrustManagerParameters();
		trust.addTrustCert(ROOT);
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setCertChain(chain);
		params.setTrustManager(TrustManager.getInstance("Default", trust));
		// There is no CRL or OCSP lookup, so faults come only from the path checks.
		params.setCheckCertStatus(false);
		params.addUserInitialPolicy(policy);
		// The Default builder turns the parameters into the context that the validator works on.
		CertPathContext context = CertPathBuilder.getInstance("Default").build(params);
		return new CertPathValidator(context).validate();
	}

	@Test
	void goodChainValidatesAndGivesThePolicyTree() throws Exception {
		X509Certificate ee = ee("Hong Gildong").build();
		CertPathValidateResult result = validate(ANY_POLICY, ee, SUB, ROOT);

		assertEquals(ROOT, result.getTrustAnchorCert());
		// The result's public key is the end entity's, from the first certificate of the chain.
		assertArrayEquals(EE_KEY.getPublic().getEncoded(), result.getPublicKey().getEncoded());
		PolicyNode tree = result.getPolicyTree();
		assertNull(tree.getParent());
		// anyPolicy (initial) - anyPolicy (root) - anyPolicy (sub CA) - the end entity's policy
		String[] lines = tree.toString().split("\n");
		assertEquals(4, lines.length, tree.toString());
		assertTrue(lines[3].trim().startsWith(KOREAN_POLICY), lines[3]);

		// the end entity's policy asked for explicitly is there too
		assertNotNull(validate(KOREAN_POLICY, ee, SUB, ROOT).getPolicyTree());
	}

	@Test
	void eachFaultFailsWithItsOwnException() throws Exception {
		Date past = new Date(System.currentTimeMillis() - 30L * DAY);
		// This certificate was valid for a single day that ended 30 days ago, so the time check
		// fails while the rest of the chain is good.
		X509Certificate expired = ee("Expired").validity(new Date(past.getTime() - DAY), past).build();
		assertThrows(CertTimeVerifyFailException.class, () -> validate(ANY_POLICY, expired, SUB, ROOT));

		assertThrows(CertSigVerifyFailException.class, () -> validate(ANY_POLICY, forged("Forged").build(), SUB, ROOT));

		// an issuer that is no CA
		X509Certificate notCA = new Cert(SUB_DN, SUB_KEY.getPublic(), ROOT_DN, ROOT_KEY.getPrivate(), ROOT_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign).policies(ANY_POLICY).build();
		// notCA has SUB's subject and key, so the end entity still chains to it, but it is marked
		// as no CA.
		assertThrows(NotCACertificateException.class, () -> validate(ANY_POLICY, ee("A").build(), notCA, ROOT));

		// a sub CA without cRLSign, an end entity with data encipherment only
		X509Certificate noCrlSign = new Cert(SUB_DN, SUB_KEY.getPublic(), ROOT_DN, ROOT_KEY.getPrivate(), ROOT_KEY.getPublic())
				.ca(null).keyUsage(KeyUsage.keyCertSign).policies(ANY_POLICY).build();
		assertThrows(KeyUsageViolateException.class, () -> validate(ANY_POLICY, ee("B").build(), noCrlSign, ROOT));
		X509Certificate dataOnly = new Cert(dn("C", "People"), EE_KEY.getPublic(), SUB_DN, SUB_KEY.getPrivate(), SUB_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.dataEncipherment).build();
		assertThrows(KeyUsageViolateException.class, () -> validate(ANY_POLICY, dataOnly, SUB, ROOT));

		// the sub CA allows no CA below it
		X500Name sub2 = dn("Test Sub CA 2", null);
		X509Certificate sub0 = new Cert(SUB_DN, SUB_KEY.getPublic(), ROOT_DN, ROOT_KEY.getPrivate(), ROOT_KEY.getPublic())
				.ca(0).keyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).policies(ANY_POLICY).build();
		// subSub is signed with SUB_KEY, so it fits under either sub0 or SUB, since both carry
		// that key.
		X509Certificate subSub = new Cert(sub2, EE_KEY.getPublic(), SUB_DN, SUB_KEY.getPrivate(), SUB_KEY.getPublic())
				.ca(null).keyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).policies(ANY_POLICY).build();
		// deep is signed with EE_KEY, the key that subSub certifies, so deep chains to subSub.
		X509Certificate deep = new Cert(dn("Deep", "People"), EE_KEY.getPublic(), sub2, EE_KEY.getPrivate(), EE_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.digitalSignature).policies(KOREAN_POLICY).build();
		// sub0 allows a path length of 0, yet subSub is a CA below it.
		assertThrows(MaxPathLengthLimitException.class, () -> validate(ANY_POLICY, deep, subSub, sub0, ROOT));
		assertNotNull(validate(ANY_POLICY, deep, subSub, SUB, ROOT)); // the same path without the limit

		// the sub CA permits names under OU=People only
		X509Certificate permitting = sub().permitted(
				new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR").addRDN(BCStyle.O, "Test").addRDN(BCStyle.OU, "People").build())
				.build();
		assertNotNull(validate(ANY_POLICY, ee("Inside").build(), permitting, ROOT));
		X509Certificate outside = new Cert(dn("Outside", "Others"), EE_KEY.getPublic(), SUB_DN, SUB_KEY.getPrivate(), SUB_KEY.getPublic())
				.notCA().keyUsage(KeyUsage.digitalSignature).build();
		// This certificate has the same key and issuer as an inside end entity; only its subject
		// differs, and that subject falls outside the permitted subtree.
		assertThrows(NameConstraintsViolationException.class, () -> validate(ANY_POLICY, outside, permitting, ROOT));
		// the sub CA permits DNS names under example.com only: each alternative name must be inside
		X509Certificate dnsPermitting = sub().ext(Extension.nameConstraints, new NameConstraints(
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(GeneralName.dNSName, "example.com")) }, null)).build();
		X509Certificate oneOutside = ee("Two names").ext(Extension.subjectAlternativeName, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.dNSName, "a.example.com"), new GeneralName(GeneralName.dNSName, "b.example.org") })).build();
		// dnsPermitting permits DNS example.com and excludes nothing. a.example.com is inside but
		// b.example.org is not, and one name outside is enough to fail.
		assertThrows(NameConstraintsViolationException.class, () -> validate(ANY_POLICY, oneOutside, dnsPermitting, ROOT));

		// a policy the chain does not carry, explicitly required
		assertThrows(ExplicitPolicyRequiredException.class, () -> validate("1.2.3.4", ee("D").build(), SUB, ROOT));
	}

	@Test
	void noTrustManagerGivesNoTrustAnchor() throws Exception {
		// There is no setTrustManager call. The builder still builds, and the missing anchor shows
		// up only when validate runs.
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setCertChain(new X509Certificate[] { ee("E").build(), SUB });
		params.setCheckCertStatus(false);
		CertPathContext context = CertPathBuilder.getInstance("Default").build(params);
		assertThrows(InvalidTrustAnchorException.class, () -> new CertPathValidator(context).validate());
	}
}
