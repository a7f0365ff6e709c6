/*
 * Fetches a certificate revocation list from a distribution point over plain HTTP and parses it
 * into an X509CRL. The no-argument getCRL turns the stored address into a URL and delegates to
 * getCRL(URL), which opens the connection, optionally sends the stored format as a Content-type
 * header, and decodes the response with an X.509 CertificateFactory. Checked failures are reported
 * to Debug and wrapped in TransportException, while unsupported schemes raise
 * UnsupportedOperationException.
 */
package com.lordara.core.wrapper.cpv;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.crl.fetcher.impl.AbstractCRLDataTransporter;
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

public class HttpTransporter extends AbstractCRLDataTransporter {

	public HttpTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	public HttpTransporter(URL cdpUrl) {
		super(cdpUrl);
	}

	public HttpTransporter(String cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	public HttpTransporter(URL cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	/**
	 * CDP로 부터 X509CRL을 가져온다.
	 */
	@Override
	public X509CRL getCRL() throws TransportException {
		try {
			// A TransportException from the inner call is reported here again before being
			// rethrown; UnsupportedOperationException is not caught and reaches the caller
			// unchanged.
			return getCRL(new URL(this.cdpUrl));
		} 
		catch (MalformedURLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch (TransportException e) {
			Debug.handleException(e);
			throw e;
		}
	}
	
    /**
     * CDP로 부터 X509CRL을 가져온다.
     */
    public X509CRL getCRL(URL cdpUrl) throws TransportException {
    	String protocol = cdpUrl.getProtocol();
		// The scheme is compared case-insensitively, so "HTTP" is fetched too; https is rejected
		// below.
		if (protocol.toLowerCase().equals("http")) {
			InputStream is = null;
			try {
				URLConnection urlConn = cdpUrl.openConnection();
				if (this.crlformat != null) {
					urlConn.setRequestProperty("Content-type", this.crlformat);
				}				
				is = urlConn.getInputStream();
				// The factory is requested from a named provider, so NoSuchProviderException
				// follows if that provider is not registered.
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
				X509CRL crl = (X509CRL) cf.generateCRL(is);
				return crl;
			}
			catch (CertificateException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch (CRLException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch (NoSuchProviderException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch (IOException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			finally {
				// Closing runs here for success and failure alike, and a failure to close is
				// dropped so it cannot replace the result or the original exception.
				if (is != null) {
					try {
						is.close();
					} 
					catch (Exception ignore) {
					}
				}
			}
		}
		else if (cdpUrl.getProtocol().toLowerCase().equals("https")) {
			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported yet.");
		}
		else {
			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
		}
    }	
}
