/*
 * Stand-in for the maker's com.lordara.x509.extensions.DistPoint (INISAFE X.509 library, not available):
 * one DistributionPoint { distributionPoint (fullName or nameRelativeToCRLIssuer), reasons, cRLIssuer }. isAReason(i) reads bit i of the ReasonFlags (1 keyCompromise .. 8 aACompromise) and is true for every i when reasons is absent.
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ReasonFlags;

import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;

public class DistPoint {

	private org.bouncycastle.asn1.x509.GeneralNames fullName;
	private RDN rdn;
	private byte[] reasons;
	private org.bouncycastle.asn1.x509.GeneralNames issuer;

	public DistPoint() {
	}

	DistPoint(DistributionPoint dp) {
		DistributionPointName dpn = dp.getDistributionPoint();
		if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME)
			fullName = org.bouncycastle.asn1.x509.GeneralNames.getInstance(dpn.getName());
		else if (dpn != null)
			rdn = new RDN(org.bouncycastle.asn1.x500.RDN.getInstance(ASN1Set.getInstance(dpn.getName())));
		if (dp.getReasons() != null)
			reasons = dp.getReasons().getBytes();
		issuer = dp.getCRLIssuer();
	}

	/** adds a directoryName (a DN string) to the fullName */
	public void addDistPointName(String dn) {
		org.bouncycastle.asn1.x509.GeneralName[] old = fullName == null ? new org.bouncycastle.asn1.x509.GeneralName[0]
				: fullName.getNames();
		org.bouncycastle.asn1.x509.GeneralName[] names = new org.bouncycastle.asn1.x509.GeneralName[old.length + 1];
		System.arraycopy(old, 0, names, 0, old.length);
		names[old.length] = new com.lordara.asn1.useful.GeneralName(new Name(dn)).toBC();
		fullName = new org.bouncycastle.asn1.x509.GeneralNames(names);
	}

	static boolean bit(byte[] flags, int i) {
		if (flags == null)
			return true;
		return i / 8 < flags.length && (flags[i / 8] & (0x80 >> (i % 8))) != 0;
	}

	/** reason index i: 0 unused, 1 keyCompromise, 2 cACompromise, .. 8 aACompromise */
	public boolean isAReason(int i) {
		return bit(reasons, i);
	}

	public boolean containsFullName() {
		return fullName != null;
	}

	public GeneralNames getFullName() {
		return fullName == null ? null : new GeneralNames(fullName);
	}

	/** nameRelativeToCRLIssuer, or null */
	public RDN getRDN() {
		return rdn;
	}

	/** cRLIssuer, or null */
	public GeneralNames getIssuer() {
		return issuer == null ? null : new GeneralNames(issuer);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (fullName != null)
			sb.append(getFullName());
		if (rdn != null)
			sb.append("RDN=").append(rdn);
		if (reasons != null)
			sb.append(" Reasons=").append(new ReasonFlags(new org.bouncycastle.asn1.DERBitString(reasons)));
		if (issuer != null)
			sb.append(" CRLIssuer=").append(getIssuer());
		return sb.toString();
	}
}
