/*
 * Reads an X.509 certificate from bytes or a stream and builds an RSAPublicKey from the modulus
 * and public exponent inside it. getPublicKey first walks the input as DER. If that throws, it
 * rewinds the buffered stream, reads the available bytes as text, takes the Base64 body between
 * the PEM certificate markers, decodes it and walks the result again. With caching on, the first
 * key built is kept in pubKey and returned by later calls without reading the stream.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.SimpleDERCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * X.509 인증서(DER 또는 PEM 형식)에서 RSA 공개키를 읽어온다.
 */
public class ServerPublicKeyReader {
	boolean caching = true;
	
	InputStream myIn;
	
	RSAPublicKey pubKey = null;

	public ServerPublicKeyReader(byte[] data) {
		this(new ByteArrayInputStream(data));
	}
	
	public ServerPublicKeyReader(InputStream ins) {
		this.myIn = ins;
	}
	
	/**
	 * 입력 스트림으로부터 어플리케이션에서 사용할 수 있는 RSAPublicKey 객체를 생성한다.
	 * @return RSAPublicKey 객체
	 * @throws CryptoException
	 */
	public RSAPublicKey getPublicKey() throws CryptoException {
		try {
			if (caching && (pubKey != null)) {
				return pubKey;
			}			
				
			InputStream in = myIn;
			if (in == null) {
				throw new CryptoException("Can't find certificate");
			}
			
			// The buffer lets the PEM retry rewind with reset to the point where the DER attempt
			// started.
			BufferedInputStream bin = new BufferedInputStream(in);
			
			bin.mark(0);
			
			try {
				// Any exception from the DER walk, not only a format error, sends control to the
				// PEM branch.
				pubKey = extractPublicKey(bin);
			} catch (Exception e) {
				// not DER; retry as a PEM certificate
				bin.reset();

				try {
					int len = bin.available();
					if (len > Integer.MAX_VALUE || len < Integer.MIN_VALUE)
						throw new Exception();
					byte[] bytes = new byte[len];
					bin.read(bytes);
					String pemed = new String(bytes);
					pubKey = extractPublicKey(new ByteArrayInputStream(getBytesFromPEMCertificate(pemed)));
				} catch (Exception ex2) {
					ex2.printStackTrace();
					throw new CryptoException("Invalid X509Certificate format " + ex2.toString());
				}
			}

			return pubKey;
		} catch (Exception e) {
            e.printStackTrace();
			throw new CryptoException(e.toString());
		}
	}

	protected byte[] getBytesFromPEMCertificate(String pemed) throws IOException {
		String startTag = "-----BEGIN CERTIFICATE-----";
		String endTag = "-----END CERTIFICATE-----";
				
		int startInd = pemed.indexOf(startTag);
		// The end marker is searched for only after the start marker, so the substring is the
		// Base64 body between them.
		int endInd = pemed.indexOf(endTag, startInd+startTag.length());
		String base64cert = pemed.substring(startInd + startTag.length(), endInd);
	
		byte[] decb64 = ASN1Util.decodeBase64(base64cert.getBytes());
		
		return decb64;
	}
	
	protected RSAPublicKey extractPublicKey(InputStream in) throws IOException, CryptoException {
				SimpleDERCoder dercoder = new SimpleDERCoder(in);

				// Certificate
				dercoder.decodeTagAndLength();

				byte[] tbsBytes = dercoder.getOctets();

				// TBSCert
				SimpleDERCoder tbscoder = new SimpleDERCoder(tbsBytes);
				tbscoder.decodeTagAndLength();
                
				// The explicit version wrapper is entered and the version is skipped, so this walk
				// expects certificates that carry the optional version field.
				tbscoder.decodeTagAndLength(); // version tag
				tbscoder.skip(); // version
				tbscoder.skip(); // serial number
				tbscoder.skip(); // alg
				tbscoder.skip(); // issuer
				tbscoder.skip(); // validity
				tbscoder.skip(); // subject
				tbscoder.decodeTagAndLength(); // sipk

				tbscoder.skip(); // sipk alg

				tbscoder.decodeTagAndLength(); // bitstring
				byte[] keyASN1 = getBitString(tbscoder);

				SimpleDERCoder keycoder = new SimpleDERCoder(keyASN1);
				keycoder.decodeTagAndLength();
				keycoder.decodeTagAndLength();
				// BigInteger reads the bytes as two's complement, so the leading zero octet that
				// DER adds keeps a modulus with its high bit set positive.
				BigInteger mod = new BigInteger(keycoder.getOctets());
				keycoder.decodeTagAndLength();
				BigInteger exp = new BigInteger(keycoder.getOctets());

				return new RSAPublicKey(mod, exp);
	}

	private byte[] getBitString(SimpleDERCoder coder) throws IOException {
		byte[] CLEARMASKS = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFC, (byte) 0xF8, (byte) 0xF0, (byte) 0xE0, (byte) 0xC0, (byte) 0x80, (byte) 0x00 };

		int unused = coder.getOctet();

		byte[] value = coder.getOctets(coder.getLength() - 1);

		if (value != null && unused > 0) {
			byte last = value[value.length - 1];
			// Clears the padding bits. With unused 3 the mask is 0xF8, so a last byte of 0x57
			// becomes 0x50.
			value[value.length - 1] = (byte) ((int) last & (int) CLEARMASKS[unused]);
		}

		return value;
	}
}
