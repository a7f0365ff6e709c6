package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A response of a type other than id-pkix-ocsp-basic, kept as it came:
 * its type and undecoded content. It has no single responses or certificates
 * that this library can read, and its signature cannot be verified.
 */
public class RAWResponse implements OCSPResponseType
{
    private ASN1OID type;
    private byte[] data;

    public RAWResponse()
    {
    }

    /**
     * Sets the response.
     * @param  type     responseType
     * @param  content  the content of the response OCTET STRING
     */
    public void set(ASN1OID type, byte[] content)
    {
        this.type = type;
        this.data = (byte[])content.clone();
    }

    public ASN1OID getType()
    {
        return type;
    }

    public byte[] getEncoded()
    {
        return data;
    }

    /** @return an empty Enumeration: a raw response is not decoded */
    public Enumeration getResponses()
    {
        return new Vector().elements();
    }

    public X509Certificate[] getCerts()
    {
        return null;
    }

    /**
     * @exception OCSPException always: the signature of an unknown type cannot be checked.
     */
    public void verify(PublicKey key) throws OCSPException
    {
        throw new OCSPException("unsupported response type: " + type);
    }
}
