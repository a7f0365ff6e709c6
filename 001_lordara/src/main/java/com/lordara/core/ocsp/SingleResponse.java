package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.util.Date;

/**
 * The status of one certificate in a BasicResponse.
 *
 * <pre>
 * SingleResponse ::= SEQUENCE {
 *     certID                       CertID,
 *     certStatus                   CertStatus,
 *     thisUpdate                   GeneralizedTime,
 *     nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
 *     singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
 *
 * CertStatus ::= CHOICE {
 *     good        [0]     IMPLICIT NULL,
 *     revoked     [1]     IMPLICIT RevokedInfo,
 *     unknown     [2]     IMPLICIT UnknownInfo }
 *
 * RevokedInfo ::= SEQUENCE {
 *     revocationTime              GeneralizedTime,
 *     revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
 * </pre>
 *
 * The status is the CertStatus choice: 0 good, 1 revoked, 2 unknown.
 * A revocation reason and the singleExtensions of a decoded response are
 * kept as they came, so that it encodes as it was signed.
 *
 * This class is not thread safe.
 */
public class SingleResponse extends ASN1Object
{
    /** good [0], revoked [1], unknown [2]: IMPLICIT, so revoked is constructed */
    private static final int[] statusTags = { 0x80, 0xA1, 0x82 };

    private CertID certID;
    private int status;
    private Date revocationTime;
    private int revocationReason = -1;
    private Date thisUpdate;
    private Date nextUpdate;
    private byte[] singleExtensions;

    public SingleResponse()
    {
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        int seq = enc.encodeSequence();
        certID.encode(enc);
        if(status == 1)
        {
            int rev = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            enc.encodeGeneralizedTime(revocationTime);
            if(revocationReason >= 0)
            {
                int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                enc.encodeEnumeration(revocationReason);
                enc.endOf(exp);
            }
            enc.endOf(rev);
        }
        else
            enc.encodeAny(new byte[] { (byte)statusTags[status], 0 });
        enc.encodeGeneralizedTime(thisUpdate);
        if(nextUpdate != null)
        {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(nextUpdate);
            enc.endOf(exp);
        }
        if(singleExtensions != null)
            enc.encodeAny(singleExtensions);
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        int seq = dec.decodeSequence();
        certID = new CertID();
        certID.decode(dec);
        int tag = dec.decodeChoice(statusTags);
        revocationTime = null;
        revocationReason = -1;
        if(tag == statusTags[1])
        {
            status = 1;
            int rev = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            revocationTime = dec.decodeGeneralizedTime();
            if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            {
                int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                revocationReason = dec.decodeEnumeration();
                dec.endOf(exp);
            }
            dec.endOf(rev);
        }
        else
        {
            status = tag == statusTags[0] ? 0 : 2;
            dec.decodeAnyAsByteArray();
        }
        thisUpdate = dec.decodeGeneralizedTime();
        nextUpdate = null;
        if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
        {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            nextUpdate = dec.decodeGeneralizedTime();
            dec.endOf(exp);
        }
        singleExtensions = null;
        if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            singleExtensions = dec.decodeAnyAsByteArray();
        dec.endOf(seq);
        modified = true;
    }

    public CertID getCertID()
    {
        return certID;
    }

    public void setCertID(CertID id)
    {
        certID = id;
        modified = true;
    }

    /** @return 0 good, 1 revoked, 2 unknown */
    public int getStatus()
    {
        return status;
    }

    /** @param st 0 good, 1 revoked (see setStatusRevoked), 2 unknown */
    public void setStatus(int st)
    {
        status = st;
        modified = true;
    }

    /** @return the revocation time, or null if not revoked */
    public Date getRevocationTime()
    {
        return revocationTime;
    }

    /** Sets the status revoked, at the time given. */
    public void setStatusRevoked(Date time)
    {
        status = 1;
        revocationTime = time;
        modified = true;
    }

    public Date getThisUpdate()
    {
        return thisUpdate;
    }

    public void setThisUpdate(Date d)
    {
        thisUpdate = d;
        modified = true;
    }

    /** @return the next update, or null if absent */
    public Date getNextUpdate()
    {
        return nextUpdate;
    }

    public void setNextUpdate(Date d)
    {
        nextUpdate = d;
        modified = true;
    }
}
