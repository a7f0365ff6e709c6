package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.InvalidKeyException;
import java.util.Date;

/**
 * Represents ArchiveCutoff OCSP extension.
 * This extension is used to indicate the cutoff date of historical
 * data available from the responder.
 *
 * This class is not thread safe.
 */
public class ArchiveCutoff extends Extension
{
    /** OID of this extension */
    public static final String OID = "1.3.6.1.5.5.7.48.1.6";

    /** archive cutoff date */
    private java.util.Date cutoff;

    /**
     * Constructs a non-critical instance.
     */
    public ArchiveCutoff()
    {
        setExtensionID(OID);
        setCritical(false);
        cutoff = null;
    }

    /**
     * Constructs an instance by decoding the extension value specified.
     * @param  data  the extension value to be decoded.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    public ArchiveCutoff(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }

    /**
     * Constructs an instance with archive cutoff date.
     * @param d archive cutoff date
     */
    public ArchiveCutoff(Date d) throws InvalidKeyException
    {
        this();
        // The caller's Date is copied here, so later changes to it do not alter this extension.
        cutoff = (Date)d.clone();
    }

    /**
     * Encodes the ArchiveCutoff extension value.
     * @throws ASN1Exception  if any unexpected error occurs.
     */
    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        // The value is a bare GeneralizedTime with no surrounding SEQUENCE. decodeExtValue reads
        // it back the same way.
        enc.encodeGeneralizedTime(cutoff);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes the ArchiveCutoff extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        cutoff = dec.decodeGeneralizedTime();
    }

    /**
     * Returns archive cutoff date.
     * @return cutoff date
     */
    public Date getCutoff()
    {
        // getCutoff returns a copy, so callers cannot change the stored date through it.
        return new Date(cutoff.getTime());
    }

    /**
     * Sets the archive cutoff date.
     * @param d cutoff date
     */
    public void setCutoff(Date d)
    {
        // Unlike the constructor, this stores the caller's Date object itself.
        cutoff = d;
        modified = true;
    }

    /**
     * Returns true if this extension should be ommitted.
     * This extension is omitted when cutoff date is not present.
     * @return  true if cutoff date is not present, otherwise false.
     */
    protected boolean shouldOmitted()
    {
        // A null cutoff means the extension is not written at all.
        return cutoff == null;
    }

}
