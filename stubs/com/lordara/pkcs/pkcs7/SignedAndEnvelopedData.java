/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): PKCS#7 SignedAndEnvelopedData
 * (RFC 2315 11.1), which neither BouncyCastle (CMS dropped it) nor the JDK has. A plain replacement: it decodes
 * { version, recipientInfos, digestAlgorithms, encryptedContentInfo, [0] certificates, [1] crls, signerInfos },
 * takes more certificates and encodes it again; it neither signs, encrypts nor opens.
 */
package com.lordara.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

import com.lordara.asn1.ASN1Exception;

public class SignedAndEnvelopedData extends PKCS7Type {

	/** version, recipientInfos, digestAlgorithms, encryptedContentInfo */
	private final Vector<ASN1Encodable> head = new Vector<ASN1Encodable>();
	private ASN1EncodableVector certificates = new ASN1EncodableVector();
	private ASN1Set crls;
	private ASN1Encodable signerInfos;

	public SignedAndEnvelopedData() {
	}

	/** the CRLs it carries */
	public Vector<X509CRL> getCRLsAsVector() throws CRLException, CertificateException, ASN1Exception {
		Vector<X509CRL> v = new Vector<X509CRL>();
		if (crls != null)
			for (int i = 0; i < crls.size(); i++)
				v.add((X509CRL) CertificateFactory.getInstance("X.509")
						.generateCRL(new ByteArrayInputStream(encoded(crls.getObjectAt(i)))));
		return v;
	}

	public void addCertificate(X509Certificate cert) throws CertificateEncodingException, ASN1Exception {
		certificates.add(parse(cert.getEncoded()));
	}

	ASN1ObjectIdentifier type() {
		return CMSObjectIdentifiers.signedAndEnvelopedData;
	}

	ASN1Encodable toASN1() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < head.size(); i++)
			v.add(head.get(i));
		if (certificates.size() > 0)
			v.add(new DERTaggedObject(false, 0, new DLSet(certificates)));
		if (crls != null)
			v.add(new DERTaggedObject(false, 1, crls));
		v.add(signerInfos);
		return new DLSequence(v);
	}

	void fromASN1(ASN1Encodable o) throws ASN1Exception {
		try {
			ASN1Sequence s = ASN1Sequence.getInstance(o);
			if (s.size() < 5)
				throw new ASN1Exception("not a SignedAndEnvelopedData: " + s.size() + " fields");
			head.clear();
			certificates = new ASN1EncodableVector();
			for (int i = 0; i < 4; i++)
				head.add(s.getObjectAt(i));
			for (int i = 4; i < s.size() - 1; i++) {
				ASN1TaggedObject t = ASN1TaggedObject.getInstance(s.getObjectAt(i));
				ASN1Set set = ASN1Set.getInstance(t, false);
				if (t.getTagNo() == 0)
					for (int j = 0; j < set.size(); j++)
						certificates.add(set.getObjectAt(j));
				else
					crls = set;
			}
			signerInfos = ASN1Set.getInstance(s.getObjectAt(s.size() - 1));
		} catch (IllegalArgumentException e) {
			throw badStructure("SignedAndEnvelopedData", e);
		}
	}
}
