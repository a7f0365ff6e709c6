package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

/**
 * Represents Nonce OCSP extension.
 * This extension is used to cryptographically bind a request and a response
 * to prevent replay attack.
 *
 * This class is not thread safe.
 */
public class Nonce extends Extension
{
    /** OID of this extension */
    public static final String OID = "1.3.6.1.5.5.7.48.1.2";

    /** nonce data */
    private byte[] nonce;

    /**
     * Constructs a non-critical instance with no nonce data.
     */
    public Nonce()
    {
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Constructs an instance by decoding the extension value specified.
     * @param  data  the extension value to be decoded.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    public Nonce(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }

    /**
     * Encodes the Nonce extension value.
     * @throws ASN1Exception  if any unexpected error occurs.
     */
    protected void encodeExtValue() throws ASN1Exception
    {
        // we will reuse the extVal for keeping content
        extVal = nonce;
    }

    /**
     * Decodes the Nonce extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    protected void decodeExtValue() throws ASN1Exception
    {
        // we will reuse the extVal for keeping content
        nonce = extVal;
    }

    /**
     * Returns nonce data.
     * @return nonce
     */
    public byte[] getNonce()
    {
        return nonce;
    }

    /**
     * Sets the nonce data.
     * @param b  nonce data.
     */
    public void setNonce(byte[] b)
    {
        // Storing null makes the extension be left out.
        nonce = b;
        modified = true;
    }

    /**
     * Returns true if this extension should be ommitted. This extension is
     * omitted when no nonce data is present.
     * @return  true if not present, otherwise false.
     */
    protected boolean shouldOmitted()
    {
        return nonce == null;
    }

}
