/*
 * Reads a CRL from a local file. getCRL opens the path held in cdpUrl and decodes it with the
 * X.509 CertificateFactory of the provider named Lordara. Each checked failure goes to
 * Debug.handleException and is rethrown as a TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FileTransporter extends AbstractCRLDataTransporter {

	public FileTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * This constructor always throws UnsupportedOperationException, so instances can only come
	 * from the String constructor.
	 */
	public FileTransporter(URL url) {
		throw new UnsupportedOperationException("Not supported");
	}

	public X509CRL getCRL() throws TransportException {
		FileInputStream fis = null;
		try {
			// cdpUrl is taken here as a file-system path and is not parsed as a URL.
			fis = new FileInputStream(cdpUrl);
			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Lordara");
			X509CRL crl = (X509CRL) cf.generateCRL(fis);
			return crl;
		} catch (FileNotFoundException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (CertificateException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (NoSuchProviderException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} finally {
			// fis stays null if the file could not be opened. A failing close is swallowed so that
			// it cannot replace the returned CRL or the exception already being thrown.
			if (fis != null)
				try {
					fis.close();
				} catch (Exception ignore) {
				}
		}
	}
}
