package com.lordara.core.ocsp;

import java.io.IOException;

/**
 * Carries an OCSP request to a responder and brings back its answer
 * (e.g. net.HttpOCSPRequest over HTTP).
 */
public interface ProtocolRequestFactory
{
    /**
     * Sends the request.
     * @param req the OCSP request
     * @return the transport's status code (HTTP: 200 when a response came)
     * @exception IOException if the responder cannot be reached
     * @exception OCSPException if the request cannot be encoded
     */
    int request(OCSPRequest req) throws IOException, OCSPException;

    /**
     * @return the response to the last request
     * @exception OCSPException if there is none or it cannot be decoded
     */
    OCSPResponse getOCSPResponse() throws OCSPException;
}
