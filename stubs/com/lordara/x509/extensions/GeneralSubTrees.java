/*
 * Stand-in for the maker's com.lordara.x509.extensions.GeneralSubTrees (INISAFE X.509 library, not available):
 * the base names of a list of GeneralSubtrees (name constraints). getWidestSubTrees() is the whole name space: for each kind of name the path validation checks (rfc822Name, dNSName, directoryName, URI, iPAddress) a name every other lies within. intersect() keeps, kind by kind, the names lying within both lists (RFC 5280 6.1.4 g); union() adds the other list's names to this one.
 */
package com.lordara.x509.extensions;

import java.util.Vector;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralSubtree;

import com.lordara.asn1.useful.GeneralName;

public class GeneralSubTrees {

	private final Vector<GeneralName> names = new Vector<GeneralName>();

	public GeneralSubTrees() {
	}

	GeneralSubTrees(GeneralSubtree[] subtrees) {
		for (int i = 0; subtrees != null && i < subtrees.length; i++)
			names.addElement(new GeneralName(subtrees[i].getBase()));
	}

	public static GeneralSubTrees getWidestSubTrees() {
		GeneralSubTrees t = new GeneralSubTrees();
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(1, "")));
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(2, "")));
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(new X500Name(new org.bouncycastle.asn1.x500.RDN[0]))));
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(6, "")));
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(7, new DEROctetString(new byte[8]))));
		t.names.addElement(new GeneralName(new org.bouncycastle.asn1.x509.GeneralName(7, new DEROctetString(new byte[32]))));
		return t;
	}

	public int size() {
		return names.size();
	}

	public GeneralName getName(int i) {
		return names.elementAt(i);
	}

	private boolean hasType(int type) {
		for (int i = 0; i < names.size(); i++)
			if (names.elementAt(i).getType() == type)
				return true;
		return false;
	}

	public GeneralSubTrees intersect(GeneralSubTrees other) {
		GeneralSubTrees t = new GeneralSubTrees();
		for (int i = 0; i < names.size(); i++) {
			GeneralName o = names.elementAt(i);
			if (!other.hasType(o.getType()))
				t.add(o);
		}
		for (int j = 0; j < other.names.size(); j++) {
			GeneralName n = other.names.elementAt(j);
			if (!hasType(n.getType())) {
				t.add(n);
				continue;
			}
			for (int i = 0; i < names.size(); i++) {
				GeneralName o = names.elementAt(i);
				int c = n.getGeneralNameInterface().constrains(o.getGeneralNameInterface());
				if (c == 0 || c == 1)
					t.add(n);
				else if (c == 2)
					t.add(o);
			}
		}
		return t;
	}

	public GeneralSubTrees union(GeneralSubTrees other) {
		for (int j = 0; j < other.names.size(); j++)
			add(other.names.elementAt(j));
		return this;
	}

	private void add(GeneralName n) {
		if (!names.contains(n))
			names.addElement(n);
	}

	public void toString(StringBuffer buf, int indent) {
		for (int i = 0; i < names.size(); i++) {
			for (int k = 0; k < indent; k++)
				buf.append("  ");
			buf.append('[').append(names.elementAt(i).getType()).append("] ").append(names.elementAt(i)).append('\n');
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(buf, 0);
		return buf.toString();
	}
}
