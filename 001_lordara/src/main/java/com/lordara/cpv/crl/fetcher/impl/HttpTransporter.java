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

/**
 * This class represents an implementation of the CRLDataTransporter interface
 * using the HTTP protocol.
 */

public class HttpTransporter extends AbstractCRLDataTransporter {

    /**
     * A constructor that creates a Transport with the CDP URL as a string.
     *
     * @param cdpUrl the string representation of the CDP URL.
     */

    public HttpTransporter(String cdpUrl) {
        super(cdpUrl);
    }

    /**
     * A constructor that creates a Transport with the URL of the CDP.
     */

    public HttpTransporter(URL cdpUrl) {
        super(cdpUrl);
    }

    public HttpTransporter(String cdpUrl, String format) {
        super(cdpUrl, format);
    }

    public HttpTransporter(URL cdpUrl, String format) {
        super(cdpUrl, format);
    }

    /**
     * The method used to get the CRL that this Transport represents.
     *
     * @return the CRL read from the CDP URL.
     */

    @Override
    public X509CRL getCRL()
            throws TransportException {
        X509CRL crl = null;
        try {
            // cdpUrl must be a full URL. A malformed string is logged and wrapped in
            // TransportException.
            URL url = new URL(cdpUrl);
            crl = getCRL(url);
        } catch (MalformedURLException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } catch (TransportException ex) {
            // This was already logged in getCRL(URL), so it is logged twice.
            Debug.handleException(ex);
            throw ex;
        }

        return crl;
    }

    /**
     * Only plain http is fetched. https and every other scheme throw an unchecked
     * UnsupportedOperationException, not TransportException.
     */
    public X509CRL getCRL(URL reqUrl)
            throws TransportException {
        X509CRL crl = null;

        String protocol = reqUrl.getProtocol();

        // Test if the protocol variable is http.
        if (protocol.toLowerCase().equals("http")) {

            InputStream iStream = null;

            try {

                URLConnection urlConn = reqUrl.openConnection();

                // Must run before getInputStream. URLConnection rejects request properties once it
                // is connected.
                if (crlformat != null)
                    urlConn.setRequestProperty("Content-type", crlformat);

                iStream = urlConn.getInputStream();

                // Generate a CRL from the response stream.
                CertificateFactory crlFac = CertificateFactory.getInstance("X.509", "Lordara");
                // The body is parsed as X.509 whatever header was sent. A body that is not a CRL
                // ends as a TransportException.
                crl = (X509CRL)crlFac.generateCRL(iStream);

            } catch (CertificateException ex) {
                Debug.handleException(ex);
                throw new TransportException(ex);
            } catch (CRLException ex) {
                Debug.handleException(ex);
                throw new TransportException(ex);
            } catch (NoSuchProviderException ex) {
                Debug.handleException(ex);
                throw new TransportException(ex);
            } catch (IOException ex) {
                Debug.handleException(ex);
                throw new TransportException(ex);
            } finally {
                // The stream is unset if the connection or request failed.
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (Exception ignore) {
                    }
                }
            }

        } else if (reqUrl.getProtocol().toLowerCase().equals("https")) {
            throw new UnsupportedOperationException("Protocol " + protocol + " is not supported yet.");
        } else {
            throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
        }

        return crl;
    }
}
