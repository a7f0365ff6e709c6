/*
 * Checks whether an X.509 certificate is still valid by asking a socket-based OCSPGD service, and
 * can optionally fetch the registered user's details. Each constructor loads settings from a
 * Properties object, or from a properties file, into static fields of
 * OCSPGDCertStatusManagerParameters, so every instance shares the latest configuration.
 * engineIsUsable accepts a certificate only if its issuer DN contains a configured issuer string.
 * engineIsValid builds a fixed-layout text request (version 3 or 4 layout), writes it to the
 * server, and reads until the server closes the connection. It then parses the reply with
 * isValidFromResponse_v40; when DB query mode is on, a second request stores user details in
 * resultInfo.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * OCSPGD 인증서 상태 조회를 수행하는 인증서 상태 조회 관리자 클래스. <br>
 * 인증서의 상태를 확인하기 위해 등록된 OCSPGD 서버에 인증서 상태 조회를 요청한다. <br>
 * <br>
 * 이 클래스는 CertStatusManagerSpi 를 상속한다. <br>
 * <br>
 * 인증서 상태 조회를 위해서는 OCSPGD 서버 주소와 포트, 신뢰하는 CA(Issuer)
 * 를 프로퍼티에 등록하여야 한다. <br>
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi {

    /**
     * Typed view of the constructor argument; only its propertiesPath is read here, while the
     * server settings go into static fields of the same class.
     */
    private OCSPGDCertStatusManagerParameters params;

    /**
     * Configuration source. It stays null until the constructor sets it, and initialize replaces
     * null with properties loaded from params.propertiesPath.
     */
    private Properties pro = null;

    /**
     * 파라미터를 이용한 OCSPGD 인증서 상태 조회관리자 생성자 <br>
     * 
     * 파라미터는 OCSPGDCertStatusManagerParameters 이어야 한다. <br>
     * 
     * @param params OCSPGDCertStatusManagerParameters 파라미터
     * @throws InvalidAlgorithmParameterException 파라미터 오류
     */
    public OCSPGDCertStatusManager(
            CertStatusManagerParameters params)
            throws InvalidAlgorithmParameterException {
        super(params);
        // super(params) has already run when this check executes, so a wrong parameter type is
        // rejected only after the superclass constructor has seen it.
        if (!(params instanceof OCSPGDCertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(
                    "Parameters must be OCSPGDCertStatusManagerParameters.");
        }
        this.params = (OCSPGDCertStatusManagerParameters) params;
        // Must run after this.params is assigned, because initialize reads params.propertiesPath
        // when no Properties were supplied.
        initialize();
    }

    /**
     * 프로퍼티를 이용한 OCSPGD 인증서 상태 조회관리자 생성자 <br>
     * 
     * 파라미터는 OCSPGDCertStatusManagerParameters 이어야 한다. <br>
     * 
     * @param params OCSPGDCertStatusManagerParameters 파라미터
     * @param pro 프로퍼티
     * @throws InvalidAlgorithmParameterException 파라미터 오류
     */
    public OCSPGDCertStatusManager(
            CertStatusManagerParameters params, Properties pro)
            throws InvalidAlgorithmParameterException {
        super(params);
        if (!(params instanceof OCSPGDCertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(
                    "Parameters must be OCSPGDCertStatusManagerParameters.");
        }
        this.params = (OCSPGDCertStatusManagerParameters) params;
        // A null Properties argument leaves pro null, which makes initialize fall back to loading
        // the file, exactly like the one-argument constructor.
        if (pro != null) {
            this.pro = pro;
        }
        initialize();
    }

    /**
     * Copies configuration into static OCSPGDCertStatusManagerParameters fields, so constructing
     * another manager overwrites the settings seen by all existing instances. Missing keys fall
     * back to the defaults shown in each getProperty call.
     */
    private void initialize() {

        // 프로퍼티가 주어지지 않았으면 파일에서 load
        if (pro == null) {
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
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception ign) {
                }
            }
        }

        if (pro != null) {
            // Only 3 and 4 are accepted later by engineIsValid; any other number parsed here makes
            // every validation throw UndeterminedCertStatusException.
            String m_version = pro.getProperty("OCSPGD.Version", "4");// 3:OCSPGD Ver 3.0
            // ,, 4: OCSPGD Ver 4.0
            try {
                // On a parse failure the static version keeps whatever value it held before, and
                // the bad input is logged at level 1.
                OCSPGDCertStatusManagerParameters.version = Integer
                        .parseInt(m_version);
            } catch (Exception ex) {
                ex.printStackTrace();
                INISAFECore
                        .CoreLogger(
                                1,
                                "OCSPGD 버전 형식이 잘못되었습니다. 입력정보(OCSPGD.Version) : "
                                        + m_version);
            }

            // Trimmed, unlike the port value below.
            OCSPGDCertStatusManagerParameters.ipAddr = pro.getProperty(
                    "OCSPGD.IP", "127.0.0.1").trim();
            // The port text is not trimmed, so a value such as " 4100" makes parseInt fail; the
            // previous static port is then kept and only a log entry is written.
            String m_port = pro.getProperty("OCSPGD.Port", "4100");
            try {
                OCSPGDCertStatusManagerParameters.port = Integer
                        .parseInt(m_port);
            } catch (Exception ex) {
                ex.printStackTrace();
                INISAFECore
                        .CoreLogger(
                                1,
                                "OCSPGD 포트 형식이 잘못되었습니다. 입력정보(OCSPGD.Port) : "
                                        + m_port);
            }
            // Removes the "OCSPGD Client" label in SocketManager before adding it again, so the
            // label carries the address and port just configured.
            SocketManager.removeHost("OCSPGD Client");
            SocketManager.addHost(OCSPGDCertStatusManagerParameters.ipAddr,
                    OCSPGDCertStatusManagerParameters.port, "OCSPGD Client");

            // Becomes the first '$'-separated field of every request body built by
            // makeLoginMessage_v30 and makeLoginMessage_v40.
            OCSPGDCertStatusManagerParameters.raCode = pro.getProperty(
                    "OCSPGD.RACode", "0000").trim();

            // DB query mode is enabled only by the exact text "1" after trimming; "true", "yes" or
            // "01" all leave it false.
            String m_DBQuery = pro.getProperty("OCSPGD.DBQuery", "0").trim();
            if (m_DBQuery.equals("1")) {
                OCSPGDCertStatusManagerParameters.dbQuery = true;
            } else {
                OCSPGDCertStatusManagerParameters.dbQuery = false;
            }

            // Absent key gives null; a present value is trimmed before storing.
            OCSPGDCertStatusManagerParameters.certRegURL = pro.getProperty(
                    "OCSPGD.CertRegURL", null);
            if (OCSPGDCertStatusManagerParameters.certRegURL != null) {
                OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL
                        .trim();
            }

            // Scans keys OCSPGD.Issuer.1 through OCSPGD.Issuer.100, so numbering may have gaps,
            // for example .1 and .5 only. Empty values are skipped, entries are not trimmed, and
            // keys above 100 are never read.
            Vector issuers = new Vector();
            for (int i = 1; i <= 100; i++) {
                String issuer = pro.getProperty("OCSPGD.Issuer." + i, "");
                if (!issuer.equals("")) {
                    issuers.addElement(issuer);
                }
            }
            // An empty array here makes engineIsUsable return false and makes engineIsValid skip
            // its issuer loop and report an unregistered issuer.
            OCSPGDCertStatusManagerParameters.issuers = (String[]) issuers
                    .toArray(new String[0]);
        }
    }

    /**
     * 인증서 상태 조회 기능을 사용할 수 있는 지 조회.
     * 
     * OCSPGD 서버에 인증서 상태 조회를 하기 위해서는 등록된 CA(Issuer) 정보가 존재하여야 한다.
     * 
     * @return 등록된 CA(Issuer) 가 발급한 인증서일 경우 true;
     *         그렇지 않은 경우 false;
     */
    protected boolean engineIsUsable() {
        // cert is inherited from CertStatusManagerSpi and has to be set before this check. On each
        // false return, errorMessage holds the reason for the caller.
        if (cert == null) {
            errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
            return false;
        }

        // Covers both a null array and the zero-length array that initialize stores when no
        // OCSPGD.Issuer.n key has a value.
        if (OCSPGDCertStatusManagerParameters.issuers == null
                || OCSPGDCertStatusManagerParameters.issuers.length == 0) {
            errorMessage = "OCSPGD 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
            return false;
        }
        String issuerDN = cert.getIssuerDN().toString();
        // 등록된 CA(Issuer) 가 인증서로 검증할 수는 CA 인지 확인.
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            // Matching is plain substring containment on the issuer DN text, not a DN comparison.
            // A configured "OU=Sample" matches any issuer DN whose string form contains that text
            // anywhere, and case must match exactly.
            if (issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
                return true;
            }
        }
        errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        return false;

    }

    /**
     * 검증할 사용자 인증서의 상태 조회. <br>
     * 인증서의 상태 조회를 수행하기 위해 등록된 OCSPGD 서버에 인증서 상태 조회를 요청한다. <br>
     * 
     * @return 유효한 인증서 이면 true; 폐지된 인증서 이면 false;
     * @throws UndeterminedCertStatusException 요청 전문 생성에 실패한 경우, OCSPGD 서버 연결
     *         실패한 경우, 또는 OCSPGD 인증서 상태 응답 요청에 실패한 경우
     */
    protected boolean engineIsValid() throws UndeterminedCertStatusException {
        // Reset before each check, so a revoked-with-status-40 flag from an earlier call does not
        // carry over; only isValidFromResponse_v40 sets it to true.
        inefficacy = false;

        // Uses the inherited cert field; the overload below takes the certificate as an argument
        // instead. A null cert throws NullPointerException here, which is why engineIsUsable is
        // normally checked first.
        String issuerDN = cert.getIssuerDN().toString();
        // 등록된 CA(Issuer) 가 인증서로 검증할 수는 CA 인지 확인.
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            if (issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) < 0) {
                continue;
            }
            // Copies the static settings into locals so both passes use the same values even if
            // another manager re-initializes them meanwhile.
            int version = OCSPGDCertStatusManagerParameters.version;
            String ip = OCSPGDCertStatusManagerParameters.ipAddr;
            int port = OCSPGDCertStatusManagerParameters.port;

            // Pass 0 sends the status request with header prefix "50". Pass 1 runs only when DB
            // query mode is on and pass 0 returned true; it sends the user-information request
            // with prefix "80".
            for (int ii = 0; ii < 2; ii++) {
                //
                // 1. OCSPGD[50] 버전 정보를 체크합니다.
                //
                boolean dbQuery = false;
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "1. OCSPGD[50] 버전 정보를 체크합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "8. OCSPGD[80] 버전 정보를 체크합니다.");
                    dbQuery = true;
                }

                //
                // 2. 조회 요청 전문을 생성합니다.
                //
                String req = null;
                // The version decides the request layout only; both layouts share one response
                // parser, isValidFromResponse_v40.
                if (version == 4) {
                    req = makeLoginMessage_v40(cert, dbQuery);
                } else if (version == 3) {
                    req = makeLoginMessage_v30(cert, dbQuery);
                } else {
                    throw new UndeterminedCertStatusException("버전 " + version
                            + " 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
                }
                // Both builders either return a string or throw, so this guard is reached only if
                // a builder returns null.
                if (req == null) {
                    throw new UndeterminedCertStatusException(
                            "OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
                }
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
                }
                INISAFECore.CoreLogger(4, ">> 요청 전문 : " + req);

                //
                // 3. 서비스 데몬에 접속하기 위한 소켓을 생성합니다.
                //
                Socket socket = null;
                InputStream socketIn = null;
                OutputStream socketOut = null;
                if (ii == 0) {
                    INISAFECore
                            .CoreLogger(4,
                                    "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
                } else {
                    INISAFECore
                            .CoreLogger(4,
                                    "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
                }
                try {
                    // The 15000 ms timeout applies to each read call. A server that stops sending
                    // without closing the connection makes read throw after 15 seconds, which
                    // becomes an UndeterminedCertStatusException.
                    socket = SocketManager.getSocket(ip, port);
                    socket.setSoTimeout(15000);
                    // Linger on with zero seconds makes close() drop unsent data and reset the
                    // connection instead of a normal shutdown.
                    socket.setSoLinger(true, 0);
                    socketIn = socket.getInputStream();
                    socketOut = socket.getOutputStream();
                } catch (Exception ex) {
                    // Closes whatever was opened before the failure, ignoring close errors, so the
                    // thrown exception always carries the connection message with the IP and port.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=["
                                    + port + "]");
                }

                //
                // 4. 조회 요청 전문을 전송합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
                }
                try {
                    // getBytes() uses the platform default charset, so non-ASCII characters in the
                    // issuer DN are encoded differently on differently configured hosts.
                    socketOut.write(req.getBytes());
                } catch (Exception ex) {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : "
                                    + req);
                }

                //
                // 5. 조회 응답 전문을 수신합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
                }
                // Collects the whole reply. The loop stops only when read returns -1, so the
                // server must close its side to end the message. A server that keeps the
                // connection open ends in the read timeout instead.
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                try {
                    int size = 0;
                    byte[] buf = new byte[512];
                    do {
                        size = socketIn.read(buf);
                        if (size > 0) {
                            response.write(buf, 0, size);
                        }
                    } while (size > 0);
                } catch (Exception ex) {
                    // Whatever arrived before the error is put into the exception message to help
                    // diagnose truncated replies.
                    byte[] buf = response.toByteArray();
                    if (buf == null) {
                        buf = new byte[0];
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : "
                                    + new String(buf));
                } finally {
                    // Runs on both success and failure, so the connection is already closed when
                    // parsing starts.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }
                }
                // The buffer is converted with the platform default charset for logging only;
                // parsing below works on the raw bytes.
                INISAFECore.CoreLogger(4, ">> 응답 전문 : " + response);

                //
                // 6. 소켓 통신을 종료합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "6. OCSPGD[50] 소켓 통신을 종료합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "13. OCSPGD[80] 소켓 통신을 종료합니다.");
                }

                //
                // 7. 응답 전문을 파싱 후 결과를 리턴합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
                }
                // Outcome table: with DB query mode off, the pass-0 result is returned. With it
                // on, a false pass 0 returns false, and a true pass 0 continues to pass 1, whose
                // result is returned. On a true pass 1, resultInfo holds the user fields, or is
                // cleared if they could not be obtained.
                boolean result = isValidFromResponse_v40(response.toByteArray(),
                        dbQuery);
                if (!OCSPGDCertStatusManagerParameters.dbQuery) {
                    return result;
                } else {
                    if (dbQuery) {
                        return result;
                    } else if (result) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Reached only when no configured issuer occurs in the issuer DN, because a match always
        // returns or throws inside the inner loop.
        errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        return false;
    }

    /**
     * Builds the version 3 request: a 24-character header (2-char type, 14-digit time, "0001",
     * 4-digit body length) followed by raCode$SHTTPServer$issuerDN$authorityKeyID$serial$ocspURI$.
     * It throws instead of returning null when an extension is missing or cannot be parsed.
     */
    private static String makeLoginMessage_v30(X509Certificate cert,
            boolean dbQuery) throws UndeterminedCertStatusException {

        String issuer = cert.getIssuerDN().toString();

        // access location
        String ocspURI = "";
        // getExtensionValue returns the DER-encoded extension bytes, which AuthorityInfoAccess
        // parses. A certificate without the extension cannot be checked at all.
        byte[] authorityInfoAccess = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (authorityInfoAccess == null) {
            // Default로 사용 ocspURI를 찾을 수 없습니다.
            throw new UndeterminedCertStatusException(
                    "[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
        } else {
            try {
                AuthorityInfoAccess acc = new AuthorityInfoAccess(
                        authorityInfoAccess);
                GeneralName[] gnames = acc.get(new com.lordara.asn1.ASN1OID(
                        "1.3.6.1.5.5.7.48.1"));
                for (int i = 0; i < gnames.length; i++) {
                    // The first URI-type name wins. If no entry has type 6, ocspURI stays "" and
                    // the request carries an empty field.
                    if (gnames[i].getType() == 6) // URI
                    {
                        ocspURI = gnames[i].toString();
                        break;
                    }
                }
            } catch (Exception ex) {
                throw new UndeterminedCertStatusException(
                        "[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
            }
        }

        // KID
        String caPubKeyID = null;
        // The hex key identifier from AuthorityKeyIdentifier is sent as the fourth body field; a
        // missing extension aborts request building.
        byte[] authorityKeyID = cert.getExtensionValue("2.5.29.35");
        if (authorityKeyID == null) {
            throw new UndeterminedCertStatusException(
                    "[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
        } else {
            try {
                AuthorityKeyIdentifier aid = new AuthorityKeyIdentifier(
                        authorityKeyID);
                caPubKeyID = Hex.dumpHex(aid.getKID());
            } catch (Exception ex) {
                throw new UndeterminedCertStatusException(
                        "[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
            }
        }

        // 일련번호
        String serial = Hex.dumpHex(cert.getSerialNumber().toByteArray());

        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..."; only its first 19 characters are
        // read below, so the appended "000" and the fraction never reach the header.
        String time = (new Timestamp(System.currentTimeMillis())).toString()
                + "000";

        // Type prefix: "80" asks for registered user data (DB query pass), and "50" asks for
        // certificate status.
        StringBuffer header = new StringBuffer();
        if (dbQuery) {
            header.append("80");
        } else {
            header.append("50");
        }
        // Picks year (0-4), month (5-7), day (8-10), hour (11-13), minute (14-16) and second
        // (17-19) and drops the separators, giving 14 digits in yyyyMMddHHmmss order in local
        // time.
        header.append(time.substring(0, 4));
        header.append(time.substring(5, 7));
        header.append(time.substring(8, 10)); // 날짜
        header.append(time.substring(11, 13));
        header.append(time.substring(14, 16));
        header.append(time.substring(17, 19));
        // A fixed four-character field placed between the timestamp and the body length.
        header.append("0001");

        // Fields are joined with '$' and the body ends with a trailing '$'. A '$' inside the
        // issuer DN text would add an extra field boundary.
        StringBuffer body = new StringBuffer();
        body.append(OCSPGDCertStatusManagerParameters.raCode);
        body.append("$SHTTPServer$");
        body.append(issuer);
        body.append('$');
        body.append(caPubKeyID);
        body.append('$');
        body.append(serial);
        body.append('$');
        body.append(ocspURI);
        body.append("$");

        String bodyStr = body.toString();
        // The length counts chars, not bytes, and is left-padded to four digits: a 87-char body
        // gives "87" and then "0087". Bodies of 10000 chars or more produce five digits and so
        // shift the header layout.
        String bodyLen = Integer.toString(bodyStr.length());
        int bsize = bodyLen.length();
        for (int i = 0; i < (4 - bsize); i++) {
            bodyLen = "0" + bodyLen;
        }
        header.append(bodyLen);

        // Header and body are concatenated with no terminator; the server finds the end from the
        // length field.
        return header.toString() + bodyStr;
    }

    /**
     * Same request as makeLoginMessage_v30 plus one more body field, a policy OID from the
     * CertificatePolicies extension, followed by '$'. A certificate without that extension is
     * rejected here but accepted by the version 3 builder.
     */
    private static String makeLoginMessage_v40(X509Certificate cert,
            boolean dbQuery) throws UndeterminedCertStatusException {

        String issuer = cert.getIssuerDN().toString();

        // userOID
        String userOID = null;
        // A missing extension and a zero-length value both count as absent.
        byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
        if (certPolicies == null || certPolicies.length == 0) {
            throw new UndeterminedCertStatusException(
                    "[OCSPGD] 인증서에 CertificatePolicies 정보(OID)가 존재하지 않습니다.");
        } else {
            try {
                CertificatePolicies certpo = new CertificatePolicies(
                        certPolicies);
                // userOID is overwritten on every iteration, so with several policies the OID of
                // the last one enumerated is sent.
                for (Enumeration enumeration = certpo.elements(); enumeration
                        .hasMoreElements();) {
                    PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
                    ASN1OID oid = poin.getPolicyID();
                    userOID = oid.getName().trim();
                }
            } catch (Exception ex) {
                throw new UndeterminedCertStatusException(
                        "[OCSPGD] 인증서에 CertificatePolicies 정보(OID)를 분석하는 도중 오류가 발생했습니다.");
            }
        }

        // access location
        String ocspURI = "";
        // Same OCSP URI extraction as in makeLoginMessage_v30: first URI-type entry, or "" if
        // none.
        byte[] authorityInfoAccess = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (authorityInfoAccess == null) {
            // Default로 사용 ocspURI를 찾을 수 없습니다.
            throw new UndeterminedCertStatusException(
                    "[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
        } else {
            try {
                AuthorityInfoAccess acc = new AuthorityInfoAccess(
                        authorityInfoAccess);
                GeneralName[] gnames = acc.get(new com.lordara.asn1.ASN1OID(
                        "1.3.6.1.5.5.7.48.1"));
                for (int i = 0; i < gnames.length; i++) {
                    if (gnames[i].getType() == 6) // URI
                    {
                        ocspURI = gnames[i].toString();
                        break;
                    }
                }
            } catch (Exception ex) {
                throw new UndeterminedCertStatusException(
                        "[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
            }
        }

        // KID
        String caPubKeyID = null;
        // Same key identifier extraction as in makeLoginMessage_v30.
        byte[] authorityKeyID = cert.getExtensionValue("2.5.29.35");
        if (authorityKeyID == null) {
            throw new UndeterminedCertStatusException(
                    "[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
        } else {
            try {
                AuthorityKeyIdentifier aid = new AuthorityKeyIdentifier(
                        authorityKeyID);
                caPubKeyID = Hex.dumpHex(aid.getKID());
            } catch (Exception ex) {
                throw new UndeterminedCertStatusException(
                        "[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
            }
        }

        // 일련번호
        String serial = Hex.dumpHex(cert.getSerialNumber().toByteArray());

        // Same timestamp handling as in makeLoginMessage_v30; only the first 19 characters are
        // used.
        String time = (new Timestamp(System.currentTimeMillis())).toString()
                + "000";

        // Header layout is identical to the version 3 request, so the server tells the versions
        // apart only by body content.
        StringBuffer header = new StringBuffer();
        if (dbQuery) {
            header.append("80");
        } else {
            header.append("50");
        }
        header.append(time.substring(0, 4));
        header.append(time.substring(5, 7));
        header.append(time.substring(8, 10)); // 날짜
        header.append(time.substring(11, 13));
        header.append(time.substring(14, 16));
        header.append(time.substring(17, 19));
        header.append("0001");

        // Body order: raCode, "SHTTPServer", issuer DN, key identifier, serial, OCSP URI, policy
        // OID, each followed by '$'.
        StringBuffer body = new StringBuffer();
        body.append(OCSPGDCertStatusManagerParameters.raCode);
        body.append("$SHTTPServer$");
        body.append(issuer);
        body.append('$');
        body.append(caPubKeyID);
        body.append('$');
        body.append(serial);
        body.append('$');
        body.append(ocspURI);
        body.append("$");
        body.append(userOID);
        body.append("$");

        String bodyStr = body.toString();
        // Padded to four digits exactly as in makeLoginMessage_v30.
        String bodyLen = Integer.toString(bodyStr.length());
        int bsize = bodyLen.length();
        for (int i = 0; i < (4 - bsize); i++) {
            bodyLen = "0" + bodyLen;
        }
        header.append(bodyLen);

        return header.toString() + bodyStr;
    }

    /**
     * Parses a reply whose three-character result code starts at byte 24 and whose '$'-separated
     * body starts at byte 28. It returns the status verdict, or in DB query mode stores user data
     * and reports success. It also sets errorMessage, inefficacy and resultInfo inherited from
     * CertStatusManagerSpi.
     */
    public boolean isValidFromResponse_v40(byte[] msg, boolean dbQuery) {
        if (msg == null) {
            errorMessage = "OCSPGD 에서 온 응답 메시지 길이가 0 입니다.";
            return false;
        }

        // Fewer than 27 bytes cannot hold the 24-byte header plus the three-character code, so
        // such replies fail without reading the code.
        if (msg.length < 27) {
            errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "
                    + new String(msg);
            return false;
        }

        // Code
        String code = new String(msg, 24, 3);

        // Only "000" leads to body parsing; any other code falls through to the mode-dependent
        // handling at the end of the method.
        if (code.equals("000")) {
            // Offset 28 skips the code and the single byte that follows it; the bytes are decoded
            // with the platform default charset.
            String body = new String(msg, 28, msg.length - 28);
            // split returns null only for an empty body, meaning a reply of exactly 28 bytes.
            String[] elements = split(body, '$');
            if (elements == null) {
                errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "
                        + new String(msg);
                return false;
            }
            if (!dbQuery) {
                // A status reply needs at least 11 fields; the certificate status is the sixth
                // field (index 5).
                if (elements.length > 10) {
                    String status = elements[5];
                    // Status mapping: "10" is valid (true); "30" is false; "40" is false with
                    // inefficacy set. Any other value is false with an "unknown status code"
                    // message. errorMessage is cleared only for the three known codes.
                    if (status.equals("10")) {
                        errorMessage = null;
                        return true;
                    } else if (status.equals("30")) {
                        errorMessage = null;
                        return false;
                    } else if (status.equals("40")) {
                        // Lets callers tell status 40 apart from status 30, since both return
                        // false.
                        inefficacy = true;
                        errorMessage = null;
                        return false;
                    } else {
                        errorMessage = "알수 없는 인증서 상태 코드(" + status
                                + ") 입니다. 응답 전문 : " + new String(msg);
                        return false;
                    }
                } else {
                    errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "
                            + new String(msg);
                    return false;
                }
            } else {
                // DB query replies need at least three fields. Index 1 is stored under the ssn key
                // and index 2 under the user id key; any further fields are ignored.
                if (elements.length >= 3) {
                    resultInfo.put("scs_ocspgd_user_ssn", elements[1]); // 사용자
                                                                        // 주민등록번호
                    resultInfo.put("scs_ocspgd_user_id", elements[2]); // 사용자 ID
                    INISAFECore.CoreLogger(4, ">> [OCSPGD 등록 사용자 정보]");
                    INISAFECore
                            .CoreLogger(4, ">> 주민등록번호 : " + (elements[1].length() > 0 ? "******" : ""));
                    INISAFECore.CoreLogger(4, ">> 사용자 ID : " + elements[2]);
                    return true;
                }

                // Fewer than three fields is not treated as a failure: stale user data is removed
                // and the check still succeeds.
                resultInfo.clear();
                INISAFECore.CoreLogger(1,
                        ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
                return true;
            }
        }

        // 사용자 정보 조회인 경우, 정상은 아니더라도 주민등록번호만 넘겨주지 않을뿐 오류가 아니다. 따라서
        // 검증 성공으로 처리한다.
        if (dbQuery) {
            // In DB query mode a non-"000" code is also treated as success with cleared user data,
            // so the status verdict from pass 0 stands.
            resultInfo.clear();
            INISAFECore.CoreLogger(1,
                    ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
            return true;
        } else {
            // In status mode any non-"000" code makes the certificate count as not valid, and the
            // whole reply is recorded in errorMessage.
            errorMessage = "OCSPGD 를 통해 인증서 검증에 실패했습니다. 응답 전문 : "
                    + new String(msg);
            return false;
        }
    }

    /**
     * 검증할 사용자 인증서의 상태 조회. <br>
     * 인증서의 상태 조회를 수행하기 위해 등록된 OCSPGD 서버에 인증서 상태 조회를 요청한다. <br>
     * 
     * @param cert 검증할 인증서
     * @return 유효한 인증서 이면 true; 폐지된 인증서 이면 false;
     * @throws UndeterminedCertStatusException 요청 전문 생성에 실패한 경우, OCSPGD 서버 연결
     *         실패한 경우, 또는 OCSPGD 인증서 상태 응답 요청에 실패한 경우
     */
    protected boolean engineIsValid(X509Certificate cert)
            throws UndeterminedCertStatusException {
        // Same flow as the no-argument engineIsValid, but it checks the certificate passed in
        // rather than the inherited cert field, which stays unchanged.
        inefficacy = false;

        String issuerDN = cert.getIssuerDN().toString();
        // 등록된 CA(Issuer) 가 인증서로 검증할 수는 CA 인지 확인.
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            if (issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) < 0) {
                continue;
            }
            int version = OCSPGDCertStatusManagerParameters.version;
            String ip = OCSPGDCertStatusManagerParameters.ipAddr;
            int port = OCSPGDCertStatusManagerParameters.port;

            // Same two-pass scheme: pass 1 with prefix "80" runs only when DB query mode is on and
            // pass 0 returned true.
            for (int ii = 0; ii < 2; ii++) {
                //
                // 1. OCSPGD[50] 버전 정보를 체크합니다.
                //
                boolean dbQuery = false;
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "1. OCSPGD[50] 버전 정보를 체크합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "8. OCSPGD[80] 버전 정보를 체크합니다.");
                    dbQuery = true;
                }

                //
                // 2. 조회 요청 전문을 생성합니다.
                //
                String req = null;
                if (version == 4) {
                    req = makeLoginMessage_v40(cert, dbQuery);
                } else if (version == 3) {
                    req = makeLoginMessage_v30(cert, dbQuery);
                } else {
                    throw new UndeterminedCertStatusException("버전 " + version
                            + " 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
                }
                if (req == null) {
                    throw new UndeterminedCertStatusException(
                            "OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
                }
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
                }
                INISAFECore.CoreLogger(4, ">> 요청 전문 : " + req);

                //
                // 3. 서비스 데몬에 접속하기 위한 소켓을 생성합니다.
                //
                Socket socket = null;
                InputStream socketIn = null;
                OutputStream socketOut = null;
                if (ii == 0) {
                    INISAFECore
                            .CoreLogger(4,
                                    "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
                } else {
                    INISAFECore
                            .CoreLogger(4,
                                    "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
                }
                try {
                    // Same 15-second read timeout and zero-linger close as the no-argument
                    // variant.
                    socket = SocketManager.getSocket(ip, port);
                    socket.setSoTimeout(15000);
                    socket.setSoLinger(true, 0);
                    socketIn = socket.getInputStream();
                    socketOut = socket.getOutputStream();
                } catch (Exception ex) {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=["
                                    + port + "]");
                }

                //
                // 4. 조회 요청 전문을 전송합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
                }
                try {
                    socketOut.write(req.getBytes());
                } catch (Exception ex) {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : "
                                    + req);
                }

                //
                // 5. 조회 응답 전문을 수신합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
                }
                // Reads until the server closes the stream; the finally block then closes the
                // socket and both streams.
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                try {
                    int size = 0;
                    byte[] buf = new byte[512];
                    do {
                        size = socketIn.read(buf);
                        if (size > 0) {
                            response.write(buf, 0, size);
                        }
                    } while (size > 0);
                } catch (Exception ex) {
                    byte[] buf = response.toByteArray();
                    if (buf == null) {
                        buf = new byte[0];
                    }

                    throw new UndeterminedCertStatusException(
                            "OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : "
                                    + new String(buf));
                } finally {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketIn != null) {
                            socketIn.close();
                        }
                    } catch (Exception ign) {
                    }
                    try {
                        if (socketOut != null) {
                            socketOut.close();
                        }
                    } catch (Exception ign) {
                    }
                }
                INISAFECore.CoreLogger(4, ">> 응답 전문 : " + response);

                //
                // 6. 소켓 통신을 종료합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "6. OCSPGD[50] 소켓 통신을 종료합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "13. OCSPGD[80] 소켓 통신을 종료합니다.");
                }
                // The finally block above has already closed these objects; any exception from
                // closing them again is ignored.
                try {
                    socket.close();
                    socketIn.close();
                    socketOut.close();
                } catch (Exception ign) {
                }

                //
                // 7. 응답 전문을 파싱 후 결과를 리턴합니다.
                //
                if (ii == 0) {
                    INISAFECore.CoreLogger(4,
                            "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
                } else {
                    INISAFECore.CoreLogger(4,
                            "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
                }
                // Applies the same outcome table as the no-argument engineIsValid.
                boolean result = isValidFromResponse_v40(response.toByteArray(),
                        dbQuery);
                if (!OCSPGDCertStatusManagerParameters.dbQuery) {
                    return result;
                } else {
                    if (dbQuery) {
                        return result;
                    } else if (result) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Reached only when no configured issuer string occurs in this certificate's issuer DN.
        errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        return false;
    }

    /**
     * 문자열을 구분자를 기준으로 파싱함.
     * 
     * 문자열 구분자 이후 빈문자열이 있으면 빈문자열도 문자열 배열 크기에 포함.
     * 
     * @param source 소스 문자열
     * @param separator 구분자
     * @return 문자열 배열, 소스가 null 이거나 빈 문자열이면 null
     */
    public static String[] split(String source, char separator) {
        // Splits on a separator but treats text inside double quotes as one element with the
        // quotes removed. last marks the start of the current element and cnt counts its
        // characters plus the character just read. Example: "a$b$" gives ["a", "b", ""], and
        // "\"a$b\"" gives ["a$b"].
        Vector v = new Vector();
        int cnt = 0;
        int last = 0;
        boolean quotationOpen = false; // 따옴표처리.
        boolean quotationClose = false;

        // Returns null, not an empty array, for null or empty input; callers such as
        // isValidFromResponse_v40 check for this.
        if (source == null || source.equals("")) {
            return null;
        }

        char[] cArray = source.toCharArray();

        for (int i = 0; i < cArray.length; i++) {
            cnt++;

            // 34 is the double-quote character. An opening quote moves the element start past
            // itself and is not counted, so the quote is excluded from the element.
            if (cArray[i] == 34) { // '"'
                if (!quotationOpen) {
                    last++; // 여는 따옴표는 요소에서 제외한다.
                    cnt--;
                    quotationOpen = true;
                    quotationClose = false;
                } else {
                    quotationOpen = false;
                    quotationClose = true;
                }
            }

            // && binds tighter than ||, so an element ends either at a separator outside quotes or
            // right after a closing quote, even when no separator follows.
            if (cArray[i] == separator && !quotationOpen || quotationClose) {
                // cnt - 1 leaves out the separator or closing quote just read. For "a$" at i = 1,
                // last = 0 and cnt = 2, so "a" is taken.
                String tmp2 = new String(cArray, last, cnt - 1);
                v.addElement(tmp2);
                cnt = 0;
                last = i + 1;
                quotationClose = false;
            }
        }

        // Adds any text after the last separator. Without this, "a$b" would give only ["a"].
        if (last < cArray.length) {
            v.addElement(source.substring(last));
        }
        // A trailing separator adds an empty final element, so "a$b$" yields three elements,
        // matching the method's note that empty trailing fields are counted.
        if (source.charAt(source.length() - 1) == separator) {
            v.addElement("");
        }

        return (String[]) v.toArray(new String[0]);
    }

}
