package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.InputStream;

/**
 * Abstracts the Response structure.
 *
 * <b>DESCRIPTION</b>
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 *     responseStatus         OCSPResponseStatus,
 *     responseBytes          [0] EXPLICIT SEQUENCE {
 *         responseType             OBJECT IDENTIFIER,
 *         response                 OCTET STRING
 *     } OPTIONAL
 * }
 *
 * OCSPResponseStatus ::= ENUMERATED {
 *      successful            (0),       -- Response has valid confirmations
 *      malformedRequest      (1),       -- Illegal confirmation request
 *      internalError         (2),       -- Internal error in issuer
 *      tryLater              (3),       -- Try again later
 *                                       -- (4) is not used
 *      sigRequired           (5),       -- Must sign the request
 *      unauthorized          (6)        -- Request unauthorized
 *  }
 * </pre>
 *
 * This class is not thread safe.
 */
public class OCSPResponse extends ASN1Object
{
    /** successful (0): Response has valid confirmations */
    public static final int SUCCESSFUL        = 0;

    /** malformedRequest (1): Illegal confirmation request */
    public static final int MALFORMED_REQUEST = 1;

    /** internalError (2): Internal error in issuer */
    public static final int INTERNAL_ERROR    = 2;

    /** tryLater (3): Try again later */
    public static final int TRY_LATER         = 3;

    /** sigRequired (5): Must sign the request */
    public static final int SIG_REQUIRED      = 5;

    /** unauthorized (6): Request unauthorized */
    public static final int UNAUTHORIZED      = 6;

    /** An integer value describing the status of the response */
    private int status;
    /** response bytes (type and content), or null if absent */
    private OCSPResponseType repData;

    /**
     * Constructs an OCSPResponse object without response data with a status
     * specified.
     *
     * @param  status status of the response.
     *
     * @see    OCSPResponse#setStatus(int)
     * @see    OCSPResponse#setResponse(com.lordara.core.ocsp.OCSPResponseType)
     */
    public OCSPResponse(int status)
    {
        // Setting modified means the DER form is built from the fields on the next encode.
        this.status = status;
        modified = true;
        repData = null;
    }

    /**
     * Constructs an OCSPResponse object with the status and
     * response data specified.
     *
     * @param  status status of the response.
     * @param  rep    OCSP response data.
     *
     * @see    OCSPResponse#setStatus(int)
     * @see    OCSPResponse#setResponse(com.lordara.core.ocsp.OCSPResponseType)
     */
    public OCSPResponse(int status, OCSPResponseType rep)
    {
        this.status = status;
        this.repData = rep;
        modified = true;
    }

    /**
     * Constructs an instance by decoding the response stream specified.
     *
     * @param  is  InputStream containing the response data.
     *
     * @throws ASN1Exception whenever incorrect DER formats encountered
     */
    public OCSPResponse(InputStream is) throws ASN1Exception
    {
        // Only the parsed fields are kept here, since the stream bytes are not kept, so modified
        // stays true and the encoding is rebuilt from them.
        this();
        DERDecoder dec = new DERDecoder(is);
        decode(dec);
        modified = true;
    }

    /**
     * Constructs an instance by decoding the response data specified.
     *
     * @param  data  response data.
     *
     * @throws ASN1Exception whenever incorrect DER formats encountered
     */
    public OCSPResponse(byte[] data) throws ASN1Exception
    {
        this();
        DERDecoder dec = new DERDecoder(data);
        decode(dec);
        // The input is kept as the cached encoding, so re-encoding returns these exact bytes and
        // later changes to the caller's array do not affect it.
        encoded = (byte[])data.clone();
        // Cleared last because the constructor calls above mark the object modified.
        modified = false;
    }

    /**
     * Constructs an instance with the fields initialized as follows :
     *
     * <pre>
     *    responseStatus = 0          (successful)
     *    responseBytes  = absent
     * </pre>
     */
    public OCSPResponse()
    {
        modified = true;
        status = 0;
        repData = null;
    }

    /**
     * Encodes this object and stores the result in the
     * encoder specified.
     *
     * @see com.lordara.asn1.useful.ASN1Object#encode(com.lordara.asn1.ASN1Encoder)
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        // Field order must match the ASN.1 definition: status first, then the optional [0] block.
        // decode reads in the same order.
        int seq = enc.encodeSequence();
        enc.encodeEnumeration(status);
        // A null response writes no [0] block at all, leaving a SEQUENCE holding only the status.
        if(repData != null)
        {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            int repBytesSeq = enc.encodeSequence();
            enc.encodeObjectIdentifier(repData.getType());
            enc.encodeOctetString(repData.getEncoded());
            enc.endOf(repBytesSeq);
            enc.endOf(exp);
        }
        enc.endOf(seq);
    }

    /**
     * Decodes an object from the decoder specified.
     *
     * @see com.lordara.asn1.useful.ASN1Object#decode(com.lordara.asn1.ASN1Decoder)
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        int seq = dec.decodeSequence();
        status = dec.decodeEnumeration();
        // When the [0] block is absent, any response data from an earlier decode is dropped.
        if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            repData = null;
        else
        {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            int repBytesSeq = dec.decodeSequence();
            ASN1OID type = dec.decodeObjectIdentifier();
            byte[] content = dec.decodeOctetString();
            // id-pkix-ocsp-basic
            if(type.equals("1.3.6.1.5.5.7.48.1.1"))
            {
                BasicResponse br = new BasicResponse();
                br.set(type, content);
                repData = br;
            }
            else
            {
                RAWResponse rr = new RAWResponse();
                rr.set(type, content);
                repData = rr;
            }
            // Inner structures are closed before outer ones, the reverse of the order they were
            // opened.
            dec.endOf(repBytesSeq);
            dec.endOf(exp);
        }
        dec.endOf(seq);
    }

    /**
     * Returns the type of the reponse.
     *
     * If null was set as the response data, this method will return null.
     *
     * @return String type of the response.
     */
    public String getResponseType()
    {
        if(repData == null) return null;

        // Returns the dotted OID string, not a type name.
        return repData.getType().get();
    }

    /**
     * Returns the OCSPResponseType object of the response.
     *
     * @return OCSPResponseType  response data (if present).
     */
    public OCSPResponseType getResponse()
    {
        return repData;
    }

    /**
     * Sets response data.
     *
     * Setting response data will change the content of this object and so the
     * encoded form of this object will be discarded (if present).
     *
     * @param  rt  OCSPResponseType object to be set.
     */
    public void setResponse(OCSPResponseType rt)
    {
        modified = true;
        repData = rt;
    }

    /**
     * Sets response status.
     *
     * Setting response status will change the content of this object and so the
     * encoded form of this object will be discarded (if present).
     *
     * @param  st  status value to be set.
     */
    public void setStatus(int st)
    {
        // Call setStatus before setResponse. Any status other than SUCCESSFUL drops the response
        // data, so calling it afterwards would discard what setResponse stored.
        modified = true;
        status = st;
        if(st != SUCCESSFUL)
            repData = null;
    }

    /**
     * Returns the status value.
     *
     * @return int  response status.
     */
    public int getStatus()
    {
        return status;
    }
}
