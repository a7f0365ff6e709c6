package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.util.Vector;

/**
 * An unsigned OCSP request: the certificates asked about (CertID) and the
 * request extensions (e.g. Nonce, AcceptableResponses).
 *
 * <pre>
 * OCSPRequest ::= SEQUENCE {
 *     tbsRequest                  TBSRequest,
 *     optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 *
 * TBSRequest ::= SEQUENCE {
 *     version             [0]     EXPLICIT Version DEFAULT v1,
 *     requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 *     requestList                 SEQUENCE OF Request,
 *     requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 *
 * Request ::= SEQUENCE {
 *     reqCert                     CertID,
 *     singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 *
 * This class is not thread safe.
 */
public class OCSPRequest extends ASN1Object
{
    /**
     * Holds only CertID objects, because encode casts each element to CertID. Anything else added
     * here would fail when the request is encoded.
     */
    private Vector requests = new Vector(4);
    private Extensions extensions = new Extensions();

    public OCSPRequest()
    {
    }

    /**
     * Adds a certificate to ask about.
     * @param id CertID of the certificate
     */
    public void addRequest(CertID id)
    {
        requests.addElement(id);
        modified = true;
    }

    /**
     * Adds a request extension (replacing one of the same OID).
     * @param e the extension, e.g. Nonce
     */
    public void addExtension(Extension e)
    {
        extensions.add(e);
        modified = true;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        // Only tbsRequest is written. Version, requestorName and optionalSignature never are, so
        // an encoded request is always v1, unnamed and unsigned.
        int seq = enc.encodeSequence();
        int tbs = enc.encodeSequence();
        int list = enc.encodeSequenceOf();
        for(int i = 0; i < requests.size(); i++)
        {
            int req = enc.encodeSequence();
            ((CertID)requests.elementAt(i)).encode(enc);
            enc.endOf(req);
        }
        enc.endOf(list);
        // requestExtensions [2] is OPTIONAL, so it is left out when there are no extensions rather
        // than written as an empty SEQUENCE.
        if(extensions.size() > 0)
        {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
            extensions.encode(enc);
            enc.endOf(exp);
        }
        enc.endOf(tbs);
        enc.endOf(seq);
    }

    /**
     * Decodes the certificates asked about and the request extensions;
     * the version, requestorName, singleRequestExtensions and signature are passed over.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        int seq = dec.decodeSequence();
        int tbs = dec.decodeSequence();
        // Version (DEFAULT v1) and requestorName (OPTIONAL) are read as raw bytes only when
        // present, then dropped.
        if(!dec.nextIsDefault(ASN1Tag.makeExplicitTag(0)))
            dec.decodeAnyAsByteArray();
        if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            dec.decodeAnyAsByteArray();
        // Cleared first so that decoding into a reused object replaces the old list instead of
        // adding to it.
        requests.clear();
        int list = dec.decodeSequenceOf();
        while(!dec.endOf(list))
        {
            int req = dec.decodeSequence();
            CertID id = new CertID();
            id.decode(dec);
            // Each Request's singleRequestExtensions are read past and discarded; only the CertID
            // is kept.
            if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
                dec.decodeAnyAsByteArray();
            requests.addElement(id);
            dec.endOf(req);
        }
        extensions.clear();
        if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(2)))
        {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            extensions.decode(dec);
            dec.endOf(exp);
        }
        dec.endOf(tbs);
        dec.endOf(seq);
        modified = true;
    }
}
