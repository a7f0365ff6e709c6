/*
 * Decides whether an X.509 certificate is unrevoked by checking its CRLs through a CRLChecker
 * built from EnhancedCRLCertStatusManagerParameters. Both engineIsValid variants run the same
 * steps. They parse the BasicConstraints and CRL distribution points extensions, then apply the
 * ignore-old-version and ignore-CA shortcuts. Next they copy the lookup, reason, directory and
 * user-supplied CRL settings onto a new checker. Finally they map its integer status to true,
 * false or an UndeterminedCertStatusException. The no-argument variant works on the certificate
 * held by the superclass; the other works on the one passed in.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class EnhancedCRLCertStatusManager extends CertStatusManagerSpi
{
  /**
   * Narrowed copy of the constructor argument; every engine method reads its flags, so it must be
   * set before any status check.
   */
  private EnhancedCRLCertStatusManagerParameters params = null;

  public EnhancedCRLCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException
  {
    super(params);

    // The cast below needs the enhanced parameter type; any other CertStatusManagerParameters,
    // including null, is rejected here after the superclass has received it.
    if(!(params instanceof EnhancedCRLCertStatusManagerParameters)) {
      throw new InvalidAlgorithmParameterException("Parameters must be CRLCertStatusCheckerParameters.");
    }

    this.params = (EnhancedCRLCertStatusManagerParameters)params;
  }


  /**
   * Returns true when the shortcuts accept the certificate or the checker reports -1, and false
   * for any checker status other than -1 and 255. Throws UndeterminedCertStatusException when a
   * required extension is missing, the status is 255, or a CRLException occurs.
   */
  @Override
  protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException
  {
    // peer certificate basic check zone
    // 2.5.29.19 : BasicConstraints
    byte[] extensionValue = cert.getExtensionValue("2.5.29.19");
    // Stays null both when the extension is absent and when it fails to parse; the check below
    // treats the two cases alike.
    BasicConstraints bc = null;
    try {
      if(extensionValue != null) {
        bc = new BasicConstraints(extensionValue);
      }
    } catch(ASN1Exception e) {
      Debug.handleException(e);
      bc = null;
    }

    // Without BasicConstraints the certificate is undetermined unless old-version certificates are
    // tolerated, and in that case the CA shortcut further down is skipped because bc stays null.
    if(bc == null && params.isIgnoreOldVersionCert()!=true) {
      throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension."
          + "(Maybe old version certificate.)");
    }

    // 2.5.29.31 : CRLDistributionPoints
    extensionValue = cert.getExtensionValue("2.5.29.31");
    CRLDistPoints cdp = null;
    try {
      if(extensionValue != null) {
        cdp = new CRLDistPoints(extensionValue);
      }
    } catch(ASN1Exception e) {
      Debug.handleException(e);
      cdp = null;
    }

    // cdp is not used past this presence test; like bc, it only makes the result undetermined when
    // old-version certificates are not tolerated.
    if(cdp == null && params.isIgnoreOldVersionCert()!=true) {
      throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension."
          + "(Maybe old version certificate.)");
    }

    int version = cert.getVersion();
    // getVersion yields 1, 2 or 3. A version 1 or 2 certificate counts as valid with no CRL lookup
    // only when old versions are ignored and no user-defined CRLs are configured; with user CRLs
    // it still goes to the checker.
    if(params.isIgnoreOldVersionCert()==true && (version==1 || version==2)
        && params.isUseUserDefinedCRL()==false) {
      return true;
    }

    // A certificate whose BasicConstraints marks it as a CA is accepted outright when CA
    // certificates are to be ignored.
    if(bc != null && params.isIgnoreCACert()==true
        && bc.isCA()==true) {
      return true;
    }

    CRLChecker checker = new CRLChecker(cert, params.getCrlIssuerManager()
            ,params.isVerifyCRL(), params.isUseDeltaCRL());

    checker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
    checker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
    // set other properties on extensions.

    if(params.getConcernedReason()!=null) {
      // Each configured reason is handed to the checker in its own call, in array order; a null
      // array skips this step.
      for(int i=0; i<params.getConcernedReason().length; i++) {
        checker.setConcernedReason(params.getConcernedReason()[i]);
      }
    }

    if(params.isUseUserDefinedCRL()) {
      // User-defined complete and delta CRLs are requested per certificate, so the parameters
      // object receives the certificate being checked.
      checker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
      checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
    }

    try {
      if(checker == null) {
        throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
      }

      // Mapping: -1 gives true, 255 throws as undetermined, and any other value, for example 0 or
      // 1, gives false.
      int status = checker.getCertStatus();

      if(status == -1) {
        return true;
      } else if(status == -1 || status == 255) {
        throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
      } else {
        return false;
      }

    } catch (CRLException e) {
      // A CRLException is logged and rethrown as undetermined, so a CRL retrieval or processing
      // failure is never reported as false.
      Debug.handleException(e);
      throw new UndeterminedCertStatusException(e);
    }

  }

  /**
   * The manager is reported usable without any setup check.
   */
  @Override
  protected boolean engineIsUsable()
  {
    return true;
  }

  /**
   * Same steps as the certificate-argument variant, applied to the inherited cert field; changes
   * to one should be mirrored in the other.
   */
  @Override
  protected boolean engineIsValid() throws UndeterminedCertStatusException
  {
    // peer certificate basic check zone
    // 2.5.29.19 : BasicConstraints
    byte[] extensionValue = cert.getExtensionValue("2.5.29.19");
    BasicConstraints bc = null;
    try {
      if(extensionValue != null) {
        bc = new BasicConstraints(extensionValue);
      }
    } catch(ASN1Exception e) {
      Debug.handleException(e);
      bc = null;
    }

    if(bc == null && params.isIgnoreOldVersionCert()!=true) {
      throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension."
          + "(Maybe old version certificate.)");
    }

    // 2.5.29.31 : CRLDistributionPoints
    extensionValue = cert.getExtensionValue("2.5.29.31");
    CRLDistPoints cdp = null;
    try {
      if(extensionValue != null) {
        cdp = new CRLDistPoints(extensionValue);
      }
    } catch(ASN1Exception e) {
      Debug.handleException(e);
      cdp = null;
    }

    if(cdp == null && params.isIgnoreOldVersionCert()!=true) {
      throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension."
          + "(Maybe old version certificate.)");
    }

    int version = cert.getVersion();
    if(params.isIgnoreOldVersionCert()==true && (version==1 || version==2)
        && params.isUseUserDefinedCRL()==false) {
      return true;
    }

    if(bc != null && params.isIgnoreCACert()==true
        && bc.isCA()==true) {
      return true;
    }

    CRLChecker checker = new CRLChecker(cert, params.getCrlIssuerManager()
            ,params.isVerifyCRL(), params.isUseDeltaCRL());

    checker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
    checker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
    // set other properties on extensions.

    if(params.getConcernedReason()!=null) {
      for(int i=0; i<params.getConcernedReason().length; i++) {
        checker.setConcernedReason(params.getConcernedReason()[i]);
      }
    }

    if(params.isUseUserDefinedCRL()) {
      checker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
      checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
    }

    try {
      if(checker == null) {
        throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
      }

      int status = checker.getCertStatus();

      if(status == -1) {
        return true;
      } else if(status == -1 || status == 255) {
        throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
      } else {
        return false;
      }

    } catch (CRLException e) {
      Debug.handleException(e);
      throw new UndeterminedCertStatusException(e);
    }
  }

}
