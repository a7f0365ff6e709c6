/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): PKCS#7 SignedData (RFC 2315 9.1),
 * { version, digestAlgorithms, contentInfo, [0] certificates, [1] crls, signerInfos }, written with
 * BouncyCastle's ASN.1 classes in the order given; signatures by BouncyCastle or the provider named.
 * sign() adds a signer (contentType, signingTime, messageDigest signed) and its certificate; setContent() with
 * a SignedData takes over its content, certificates and signers, so that sign() adds a parallel signer.
 * Verification checks each signer against its certificate in the SignedData (or the key manager's) and its
 * messageDigest against the content; a SignedData without content cannot be verified.
 */
package com.lordara.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.paccel.INISAFEPaccelClient;

public class SignedData extends PKCS7Type {

	private int version = 1;
	private final Vector<AlgorithmIdentifier> digestAlgorithms = new Vector<AlgorithmIdentifier>();
	private ContentInfo contentInfo = new ContentInfo();
	private final Vector<X509Certificate> certificates = new Vector<X509Certificate>();
	private ASN1Set crls;
	private final Vector<SignerInfo> signerInfos = new Vector<SignerInfo>();

	public SignedData() {
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void addMessageDigestAlgorithm(AlgorithmID alg) throws ASN1Exception {
		AlgorithmIdentifier a = toBC(alg);
		for (int i = 0; i < digestAlgorithms.size(); i++)
			if (digestAlgorithms.get(i).getAlgorithm().equals(a.getAlgorithm()))
				return;
		digestAlgorithms.add(a);
	}

	/** the content to sign; a SignedData given here brings its content, certificates and signers along */
	public void setContent(PKCS7Type content) {
		if (content instanceof SignedData) {
			SignedData old = (SignedData) content;
			contentInfo = old.contentInfo;
			digestAlgorithms.addAll(old.digestAlgorithms);
			certificates.addAll(old.certificates);
			crls = old.crls;
			signerInfos.addAll(old.signerInfos);
			return;
		}
		contentInfo = new ContentInfo();
		contentInfo.setContent(content);
	}

	public PKCS7Type getContent() {
		return contentInfo.getContent();
	}

	/** the inner ContentInfo (the signed content) */
	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public Vector<X509Certificate> getCertificatesAsVector() {
		return certificates;
	}

	public Enumeration<X509Certificate> getCertificates() {
		return certificates.elements();
	}

	public void addCertificate(X509Certificate cert) {
		if (!certificates.contains(cert))
			certificates.add(cert);
	}

	public Enumeration<SignerInfo> getSignerInfos() {
		return signerInfos.elements();
	}

	public void addSignerInfo(SignerInfo si) {
		signerInfos.add(si);
	}

	public void sign(SigningSigner[] signers) throws PKCS7Exception {
		sign(signers, null, false);
	}

	public void sign(SigningSigner[] signers, String sigAlg) throws PKCS7Exception {
		sign(signers, sigAlg, false);
	}

	/** signs the content; with isHash the content is already the message digest */
	public void sign(SigningSigner[] signers, String sigAlg, boolean isHash) throws PKCS7Exception {
		byte[] content = content();
		if (content == null)
			throw new PKCS7Exception("no content to sign");
		for (int i = 0; i < signers.length; i++)
			add(signers[i], sigAlg, isHash ? content : digest(signers[i].getSignerInfo().getDigestAlgorithm(), content));
	}

	/**
	 * Signs as sign() does; without content, the new signer signs the messageDigest of a signer already there
	 * with the same digest algorithm.
	 */
	public void signWithOutPlainData(SigningSigner[] signers, String sigAlg, boolean isHash) throws PKCS7Exception {
		if (content() != null) {
			sign(signers, sigAlg, isHash);
			return;
		}
		for (int i = 0; i < signers.length; i++) {
			String alg = signers[i].getSignerInfo().getDigestAlgorithm().getAlg();
			byte[] md = null;
			for (int j = 0; j < signerInfos.size() && md == null; j++)
				if (signerInfos.get(j).getDigestAlgorithm().getAlg().equals(alg))
					md = signerInfos.get(j).getMessageDigest();
			if (md == null)
				throw new PKCS7Exception("no content and no signer with the digest algorithm " + alg);
			add(signers[i], sigAlg, md);
		}
	}

	private void add(SigningSigner ss, String sigAlg, byte[] messageDigest) throws PKCS7Exception {
		SignerInfo si = ss.getSignerInfo();
		try {
			si.setAttrContentType(new ASN1OID(contentInfo.type().getId()));
			if (ss.getSigningTime() != null)
				si.setSigningTime(ss.getSigningTime());
			si.setAttrMessageDigest(messageDigest);
			si.sign(ss.getKey(), sigAlg);
			addMessageDigestAlgorithm(si.getDigestAlgorithm());
		} catch (GeneralSecurityException | ASN1Exception | IllegalArgumentException e) {
			throw new PKCS7Exception("signing failed: " + e);
		}
		addCertificate(ss.getCertificate());
		signerInfos.add(si);
	}

	private byte[] content() {
		PKCS7Type c = contentInfo.getContent();
		return (c instanceof Data) ? ((Data) c).getRawContent() : null;
	}

	private static byte[] digest(AlgorithmID alg, byte[] data) throws PKCS7Exception {
		try {
			return MessageDigest.getInstance(alg.getAlgName(), BC).digest(data);
		} catch (GeneralSecurityException e) {
			throw new PKCS7Exception(e.toString());
		}
	}

	/** how a signature is checked: by a JCA provider or by the Paccel client */
	private interface Check {
		boolean verify(SignerInfo si, PublicKey key, byte[] tbs, byte[] sig) throws Exception;
	}

	public VerifyingSigner[] verify(PKCS7KeyManager km) throws PKCS7Exception {
		return verify(km, (String) null);
	}

	public VerifyingSigner[] verify(PKCS7KeyManager km, final String provider) throws PKCS7Exception {
		return verify(km, new Check() {
			public boolean verify(SignerInfo si, PublicKey key, byte[] tbs, byte[] sig) throws Exception {
				Signature s = si.verifier(provider);
				s.initVerify(key);
				s.update(tbs);
				return s.verify(sig);
			}
		});
	}

	/** the signatures are checked by the Paccel client (mechanisms SHA1withRSA and SHA256withRSA) */
	public VerifyingSigner[] verify(PKCS7KeyManager km, final INISAFEPaccelClient paccel) throws PKCS7Exception {
		return verify(km, new Check() {
			public boolean verify(SignerInfo si, PublicKey key, byte[] tbs, byte[] sig) throws Exception {
				String name = si.signatureName();
				int mech = name.equals("SHA1withRSA") ? 0x51600000 : name.equals("SHA256withRSA") ? 0x52600000 : 0;
				return paccel.verify(mech, key, tbs, sig);
			}
		});
	}

	private VerifyingSigner[] verify(PKCS7KeyManager km, Check check) throws PKCS7Exception {
		byte[] content = content();
		VerifyingSigner[] vs = new VerifyingSigner[signerInfos.size()];
		for (int i = 0; i < vs.length; i++) {
			SignerInfo si = signerInfos.get(i);
			X509Certificate cert = signerCertificate(km, si.getIssuerAndSerialNumber());
			if (cert == null)
				throw new PKCS7Exception("no certificate of the signer " + si.getIssuerAndSerialNumber());
			if (content == null)
				throw new PKCS7Exception("the SignedData has no content to verify against");
			boolean ok;
			try {
				byte[] tbs = content;
				ok = true;
				if (si.hasAuthenticatedAttributes()) {
					ok = MessageDigest.isEqual(digest(si.getDigestAlgorithm(), content), si.getMessageDigest());
					tbs = si.getDERAuthAttrs();
				}
				ok = ok && check.verify(si, cert.getPublicKey(), tbs, si.getEncryptedDigest());
			} catch (SignatureException e) {
				ok = false;
			} catch (Exception e) {
				throw new PKCS7Exception("verification failed: " + e);
			}
			vs[i] = new VerifyingSigner(si, ok);
		}
		return vs;
	}

	private X509Certificate signerCertificate(PKCS7KeyManager km, IssuerAndSerialNumber sid) {
		Vector<X509Certificate> candidates = new Vector<X509Certificate>(certificates);
		if (km != null && km.getCertificate() != null)
			candidates.add(0, km.getCertificate());
		for (int i = 0; i < candidates.size(); i++) {
			IssuerAndSerialNumber c = new IssuerAndSerialNumber();
			c.set(candidates.get(i));
			if (c.equals(sid))
				return candidates.get(i);
		}
		return null;
	}

	/** encodes; with removeUnauthenticated the signers lose their unauthenticated attributes first */
	public void encode(ASN1Encoder enc, boolean removeUnauthenticated) throws ASN1Exception {
		if (removeUnauthenticated)
			for (int i = 0; i < signerInfos.size(); i++)
				signerInfos.get(i).removeUnauthenticatedAttributes();
		encode(enc);
	}

	ASN1ObjectIdentifier type() {
		return CMSObjectIdentifiers.signedData;
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(version));
		v.add(new DLSet(digestAlgorithms.toArray(new ASN1Encodable[0])));
		v.add(contentInfo.toASN1());
		if (!certificates.isEmpty()) {
			ASN1EncodableVector c = new ASN1EncodableVector();
			try {
				for (int i = 0; i < certificates.size(); i++)
					c.add(parse(certificates.get(i).getEncoded()));
			} catch (CertificateEncodingException e) {
				throw new ASN1Exception(e.toString());
			}
			v.add(new DERTaggedObject(false, 0, new DLSet(c)));
		}
		if (crls != null)
			v.add(new DERTaggedObject(false, 1, crls));
		ASN1EncodableVector s = new ASN1EncodableVector();
		for (int i = 0; i < signerInfos.size(); i++)
			s.add(signerInfos.get(i).toASN1());
		v.add(new DLSet(s));
		return new DLSequence(v);
	}

	void fromASN1(ASN1Encodable o) throws ASN1Exception {
		org.bouncycastle.asn1.cms.SignedData sd;
		try {
			sd = org.bouncycastle.asn1.cms.SignedData.getInstance(o);
			version = sd.getVersion().intValueExact();
			digestAlgorithms.clear();
			for (int i = 0; i < sd.getDigestAlgorithms().size(); i++)
				digestAlgorithms.add(AlgorithmIdentifier.getInstance(sd.getDigestAlgorithms().getObjectAt(i)));
		} catch (IllegalArgumentException | ArithmeticException e) {
			throw badStructure("SignedData", e);
		}
		contentInfo = new ContentInfo();
		contentInfo.fromASN1(sd.getEncapContentInfo());
		certificates.clear();
		if (sd.getCertificates() != null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				for (int i = 0; i < sd.getCertificates().size(); i++) {
					ASN1Encodable c = sd.getCertificates().getObjectAt(i);
					if (c instanceof ASN1Sequence)
						certificates.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded(c))));
				}
			} catch (CertificateException e) {
				throw new ASN1Exception(e.toString());
			}
		}
		crls = sd.getCRLs();
		signerInfos.clear();
		for (int i = 0; i < sd.getSignerInfos().size(); i++)
			signerInfos.add(SignerInfo.fromASN1(sd.getSignerInfos().getObjectAt(i)));
	}
}
