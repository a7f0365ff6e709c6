/*
 * Fetches a CRL from an LDAP directory. getCRL splits cdpUrl with LdapURL, obtains an LdapContext
 * for the host and port, and searches from the base DN using the URL's scope and filter. It then
 * picks the CRL attribute from the results and decodes its bytes with the Lordara X.509
 * CertificateFactory. Defaults fill in a missing host, scope, filter or attribute name, and the
 * default attribute name depends on isForDeltaCrl. Naming, certificate, provider and CRL failures
 * become TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.LdapURL;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class LdapTransporter extends AbstractCRLDataTransporter {

	public LdapTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * This constructor always throws, so only the String form can be used.
	 */
	public LdapTransporter(URL cdpUrl) {
		throw new UnsupportedOperationException("Not supported");
	}

	public X509CRL getCRL() throws TransportException {
		DirContext ctx = null;
		LdapContext ldapCtx = null;
		ByteArrayInputStream bais = null;
		try {
			LdapURL ldapUrl = new LdapURL(cdpUrl);
			String host = ldapUrl.getHost();
			int port = ldapUrl.getPort();
			String baseDN = ldapUrl.getDN();
			String scope = ldapUrl.getScope();
			String filter = ldapUrl.getFilter();
			ldapUrl.getExtensions();
			String attrName = ldapUrl.getAttributes();

			// When the URL has no host, the lookup goes to the local loopback address.
			if (host == null)
				host = "127.0.0.1";

			try {
				ctx = new InitialDirContext();
				// The lookup URL carries only the host and port, with a null DN. Any failure here
				// is printed and leaves ldapCtx null, which is reported just below as a
				// TransportException.
				ldapCtx = (LdapContext) ctx.lookup(LdapURL.toUrlString(host,
						port, null));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ctx != null)
						ctx.close();
				} catch (Exception e) {
				}
			}

			if (ldapCtx == null)
				throw new TransportException(
						"LDAP context cannot be obtained.");

			SearchControls constraints = new SearchControls();
			// A missing scope or "base" searches only the base entry, "one" searches its direct
			// children, and any other value, such as "sub", searches the whole subtree.
			if (scope == null) {
				constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
			} else if (scope.equalsIgnoreCase("base")) {
				constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
			} else if (scope.equalsIgnoreCase("one")) {
				constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			} else {
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}

			if (filter == null)
				filter = "(|(objectclass=top)(objectclass=certificateRevocationList))";

			// An attribute named in the URL takes precedence; otherwise isForDeltaCrl chooses
			// deltaRevocationList or certificateRevocationList.
			if (attrName == null)
				if (isForDeltaCrl()) {
					attrName = "deltaRevocationList";
				} else {
					attrName = "certificateRevocationList";
				}

			NamingEnumeration results = ldapCtx.search(baseDN, filter,
					constraints);
			Attribute crlAttr = null;
			while (results != null && results.hasMore()) {// Find the crl attribute
				// value
				SearchResult si = (SearchResult) results.next();
				Attributes attrs = si.getAttributes();

				if (attrs == null) {
					System.out.println("No attributes");
				} else {
					// Check each attribute
					NamingEnumeration ae = attrs.getAll();
					while (ae.hasMoreElements()) {
						Attribute attr = (Attribute) ae.next();
						String attrId = attr.getID();
						// The name matches ignoring case, or exactly with the ";binary" option,
						// e.g. "certificateRevocationList;binary". Later matches overwrite earlier
						// ones, so the last matching attribute across all results is the one used.
						if (attrId.equalsIgnoreCase(attrName)
								|| attrId.equals(attrName + ";binary"))
							crlAttr = attr;
					}
				}
			}
			if (crlAttr == null)
				throw new TransportException(
						"certificateRevocationList attribute cannot be found.");
			// Attribute.get() returns only the attribute's first value, which is cast to byte[]
			// and treated as the encoded CRL.
			byte[] crlByteArr = (byte[]) crlAttr.get();

			bais = new ByteArrayInputStream(crlByteArr);

			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Lordara");
			X509CRL crl = (X509CRL) cf.generateCRL(bais);

			return crl;
		} catch (NamingException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (CertificateException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (NoSuchProviderException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception ignore) {
				}
			}
			// The contexts are closed on every path, and errors during close are ignored.
			if (ldapCtx != null) {
				try {
					ldapCtx.close();
				} catch (Exception ignore) {
				}
			}

			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ignore) {
				}
			}
		}

	}

	public static void main(String[] args) {
		try {
			// getCRL requests its CertificateFactory by provider name, so a provider is registered
			// before the call.
			java.security.Security.addProvider(new LordaraProvider());
			CRLDataTransporter dt = new LdapTransporter(
					"ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
			System.out.println(dt.getCRL().toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
