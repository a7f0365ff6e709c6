/*
 * Fetches a CRL through java.net.URL for ftp and file URLs. getCRL() parses the stored cdpUrl
 * string and delegates to getCRL(URL), which opens a URLConnection, reads its stream and decodes
 * it with the Lordara X.509 CertificateFactory. Checked failures become TransportException. An
 * unsupported scheme instead raises the unchecked UnsupportedOperationException, which getCRL()
 * does not catch.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FtpTransporter extends AbstractCRLDataTransporter {

	public FtpTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	public FtpTransporter(URL cdpUrl) {
		super(cdpUrl);
	}

	public X509CRL getCRL() throws TransportException {
		try {
			return getCRL(new URL(cdpUrl));
		} catch (MalformedURLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (TransportException e) {
			// A TransportException coming from getCRL(URL) is also passed to Debug.handleException
			// here, then rethrown unchanged.
			Debug.handleException(e);
			throw e;
		}
	}

	/**
	 * The parameter shadows the cdpUrl field, so this overload reads only the URL it is given and
	 * ignores the stored one.
	 */
	public X509CRL getCRL(URL cdpUrl) throws TransportException {
		String protocol = cdpUrl.getProtocol();
		if (protocol.toLowerCase().equals("ftp")
				|| protocol.toLowerCase().equals("file")) {

			InputStream is = null;
			try {
				URLConnection urlConn = cdpUrl.openConnection();
				is = urlConn.getInputStream();
				CertificateFactory cf = CertificateFactory.getInstance("X.509",
						"Lordara");
				X509CRL crl = (X509CRL) cf.generateCRL(is);
				return crl;
			} catch (CertificateException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			} catch (CRLException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			} catch (NoSuchProviderException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			} catch (IOException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignore) {
					}
				}

			}

		} else {
			throw new UnsupportedOperationException("Protocol " + protocol
					+ " is not supported.");
		}

	}
}
