package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents AcceptableResponses OCSP extension.
 *
 * This class is not thread safe.
 */
public class AcceptableResponses extends Extension
{
    /** OID of this extension */
    public static final String OID = "1.3.6.1.5.5.7.48.1.4";

    /** OID of the BasicResponse type */
    public static final String BASIC = "1.3.6.1.5.5.7.48.1.1";

    /**
     * Static predefined instance of AcceptableResponses that denotes
     * RFC2560. That is, an AcceptableResponses object that only contains
     * the BasicResponse.
     */
    public static final AcceptableResponses RFC2560;

    /** acceptable response types */
    private Vector ids;
    /** type/index lookup table */
    private Hashtable lookup;

    /**
     * This shared instance lists only the basic response type. It is encoded once here so later
     * users get the cached bytes. An encoding failure here is ignored.
     */
    static
    {
        // init RFC2560
        RFC2560 = new AcceptableResponses();
        RFC2560.addAcceptableType(BASIC);
        try { RFC2560.getEncoded(); /* precache */ } catch(Exception ignore) {
        }
    }

    /**
     * Constructs a non-critical instance with no types in AcceptableResponses
     * extension value.
     */
    public AcceptableResponses()
    {
        this(false);
    }

    /**
     * Constructs an instance with critical flag and no types in
     * AcceptableResponses extension value.
     * @param  c  critical flag of this extension.
     */
    public AcceptableResponses(boolean c)
    {
        ids = new Vector();
        lookup = new Hashtable();
        setExtensionID(OID);
        setCritical(c);
    }

    /**
     * Constructs an instance by decoding the extension value specified.
     * @param  data  the extension value to be decoded.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    public AcceptableResponses(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }

    /**
     * Returns true if the type specified exists in the extension.
     * @param  type  OCSP response type to test.
     * @return  true if exists, otherwise false.
     */
    public boolean isAcceptableType(String type)
    {
        // if it is not an oid, try to convert.
        String id = type;
        // A value that is not in dotted OID form is looked up as a name. An unknown name counts as
        // not acceptable.
        if(!ASN1OID.isOID(id)) // convert if necessary
        {
            id = OIDDictionary.getOIDbyName(type);
            if(id == null) return false;
        }
        // lookup is keyed by the dotted OID string, so a name and its OID give the same answer.
        return lookup.get(id) != null;
    }

    /**
     * Adds OCSP response type that can be handled to AcceptableResponses
     * extension value.
     * @param  type  OCSP response type.
     */
    public void addAcceptableType(String type)
    {
        // if it is not an oid, try to convert.
        String id = type;
        if(!ASN1OID.isOID(id)) // convert if necessary
        {
            id = OIDDictionary.getOIDbyName(type);
            // An unknown name is ignored without an error and does not mark the object modified.
            if(id == null) return;
        }
        modified = true;
        ASN1OID newType = new ASN1OID(id);
        // ids keeps every call in order, including repeats, and drives the encoding. lookup holds
        // one entry per OID and only answers membership checks.
        ids.addElement(newType);
        lookup.put(id, newType);
    }

    /**
     * Encodes the AcceptableResponses extension value.
     * @throws ASN1Exception  if any unexpected error occurs.
     */
    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequenceOf();
        Enumeration e = ids.elements();
        while(e.hasMoreElements())
        {
            ASN1OID i = (ASN1OID)e.nextElement();
            enc.encodeObjectIdentifier(i);
        }
        enc.endOf(id);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes the AcceptableResponses extension value.
     * @throws ASN1Exception  if incorrect DER formats encountered.
     */
    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        ids.clear();
        int id = dec.decodeSequenceOf();
        // endOf returns true once the SEQUENCE OF is used up, so an empty sequence leaves ids
        // empty.
        while(!dec.endOf(id))
        {
            ASN1OID i = dec.decodeObjectIdentifier();
            ids.addElement(i);
            lookup.put(i.get(), i);
        }
    }

    /**
     * Returns true if this extension should be ommitted. This AcceptableResponse
     * extension should be omitted if no acceptable responses are added.
     * @return true if the extension should be omitted, otherwise false.
     */
    protected boolean shouldOmitted()
    {
        // With no types the extension is left out rather than encoded as an empty SEQUENCE OF.
        return ids.size() == 0;
    }

    /**
     * Extracts acceptable type names from this extension.
     * @return  an String array of acceptable types of this extension.
     */
    public String[] getAcceptableTypes()
    {
        String[] ret = new String[ids.size()];
        for(int i = 0 ; i < ids.size() ; i++)
        {
            ASN1OID id = (ASN1OID)ids.elementAt(i);
            ret[i] = id.getName();
        }
        return ret;
    }
}
