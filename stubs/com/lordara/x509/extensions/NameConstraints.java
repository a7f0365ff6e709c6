/*
 * Stand-in for the maker's com.lordara.x509.extensions.NameConstraints (INISAFE X.509 library, not available):
 * NameConstraints { permittedSubtrees [0], excludedSubtrees [1] }; a list that is absent reads as an empty GeneralSubTrees.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class NameConstraints extends Extension {

	private GeneralSubTrees permitted;
	private GeneralSubTrees excluded;

	public NameConstraints(byte[] value) throws ASN1Exception {
		extVal = unwrap(value);
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		org.bouncycastle.asn1.x509.NameConstraints nc = org.bouncycastle.asn1.x509.NameConstraints.getInstance(parse(extVal));
		permitted = new GeneralSubTrees(nc.getPermittedSubtrees());
		excluded = new GeneralSubTrees(nc.getExcludedSubtrees());
	}

	public GeneralSubTrees getPermittedSubTrees() {
		return permitted;
	}

	public GeneralSubTrees getExcludedSubTrees() {
		return excluded;
	}
}
