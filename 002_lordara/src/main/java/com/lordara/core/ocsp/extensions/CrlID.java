package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;
import java.util.Date;

/**
 * Represents CrlID OCSP extension.
 * Records the location of the CRL via URL, version number or
 * a timestamp.
 *
 * This class is not thread safe.
 */
public class CrlID extends Extension
{
    /** OID of this extension */
    public static final String OID = "1.3.6.1.5.5.7.48.1.3";

    /** URL where the CRL is discoverable. */
    protected String crlUrl;

    /** version number of the CRL (if present). */
    protected BigInteger crlNum;

    /** the time at which the CRL was issued. */
    protected Date crlTime;

    /**
     * Constructs a non-critical instance.
     * This instance has no CRL stamp.
     */
    public CrlID()
    {
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Constructs an instance by decoding the specified data.
     *
     * @param  data data containing the content of CrlID extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    public CrlID(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }

    /**
     * Constructs a CrlID instance with the given attributes.
     *
     * @param  url URL where the CRL is discoverable.
     * @param  n   version number of the CRL.
     * @param  d   the time at which the CRL was issued.
     */
    public CrlID(String url, BigInteger n, Date d)
    {
        this();
        crlUrl = url;
        crlNum = n;
        crlTime = d;
    }

    /**
     * Returns URL where the CRL is discoverable.
     * @return CRLUrl URL where the CRL is discoverable.
     *                May return null if not set.
     *
     * @see #setCRLUrl(java.lang.String)
     */
    public String getCRLUrl()
    {
        return crlUrl;
    }

    /**
     * Returns version number of the CRL. (if present)
     * @return CRL number. May return null if not set.
     *
     * @see #setCRLNum(java.math.BigInteger)
     */
    public BigInteger getCRLNumber()
    {
        return crlNum;
    }

    /**
     * Returns the time at which the CRL was issued.
     * @return the time at which the CRL was issued. May return null
     *         if not set.
     *
     * @see #setCRLTime(java.util.Date)
     */
    public Date getCRLTime()
    {
        return crlTime;
    }

    /**
     * Sets URL where the CRL is discoverable.
     * @param u  location of the CRL via URL.
     */
    public void setCRLUrl(String u)
    {
        // Passing null removes the field from the encoding.
        crlUrl = u;
        modified = true;
    }

    /**
     * Sets version number of the CRL.
     * @param n  version number of the CRL.
     */
    public void setCRLNum(BigInteger n)
    {
        crlNum = n;
        modified = true;
    }

    /**
     * Sets the time at which the CRL was issued.
     * @param d  the time when the CRL was issued.
     */
    public void setCRLTime(Date d)
    {
        crlTime = d;
        modified = true;
    }

    /**
     * Encodes the CrlID extension value.
     * @throws ASN1Exception  if any unexpected error occurs.
     */
    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();

        // Each field is optional and goes in its own explicit tag: [0] URL, [1] number, [2] time.
        // For example, with only the number set the value is SEQUENCE { [1] INTEGER }.
        int seq = enc.encodeSequence();

        // The three fields are written in ascending tag order. decodeExtValue checks for them in
        // the same order.
        if(crlUrl != null)
        {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeIA5String(crlUrl);
            enc.endOf(id);
        }
        if(crlNum != null)
        {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            enc.encodeInteger(crlNum);
            enc.endOf(id);
        }
        if(crlTime != null)
        {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
            enc.encodeGeneralizedTime(crlTime);
            enc.endOf(id);
        }

        enc.endOf(seq);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes the CrlID extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        int seq = dec.decodeSequence();
        // A missing tag sets the field to null, so decoding always replaces all three values.
        if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            crlUrl = null;
        else
        {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            crlUrl = dec.decodeIA5String();
            dec.endOf(extId);
        }
        if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            crlNum = null;
        else
        {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            crlNum = dec.decodeInteger();
            dec.endOf(extId);
        }
        if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(2)))
            crlTime = null;
        else
        {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            crlTime = dec.decodeGeneralizedTime();
            dec.endOf(extId);
        }
        dec.endOf(seq);
    }

    /**
     * Returns true if this extension should be ommitted.
     * This extension is omitted when none of its fields is set.
     * @return  true if no field is present, otherwise false.
     */
    protected boolean shouldOmitted()
    {
        // Each field can be cleared by setting it to null. With all three null the extension is
        // left out, so an empty SEQUENCE is never sent.
        return crlUrl == null && crlNum == null && crlTime == null;
    }

}
