/*
 * Reads one CRL from a local file, using the inherited cdpUrl string directly as a filesystem path
 * rather than parsing it as a URL. Any checked failure while opening or parsing is logged and
 * rethrown as TransportException.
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

    public FileTransporter(URL cdpUrl) {
        // Always throws, so only the String constructor gives a usable instance.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public X509CRL getCRL() throws TransportException {
        X509CRL crl = null;
        FileInputStream crlIn = null;
        try {
            crlIn = new FileInputStream(cdpUrl);

            // Generate a CRL from the file contents.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
            // Parses a single X.509 CRL from the stream and casts it to X509CRL.
            crl = (X509CRL)cf.generateCRL(crlIn);

        } catch (FileNotFoundException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } catch (CertificateException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } catch (NoSuchProviderException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } catch (CRLException ex) {
            Debug.handleException(ex);
            throw new TransportException(ex);
        } finally {

            try {
                // If opening the file failed, crlIn is null; the catch below swallows that, so the
                // TransportException still propagates.
                crlIn.close();
            } catch (Exception ignore) {
            }
        }
        return crl;
    }

}
