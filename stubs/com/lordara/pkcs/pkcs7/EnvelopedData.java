/*
 * Stand-in for the maker's PKCS#7 library (com.lordara.pkcs.pkcs7): PKCS#7 EnvelopedData, made and opened by
 * BouncyCastle's CMS (CMSEnvelopedDataGenerator, key transport recipients). The content cipher is the one
 * the AlgorithmID names (SEED-CBC, AES-CBC, ...) in CBC mode with PKCS#5 padding; its IV is the one given,
 * else the OCTET STRING in the AlgorithmID's parameters, else a random one. A content key may be given.
 */
package com.lordara.pkcs.pkcs7;

import java.security.cert.CertificateEncodingException;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.OutputEncryptor;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;

public class EnvelopedData extends PKCS7Type {

	private org.bouncycastle.asn1.cms.EnvelopedData env;
	private Data content;
	private byte[] plain;

	public EnvelopedData() {
	}

	public void setContent(Data content) {
		this.content = content;
	}

	/** the content after open(): a Data when the enveloped content is Data, else null */
	public Data getContent() {
		return content;
	}

	/** the enveloped content after open() as it was encrypted */
	public byte[] getPlainContent() {
		return plain;
	}

	/** the type of the enveloped content */
	public ASN1OID getContentType() {
		return new ASN1OID(env.getEncryptedContentInfo().getContentType().getId());
	}

	public void seal(AlgorithmID cea, Sealer[] sealers, String keyPadding, String hash) throws PKCS7Exception {
		seal(cea, null, null, sealers, keyPadding, hash);
	}

	public void seal(AlgorithmID cea, byte[] iv, Sealer[] sealers, String keyPadding, String hash) throws PKCS7Exception {
		seal(cea, iv, null, sealers, keyPadding, hash);
	}

	/** encrypts the content for the sealers; keyPadding is told by each Sealer's key encryption algorithm */
	public void seal(AlgorithmID cea, byte[] iv, SecretKey key, Sealer[] sealers, String keyPadding, String hash)
			throws PKCS7Exception {
		try {
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(cea.getAlg());
			if (iv == null && cea.getParameter() != null)
				iv = ASN1OctetString.getInstance(parse(cea.getParameter())).getOctets();
			JceCMSContentEncryptorBuilder b = (iv == null) ? new JceCMSContentEncryptorBuilder(oid)
					: new JceCMSContentEncryptorBuilder(new AlgorithmIdentifier(oid, new DEROctetString(iv)));
			b.setProvider(BC);
			OutputEncryptor encryptor = (key == null) ? b.build() : b.build(key);
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			for (int i = 0; i < sealers.length; i++)
				gen.addRecipientInfoGenerator(sealers[i].generator(hash));
			CMSEnvelopedData ed = gen.generate(new CMSProcessableByteArray(content.getRawContent()), encryptor);
			env = org.bouncycastle.asn1.cms.EnvelopedData.getInstance(ed.toASN1Structure().getContent());
		} catch (CMSException | CertificateEncodingException | ASN1Exception | IllegalArgumentException e) {
			throw new PKCS7Exception("sealing failed: " + e);
		}
	}

	/** decrypts with the key manager's private key, for the recipient of its certificate (else the first) */
	public void open(PKCS7KeyManager km, String hash) throws PKCS7Exception {
		try {
			CMSEnvelopedData ed = new CMSEnvelopedData(
					new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.envelopedData, env));
			RecipientInformation ri = null;
			if (km.getCertificate() != null)
				ri = ed.getRecipientInfos().get(new JceKeyTransRecipientId(km.getCertificate()));
			if (ri == null)
				ri = ed.getRecipientInfos().getRecipients().iterator().next();
			plain = ri.getContent(new JceKeyTransEnvelopedRecipient(km.getPrivateKey()).setProvider(BC));
		} catch (CMSException e) {
			throw new PKCS7Exception("opening failed: " + e);
		}
		content = env.getEncryptedContentInfo().getContentType().equals(CMSObjectIdentifiers.data) ? new Data(plain) : null;
	}

	ASN1ObjectIdentifier type() {
		return CMSObjectIdentifiers.envelopedData;
	}

	ASN1Encodable toASN1() {
		return env;
	}

	void fromASN1(ASN1Encodable o) throws ASN1Exception {
		try {
			env = org.bouncycastle.asn1.cms.EnvelopedData.getInstance(o);
		} catch (IllegalArgumentException e) {
			throw badStructure("EnvelopedData", e);
		}
	}
}
