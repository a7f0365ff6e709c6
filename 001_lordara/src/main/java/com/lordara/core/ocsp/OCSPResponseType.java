package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The response carried in the responseBytes of an OCSPResponse:
 * <pre>
 *     responseType    OBJECT IDENTIFIER,
 *     response        OCTET STRING
 * </pre>
 * BasicResponse is the id-pkix-ocsp-basic type; RAWResponse holds any other type as it came.
 */
public interface OCSPResponseType
{
    /** @return the responseType OID */
    ASN1OID getType();

    /** @return the response (the content of the OCTET STRING) */
    byte[] getEncoded() throws ASN1Exception;

    /** @return the SingleResponse objects of the response */
    Enumeration getResponses();

    /** @return the certificates sent with the response, or null if none */
    X509Certificate[] getCerts();

    /**
     * Verifies the signature of the response.
     * @param key the responder's public key
     * @exception OCSPException if the signature is bad or cannot be checked.
     */
    void verify(PublicKey key) throws OCSPException;
}
