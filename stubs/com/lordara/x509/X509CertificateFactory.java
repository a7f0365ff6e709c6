/*
 * Stand-in for the maker's com.lordara.x509.X509CertificateFactory (INISAFE X.509 library, not
 * available): the X.509 CertificateFactory of the "Lordara" provider. It reads DER, PEM or bare
 * Base64 text and yields X509CertImpl certificates and X509CRLImpl CRLs.
 */
package com.lordara.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;

public class X509CertificateFactory extends CertificateFactorySpi {

	public X509CertificateFactory() {
	}

	/** the DER of each element in the stream: DER as it is, PEM blocks or bare Base64 text decoded */
	private static ArrayList<byte[]> read(InputStream in) throws IOException {
		byte[] data = in.readAllBytes();
		ArrayList<byte[]> ders = new ArrayList<byte[]>();
		if (data.length > 0 && data[0] == 0x30) {
			ders.add(data);
			return ders;
		}
		String text = new String(data, "ISO-8859-1");
		if (text.indexOf("-----BEGIN") < 0) {
			ders.add(Base64.getMimeDecoder().decode(text.trim()));
			return ders;
		}
		for (int b = text.indexOf("-----BEGIN"); b >= 0; b = text.indexOf("-----BEGIN", b + 1)) {
			int start = text.indexOf('\n', b);
			int end = text.indexOf("-----END", b);
			if (start < 0 || end < start)
				break;
			ders.add(Base64.getMimeDecoder().decode(text.substring(start + 1, end).trim()));
		}
		return ders;
	}

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		try {
			return new X509CertImpl(read(in).get(0));
		} catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
			throw new CertificateException(e);
		}
	}

	public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
		ArrayList<Certificate> list = new ArrayList<Certificate>();
		try {
			for (byte[] der : read(in))
				list.add(new X509CertImpl(der));
		} catch (IOException | IllegalArgumentException e) {
			throw new CertificateException(e);
		}
		return list;
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		try {
			return new X509CRLImpl(read(in).get(0));
		} catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
			throw new CRLException(e);
		}
	}

	public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
		ArrayList<CRL> list = new ArrayList<CRL>();
		try {
			for (byte[] der : read(in))
				list.add(new X509CRLImpl(der));
		} catch (IOException | IllegalArgumentException e) {
			throw new CRLException(e);
		}
		return list;
	}
}
