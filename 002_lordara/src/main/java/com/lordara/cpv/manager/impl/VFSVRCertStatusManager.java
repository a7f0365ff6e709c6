/*
 * Checks certificate status by querying a remote VFSVR server through VFSVRClient.verify and
 * mapping its reply code onto a boolean, the inefficacy flag and errorMessage. Construction loads
 * settings from a supplied Properties object or from the file at params.propertiesPath. It writes
 * version, host and port into static fields of VFSVRCertStatusManagerParameters and re-registers
 * that host and port with SocketManager under the name "VFSVR Client". Because both status checks
 * read those static fields, the most recently constructed manager decides which server every
 * instance contacts.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class VFSVRCertStatusManager extends CertStatusManagerSpi
{
  private VFSVRCertStatusManagerParameters params = null;
  /**
   * Configuration source; when it is still null at initialize() it is filled from the properties
   * file.
   */
  private Properties pro = null;

  /**
   * Creates a object of VFSVRCertStatusManager.
   * @param params an object of VFSVRCertStatusManagerParameters.
   * @throws InvalidAlgorithmParameterException if param is not a VFSVRCertStatusManagerParameters.
   */
  public VFSVRCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException
  {
    super(params);

    if(!(params instanceof VFSVRCertStatusManagerParameters)) {
      throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
    }

    this.params = (VFSVRCertStatusManagerParameters)params;

    initialize();
  }

  public VFSVRCertStatusManager(CertStatusManagerParameters params, Properties pro) throws InvalidAlgorithmParameterException
  {
    super(params);

    if(!(params instanceof VFSVRCertStatusManagerParameters)) {
      throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
    }

    this.params = (VFSVRCertStatusManagerParameters)params;

    // A null argument leaves pro null, so initialize() reads the file exactly as the
    // single-argument constructor does.
    if(pro != null) {
      this.pro = pro;
    }

    initialize();
  }

  private void initialize() {
    // A missing or unreadable file is printed and ignored, leaving an empty Properties so every
    // default below applies.
    if(pro == null) {
      pro = new Properties();
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(params.propertiesPath);

        pro.load(fis);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try { if( fis != null ) fis.close(); } catch(Exception e) {}
      }
    }

    //Version 파싱
    String m_version = pro.getProperty("VFSVF.Version", "2");
    // A non-numeric version is logged and the static version keeps whatever value it held before;
    // the default "2" applies only when the key is absent.
    try {
      VFSVRCertStatusManagerParameters.version = Integer.parseInt(m_version);
    } catch(Exception ex) {
      ex.printStackTrace();
      INISAFECore.CoreLogger(4, "VFSVR 버전 형식이 잘못되었습니다. 입력정보(VFSVR.Version) : " + m_version);
    }

    //IP 파싱
    VFSVRCertStatusManagerParameters.host = pro.getProperty("VFSVR.IP", "127.0.0.1").trim();

    //Port 파싱
    String m_port = pro.getProperty("VFSVR.Port", "4200");

    try {
      // Same rule for the port: a value such as "42x0" leaves the previous port in place, while a
      // missing key gives 4200.
      VFSVRCertStatusManagerParameters.port = Integer.parseInt(m_port);
    } catch(Exception ex) {
      ex.printStackTrace();
      INISAFECore.CoreLogger(4, "VFSVR 포트 형식이 잘못되었습니다. 입력정보(VFSVR.Port) : " + m_port);
    }

    // The entry under this name is removed before the current host and port are added, so each
    // construction re-registers it with the latest values.
    SocketManager.removeHost("VFSVR Client");
    SocketManager.addHost(VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, "VFSVR Client");
  }

  /**
   * Always return true.
   */
  @Override
  protected boolean engineIsUsable()
  {
    // Reports usable without checking that the server can be reached.
    return true;
  }

  /**
   * Checks the status of the current certificate through the VFSVR server.
   * @return true if the certificate is valid, otherwise false.
   */
  @Override
  protected boolean engineIsValid() throws UndeterminedCertStatusException
  {
    try {
      String status = VFSVRClient.verify(
        clientInfo,
        req_URI,
        VFSVRCertStatusManagerParameters.host,
        VFSVRCertStatusManagerParameters.port,
        cert);

      // Reply mapping: "10" gives true, while "30" and "40" give false with inefficacy set to
      // false and true respectively. Null or any other code gives false with an error message and
      // leaves inefficacy unchanged.
      if(status == null) {
        errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
        return false;
      } else if(status.equals("10")) {
        errorMessage = null;
        return true;
      } else if(status.equals("30")) {
        inefficacy = false;
        errorMessage = null;
        return false;
      } else if(status.equals("40")) {
        inefficacy = true;
        errorMessage = null;
        return false;
      } else{
        errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
        return false;
      }
    } catch (Exception e) {
        // A communication failure still sets errorMessage before rethrowing, so callers can read
        // it after catching the exception.
        errorMessage = e.toString();
        throw new UndeterminedCertStatusException(e);
    }

  }

  /**
   * Checks the vitality of Certificate.
   * @param cert An object of X509Certificate to check.
   * @return true if certificate is validation, otherwise return false.
   */
  @Override
  protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException
  {
    // Same mapping as the no-argument variant, applied to the certificate passed in instead of the
    // inherited one.
    try {
      String status = VFSVRClient.verify(
        clientInfo,// 클라이언트 정보
        req_URI,
        VFSVRCertStatusManagerParameters.host,// VFSVR 서버 IP
        VFSVRCertStatusManagerParameters.port,// VFSVR 포트
        cert);// OCSP 검증용 클라이언트 인증서

      if(status == null) {
        errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
        return false;
      } else if(status.equals("10")) {
        errorMessage = null;
        return true;
      } else if(status.equals("30")) {
        inefficacy = false;
        errorMessage = null;
        return false;
      } else if(status.equals("40")) {
        inefficacy = true;
        errorMessage = null;
        return false;
      } else{
        errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
        return false;
      }
    } catch (Exception e) {
        errorMessage = e.toString();
        throw new UndeterminedCertStatusException(e);
    }
  }

}
