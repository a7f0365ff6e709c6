/*
 * Stand-in for the unnamed type the maker's GeneralName.getGeneralNameInterface() returns
 * (INISAFE ASN.1 library, not available): a name of one of the GeneralName kinds.
 * constrains(other) follows what the path validation reads (cpv.CertChainEntry):
 * -1 other kind of name, 0 the same name, 1 this name lies within the subtree of other,
 * 2 other lies within the subtree of this name, 3 same kind but neither.
 */
package com.lordara.asn1.useful;

public interface GeneralNameInterface {

	int NAME_DIFF_TYPE = -1;
	int NAME_MATCH = 0;
	int NAME_WITHIN = 1;
	int NAME_WIDENS = 2;
	int NAME_SAME_TYPE = 3;

	/** the GeneralName tag: 0 otherName, 1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress, 8 registeredID */
	int getType();

	int constrains(GeneralNameInterface other);
}
