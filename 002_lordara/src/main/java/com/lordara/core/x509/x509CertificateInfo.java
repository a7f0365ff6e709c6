/*
 * Converts X.509 certificates between PEM text, DER bytes, files, URLs and X509Certificate
 * objects, and checks them in several ways. It verifies signatures against a CA key, checks the
 * validity window against a CA file located by an issuer-name digest, runs path validation through
 * CPVWrapper, and checks revocation through a list of CertStatusManager providers tried in order.
 * Further methods read single extensions: policies, extended key usage, subject alternative name
 * identity data, key identifiers, CRL distribution points and the OCSP location. Most members are
 * static and keep no state, but two pairs share state. getX509ExtensionInfo fills static buffers
 * that its static getters read, and checkOID and checkVID fill instance fields that the instance
 * getters read, so each getter must be called after the method that fills it.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * 인증서에 해당하는 기능을 제공한다.
 *
 * - 인증서 변환(X509Certificate - PEM - Binary Byte)
 * - 인증서 주요 정보 파싱
 * - 인증서 유효성 검증
 */
public class x509CertificateInfo extends CryptoVerification {

  // 인증서 변환시 PEM은 다음과 같이 시작되고 끝난다.
    public static final String PEM_BEGIN_CERTIFICATE =
        "-----BEGIN CERTIFICATE-----";
    /**
     * Both markers are matched literally. loadCertificate(byte[]) treats input as PEM only when
     * the text starts with the begin marker, and the end marker must follow it, because the Base64
     * body is cut out between the two.
     */
    public static final String PEM_END_CERTIFICATE =
        "-----END CERTIFICATE-----";

  /**
   * 인증서 정책(Certificate Policies) 확장 OID
   */
    private static String CERTIFICATE_POLICY_OID = "2.5.29.32";

    /**
     * 인증서 값을 받아 X509Certificate 객체로 변환한다.
     *
     * @param certData 인증서 값 (PEM형태와 바이너리 Byte 타입이 있다.)
     *        ex) -----BEGIN CERTIFICATE-----[ BASE 64로 인코딩된 값] -----END CERTIFICATE-----
     * @exception Exception
     *
     * @return X509Certificate
     */
    public static X509Certificate loadCertificate(String certData) throws Exception {
        // String.getBytes uses the platform default charset, so PEM text passes through as ASCII
        // and the byte overload then chooses between the PEM and DER paths.
        return loadCertificate(certData.getBytes());
    }

    /**
     * 바이너리 같이 전달된 인증서 값을 받아 X509Certificate 객체로 변환한다.
     *
     * @param certData 인증서 값 (바이너리 Byte 타입)
     * @exception Exception
     *
     * @return X509Certificate
     */
    public static X509Certificate loadCertificate(byte[] certData) throws Exception {
        // The bytes are turned into text only to test for the PEM begin marker; in the else branch
        // the DER input is still parsed from the array that was passed in.
        String certString = new String(certData);
        X509Certificate cert = null;
        // PEM detection needs the marker at position zero, so leading whitespace or a byte-order
        // mark sends the data to the DER branch instead.
        if(certString.startsWith(PEM_BEGIN_CERTIFICATE)){
            // 솔루션에서 인증서를 전달 시 PEM형태( 시작: -----BEGIN CERTIFICATE, 끝:-----END CERTIFICATE)
            // 인경우    
            String temp = certString.substring(PEM_BEGIN_CERTIFICATE.length(), certString.indexOf(PEM_END_CERTIFICATE));
            // The body is everything after the begin marker and before the first end marker, line
            // breaks included. For "-----BEGIN CERTIFICATE-----\nMIIB...\n-----END
            // CERTIFICATE-----" the text handed to Base64Util.decode is "\nMIIB...\n", and the
            // decoded bytes are parsed by the InputStream overload.
            try{
                certData = Base64Util.decode(temp.getBytes());
                ByteArrayInputStream bais = new ByteArrayInputStream(certData);
                cert = loadCertificate(bais);
            } catch(IOException e){
                // Only an IOException is caught here. The CertificateException and
                // NoSuchProviderException that the InputStream overload can throw are not
                // IOExceptions, so they propagate to the caller unchanged.
                INISAFECore.CoreLogger(1,
                        "바이너리 인증서 값을 Base64 인코딩 중 오류가 발생했습니다. certData=["+Hex.dumpHex(certData)+"]");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new IOException("IOException : "+e);
            }
        }else{
            // 바이너리 인증서 값인 경우
            try{
                byte[] rawCert = certData;
                ByteArrayInputStream bais = new ByteArrayInputStream(rawCert);
                // DER input is parsed with the provider returned by INISAFECore.getProviderName(),
                // while the InputStream overload uses a fixed provider name. Every failure is
                // logged with a hex dump of the input and rethrown wrapped in a plain Exception.
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509", INISAFECore.getProviderName());
                cert = (X509Certificate) certFactory.generateCertificate(bais);
            }catch(Exception e){
                INISAFECore.CoreLogger(1,
                        "X509형식의 인증서로 변환 중 오류가 발생했습니다. certData=["+Hex.dumpHex(certData)+"]");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new Exception(e);
            }
        }
        return cert;
    }

    /**
     * 파일 위치만 전달 받은 경우, 파일을 읽어서 X509Certificate 객체로 변환한다.
     *
     * @param certPath 인증서 파일의 위치
     * @exception Exception
     *
     * @return X509Certificate
     */       
    public static X509Certificate loadCertificateFromFile(String certPath) throws Exception {
        X509Certificate x509 = null;
        FileInputStream fis = null;
        // A null path is rejected before any file is opened, so the caller gets an explicit
        // message instead of a failure inside FileInputStream.
        if (certPath == null) {
            throw new Exception("certPath is null");
        }
        try{
            // The stream goes straight to the InputStream overload, and no PEM marker check is
            // done here as in the byte overload. The finally block closes the stream on success
            // and on every failure.
            fis = new FileInputStream(certPath);
            x509 = loadCertificate(fis);
        } catch(FileNotFoundException e){
            // A missing file is logged together with its path; any other failure, parse errors
            // included, is logged without the path. Both kinds are rethrown wrapped in Exception.
            INISAFECore.CoreLogger(1,
                    "인증서 파일이 존재하지 않습니다."+"certPath=["+certPath+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        } catch (Exception e){
            INISAFECore.CoreLogger(1,
                    "X509형식의 인증서로 변환 중 오류가 발생했습니다. ");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        } finally {
            if(fis != null) fis.close();
        }
        return x509;
    }

    /**
     * inStream으로 바이너리 인증서 데이터를 받아 X509Certificate 형태로 만들어준다.
     *
     * @param inStream 인증서 데이터
     * @exception Exception
     *
     * @return X509Certificate
     */       
    public static X509Certificate loadCertificate(InputStream inStream) throws Exception {
        CertificateFactory certFactory = null;
        X509Certificate cert = null;
        try {
            // The provider name is hard-coded. If that provider is not registered, the error is
            // logged and rethrown as a new NoSuchProviderException that carries the caught
            // exception's text.
            certFactory = CertificateFactory.getInstance("X.509","Lordara");
            cert = (X509Certificate)certFactory.generateCertificate(inStream);
        } catch (CertificateException e) {
            INISAFECore.CoreLogger(1,
                    "X509형식의 인증서로 변환 중 오류가 발생했습니다");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CertificateException("CertificateException : " + e.toString());
        } catch (NoSuchProviderException e) {
            INISAFECore.CoreLogger(1,
                    "provider를 찾을 수 없습니다. (provider: Lordara)");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new NoSuchProviderException("NoSuchProviderException : " + e.toString());
        }
        return cert;

    }
    
    
    /**
     * fileInputstream으로 crl 데이터를 받아 X509CRL 형태로 만들어준다.
     *
     * @param fis CRL 데이터
     * @return X509CRL
     * @exception Exception
     */
    public static X509CRL loadCertCRL(FileInputStream fis) throws Exception  {

        // The caller owns the stream and must close it; this method only reads the CRL from it.
        CertificateFactory certFactory = null;
        X509CRLImpl crl = null;

        try {
            // Same fixed provider name as the certificate loader. The cast requires the provider
            // to return X509CRLImpl instances, and the method's return type exposes the result
            // only as X509CRL.
            certFactory = CertificateFactory.getInstance("X.509","Lordara");
              crl = (X509CRLImpl)certFactory.generateCRL(fis);
        } catch (CertificateException e) {
            // Parse failures are logged and rethrown as new exceptions of the same type whose
            // message embeds the caught exception. The CertificateException case is not written to
            // the core log with a message line, only as a stack trace.
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CertificateException("CertificateException : " + e );

        } catch (NoSuchProviderException e) {
            INISAFECore.CoreLogger(1,
                    "provider를 찾을 수 없습니다. (provider: Lordara)");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new NoSuchProviderException("NoSuchProviderException : " + e );
        } catch (CRLException e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CRLException("CRLException : " + e );
        }

        return crl;
    }

    /**
     * URL 정보를 받아 인증서를 로드한다.
     *
     * @param urlStr URL
     * @return X509Certificate
     * @exception IOException
     */
    public static X509Certificate loadCertFromURL(String urlStr) throws MalformedURLException, IOException {
	
    		// openConnection and getInputStream run before the try, so a bad URL or a failed
    		// connection reaches the caller directly as MalformedURLException or IOException.
    		INISAFECore.CoreLogger(4, "urlStr: "+urlStr);
        URL url = new URL(urlStr);
        URLConnection uc = url.openConnection();
        InputStream in = uc.getInputStream();

        byte[] certB = null;
        
        try{    
        	int size = 0;
            size = in.available();
            if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE) {
            	throw new IOException();
            }
            // readAllBytes reads until the end of the stream, so the whole response body becomes
            // the certificate data. Any read failure is logged and replaced by a bare IOException,
            // and the finally block closes the stream, ignoring errors from that close.
            certB = in.readAllBytes();
        	in.close();
        }catch(Exception e){
        	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        	throw new IOException();
        }finally{
        	try{
        		if(in != null) in.close();
        	}catch(Exception e){}
            
        }
        try{
        		// The body is passed as a String to loadCertificate(String), so the byte overload
        		// decides between PEM and DER. A parse failure is logged with the URL, and the
        		// method then returns null instead of throwing.
        		return loadCertificate(new String(certB));
        }catch(Exception e){
        	INISAFECore.CoreLogger(1,
                    "URL을 통해 인증서를 읽는 중 오류가 발생했습니다. urlStr=["+urlStr+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }
        return null;
    }
    
    /**
     * 인증서 객체를 문자열로 변환한다.
     *
     * @param cert 변환할 X509Certificate 객체
     * @return String
     * @exception IOException
     * @exception CertificateEncodingException
     */ 
    public static String X509CertificateToStr(X509Certificate cert) throws IOException, CertificateEncodingException {

        byte[] asn1encoded = null;
        byte[] base64encoded = null;
        String certStr = null;
        // getEncoded yields the DER bytes of the whole certificate, and these are Base64 encoded.
        // The second argument to Base64Util.encode is false, and the result carries no PEM
        // markers.
        asn1encoded = cert.getEncoded();
        base64encoded = Base64Util.encode(asn1encoded, false);
        certStr = new String(base64encoded);
        return certStr;
    }

    /**
     * x509Certificate 객체를 PEM형태의 String형태로 변환한다.
     *
     * @param cert 변환할 X509Certificate 객체
     * @return String PEM형태의 String
     * @exception IOException
     * @exception CertificateEncodingException
     */
    public static String X509CertificateToPem(X509Certificate cert) throws IOException, CertificateEncodingException {

        String body = X509CertificateToStr(cert);

        // A null or empty Base64 body counts as an encoding failure, so a PEM block is never built
        // with nothing between the markers.
        if(body == null || body.equals("")){
            throw new CertificateEncodingException("인증서 변환(PEM) 중에 오류가 발생했습니다.");
        }

        // Markers and body are joined with "\n" only, giving begin marker, newline, body, newline,
        // end marker, with no trailing newline. loadCertificate(byte[]) accepts this form because
        // the text starts with the begin marker.
        return PEM_BEGIN_CERTIFICATE + "\n" + body + "\n" + PEM_END_CERTIFICATE;
    }

    /**
     * pem형태의 인증서를 바이너리 형태로 변환한다.
     *
     * @param pemCert pem형태의 인증서
     * @return String 바이너리 형태의 String
     * @exception Exception
     */
    public static String binraryCert(String pemCert) throws Exception {
        // Despite the method name, the result is the Base64 text between the markers, not decoded
        // bytes. The two markers are local copies of the class constants.
        String PEM_BEGIN_STR = "-----BEGIN CERTIFICATE-----";
        String PEM_END_STR = "-----END CERTIFICATE-----";
        String rawCert = null;
        try {
            INISAFECore.CoreLogger(4, "pemCert: "+pemCert);
            // Markers are stripped only when both are present; otherwise the input is returned
            // unchanged. The cut starts at the begin marker's length, 27 characters, so the marker
            // is expected at the very start of the text.
            if (pemCert.indexOf(PEM_BEGIN_STR) > -1 && pemCert.indexOf(PEM_END_STR) > -1) {
                rawCert = pemCert.substring(PEM_BEGIN_STR.length(), pemCert.indexOf(PEM_END_STR));
            } else {
                rawCert = pemCert;
            }
        } catch (Exception e) {
             // Any exception, such as one raised for a null argument, is logged and replaced by a
             // generic Exception that does not carry the caught exception.
             INISAFECore.CoreLogger(1,
                      "Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.");
             LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
             throw new Exception("an error occurred during converting the PEM certificate into binary format.");
        }
        return rawCert;
    }

    /**
     * 인증서의 서명값을 검증한다.
     *
     * @param cacert CA인증서
     * @param cert 서명값을 검증시킬 인증서
     * @return boolean 서명값을 검증한 결과
     * @exception Exception
     */
    public static boolean verifyCert(X509Certificate cacert, X509Certificate cert) throws Exception {
        // result stays false unless doVerify reports success. Any exception during verification is
        // logged with both subject names and rethrown wrapped.
        boolean result = false;

        try {

            // The digest name is the part of the signature algorithm name before "with":
            // "SHA256withRSA" becomes "SHA256", and a name without "with" falls back to "SHA1".
            // When cacert is null, the certificate's own public key is used, which amounts to a
            // self-signed check.
            String sigAlg = cert.getSigAlgName();
            int pos = sigAlg.indexOf("with");
            if (pos >= 0) sigAlg = sigAlg.substring(0, pos);
            else sigAlg = "SHA1";

            // 서명은 CA인증서의 공개키로 검증한다.
            result = new INISignature().doVerify((cacert != null ? cacert : cert).getPublicKey(), cert.getTBSCertificate(), cert.getSignature(), sigAlg);

        } catch (Exception e) {
            INISAFECore.CoreLogger(1,
                "CA인증서로 입력받은 인증서를 검증하는 중 오류가 발생했습니다.");
            INISAFECore.CoreLogger(1,
                "CA인증서 정보=[" + cacert.getSubjectDN().toString() + "]");
            INISAFECore.CoreLogger(1,
                "검증받을 인증서 정보=[" + cert.getSubjectDN().toString() + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        }

        return result;
    }

    /**
     * 인증서의 유효성을 검증한다.
     *
     * @param cert 인증서
     * @param dir CA인증서 파일(CACert 디렉토리)이 위치한 디렉토리
     * @return boolean 인증서의 유효성
     * @exception Exception
     */
    public static boolean verifyServerCert(X509Certificate cert, String dir) throws Exception {
        File caCert = null;
        String certfilename = "";
        Date notBefore = null;
        Date notAfter = null;
        Date current = null;
        X509Certificate x509CACert = null;

        try {
            // The issuer DN must be the library's Name type for this cast. Its DER encoding is
            // hashed with MD5, and the hex dumps of digest bytes 3, 2, 1 and 0, in that order,
            // form the lowercased CA file name, looked up as dir/CACert/<name>.0.
            byte[] issuerDn = ((Name)cert.getIssuerDN()).getEncoded();
            byte[] cacertname = new INIMessageDigest().doDigest(issuerDn, "MD5");
            for(int i=3; i>=0; i--)certfilename += Hex.dumpHex(cacertname[i]);
            certfilename = certfilename.toLowerCase();
            caCert = new File(dir + File.separatorChar + "CACert" + File.separatorChar + certfilename + ".0");
            // Only readability is tested at this point. The CA file is parsed later, and only when
            // the certificate is inside its validity window.
            if(!caCert.canRead()) {
                INISAFECore.CoreLogger(1,
                        "filePath: " + dir + File.separatorChar + "CACert" + File.separatorChar + certfilename + ".0");
                INISAFECore.CoreLogger(1,
                        "인증서 파일을 읽을 수 없습니다.");
                throw new Exception("[" + dir + "] the file does not exist or cannot read it. ");
            }
        } catch(Exception e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception (e);
        }

        // Both bounds are strict. With notBefore at 100 ms and notAfter at 200 ms, a current time
        // of 150 passes, while a current time of exactly 200 fails and returns false without
        // loading the CA file.
        current = new Date(System.currentTimeMillis());
        notBefore = cert.getNotBefore();
        notAfter = cert.getNotAfter();
        if (notBefore.before(current) && notAfter.after(current)) {
            INISAFECore.CoreLogger(4, "유효한 인증서 입니다.");
            // The CA certificate is loaded with loadCertificateFromFile, so a CA file that cannot
            // be parsed throws here instead of producing false. The digest name is derived from
            // the signature algorithm in the same way as in verifyCert.
            x509CACert = loadCertificateFromFile(caCert.getPath());

            // Checking verify Signature
            String sigAlg = cert.getSigAlgName();
            int pos = sigAlg.indexOf("with");
            if (pos >= 0) sigAlg = sigAlg.substring(0, pos);
            else sigAlg = "SHA1";

            // Unlike verifyCert, there is no fallback to the certificate's own key: in this branch
            // the signature is checked against the CA file's public key.
            boolean vSign = new INISignature().doVerify(x509CACert.getPublicKey(), cert.getTBSCertificate(), cert.getSignature(), sigAlg);
            if (vSign) return true    ; 
            else return false;

        } else {
            INISAFECore.CoreLogger(4, "만료된 인증서 이거나 유효하지 않은 인증서 입니다.");
        }
        return false;
    }

    /**
     * 인증서의 CP에서 OID를 추출한다.
     * 
     * @param x509 인증서 객체
     * @return String CP의 OID
     */
    public static String getCertificatePolicy(X509Certificate x509) throws Exception{
        byte[] dpBytes = null;
        CertificatePolicies cp = null;
        ASN1OID[] asn1oid = null;
        PolicyInfo pi = null;
        
        // The Certificate Policies extension is read through the class constant OID and parsed by
        // CertificatePolicies.
        dpBytes = x509.getExtensionValue(CERTIFICATE_POLICY_OID);
        cp = new CertificatePolicies(dpBytes);
        asn1oid = cp.getPolicyIDs();
        
        // Each iteration overwrites pi, so only the policy for the last OID in getPolicyIDs order
        // is kept: with policies P1 and P2 the method returns P2's OID. An empty list leaves pi
        // null and leads to the exception below.
        int k = asn1oid.length;
        for ( int i = 0; i < k; i++) {
        pi = cp.getPolicy(asn1oid[i]);
        }
        
        if(pi == null)
        {
        INISAFECore.CoreLogger(1,
                "인증서 정책(policy)을 가져오는 중 오류가 발생했습니다.");
        throw new Exception("an error occurred during loading a certificate policy.");
        }
        
        // Returns the text that get() produces for the policy ID of the last policy examined.
        return pi.getPolicyID().get();
    }
    
    /**
     * 인증경로확인을 한다.
     *
     * @param cert 인증경로 확인할 대상 인증서
     * @param CPVPropertiesFile 인증경로확인에 필요한 파일 경로
     * @param CPVPolicy 환경변수 설정 파일명
     * @return boolean 인증경로를 확인한 결과값
     */
    public static boolean validate(X509Certificate cert, String CPVPropertiesFile, String CPVPolicy) throws INICoreException{
        CPVWrapper wrapper = null;
        CertPathValidateResult result = null;

        try{
            // Only a failure to create the wrapper is caught and turned into an INICoreException.
            // validate runs outside the try, so anything it throws reaches the caller unlogged; a
            // null result gives false and any other result gives true.
            wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
        }catch (Exception e){
            e.printStackTrace();
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail.");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            throw new INICoreException(e);
        }

        result = wrapper.validate(cert);
        return ((result != null) ? true : false);
    }

    /**
     * 인증경로확인을 한다.
     *
     * @param cert 인증경로 확인할 대상 인증서
     * @param CPVPropertiesFile 인증경로확인에 필요한 파일 경로
     * @param CPVPolicy 환경변수 설정 파일명
     * @param hsmsle hsm provider 
     * @return boolean 인증경로를 확인한 결과값
     */
    public static boolean validate(X509Certificate cert, String CPVPropertiesFile, String CPVPolicy, String hsmsle) throws INICoreException{
        CPVWrapper wrapper = null;
        CertPathValidateResult result = null;
		
		try{
            // Here both wrapper creation and validation sit inside the try. Every failure is
            // logged with the certificate and wrapped in an INICoreException, and hsmsle is passed
            // on to the wrapper unchanged.
            wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
			result = wrapper.validate(cert, hsmsle);
	        return ((result != null) ? true : false);
        }catch (Exception e){
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            throw new INICoreException(e);
        }
    }

    /**
     * 하드웨어 암호모듈을 사용하여 인증경로확인을 한다.
     *
     * @param cert 인증경로 확인할 대상 인증서
     * @param CPVPropertiesFile 인증경로확인에 필요한 파일 경로
     * @param CPVPolicy 환경변수 설정 파일명
     * @param hsmsle hsm provider 
     * @param paccel INISAFEPaccelClient 객체
     * @return boolean 인증경로를 확인한 결과값
     */
    public static boolean validate(X509Certificate cert, String CPVPropertiesFile, String CPVPolicy, String hsmsle, INISAFEPaccelClient paccel) throws INICoreException{
        CPVWrapper wrapper = null;
        CertPathValidateResult result = null;
		
		try{
            // Same pattern as the four-argument overload, except that the INISAFEPaccelClient is
            // also handed to CPVWrapper.validate.
            wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
			result = wrapper.validate(cert, hsmsle, paccel);
	        return ((result != null) ? true : false);
        }catch (Exception e){
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            throw new INICoreException(e);
        }
    }


    /**
     * 인증경로확인을 한다.
     *
     * @param cert 비대칭 유저인증서
     * @param pro Properties
     * @param category String
     * @return boolean 인증서 path validate 수행 결과
     */
	public static boolean validate(X509Certificate cert, Properties pro, String category) throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
        CertPathValidateResult validateResult = null;
		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";
		
		try{
	        // A new CPVWrapper is built from the given Properties and category instead of coming
	        // from getInstance. A successful validation is logged at level 3 with the trust
	        // anchor, target public key and policy tree, each reading "Not Exists." when absent.
	        wrapper = new CPVWrapper(pro, category);			
	        validateResult = wrapper.validate(cert);
			if(validateResult.getTrustAnchorCert() != null)
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			if(validateResult.getPublicKey() != null)    		    
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey().getEncoded(), 48, ' ');
			if(validateResult.getPolicyTree() != null)
				policyTree = validateResult.getPolicyTree().toString();
			
			INISAFECore.CoreLogger(3,
					"Trust Anchor : " + trustAnchor);
   			INISAFECore.CoreLogger(3,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(3,
					"Valid Policy Tree : " + policyTree);
	        // result becomes true only after every logging step succeeds. Any exception, including
	        // one caused by a null validateResult, is caught and logged, and the method returns
	        // false.
	        result = true;
        }catch(Exception e){
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            return result;
        }		
 		return result;
	}

    /**
     * 인증경로확인을 한다.
     *
     * @param cert 비대칭 유저인증서
     * @param pro Properties
     * @param category String
     * @param hsmsel String 
     * @return boolean 인증서 path validate 수행 결과
     */
	public static boolean validate(X509Certificate cert, Properties pro, String category, String hsmsel) throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
        CertPathValidateResult validateResult = null;
		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";
		
		try{
	        wrapper = new CPVWrapper(pro, category);			
	        // Same as the three-argument Properties overload, with hsmsel passed to
	        // CPVWrapper.validate; any failure, including a null result, returns false.
	        validateResult = wrapper.validate(cert, hsmsel);
			if(validateResult.getTrustAnchorCert() != null)
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			if(validateResult.getPublicKey() != null)    		    
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey().getEncoded(), 48, ' ');
			if(validateResult.getPolicyTree() != null)
				policyTree = validateResult.getPolicyTree().toString();
			
			INISAFECore.CoreLogger(3,
					"Trust Anchor : " + trustAnchor);
   			INISAFECore.CoreLogger(3,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(3,
					"Valid Policy Tree : " + policyTree);
	        result = true;
        }catch(Exception e){
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            return result;
        }		
 		return result;
	}

    /**
     * 인증경로확인을 한다.
     *
     * @param cert 비대칭 유저인증서
     * @param pro Properties
     * @param category String
     * @param hsmsel String 
     * @param paccel INISAFEPaccelClient 객체
     * @return boolean 인증서 path validate 수행 결과
     */
	public static boolean validate(X509Certificate cert, Properties pro, String category, String hsmsel, INISAFEPaccelClient paccel) throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
        CertPathValidateResult validateResult = null;
		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";
		
		try{
	        wrapper = new CPVWrapper(pro, category);			
	        // Same as the four-argument Properties overload, with the INISAFEPaccelClient also
	        // passed to CPVWrapper.validate.
	        validateResult = wrapper.validate(cert, hsmsel, paccel);
			if(validateResult.getTrustAnchorCert() != null)
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			if(validateResult.getPublicKey() != null)    		    
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey().getEncoded(), 48, ' ');
			if(validateResult.getPolicyTree() != null)
				policyTree = validateResult.getPolicyTree().toString();
			
			INISAFECore.CoreLogger(3,
					"Trust Anchor : " + trustAnchor);
   			INISAFECore.CoreLogger(3,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(3,
					"Valid Policy Tree : " + policyTree);
	        result = true;
        }catch(Exception e){
            INISAFECore.CoreLogger(1,
                    " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(1,
                    "Cert: [" +cert+"]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);		
            return result;
        }		
 		return result;
	}
	
	/**
     * 인증서의 상태값을 검증한다.
     *
     * @param cscProvider 사용하고자 하는 csc Provider명
     * @param cscProviders csc Provider명 배열
     * @param cscParams csc Provider 초기화 파라미터 배열
     * @param certPolicy 인증서 정책 코드
     * @param x509 인증서 객체
     * @param clientInfo IP정보 및 사용자 식별정보
     * @return Hashtable 검증 결과(RETURN_CODE, RETURN_MSG 등)
     * @exception INICoreException
     */
	public static Hashtable checkCertStatus(String cscProvider, String [] cscProviders, String [] cscParams, String certPolicy, X509Certificate x509, String clientInfo, String req_URI, String ocspgd_userID) throws INICoreException{
		// Results are stored in a Hashtable keyed by RETURN_CODE and, depending on the outcome,
		// RETURN_MSG, SCS, INFO or REDIRECT_URL. The codes are "000" valid, "500" redirect to
		// registration, "938" revoked, "939" suspended, and "940" any setup or checking failure;
		// an empty provider list returns an empty table.
		Hashtable ht = new Hashtable();
		
        for (int i = 0; i < cscProviders.length; i++)
        {
            // Each entry in turn replaces cscProvider. Providers are tried in array order, and a
            // later one is consulted only when an earlier one cannot reach a decision.
            cscProvider = cscProviders[i];
            
            String cscParam = "";
            // Parameters pair with providers by index, and when there are fewer parameters the
            // last one is reused. With providers {CRL, OCSPGD, VFSVR} and params {p0, p1}, VFSVR
            // receives p1.
            if (i < cscParams.length)
            {
                cscParam = cscParams[i];
            }
            else
            {
                cscParam = cscParams[cscParams.length - 1];
            }
            
            CertStatusManager csm = null;
            CertStatusManagerParameters param = null;
            
            try{
                // Provider names are matched case-sensitively. For CRL, the configuration path is
                // set through a static CRLManager call before the manager is created, not through
                // the parameters object.
                if( cscProvider.equals( "CRL" ) )
                {
                    // 상태값 확인을 위한 라이브러리 설정 파일 위치 수행
                    CRLManager.setStoreManagerConfigPath(cscParam);
                    param = new CRLCertStatusManagerParameters();
                    csm = CertStatusManager.getInstance(cscProvider, param);
                }
                else if( cscProvider.equals( "VFSVR" ) )
                {
                    //상태값 확인을 위한 라이브러리 설정 파일 위치 수행
                    param = new VFSVRCertStatusManagerParameters(cscParam);
                    csm = CertStatusManager.getInstance(cscProvider, param);
                }
                else if( cscProvider.equals( "OCSPCD" ) )
                {
                    // OCSPCD is created with CRL-type parameters and does not use cscParam.
                    param = new CRLCertStatusManagerParameters();
                    csm = CertStatusManager.getInstance(cscProvider, param);
                }
                else if( cscProvider.equals( "OPPRA" ) )
                {
                    // 운영기관에서 제공하는 OID 중 적용하고자 하는 OID값 앞에 두자리를 가져온다.
                    if((certPolicy == null) || (certPolicy.equals("")))
                    {
                        // With no policy code, only warnings are logged and the OPPRA manager is
                        // created without a policy. The last log line reports the certificate's
                        // first policy OID through the static getCertOID.
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. 해당 정책 설정에서 CertOIDs 옵션이 빠져있거나, OID.ini 파일 내용에 문제가 있습니다.");
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. OPPRA 기능을 사용하기 위해서는 반드시!!! CertOIDs 옵션을 추가해주시거나 OID.ini 파일 내용을 확인 후 올바르게 수정해주세요.");
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. [_shttp_client_cert_policy_text_]값을 가져오지 못해서 디폴트 값으로 처리됩니다.");
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. 디폴트로 처리되는 OID 대상은 아래와 같습니다.");
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. [1.2.410.200005.1.1.5], [1.2.410.200004.5.1.1.7], [1.2.410.200004.5.4.1.2], [1.2.410.200005.1.1.2], [1.2.410.200005.1.1.1], [1.2.410.200004.5.1.1.5], [1.2.410.200004.5.4.1.1], [1.2.410.200005.1.1.6.8]");
                        INISAFECore.CoreLogger(3,
                                "OPPRA CertPolicy, 9. 제출하신 인증서의 oid값은 [" + x509CertificateInfo.getCertOID(x509)+"]입니다.");

                        param = new OPPRACertStatusManagerParameters(cscParam);
                        csm = CertStatusManager.getInstance(cscProvider, param);
                    }
                    else
                    {
                        // Only the characters at index 1 and 2 of the policy code are kept, so
                        // "A12B" becomes "12". A code shorter than three characters throws
                        // StringIndexOutOfBoundsException, which the catch below reports as "940".
                        certPolicy = certPolicy.substring(1, 3);
                        if((certPolicy == null) || (certPolicy.equals("")))
                        {
                            INISAFECore.CoreLogger(1,
                                    "OPPRA CertPolicy, 9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
                            ht.put("RETURN_CODE", "940");
                            ht.put("RETURN_MSG", "9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
                            return ht;
                        }

                        INISAFECore.CoreLogger(4,
                                "OPPRA CertPolicy, 9. 제출하신 인증서는 ["+certPolicy+"] 입니다.");

                        param = new OPPRACertStatusManagerParameters(cscParam);
                        // The two-character code selects the policy through the three-argument
                        // CertStatusManager.getInstance.
                        csm = CertStatusManager.getInstance(cscProvider, certPolicy, param);
                    }
                }
                else if( cscProvider.equals( "OCSPGD" ) )
                {
                    // OCSPGD parameters are built from cscParam. Their static dbQuery and
                    // certRegURL are read after a successful check to decide whether to redirect.
                    param = new OCSPGDCertStatusManagerParameters(cscParam);
                    csm = CertStatusManager.getInstance(cscProvider, param);
                }
                else
                {
                    INISAFECore.CoreLogger(1,
                            "verifycert, 9. 인증서 상태 검증에 실패했습니다. [" + cscProvider + "] 는 지원하지 않는 인증서 상태 검증 제공자 입니다.");
                    // An unknown provider name stops the whole check with "940" through the catch
                    // below, even when later providers in the list could have been used.
                    INICoreException ice = new INICoreException();
                    ice.setErrorCode("940");
                    throw ice;
                }
            }
            catch(Exception ex){
                // Any setup failure ends the loop at once, so setup errors never fall through to
                // the next provider.
                INISAFECore.CoreLogger(1,
                        "verifycert, 9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + ex.toString());
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);            
                
                ht.put("RETURN_CODE", "940");
                ht.put("RETURN_MSG", "9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + ex.toString());
                return ht;
            }
            
            // 클라이언트 IP 정보를 설정한다.
            // CRL Provider 의 경우 로깅할때 필요한 정보
            // OCSPCD Provider 의 경우 검색시 필요한 정보
            csm.setClientInfo(clientInfo, req_URI);
            
            // 상태값 확인을 수행한다.
            csm.setCertificate(x509);         
            
            // Client info and the certificate must be set before isUsable and isValid are called.
            // A manager that reports itself unusable is skipped for the next provider, or gives
            // "940" if it is the last one.
            if(csm.isUsable())
            {
            boolean status;
            try
            {
                // When isValid returns true, "000" and the provider name under SCS are recorded.
                // When it returns false, the branches below separate a retryable error, a
                // suspension and a revocation.
                status = csm.isValid();
                if( status )
                {
                    INISAFECore.CoreLogger(3,
                            "verifycert, 9. " + cscProvider + " 로 인증서 상태(유효성) 검증에 성공했습니다. 유효한 인증서 입니다.");
                    
                    ht.put("RETURN_CODE", "000");
                    ht.put("SCS", cscProvider);
                    
                    // 인증서 상태(유효성) 검증 중 OCSPGD Condition 정보 확인후 관련 로직 처리
                    // 1. 관련 조건 충족시 (등록)인증서 유무 확인
                    // 2. 없는경우 (등록)인증서 Iframe URL 을 반환
                    if(cscProvider.equals( "OCSPGD" ) && param != null &&
                       OCSPGDCertStatusManagerParameters.dbQuery && OCSPGDCertStatusManagerParameters.certRegURL != null &&
                       ocspgd_userID == null)
                    {
                        // A redirect requires all of these: the provider is OCSPGD, the static
                        // database-query flag is set, the static registration URL is set, and the
                        // caller passed no user ID. It returns "500" with REDIRECT_URL and no
                        // INFO.
                        INISAFECore.CoreLogger(3,
                                "verifycert, 9. " + cscProvider + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
                        ht.put("RETURN_CODE", "500");
                        ht.put("RETURN_MSG", "9. " + cscProvider + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
                        ht.put("REDIRECT_URL", OCSPGDCertStatusManagerParameters.certRegURL);
                        return ht;
                    }
                    else
                    {
                        // 클라이언트에서 관련 로그정보를 저장하고 로그정보를 인증서 검증 결과로 전달하기 위한 결과 미리할당
                        HashMap amap = csm.getResultInfo();
                        
                        // The provider's result map is stored under INFO and the loop ends with
                        // break, so no later provider is consulted once one confirms validity.
                        ht.put("RETURN_CODE", "000");
                        ht.put("INFO", amap);
                        
                        break;
                    }
                }
                else
                {
                    String errorMessage = csm.getErrorMessage();
                    // A negative answer that carries an error message is treated as inconclusive
                    // only while another provider remains; it is logged and the loop moves on. For
                    // the last provider, or with no message, isInefficacy decides between
                    // suspended ("939") and revoked ("938").
                    if((errorMessage != null) && (errorMessage.equals("") == false) && (i < cscProviders.length - 1))
                    {
                        INISAFECore.CoreLogger(1,
                                "verifycert, 9. " + errorMessage);
                    }
                    else if(csm.isInefficacy())
                    {
                        INISAFECore.CoreLogger(3,
                                "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : " + cscProvider);
                        
                        ht.put("RETURN_CODE", "939");
                        ht.put("RETURN_MSG", "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : " + cscProvider);
                        return ht;
                    }
                    else
                    {
                        INISAFECore.CoreLogger(1,
                                "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : " + cscProvider);
                        
                        ht.put("RETURN_CODE", "938");
                        ht.put("RETURN_MSG", "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : " + cscProvider);
                        return ht;
                    }
                }
            }
            catch( UndeterminedCertStatusException ue )
            {
                // An undetermined status passes control to the next provider after logging the
                // message, details and cause. On the last provider it returns "940" without a
                // RETURN_MSG.
                if( i < cscProviders.length - 1 )
                {
                    INISAFECore.CoreLogger(1,
                            "verifycert, 9. " + cscProvider + " 로 현재 인증서 상태 검증에 실패하여 다음 Provider 로 처리를 넘깁니다. 요약 정보 : " + ue.getMessage());
                    INISAFECore.CoreLogger(1,
                            "verifycert, >> 상세 정보 : " + ue.toString());
                    Exception ce = ue.getCauseException();
                    if( ce != null )
                    {
                        INISAFECore.CoreLogger(1,
                                "verifycert, >> 원인 정보 : " + ce.toString());
                    }
                    continue;
                }
                else
                {
                    INISAFECore.CoreLogger(1,
                            "verifycert, 9. " + cscProvider + " 로 현재 인증서 상태 검증에 실패 했습니다.");
                    INISAFECore.CoreLogger(1,
                            "verifycert, >> 상세 정보 : " + ue.toString());
                    Exception ce = ue.getCauseException();
                    if( ce != null )
                    {
                        INISAFECore.CoreLogger(1,
                                "verifycert, >> 원인 정보 : " + ce.toString());
                    }
                    ht.put("RETURN_CODE", "940");
                    return ht;
                }
            }
            catch( Exception ex )
            {
                // Any other exception from the status check returns "940" at once, without trying
                // later providers.
                INISAFECore.CoreLogger(1,
                        "verifycert, 9. " + cscProvider + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
                INISAFECore.CoreLogger(1,
                        "verifycert, >> 상세 정보 : " + ex);
                
                ht.put("RETURN_CODE", "940");
                ht.put("RETURN_MSG", "verifycert, 9. " + cscProvider + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
                return ht;
            }
            }
            else
            {
                if( i < cscProviders.length - 1 )
                {
                    // The reason from getErrorMessage is logged at level 3 while other providers
                    // remain and at level 1 when none is left.
                    INISAFECore.CoreLogger(3,
                            "verifycert, 9. " + cscProvider + " 로는 현재 인증서 상태를 검증할 수 없어 다음 Provider 로 처리를 넘깁니다. 사유 : ("+csm.getErrorMessage()+")");
                }
                else
                {
                    INISAFECore.CoreLogger(1,
                            "verifycert, 9. " + cscProvider + " 로는 현재 인증서 상태를 검증할 수 없습니다. 사유 : ("+csm.getErrorMessage()+")");
                    INISAFECore.CoreLogger(1,
                            "verifycert, 9. 현재 설정된 모든 Provider 로 상태를 검증할 수 없는 인증서이므로 오류로 처리합니다. 사유 : ("+csm.getErrorMessage()+")");
                    
                    ht.put("RETURN_CODE", "940");
                    return ht;
                }
            }
        }

        // Reached only when the provider list is empty, or after the break on success, because
        // every path for the last provider returns.
        return ht;
	}
    
    /**
    * 인증서 필드의 Extended Key Usage 필드값을 조회하여 해당 인증서가 하드웨어 보안토큰에서 발급된 인증서인지 확인한다.
    * 2.5.29.37(Extended Key Usage) 값에 직접 접근하여 해당값이 "1.2.410.200004.10.1.2" 와 일치하는지
    * 확인한다.
    * @param cert 비대칭 사용자(유저) 인증서
    * @return boolean
    * @exception INICoreException
    */
    public static boolean isHSMCert( X509Certificate cert ) throws INICoreException
    {
        // A null certificate, or a certificate without the Extended Key Usage extension, yields
        // false instead of an error.
        if( cert == null )
        {
            return false;
        }
    
        X509Certificate x509Cert = null;
    
        x509Cert = cert;
    
        byte[] ext = x509Cert.getExtensionValue("2.5.29.37");
        // Key Usage 없는 인증서 처리의 경우
        if(ext == null)
        {
            INISAFECore.CoreLogger(3,
                    "Extended key usage(2.5.29.37)값이 존재하지 않습니다.");
            return false;
        }
    
        ExtKeyUsage keyus = null;
        try
        {
            // The extension value is parsed by ExtKeyUsage. The result is true only when the
            // parsed usages include the single OID tested below.
            keyus = new ExtKeyUsage(ext);
        }
        catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }
    
        // 하드웨어 보안토큰 발급 인증서를 나타내는 OID
        if(keyus.isProperUsage("1.2.410.200004.10.1.2"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Instance state shared by checkOID and getCertOID(). After checkOID, useroid holds the policy
     * OID where the loop stopped, so reading it is meaningful only after a call on the same
     * instance.
     */
    private ASN1OID oid = null;
    private String useroid = null;
	
	
      /**
      *     인증서에 특정 OID가 포함됐는지 확인한다.
      *
      * @param   cert      인증서.
      * @param   properties     비교할 OID 값이 저장되어 있는 Properties
      * @return             비교데이터와 인증서의 OID가 일치하면 true, 그렇지 않으면 false.
      * @exception      INICoreException , Exception
      *
      */
      public boolean checkOID(X509Certificate cert, Properties properties) throws INICoreException, Exception
      {
        // A null certificate, or a missing or empty policies extension, is an error here, unlike
        // the static getCertOID, which returns null in those cases.
        if(cert == null)
        {
            INISAFECore.CoreLogger(1, "인증서 값이 존재하지 않습니다.");
            throw new INICoreException("certificate does not exist.");
        }
        else
        {
            byte[] certPolicies = null;
    
            certPolicies = cert.getExtensionValue("2.5.29.32");
            // Certificate Policies 없는 인증서 처리의 경우
            if((certPolicies == null)||(certPolicies.length<1))
            {
                INISAFECore.CoreLogger(1, "Certificate Policies(2.5.29.32)값이 존재하지 않습니다.");
                throw new INICoreException();
            }
    
            CertificatePolicies certpo = new CertificatePolicies(certPolicies);

            // Policies are checked in extension order, and the first whose trimmed OID text
            // appears as a value or a key of properties returns true. For example, properties
            // {a=1.2.3} match policy "1.2.3" through containsValue, and useroid is left at that
            // OID.
            for(Enumeration enumeration = certpo.elements(); enumeration.hasMoreElements(); )
            {
                PolicyInfo poin = (PolicyInfo)enumeration.nextElement();
    
                oid = poin.getPolicyID();
                useroid = oid.getName().trim();
                if(properties.containsValue(useroid) == true)
                {
                    return true;
                }else if(properties.containsKey(useroid) == true){
                    return true;
                }
            }
            // No policy matched; useroid still holds the last OID examined, which getCertOID()
            // will return.
            return false;
        }
        
    }

    /**
      *     마지막으로 읽은 인증서의 정책 OID값을 반환한다.
      *
      * @return          String
      *
      */
      public String getCertOID()
	  {
	      // Returns null until checkOID has examined at least one policy on this instance.
	      return useroid;
	  }
	  
    /**
      *     인증서의 특정 OID값을 가져온다.
      *
      * @param   cert   인증서.
      * @return          String
      *
      */
	  public static String getCertOID(X509Certificate cert)
	  {
	    // Only the first policy in the extension is read. A parse error is logged and turned into
	    // null, and a null certificate or a missing or empty extension also gives null.
	    String useroid = null;
	    if(cert == null)
	       return null;

	    byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
	   
    		try{   
        		if((certPolicies == null)||(certPolicies.length == 0)) {
    				return null;
    			} else {
    		    		CertificatePolicies certpo = new CertificatePolicies(certPolicies);
    				Enumeration enumeration = certpo.elements();
    		    	        if (enumeration.hasMoreElements()) {
    		             		PolicyInfo poin = (PolicyInfo)enumeration.nextElement();
    		             		ASN1OID oid = poin.getPolicyID();
    		             		useroid = oid.getName().trim();
    				} else {
    					return null;
    				}
    					
            	  } 
	    } catch(Exception e) {
	    	INISAFECore.CoreLogger(1, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);	
	    	return null;
        }
        return useroid;
    }

	/**
	* 인증서의 특정 OID값을 모두 가져온다.
	*
	* @param   cert   	인증서.
	* @return          	String[]
	*/
	public static String[] getCertOIDs(X509Certificate cert) {
		// Collects every policy OID in extension order. A null certificate or a missing extension
		// gives null, while a parse error part way through gives the OIDs read so far, possibly an
		// empty array.
		Vector buf = new Vector();
		
		if(cert == null) return null;
		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
		try {   
			if((certPolicies == null)||(certPolicies.length == 0)) {
				return null;
			} else {
				CertificatePolicies certpo = new CertificatePolicies(certPolicies);
				Enumeration enumeration = certpo.elements();
				// 모든 OID 값을 가져온다.
			    while(enumeration.hasMoreElements()) {
			    	PolicyInfo poin = (PolicyInfo)enumeration.nextElement();
			    	ASN1OID oid = poin.getPolicyID();
			    	String useroid = oid.getName().trim();
			    	buf.addElement(useroid);
				}
			}
		} catch(Exception e) {
			INISAFECore.CoreLogger(1, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);	
		}
		
		// toArray with a zero-length String array returns a new String[] sized to the collected
		// OIDs.
		return (String[])(String[])buf.toArray(new String[0]);
	}
	
	/**
	 * State filled by checkVID and read by the getters below. Each call replaces idn and vidRandom
	 * first, but the decoded fields change only when a matching name entry is found.
	 */
	private VIDUserInfo uinfo = null;
	private VID vid = null;
	private AlgorithmID hashAlgId = null;
	private String idn = null;
	private byte[] vidRandom = null;
	private byte[] twiceHash = null;
	private byte[] hashedData = null;
    
            /**
            *     인증서에 VID가 존재하는지와 VriD값이 일치하는지 확인한다.
            *
            * @param   cert      	인증서.
            * @param   idnum     	식별번호값.
            * @param   random    	VriD값이 저장되어 있는 바이트배열
            * @return              		VriD값과 식별번호와 인증서에 등록된 VriD값이 일치하는지 여부
            * @exception  		INICoreException , Exception
            *
            */
            public boolean checkVID(X509Certificate cert, String idnum, byte[] random) throws INICoreException, Exception {
                        // Arguments are checked in order: certificate, identification number,
                        // random value. Each missing one throws an INICoreException with its own
                        // message.
                        if ((cert == null) || (cert.equals(""))) {
                            INISAFECore.CoreLogger(1, "인증서 값이 존재하지 않습니다.");
                            throw new INICoreException("certificate does not exist.");
                        }
            
                        if ((idnum == null) || (idnum.equals(""))) {
                            INISAFECore.CoreLogger(1, "주민등록 번호값이 존재하지 않습니다.");
                            throw new INICoreException("the identification value for checking id does not exist.");
                        }
            
            
                        if ((random == null) || (random.equals(""))) {
                            INISAFECore.CoreLogger(1, "본인확인용 랜덤값이 존재하지 않습니다.");
                            throw new INICoreException("a random value for checking id does not exist.");
                        }
            
                        boolean isOK = false;
                        
                        idn = idnum;
                        // random holds Base64 text as bytes; the decoded bytes are what get
                        // combined with idnum.
                        vidRandom = Base64Util.decode(random);
                        
                        // The identity data sits in the Subject Alternative Name extension.
                        // Without that extension the check fails with an exception, not false.
                        byte[] subAltName = cert.getExtensionValue("2.5.29.17");
            
                        if(subAltName == null) {
                            INISAFECore.CoreLogger(1, "인증서 내에 SubjectAlternativeName(vid확인 용)값이 존재하지 않습니다.");
                            throw new INICoreException("SubjectAlternativeName for checking VID does not exist in the certificate.");
                        }
                        
            
                        SubjectAltName san = new SubjectAltName(subAltName);
                        GeneralName gn = null;
                        AnotherName another = null;
                        ASN1OID typeid = null;
                        byte[] anotherValue = null;
                
                        // Only otherName entries (type 0) with the specific type OID are decoded,
                        // and the first such entry is used before the loop stops. Each decoded
                        // layer (user info, VID, hash algorithm, hashed data) must be present, or
                        // an INICoreException is thrown.
                        for (Enumeration en = san.elements(); en.hasMoreElements();) {
                            gn = (GeneralName)en.nextElement();
                            
                            // otherName 유형만 처리한다.
                            if(gn.getType() == 0) {
                                another = (AnotherName)gn.getGeneralNameInterface();
                                typeid = another.getOID();
                                
                                if(typeid.equals("1.2.410.200004.10.1.1")) {
                                    anotherValue = another.getBytes();
                                    IdentifyData idata = new IdentifyData();
                                    
                                    try{
                                        idata.decode(anotherValue);
                                    } catch (ASN1Exception e) {
                                        INISAFECore.CoreLogger(1, "ASN1 Decode exception occured");
                                        LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);	
                                        throw new INICoreException("ASN1 Decode exception occured");
                                    }
                                    
                                    uinfo = idata.getUserInfo();
                                    if(uinfo == null) {
                                        throw new INICoreException("ASN1 Decode exception occured");
                                    }
                                    
                                    vid = uinfo.getVID();
                                    if(vid == null) {
                                        throw new INICoreException("ASN1 Decode exception occured");
                                    }
                                    
                                    hashAlgId = vid.getHashAlgorithmID();
                                    if(hashAlgId == null) {
                                        throw new INICoreException("ASN1 Decode exception occured");
                                    }
                                    
                                    hashedData = vid.getHashedData();
                                    if(hashedData == null) {
                                        throw new INICoreException("ASN1 Decode exception occured");
                                    }
                                    
                                    isOK=true;
                                    break;
                                }
                            }
                            
                        }
                        
                        // isOK separates "no matching entry in this certificate" from a decode
                        // failure, even when fields from an earlier call on this instance are
                        // still set.
                        if((uinfo == null) || (vid == null)) {throw new INICoreException("an error occurred during the VID validation."); };
                        
                        if(!isOK) {
                            INISAFECore.CoreLogger(1, "This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
                            throw new INICoreException("This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
                        }
                        
                        // The expected value is rebuilt by DER-encoding a fresh VID from the
                        // identification number and the decoded random value, then hashing it
                        // twice with the algorithm named in the certificate. The result is true
                        // only when this matches the stored hashed data byte for byte.
                        DEREncoder enc = new DEREncoder();
                        VID v = new VID();
                        v.setIDNAndRandom(idn, vidRandom);
                        
                        try{
                            v.encode(enc);
                        } catch (Exception e) {
                            INISAFECore.CoreLogger(1, "ASN1 Encode exception occured");
                            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);	
                            throw new INICoreException("ASN1 Encode exception occured");
                        }
                            
                        byte[] bytes = enc.toByteArray();
                        
                        //Hash twice VID Data
                        twiceHash = hashTwice(bytes, getVIDHashAlgorithm());
            
                        if((hashedData != null) && (ArrayComparator.equals(hashedData, twiceHash))) {				            		    
                            return true;
                        }
                        return false;
            }

            /**
             * Valid only after checkVID has decoded the hash algorithm; before that hashAlgId is
             * null and this call throws NullPointerException.
             */
            public String getVIDHashAlgorithm(){
                return hashAlgId.getAlgName();
            }
            
            /**
             * Returns the identification number given to the last checkVID call.
             */
            public String getIDNumber(){
                    return idn;
            }
            
            /**
             * Returns the decoded random bytes from the last checkVID call.
             */
            public byte[] getVIDRandom(){
                    return vidRandom;
            }
            
            /**
             * The recomputed double hash, set only when checkVID reaches the comparison step.
             */
            public byte[] getTwiceHash(){
                    return twiceHash;
            }
            
            /**
             * Returns the hashed data stored in the certificate, not the recomputed twiceHash.
             */
            public byte[] getVID(){
                    return hashedData;
            }
            
    
    // 이중 해쉬를 수행한다.
    private byte[] hashTwice(byte[] data) throws java.security.NoSuchAlgorithmException {
            byte[] firsthash = null;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            
            md.update(data);
            firsthash = md.digest();
            md.update(firsthash);
            return md.digest();
    }
    
    // 이중 해쉬를 수행한다.
    private byte[] hashTwice(byte[] data, String hashAlg) throws java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException {
            // Computes H(H(data)). digest() resets the MessageDigest, so the same instance can
            // then hash the first digest. The algorithm name comes from the certificate and must
            // be known to the fixed provider, or NoSuchAlgorithmException or
            // NoSuchProviderException is thrown.
            byte[] firsthash = null;
            MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");		
            
            md.update(data);
            firsthash = md.digest();
            md.update(firsthash);
            return md.digest();
    }


     /**
      * Static buffers shared by every caller in the JVM. getX509ExtensionInfo replaces them and
      * the static getters return them, so the getters reflect the most recent call from any
      * thread.
      */
     public static StringBuffer sbufTxt = new StringBuffer(); 
     public static StringBuffer sbufOid = new StringBuffer(); 
    /**
     * Set to null when the last getX509ExtensionInfo call found no Extended Key Usage extension,
     * and to the empty string otherwise.
     */
    public static String x509Extnull="";

    /**
    *
    * 표준인증서 X509Extension 정보를 확인한다.
    *
    * @param cert 확인할 x509인증서
    * @param map 확장 키 용도 OID와 그 텍스트가 저장되어 있는 HashMap
    * @throws   Exception   exception
    *
    */
    public static void getX509ExtensionInfo( X509Certificate cert, HashMap map) throws Exception
    {
         byte[] x509Ext = null;
         X509Certificate x509Cert = cert;   
         x509Ext = x509Cert.getExtensionValue("2.5.29.37");
         
         // Without the extension, both buffers are replaced by empty ones and x509Extnull becomes
         // null, so callers can tell "no extension" from "no match" through getx509ExtensionObj.
         if(x509Ext==null)
         {
              x509Extnull = null;
              sbufTxt = new StringBuffer();
              sbufOid = new StringBuffer();
         }
         else
         {
              x509Extnull = "";
              try
              {
                   ExtKeyUsage keyus = null;
                   keyus = new ExtKeyUsage(x509Ext);
                   
                   sbufTxt = new StringBuffer();
                   sbufOid = new StringBuffer();
                   
                   // Candidate OIDs come from the map's keys in key-set iteration order, which for
                   // a HashMap is not insertion order. For keys K1->"Sign" and K2->"Auth", both
                   // allowed, the buffers become "Sign,Auth" and "K1,K2" when the key set lists K1
                   // first.
                   String[] extOids = (String[]) map.keySet().toArray(new String[0]);
                   for(int i=0; i < extOids.length; i++)
                   {
                        if(keyus.isProperUsage(extOids[i] ) == true)
                        {
                             // The length test places commas only between entries, never before
                             // the first one.
                             if(0 < sbufTxt.length())
                             {
                                  sbufTxt.append(',');
                                  sbufOid.append(',');
                             }
                             
                             sbufTxt.append((String)map.get(extOids[i]));
                             sbufOid.append(extOids[i]);
                        }
                   }
              }
              catch (Exception e)
              {
                   // If ExtKeyUsage parsing fails, the buffers still hold the previous call's
                   // values; a later failure leaves them partly filled. The error is rethrown with
                   // the cause's text appended.
                   INISAFECore.CoreLogger(1,
                           "제출된 인증서에서  확장 키 용도(extKeyUsage)을 추출하는 도중 오류가 발생했습니다.");
                   LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);   
                   throw new Exception("an error occurred during extracting extKeyUsage from the user certificate."+e.toString());
              }
         }
    }
    
    /**
    * getX509ExtensionInfo 메쏘드 실행시 설정된 사용 용도에 대한 텍스트 값을 반환한다.
    *
    * @return StringBuffer 인증서 사용 용도 text 값
    */
    public static StringBuffer getKeyUsageText()
    {
         // Returns the shared buffer itself, so a later getX509ExtensionInfo call replaces what
         // the static getter returns, and caller edits change the stored value.
         return sbufTxt;
    }
    
    /**
    * getX509ExtensionInfo 메쏘드 실행시 설정된 사용 용도에 대한 text값에 대한 OID값을 반환한다.
    *
    * @return StringBuffer 인증서 사용 용도 OID 값
    */
    public static StringBuffer getKeyUsageOID()
    {
         return sbufOid;
    }
    
    /**
    * getX509ExtensionInfo 메쏘드 실행시 확장 키 용도가 없는 인증서를 만나면 null로 설정되는 값을 반환한다.
    * @return String 확장 키 용도 존재 여부 값
    */
    public static String getx509ExtensionObj()
    {
         return x509Extnull;
    }


    /**
     *
     * 인증서에서 공개키 정보를 읽어 객체를 반환한다.(코스콤 포맷의 공개키 정보)
     * 
     * @param cert 인증서
     * @return byte[] 코스콤 포맷의 공개키 정보
     */
     public static byte[] getSimplePublicKeyInfo(X509Certificate cert) {
        // The encoded public key is parsed with PublicKeyInfo, and the bytes from
        // getPublicKeyAsByteArray are returned. A parse failure is logged and yields null, while a
        // null certificate throws before the try is reached.
        byte[] publicKey = cert.getPublicKey().getEncoded();
        PublicKeyInfo pkinfo = null;
        byte[] simPk = null;
        try{
            pkinfo = new PublicKeyInfo(publicKey);
            simPk = pkinfo.getPublicKeyAsByteArray();
        }catch(Exception e){
            INISAFECore.CoreLogger(1,
                    "인증서에서 공개키 정보를 읽는 중 오류가 발생했습니다.(코스콤 포맷의 공개키 정보)");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);	
        }
        return simPk;
      }
	
    /**
     *
     * SubjectDN 에서 CN 부분만 추출한다.
     *
     * @param cert 대상 인증서
     * @return String
     */
     public static String getSubjectDN(X509Certificate cert) {
         	String dn = null;
     		try {
     			// Returns the first CN value of the subject, which requires the subject principal
     			// to be the library's Name type. Any exception, such as a failed cast, gives null.
     			dn = ((Name)cert.getSubjectDN()).get("CN")[0];
     		}catch(Exception e){}
     		return dn;
      }	

    /**
     *
     * 대상 인증서로부터 서명 인증서의 식별자인 KID값을 추출한다.
     *
     * @param cert 대상 인증서
     * @return byte[] 서명 인증서 식별자
     */
     public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate cert) {
        	byte[] keyID = null;
    		try {
    			// A missing extension or a parse failure yields null, because every exception is
    			// swallowed.
    			keyID = new AuthorityKeyIdentifier(cert.getExtensionValue("2.5.29.35")).getKID();
    		} catch(Exception e) {
    			keyID = null;
    		}
    		return keyID;
     }	

	/**
	 *
	 * 대상 인증서로부터 인증서의 식별자인 KID값을 추출한다.
     * @param cert 대상 인증서
     * @return byte[] 인증서 식별자
     */
	public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate cert) {
		byte[] keyID = null;
		try {
			// Same rule as the authority key identifier: any failure in reading or parsing the
			// extension gives null.
			keyID = new SubjectKeyIdentifier(cert.getExtensionValue("2.5.29.14")).getKID();
		}catch(Exception e){
			keyID = null;
		}
		return keyID;
	}
    /**
     *
     * 인증서의 CRL 배포 지점(CRL DP)을 반환한다.
     *
     * @param cert 대상 인증서
     * @return String
     */
	public static String getCRLDistPoints(X509Certificate cert) {
        CRLDistPoints dPoints = null;
    	String dpStr = "";
        DistPoint dPoint = null;
        GeneralNames gn = null;
        Enumeration enu = null;
        Enumeration enu2 = null;
		try {
			// The first name of each point's full name is taken, so with points P1 (u1) and P2
			// (u2) the result is u2's toString. The loop stops at a point with no full name and
			// keeps earlier values; no points gives "" and any exception gives null.
			dPoints = new CRLDistPoints(cert.getExtensionValue("2.5.29.31"));
	        if(dPoints == null || dPoints.equals(""))
	            return null;
	        enu = dPoints.elements();
			while (enu.hasMoreElements()) {
				dPoint = (DistPoint)enu.nextElement();
				// 배포 지점의 전체 이름
				gn =  dPoint.getFullName();
				if (gn == null) 
					break; 
				enu2 = gn.elements();
				if (enu2.hasMoreElements()) {
					dpStr = ((GeneralName)enu2.nextElement()).toString();
				}
			}
			return dpStr;	
		}catch(Exception e){
			return null;
		}
	}

    /**
     *
     * 인증서의 OCSP 주소를 반환한다.
     *
     * @param cert 대상 인증서
     * @return String
     */
    public static String getAuthorityInfoAccess(X509Certificate cert) {
	    String respURL = null;
	    com.lordara.x509.X509CertImpl tempCert = null;
	    String aiaOID = "1.3.6.1.5.5.7.1.1";
	    String ocspOID = "1.3.6.1.5.5.7.48.1";
	
	    try {
			// The certificate is re-parsed from its DER encoding into the library's X509CertImpl
			// to read the extension. Encoding or parse failures print a stack trace and return
			// null.
			tempCert = new com.lordara.x509.X509CertImpl(cert.getEncoded());
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (CertificateException e1) {
			e1.printStackTrace();
			return null;
		}
	
	    AuthorityInfoAccess aia = null;
	    Enumeration ae = null;		
		
		
		// Without the Authority Information Access extension the result is null. Otherwise the
		// first access description whose method equals the OCSP access OID supplies its location's
		// toString, and the result is null if none matches.
		if(tempCert.getExtensionValue(aiaOID) != null) {
			try {
				aia = new AuthorityInfoAccess(tempCert.getExtensionValue(aiaOID));
				ae = aia.elements();
			} catch (ASN1Exception e1) {
				e1.printStackTrace();
				return null;
			}
			
		    while (ae.hasMoreElements()) {
		    	AccessDescription ad = (AccessDescription)ae.nextElement();
		    	if(ad.getMethod().equals(ocspOID)) {
		    		GeneralName gn = ad.getName();
		    		respURL = gn.toString();
		    		break;
		    	}
		    }	
		}
	    
		// respURL stays null unless a matching OCSP access description was found above.
		return respURL;    
    }
   }
