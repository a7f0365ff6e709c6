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
 * This class represents an implementation of the CRLDataTransporter
 * interface using the FTP or file protocol.
 */

public class FtpTransporter
        extends AbstractCRLDataTransporter {


    /**
     * A constructor that creates a Transport with the CDP URL as a string.
     *
     * @param cdpUrl the string representation of the CDP URL.
     */

    public FtpTransporter(String cdpUrl) {
        super(cdpUrl);
    }


    /**
     * A constructor that creates a Transport with the URL of the CDP.
     *
     * @param cdpUrl the CDP URL.
     */

    public FtpTransporter(URL cdpUrl) {
        super(cdpUrl);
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
            // cdpUrl must be a full URL with a scheme. A malformed string is logged and wrapped in
            // TransportException.
            URL url = new URL(cdpUrl);
            crl = getCRL(url);
        } catch (MalformedURLException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } catch (TransportException ex) {
            // The cause was already logged in getCRL(URL), so it is logged twice.
            Debug.handleException(ex);
            throw ex;
        }
        return crl;
    }

    /**
     * Fetches from the given URL. cdpUrl is ignored.
     */
    public X509CRL getCRL(URL reqUrl)
            throws TransportException {
        X509CRL crl = null;

        String protocol = reqUrl.getProtocol();

        // Only the ftp and file protocols are accepted.
        if (!protocol.toLowerCase().equals("ftp") && !protocol.toLowerCase().equals("file")) {
            // The protocol check ignores case. Other schemes throw an unchecked
            // UnsupportedOperationException rather than TransportException.
            throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
        }

        InputStream iStream = null;
        try {

            URLConnection urlConn = reqUrl.openConnection();

            iStream = urlConn.getInputStream();

            // crlformat plays no part here. The factory type is always X.509.
            String contentType = "X.509";

            // Generate a CRL from the stream contents.
            CertificateFactory crlFac = CertificateFactory.getInstance(contentType, "Lordara");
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
            // Covers connection failures, missing remote files and read errors.
            Debug.handleException(ex);
            throw new TransportException(ex);
        } finally {

            // iStream is null if openConnection or getInputStream failed. The exception from close
            // is then swallowed along with ordinary close errors.
            try {
                iStream.close();
            } catch (Exception ignore) {
            }
        }

        return crl;
    }

}
