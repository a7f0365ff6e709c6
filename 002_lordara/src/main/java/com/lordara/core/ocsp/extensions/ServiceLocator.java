package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.AuthorityInfoAccess;

/**
 * Represents ServiceLocator OCSP extension.
 *
 * ServiceLocator request extension containing information about where to
 * locate the certificate attributed to the name in the request as revoked,
 * information about the requested certificate and any additional
 * information that may lead to the requesting client software's
 * locating that CA's readily available OCSP responder.
 *
 * This class is not thread safe.
 */
public class ServiceLocator extends AuthorityInfoAccess
{
    /** OID of this extension */
    public static final String OID = "1.3.6.1.5.5.7.48.1.7";

    /** it is exactly the same as X509 issuerDN */
    protected Name issuer;

    /**
     * Constructs a non-critical instance.
     */
    public ServiceLocator()
    {
        setExtensionID(OID);
        setCritical(false);
        issuer = new Name();
    }

    /**
     * Constructs an instance by decoding the extension value specified.
     * @param  data  the extension value to be decoded.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    public ServiceLocator(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }

    /**
     * Returns the CA(issuer) name.
     * @return  name of the CA.
     */
    public Name getIssuer()
    {
        return issuer;
    }

    /**
     * Sets the CA name.
     * @param i name to be set.
     */
    public void setIssuer(Name i)
    {
        issuer = i;
    }

    /**
     * Sets the CA name.
     * @param n name to be set.
     */
    public void setIssuer(String n)
    {
        // This changes the current Name in place, so a Name passed earlier to setIssuer(Name) is
        // changed too.
        issuer.set(n);
    }

    /**
     * Encodes the ServiceLocator extension value.
     * @throws ASN1Exception  if any unexpected error occurs.
     */
    @Override
    protected void encodeExtValue() throws ASN1Exception
    {
        // The parent writes the AuthorityInfoAccess value into extVal first. That value is then
        // embedded after the issuer, so this call must come before the new encoder uses extVal.
        super.encodeExtValue();
        DEREncoder enc = new DEREncoder();
        int seq = enc.encodeSequence();
        issuer.encode(enc);
        // extVal here still holds the parent's encoding, inserted as-is as the second element.
        enc.encodeAny(extVal); // recycle extVal
        enc.endOf(seq);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes the ServiceLocator extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    @Override
    protected void decodeExtValue() throws ASN1Exception
    {
        // extVal is swapped to the inner AuthorityInfoAccess bytes so the parent decoder parses
        // only them. It is then restored so extVal keeps the complete ServiceLocator value.
        byte[] oextVal = extVal;
        DERDecoder dec = new DERDecoder(extVal);
        int seq = dec.decodeSequence();
        issuer.decode(dec);
        extVal = dec.decodeAnyAsByteArray();
        dec.endOf(seq);
        // now we can decode as the super
        super.decodeExtValue();
        extVal = oextVal;
    }

    /**
     * Returns true if this extension should be ommitted. This extension is
     * omitted whenever the underlying AuthorityInfoAccess value is omitted.
     * @return  true if not present, otherwise false.
     */
    @Override
    protected boolean shouldOmitted()
    {
        // Only the AuthorityInfoAccess part decides omission. The issuer alone never makes the
        // extension appear.
        return super.shouldOmitted();
    }

}
