package com.lordara.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.junit.jupiter.api.Test;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.IssuingDistPoint;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;

/** What the callers (path validation, CRL checks, OCSP) rely on in the X.509 stand-ins. */
class X509StubsTest {

	private static X509CertImpl user() throws Exception {
		return new X509CertImpl(TestPki.get().user.getEncoded());
	}

	@Test
	void certificateLooksLikeTheJdks() throws Exception {
		X509Certificate jdk = TestPki.get().user;
		X509CertImpl c = user();
		assertEquals("SHA256withRSA", c.getSigAlgName());
		assertTrue(c.getSubjectDN() instanceof Name);
		assertEquals(jdk.getSubjectDN().toString(), c.getSubjectDN().toString());
		assertEquals(jdk.getIssuerDN().toString(), c.getIssuerDN().getName());
		assertArrayEquals(jdk.getExtensionValue("2.5.29.17"), c.getExtensionValue(new ASN1OID("2.5.29.17")));
		assertArrayEquals(jdk.getIssuerX500Principal().getEncoded(), ((Name) c.getIssuerDN()).getEncoded());
		assertFalse(c.isSelfSigned());
		assertTrue(new X509CertImpl(TestPki.get().ca.getEncoded()).isSelfSigned());
	}

	@Test
	void namesFromStringsEqualDecodedNames() throws Exception {
		X509CertImpl c = user();
		Name fromString = new Name(TestPki.get().user.getSubjectDN().getName());
		assertEquals(c.getSubjectDN(), fromString);
		assertEquals(c.getSubjectDN().hashCode(), fromString.hashCode());
		assertEquals(c.getSubjectDN().toString(), fromString.toString());
		assertEquals(fromString, new Name(fromString.toString(true)));
		assertEquals("홍길동", fromString.get("CN")[0]);
		assertNotEquals(fromString, new Name(TestPki.CA_DN));
		assertTrue(new Name("").isNullDN());
	}

	@Test
	void oidEqualsItsDottedString() {
		ASN1OID oid = new ASN1OID("1.2.410.200004.10.1.1");
		assertTrue(oid.equals("1.2.410.200004.10.1.1"));
		Hashtable<ASN1OID, String> t = new Hashtable<ASN1OID, String>();
		t.put(oid, "vid");
		assertEquals("vid", t.get(new ASN1OID("1.2.410.200004.10.1.1")));
		assertEquals("1.2.410.200004.5.2.1.2", new ASN1OID("1.2.410.200004.5.2.1.2").getName());
		assertTrue(PolicyInfo.anyPolicy.equals("2.5.29.32.0"));
	}

	@Test
	void generalNamesGiveBareValues() throws Exception {
		X509Certificate u = TestPki.get().user;
		AuthorityInfoAccess aia = new AuthorityInfoAccess(u.getExtensionValue("1.3.6.1.5.5.7.1.1"));
		GeneralName[] ocsp = aia.get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
		assertEquals(1, ocsp.length);
		assertEquals(6, ocsp[0].getType());
		assertEquals(TestPki.OCSP_URL, ocsp[0].toString());
		AccessDescription ad = (AccessDescription) aia.elements().nextElement();
		assertTrue(ad.getMethod().equals("1.3.6.1.5.5.7.48.1"));

		ArrayList<String> dps = new ArrayList<String>();
		for (Enumeration e = new CRLDistPoints(u.getExtensionValue("2.5.29.31")).elements(); e.hasMoreElements();) {
			DistPoint dp = (DistPoint) e.nextElement();
			GeneralName gn = dp.getFullName().elementAt(0);
			dps.add(gn.getType() + ":" + gn);
		}
		assertEquals("[6:" + TestPki.CRL_URL + ", 4:" + TestPki.CA_DN + "]", dps.toString());

		Enumeration e = new SubjectAltName(u.getExtensionValue("2.5.29.17")).elements();
		assertEquals("hong@example.com", e.nextElement().toString());
		GeneralName dn = new GeneralName(new Name(TestPki.CA_DN));
		assertTrue(dn.equals(new Name("CN=Test Root CA,O=Lordara Test,C=KR")));
	}

	@Test
	void constraintConventions() throws Exception {
		BasicConstraints caBc = new BasicConstraints(TestPki.get().ca.getExtensionValue("2.5.29.19"));
		assertTrue(caBc.isCA());
		assertEquals(Integer.MAX_VALUE, caBc.getPathLen());
		assertEquals(2, new BasicConstraints(wrap(new org.bouncycastle.asn1.x509.BasicConstraints(2))).getPathLen());
		assertEquals(-1, new BasicConstraints(wrap(new org.bouncycastle.asn1.x509.BasicConstraints(false))).getPathLen());

		assertTrue(new KeyUsage(TestPki.get().ca.getExtensionValue("2.5.29.15")).isProperUsage(1024));
		KeyUsage userKu = new KeyUsage(TestPki.get().user.getExtensionValue("2.5.29.15"));
		assertFalse(userKu.isProperUsage(1024));
		assertTrue(userKu.isProperUsage(0x8000 | 0x4000));

		CertificatePolicies cp = new CertificatePolicies(TestPki.get().user.getExtensionValue("2.5.29.32"));
		assertEquals(TestPki.POLICY, cp.getPolicyIDs()[0].get());
		assertNotNull(cp.getPolicy(new ASN1OID(TestPki.POLICY)).elementsQualifiers().nextElement());
	}

	@Test
	void reasonsAbsentMeanAllReasons() throws Exception {
		DistPoint none = new DistPoint();
		for (int i = 0; i <= 8; i++)
			assertTrue(none.isAReason(i));
		Enumeration e = new CRLDistPoints(TestPki.get().user.getExtensionValue("2.5.29.31")).elements();
		assertTrue(((DistPoint) e.nextElement()).isAReason(5));
		DistPoint keyCompromise = (DistPoint) e.nextElement();
		assertTrue(keyCompromise.isAReason(1));
		assertFalse(keyCompromise.isAReason(2));

		X509CRLImpl crl = new X509CRLImpl(TestPki.get().crl);
		IssuingDistPoint idp = new IssuingDistPoint(crl.getExtensionValue("2.5.29.28"));
		assertTrue(idp.containReason(1) && idp.containReason(2));
		assertFalse(idp.containReason(3));
	}

	@Test
	void nameConstraintSubtrees() throws Exception {
		Name subject = new Name(TestPki.USER_DN);
		GeneralSubTrees widest = GeneralSubTrees.getWidestSubTrees();
		boolean within = false;
		for (int i = 0; i < widest.size(); i++)
			within |= subject.constrains(widest.getName(i).getGeneralNameInterface()) == 1;
		assertTrue(within);

		GeneralSubtree[] permitted = { new GeneralSubtree(new org.bouncycastle.asn1.x509.GeneralName(TestPki.name("O=Lordara Test, C=KR"))),
				new GeneralSubtree(new org.bouncycastle.asn1.x509.GeneralName(2, ".example.com")) };
		NameConstraints nc = new NameConstraints(wrap(new org.bouncycastle.asn1.x509.NameConstraints(permitted, null)));
		assertEquals(0, nc.getExcludedSubTrees().size());
		GeneralSubTrees t = widest.intersect(nc.getPermittedSubTrees());
		assertEquals(widest.size(), t.size());
		GeneralName dir = null, dns = null;
		for (int i = 0; i < t.size(); i++) {
			if (t.getName(i).getType() == 4)
				dir = t.getName(i);
			if (t.getName(i).getType() == 2)
				dns = t.getName(i);
		}
		assertEquals(1, subject.constrains(dir.getGeneralNameInterface()));
		assertEquals(3, new Name("CN=Other, O=Elsewhere, C=KR").constrains(dir.getGeneralNameInterface()));
		assertEquals(2, dir.getGeneralNameInterface().constrains(subject));
		GeneralName host = new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(2, "www.example.com"));
		assertEquals(1, host.getGeneralNameInterface().constrains(dns.getGeneralNameInterface()));
		assertEquals(-1, host.getGeneralNameInterface().constrains(subject));

		GeneralSubTrees excluded = new GeneralSubTrees();
		excluded.union(nc.getPermittedSubTrees());
		assertEquals(2, excluded.size());
	}

	@Test
	void factoryReadsBase64AndYieldsTheStandIns() throws Exception {
		X509CertificateFactory f = new X509CertificateFactory();
		String b64 = Base64.getEncoder().encodeToString(TestPki.get().user.getEncoded());
		X509Certificate c = (X509Certificate) f.engineGenerateCertificate(new ByteArrayInputStream(b64.getBytes()));
		assertTrue(c instanceof X509CertImpl);
		assertEquals(TestPki.USER_SERIAL, c.getSerialNumber());
		assertTrue(f.engineGenerateCRL(new ByteArrayInputStream(TestPki.get().crl)) instanceof X509CRLImpl);

		X509CRLEntry entry = new X509CRLImpl(TestPki.get().crl).getRevokedCertificate(BigInteger.valueOf(0x99));
		assertEquals(5, new CRLReason(entry.getExtensionValue("2.5.29.21")).getCRLReason());
	}

	private static byte[] wrap(org.bouncycastle.asn1.ASN1Object value) throws Exception {
		return new DEROctetString(value).getEncoded();
	}
}
