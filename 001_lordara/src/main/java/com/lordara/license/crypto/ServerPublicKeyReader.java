/*
 * Reads the RSA public key out of an X.509 certificate given as bytes or a stream. getPublicKey
 * first parses the input as DER. If that throws, it rewinds and parses the input as PEM text. The
 * result is cached, so later calls do not read the stream again.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.SimpleDERCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class ServerPublicKeyReader {
	private boolean useCache = true;
	private InputStream input;
	private RSAPublicKey cachedPublicKey = null;
	
	public ServerPublicKeyReader(byte[] cert) {
		this(new ByteArrayInputStream(cert));
	}
	
	public ServerPublicKeyReader(InputStream input) {
		this.input = input;
	}
	
	public RSAPublicKey getPublicKey() throws CryptoException {
		try {
			if (useCache && cachedPublicKey != null) {
				return cachedPublicKey;
			}
			if (input == null) {
				throw new CryptoException("Can't find certificate");
			}
			BufferedInputStream bis = new BufferedInputStream(input);
			// The PEM fallback resets to this point before rereading the input as text.
			bis.mark(0);
			try {
				cachedPublicKey = extractPublicKey(bis);
			}
			catch (Exception e) {
				bis.reset();
				try {
					int available = bis.available();
					if (available > Integer.MAX_VALUE || 
							available < Integer.MIN_VALUE) {
						throw new Exception();
					}
					byte[] buffer = new byte[available];
					bis.read(buffer);
					// Uses the platform default charset; only the base64 between the markers
					// matters.
					String pem = new String(buffer);
					cachedPublicKey = extractPublicKey(
							new ByteArrayInputStream(getBytesFromPEMCertificate(pem)));
				}
				catch (Exception e2) {
					e2.printStackTrace();
					throw new CryptoException("Invalid X509Certificate format " + e2.toString());
				}
				
			}
			return cachedPublicKey;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new CryptoException(e.toString());
		}
	}
	
	/**
	 * Takes the text between the first BEGIN marker and the next END marker after it, then
	 * base64-decodes it into DER bytes.
	 */
	protected byte[] getBytesFromPEMCertificate(String pem) throws IOException {
		byte[] bytes = null;
		final String BEGIN = "-----BEGIN CERTIFICATE-----";
		final String END = "-----END CERTIFICATE-----";
		int start = pem.indexOf(BEGIN);
		int end = pem.indexOf(END, start + BEGIN.length());
		String base64 = pem.substring(start + BEGIN.length(), end);
		bytes = ASN1Util.decodeBase64(base64.getBytes());
		return bytes;
	}
	
	protected RSAPublicKey extractPublicKey(InputStream in) throws IOException, CryptoException {
		SimpleDERCoder der = new SimpleDERCoder(in);
		der.decodeTagAndLength();
		
		// 인증서의 공개키 파싱 부분을 직접 지원하지 않아서
		// tbsCertificate의 octets을 추출하고, 이중에 publicKey 영역의
		// 바이트열을 추출한다. 
		SimpleDERCoder derInner = new SimpleDERCoder(der.getOctets());
		// Walks the X.509 layout: enters tbsCertificate and the version wrapper, then skips
		// version, serial number, signature algorithm, issuer, validity and subject. It then
		// enters subjectPublicKeyInfo, skips its algorithm and reads the BIT STRING header. The
		// step count assumes the version field is present.
		derInner.decodeTagAndLength();
		derInner.decodeTagAndLength();
		derInner.skip();
		derInner.skip();
		derInner.skip();
		derInner.skip();
		derInner.skip();
		derInner.skip();
		derInner.decodeTagAndLength();
		derInner.skip();
		derInner.decodeTagAndLength();
		
		der = derInner;
		// A BIT STRING's first content byte counts the unused bits in its last byte; the remaining
		// length minus one bytes are the key.
		int unusedBits = der.getOctet();
		byte[] publicKeyBytes = der.getOctets(der.getLength()-1);
		byte[] masks = { (byte)0xff, (byte)0xfe, (byte)0xfc, (byte)0xf8,
						 (byte)0xf0, (byte)0xe0, (byte)0xc0, (byte)0x80, 0x00 };
		// Clears the low unusedBits bits of the last byte; for example, 3 selects 0xf8.
		if (publicKeyBytes != null && unusedBits > 0) {
			publicKeyBytes[publicKeyBytes.length-1] = 
				(byte)(publicKeyBytes[publicKeyBytes.length-1] & masks[unusedBits]);
		}
		
		der = new SimpleDERCoder(publicKeyBytes);
		der.decodeTagAndLength();
		// 엄밀하게 말한다면 publicKey는 Bitstring 타입으로서
		// SEQUENCE 타입은 원래 아니다. 그래서 decodeTagAndLength로 다시 한번 속여줄 필요가 있음
		der.decodeTagAndLength();
		// BigInteger reads two's complement, so the DER leading zero byte keeps a modulus with its
		// top bit set positive.
		BigInteger modulus = new BigInteger(der.getOctets());
		der.decodeTagAndLength();
		BigInteger pubExponent = new BigInteger(der.getOctets());
		RSAPublicKey key = new RSAPublicKey(modulus, pubExponent);
		return key;
	}
}
