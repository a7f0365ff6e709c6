/*
 * Stand-in for the maker's com.lordara.x509.extensions.CRLDistPoints (INISAFE X.509 library, not available):
 * CRLDistributionPoints ::= SEQUENCE OF DistributionPoint, from X509Extension.getExtensionValue() bytes.
 */
package com.lordara.x509.extensions;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class CRLDistPoints extends Extension {

	private final Vector<DistPoint> points = new Vector<DistPoint>();

	public CRLDistPoints() {
	}

	public CRLDistPoints(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DistributionPoint[] dps = CRLDistPoint.getInstance(parse(extVal)).getDistributionPoints();
		points.clear();
		for (int i = 0; i < dps.length; i++)
			points.addElement(new DistPoint(dps[i]));
	}

	public void add(DistPoint dp) {
		points.addElement(dp);
	}

	/** the DistPoint entries */
	public Enumeration elements() {
		return points.elements();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("CRLDistributionPoints : ");
		for (int i = 0; i < points.size(); i++)
			sb.append(i > 0 ? ", " : "").append(points.elementAt(i));
		return sb.toString();
	}
}
