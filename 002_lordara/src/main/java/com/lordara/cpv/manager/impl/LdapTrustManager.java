/*
 * Finds the issuer certificate of a certificate or CRL by querying LDAP server URLs from
 * LdapTrustManagerParameters, and exposes the configured trusted certificate list. For each URL in
 * turn, it looks up a directory entry named after the issuer DN and decodes that entry's
 * cACertificate and userCertificate values. A candidate whose subject key identifier equals the
 * target's authority key identifier is returned at once. Otherwise the first candidate whose
 * subject DN equals the issuer DN is returned. Each lookup opens and closes its own contexts, so
 * no connection state survives between calls.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapContext;

public class LdapTrustManager extends TrustManagerSpi
{
  /**
   * Package-private narrowed parameters; supplies the trusted list and, through elements(), the
   * server URLs as Strings in search order.
   */
  LdapTrustManagerParameters params;

  /**
   * Creates a object of LdapTrustManager.
   * @param params an object of LdapTrustManagerParameters.
   * @throws InvalidAlgorithmParameterException if param is not an LdapTrustManagerParameters.
   */
  public LdapTrustManager(TrustManagerParameters params) throws InvalidAlgorithmParameterException
  {
    super(params);

    if(!(params instanceof LdapTrustManagerParameters)) {
      throw new InvalidAlgorithmParameterException("Parameters must be LdapTrustManagerParameters.");
    }

    this.params = (LdapTrustManagerParameters)params;
  }

  /**
   * Returns trusted certificate as list.
   * @return trust certificate list.
   */
  @Override
  protected List engineGetTurstedCertificate()
  {
    // Delegates to the parameters object without filtering or checking the list.
    return params.getTrustCertList();
  }

  @Override
  protected X509Certificate engineFindIssuerCert(X509Certificate cert)
  {
    X509Certificate issuerCert = null;
    // Servers are tried in iteration order and the first non-null answer ends the search, so an
    // earlier server takes precedence over later ones.
    Iterator itr = params.elements();

    while(itr.hasNext()) {
      String url = (String)itr.next();
      issuerCert = getIssuerCert(url, cert);

      if(issuerCert != null) {
        return issuerCert;
      }
    }

    // When no server yields an issuer, the certificate passed in is returned rather than null,
    // unlike the CRL variant, which returns null.
    return cert;
  }

  @Override
  protected X509Certificate engineFindIssuerCert(X509CRL crl)
  {
    X509Certificate issuerCert = null;
    Iterator itr = params.elements();

    while(itr.hasNext()) {
      String url = (String)itr.next();
      issuerCert = getIssuerCert(url, crl);

      if(issuerCert != null) {
        return issuerCert;
      }
    }

    return null;
  }

  private X509Certificate getIssuerCert(String serverUrl, X509Certificate cert)
  {
    InitialDirContext ctx = null;
    LdapContext ldapCtx = null;

    // Parsed once so it serves both as the LDAP entry name through toString(true) and as the
    // comparison key in the DN fallback below.
    Name issuerDN = new Name(cert.getIssuerDN().getName());
    try {
      ctx = new InitialDirContext();
      // The entry name is the server URL, a slash, then the issuer DN string, so the entry must be
      // stored under exactly that DN form.
      ldapCtx = (LdapContext)ctx.lookup(serverUrl + "/"
        + issuerDN.toString(true));

      // An empty name reads every attribute of the entry the context was looked up at.
      Attributes attrs = ldapCtx.getAttributes("");

      ArrayList<X509Certificate> mayIssuerCerts = new ArrayList<X509Certificate>();
      for(NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();) {
        Attribute attr = (Attribute)ae.next();
        // Plain and ;binary attribute IDs are both accepted. Each value is cast to a byte array,
        // so a value of another type throws into the outer catch and ends this server's search
        // with null.
        if(attr.getID().equals("cACertificate")
            || attr.getID().equals("cACertificate;binary")
            || attr.getID().equals("userCertificate")
            || attr.getID().equals("userCertificate;binary")) {
          for(int i=0; i < attr.size(); i++) {
            X509Certificate issuerCert = new X509CertImpl((byte[])attr.get(i));
            // 2.5.29.14 : SubjectKeyIdentifier, 2.5.29.35 : AuthorityKeyIdentifier
            byte[] subjectBytes = issuerCert.getExtensionValue("2.5.29.14");
            byte[] issuerBytes = cert.getExtensionValue("2.5.29.35");

            // Key identifiers are compared first: when both extensions are present and their key
            // IDs are equal, this candidate is returned without the DN fallback.
            if(issuerBytes != null && subjectBytes != null) {
              try {
                SubjectKeyIdentifier ski = new SubjectKeyIdentifier(subjectBytes);
                AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(issuerBytes);

                if(Arrays.equals(ski.getKID(), aki.getKID())) {
                  return issuerCert;
                }
              } catch(Exception e1) {
                // A key identifier that fails to parse skips this value entirely, so it is not
                // kept as a DN-fallback candidate either.
                continue;
              }
            }

            // Values without a key identifier match, including those lacking either extension, are
            // kept for the DN comparison below.
            if(issuerCert != null) {
              mayIssuerCerts.add(issuerCert);
            }
          }
        }
      }

      // Fallback returns the first candidate, in attribute and value order, whose subject DN
      // equals the issuer DN when compared as Name objects.
      if(mayIssuerCerts.size()>0) {
        Iterator itr = mayIssuerCerts.listIterator();
        while(itr.hasNext()) {
          X509Certificate issuerCert = (X509Certificate)itr.next();
          Name subjectDN = new Name(issuerCert.getSubjectDN().getName());
          if(subjectDN.equals(issuerDN)) {
            return issuerCert;
          }
        } // while end
      } // if end

      return null;
    } catch(Exception e) {
      Debug.handleException(e);
      return null;
    } finally {
      // Each context is closed in its own try with failures ignored, so a failed close on one does
      // not prevent closing the other.
      if(ctx != null) {
        try {
          ctx.close();
        } catch(Exception ignore) {}
      }

      if(ldapCtx != null) {
        try {
          ldapCtx.close();
        } catch(Exception ignore) {}
      }
    }
  }

  /**
   * Mirror of the certificate variant, keyed on the CRL's issuer DN and on the CRL's authority key
   * identifier extension.
   */
  private X509Certificate getIssuerCert(String serverUrl, X509CRL crl)
  {
    InitialDirContext ctx = null;
    LdapContext ldapCtx = null;

    Name issuerDN = new Name(crl.getIssuerDN().getName());
    try {
      ctx = new InitialDirContext();
      ldapCtx = (LdapContext)ctx.lookup(serverUrl + "/"
        + issuerDN.toString(true));

      Attributes attrs = ldapCtx.getAttributes("");

      ArrayList<X509Certificate> mayIssuerCerts = new ArrayList<X509Certificate>();
      for(NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();) {
        Attribute attr = (Attribute)ae.next();
        if(attr.getID().equals("cACertificate")
            || attr.getID().equals("cACertificate;binary")
            || attr.getID().equals("userCertificate")
            || attr.getID().equals("userCertificate;binary")) {
          for(int i=0; i < attr.size(); i++) {
            X509Certificate issuerCert = new X509CertImpl((byte[])attr.get(i));
            // 2.5.29.14 : SubjectKeyIdentifier, 2.5.29.35 : AuthorityKeyIdentifier
            byte[] subjectBytes = issuerCert.getExtensionValue("2.5.29.14");
            byte[] issuerBytes = crl.getExtensionValue("2.5.29.35");

            if(issuerBytes != null && subjectBytes != null) {
              try {
                SubjectKeyIdentifier ski = new SubjectKeyIdentifier(subjectBytes);
                AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(issuerBytes);

                if(Arrays.equals(ski.getKID(), aki.getKID())) {
                  return issuerCert;
                }
              } catch(Exception e1) {
                continue;
              }
            }

            if(issuerCert != null) {
              mayIssuerCerts.add(issuerCert);
            }
          }
        }
      }

      if(mayIssuerCerts.size()>0) {
        Iterator itr = mayIssuerCerts.listIterator();
        while(itr.hasNext()) {
          X509Certificate issuerCert = (X509Certificate)itr.next();
          Name subjectDN = new Name(issuerCert.getSubjectDN().getName());
          if(subjectDN.equals(issuerDN)) {
            return issuerCert;
          }
        } // while end
      } // if end

      return null;
    } catch(Exception e) {
      Debug.handleException(e);
      return null;
    } finally {
      if(ctx != null) {
        try {
          ctx.close();
        } catch(Exception ignore) {}
      }

      if(ldapCtx != null) {
        try {
          ldapCtx.close();
        } catch(Exception ignore) {}
      }
    }
  }

}
