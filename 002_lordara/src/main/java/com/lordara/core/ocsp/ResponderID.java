package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Certificate;

/**
 * The abstraction of a ResponderID structure.
 *
 * This class is not thread safe.
 */
public class ResponderID extends ASN1Object
{
    /** Name field (if set). Default value is an empty Name. */
    Name byName = new Name();
    /** Key field  (if set). Default value is null. */
    byte[] byKey;
    /** 1 for Name, 2 for Key.
     * This object will encode/decode according to the value of this var. */
    int selected = 1;

    /** explicit context tags [1] (byName) and [2] (byKey) */
    private static final int[] taglist =
    {
        161,
        162
    };

    /**
     * Encodes this object and stores the result in the
     * encoder specified.
     *
     * @see com.lordara.asn1.useful.ASN1Object#encode(com.lordara.asn1.ASN1Encoder)
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        // selected is also the context tag number: 1 encodes [1] byName, 2 encodes [2] byKey. Any
        // other value writes nothing.
        if(selected == 1)
        {
            int exp = enc.encodeExplicit
                (ASN1Tag.makeContextTag(selected));
            byName.encode(enc);
            enc.endOf(exp);
        }
        else if(selected == 2)
        {
            int exp = enc.encodeExplicit
                (ASN1Tag.makeContextTag(selected));
            enc.encodeOctetString(byKey);
            enc.endOf(exp);
        }
    }

    /**
     * Decodes an object from the decoder specified.
     *
     * @see com.lordara.asn1.useful.ASN1Object#decode(com.lordara.asn1.ASN1Decoder)
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        // 161 is 0x80 (context class) + 0x20 (constructed) + 1, which is tag [1]. 162 is tag [2]
        // in the same way. decodeChoice returns whichever of the two comes next.
        int tag = dec.decodeChoice(taglist);
        if(tag == taglist[0])
        {
            int exp = dec.decodeExplicit(taglist[0]);
            byName.decode(dec);
            dec.endOf(exp);
            // selected is set only after the field has been read in full, so a failed decode
            // leaves the earlier choice marked.
            selected = 1;
        }
        else if(tag == taglist[1])
        {
            int exp = dec.decodeExplicit(taglist[1]);
            byKey = dec.decodeOctetString();
            dec.endOf(exp);
            selected = 2;
        }
        else
            throw new ASN1Exception("Unexpected tag: " +
                    ASN1Tag.tagToString(tag));
    }

    /**
     * Sets ResponderID by name.
     * @param n responder name
     *
     * @see #setByName(java.security.cert.X509Certificate)
     * @see #setByKey(byte[])
     * @see #setByKey(java.security.cert.X509Certificate)
     */
    public void setByName(Name n)
    {
        byName = n;
        selected = 1;
        modified = true;
    }

    /**
     * Sets ResponderID by name.
     * @param crt  certificate whose subject field will be used as the
     *             name.
     *
     * @see #setByName(com.lordara.asn1.useful.Name)
     * @see #setByKey(byte[])
     * @see #setByKey(java.security.cert.X509Certificate)
     */
    public void setByName(X509Certificate crt)
    {
        try
        {
            X509CertImpl c = null;
            // A certificate from another provider is re-parsed from its encoding so that
            // getSubjectDN yields a Name that can be cast.
            if(!(crt instanceof X509CertImpl))
                c = new X509CertImpl(crt.getEncoded());
            else
                c = (X509CertImpl)crt;
            // Fields change only after every step above has succeeded. Any exception is swallowed
            // and leaves this object as it was.
            byName = (Name)c.getSubjectDN();
            selected = 1;
            modified = true;
        }
        catch(Exception ignore) {}
    }

    /**
     * Sets ResponderID by SubjectKeyIdentifier.
     * @param k  SubjectKeyIdentifier
     *
     * @see #setByName(com.lordara.asn1.useful.Name)
     * @see #setByName(java.security.cert.X509Certificate)
     * @see #setByKey(java.security.cert.X509Certificate)
     */
    public void setByKey(byte[] k)
    {
        byKey = k;
        selected = 2;
        modified = true;
    }

    /**
     * Sets ResponderID by Key.
     * @param crt  certificate whose SubjectKeyIdentifier extension
     *             field will be used for the key.
     *             If a certificate does not have this extension,
     *             public key in the certificate will be used instead.
     *
     * @see #setByName(com.lordara.asn1.useful.Name)
     * @see #setByName(java.security.cert.X509Certificate)
     * @see #setByKey(byte[])
     */
    public void setByKey(X509Certificate crt)
    {
        try
        {
            byte[] d = crt.getExtensionValue
                           ("2.5.29.14");

            SubjectKeyIdentifier skid;
            // Without the extension, the key identifier is derived from the certificate's public
            // key.
            if(d != null)
                skid = new SubjectKeyIdentifier(d);
            else
                skid = new SubjectKeyIdentifier(crt.getPublicKey());
            // As in setByName, the state changes only after the identifier is obtained. Failures
            // are swallowed and leave the previous value.
            byKey = skid.getKID();
            selected = 2;
            modified = true;
        }
        catch(Exception ignore) {}
    }
}
