/*
 * Checks an X.509 certificate's status by sending a text request over a TCP socket to an OCSPGD
 * daemon and parsing its '$'-delimited reply. Construction loads host, port, protocol version, RA
 * code, the DB-query flag and the issuer list from Properties into static fields of
 * OCSPGDCertStatusManagerParameters. Those settings are therefore shared by every instance, and
 * the most recent construction wins. engineIsUsable checks the certificate against the issuer
 * list. engineIsValid builds a v3 or v4 request, exchanges it and hands the reply bytes to
 * isValidFromResponse_v40. When DB querying is on and the first '50' query succeeds, a second '80'
 * query stores the registered user data in resultInfo.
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * OCSPGD 서버를 통해 인증서 상태 정보를 조회하는 인증서 상태 조회자(Certificate Status Manager) 구현체.
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi {

	/**
	 * Set only when the constructor receives an OCSPGDCertStatusManagerParameters; its
	 * propertiesPath is read only when no Properties object was supplied.
	 */
	private OCSPGDCertStatusManagerParameters managerParameters;

	/**
	 * Configuration source; stays null until either the caller supplies one or loadConfiguration
	 * creates it, and is not replaced afterwards.
	 */
	private Properties properties = null;

	/**
	 * Rejects any other parameter type before touching configuration, then loads settings from the
	 * file at propertiesPath because properties is still null.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);

		if(params instanceof OCSPGDCertStatusManagerParameters) {
			managerParameters = (OCSPGDCertStatusManagerParameters)params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}

		loadConfiguration();
	}

	/**
	 * Same type check as the one-argument form; a null prop falls back to reading propertiesPath,
	 * otherwise the given Properties are used as they are and no file is opened.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters params, Properties prop) throws InvalidAlgorithmParameterException {
		super(params);

		if(params instanceof OCSPGDCertStatusManagerParameters) {
			managerParameters = (OCSPGDCertStatusManagerParameters)params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}

		if(prop != null) {
			this.properties = prop;
		}

		loadConfiguration();
	}

	/**
	 * Every setting is written to static fields, so building a second manager overwrites the host,
	 * port and issuer list seen by existing ones.
	 */
	private void loadConfiguration() {
		if(this.properties == null) {
			properties = new Properties();

			FileInputStream fio = null;

			try {
				fio = new FileInputStream(managerParameters.propertiesPath);
				properties.load(fio);
			}
			catch (FileNotFoundException fe) {
				fe.printStackTrace();
			}
			catch (IOException ie) {
				ie.printStackTrace();
			}
			finally {
				try {
					if(fio != null) fio.close(); fio = null;
				} catch (Exception e) {}
			}
		}

		if(this.properties != null) {

			String temp = null;

			/* OCSPGD 버전 정보 */
			temp = this.properties.getProperty("OCSPGD.Version", "4");	// OCSPGD 의 기본 버전은 4 이다.

			try {
				// On a non-numeric value the error is logged and the static version keeps whatever
				// it held before, rather than falling back to 4.
				OCSPGDCertStatusManagerParameters.version = Integer.parseInt(temp);
			}
			catch(Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(1, "OCSPGD 버전 형식이 잘못되었습니다. 입력정보(OCSPGD.Version) : "+temp);
			}

			/* OCSPGD Host IP */
			temp = this.properties.getProperty("OCSPGD.IP", "127.0.0.1");

			OCSPGDCertStatusManagerParameters.ipAddr = temp.trim();

			/* OCSPGD Host Port */
			temp = this.properties.getProperty("OCSPGD.Port", "4100");

			try {
				// As with the version, a non-numeric port is logged and the previous static port
				// stays in effect.
				OCSPGDCertStatusManagerParameters.port = Integer.parseInt(temp);
			}
			catch(Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(1, "OCSPGD 포트 형식이 잘못되었습니다. 입력정보(OCSPGD.Port) : "+temp);
			}

			// Re-registers the configured address and port under the 'OCSPGD Client' label each
			// time configuration is loaded, after dropping the earlier entry for that label.
			SocketManager.removeHost("OCSPGD Client");
			SocketManager.addHost(OCSPGDCertStatusManagerParameters.ipAddr, OCSPGDCertStatusManagerParameters.port, "OCSPGD Client");

			/* RA 코드 (기본값 : 0000) */
			temp = this.properties.getProperty("OCSPGD.RACode", "0000");

			OCSPGDCertStatusManagerParameters.raCode = temp.trim();

			/* 데이터베이스 직접 조회 여부 (기본값 : 0)
			 * 	- DB 조회 : 1
			 * 	- DB 조회 안함 : 0
			 */
			temp = this.properties.getProperty("OCSPGD.DBQuery", "0").trim();

			// Only the exact text '1' after trimming turns DB querying on; 'true' or 'yes' leave
			// it off. With it on, engineIsValid makes a second request for user data.
			if(temp.equals("1")) OCSPGDCertStatusManagerParameters.dbQuery = true;
			else OCSPGDCertStatusManagerParameters.dbQuery = false;

			/* 인증서 등록 URL */
			OCSPGDCertStatusManagerParameters.certRegURL = this.properties.getProperty("OCSPGD.CertRegURL", null);

			if(OCSPGDCertStatusManagerParameters.certRegURL != null)
				OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL.trim();

			/* Issuer 매핑 */
			Vector<String> vt = new Vector<String>();

			// Scans OCSPGD.Issuer.1 to OCSPGD.Issuer.100 and keeps non-empty values in order; gaps
			// are skipped, so entries 1 and 5 alone give a two-element array, and keys above 100
			// are ignored.
			for(int i=1; i<=100; i++) {
				temp = this.properties.getProperty("OCSPGD.Issuer."+i, "");

				if(!temp.equals("")) {
					vt.addElement(temp);
				}
			}

			// An empty result makes engineIsUsable report that no issuer is registered.
			OCSPGDCertStatusManagerParameters.issuers = vt.toArray(new String[0]);
		}
	}

	/**
	 * OCSPGD 로 현재 인증서를 검증할 수 있는지 여부를 확인합니다.
	 */
	protected boolean engineIsUsable() {
		// The certificate check comes first so the issuer DN is never read from a null
		// certificate.
		if(this.cert == null) {
			errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}

		// A null or empty issuer list makes the manager unusable, so the issuer loops in
		// engineIsValid are only reached with a populated list when this check runs first.
		if(OCSPGDCertStatusManagerParameters.issuers == null || OCSPGDCertStatusManagerParameters.issuers.length == 0) {
			errorMessage = "OCSPGD 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		}

		// Matching is a substring test on the issuer DN text, so an entry 'CN=CA1' also accepts an
		// issuer 'CN=CA12,O=X'; the first hit is enough.
		String issuerDN = this.cert.getIssuerDN().toString();

		for(int i=0; i<OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if(issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				return true;
			}
		}

		errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}

	/**
	 * OCSPGD 를 이용하여 인증서의 유효성을 검증합니다.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {

		// Cleared on each call; only a '40' status code in the response sets it again, marking a
		// false result as one where validity was not judged.
		inefficacy = false;

		/* OCSPGD 로 검증할 수 있는 인증서라면, 현재 Issuer 의 인증서를 대상으로 OCSPGD 를 수행한다. */
		String issuerDN = this.cert.getIssuerDN().toString();

		// Only the first issuer entry that matches is used: the inner loop returns or throws on
		// every path, so control gets past this loop only when no entry matches.
		for(int i=0; i<OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if(issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				// Local snapshot of the shared static settings for this exchange.
				int ver = OCSPGDCertStatusManagerParameters.version;
				String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
				int port = OCSPGDCertStatusManagerParameters.port;

				// False on the first pass, which sends code '50'; set to true before the second
				// pass, which sends '80' and asks for user data instead of status.
				boolean queryComplete = false;

				// At most two passes, each with its own request, socket and reply.
				for(int j=0; j<2; j++)
				{
					/* OCSPGD 프로토콜에 맞는 인증서 상태 조회 요청 전문을 생성한다. */
					String requestMessage = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "1. OCSPGD[50] 버전 정보를 체크합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "8. OCSPGD[80] 버전 정보를 체크합니다.");
					}

					// Only versions 3 and 4 are accepted; v4 additionally requires a
					// CertificatePolicies extension in the certificate.
					if(ver == 4) {
						requestMessage = buildOcspRequestV4(this.cert, queryComplete);
					}
					else if(ver == 3) {
						requestMessage = buildOcspRequestV3(this.cert, queryComplete);
					}
					else {
						throw new UndeterminedCertStatusException("버전 "+ver+" 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
					}

					if(requestMessage == null) {
						throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
					}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
					}

					// The full request, including issuer DN, key ID and serial, is logged at level
					// 4.
					INISAFECore.CoreLogger(4, ">> 요청 전문 : " + requestMessage);

					/* OCSPGD 와 소켓 통신을 한다. */
					Socket socket = null;
					java.io.InputStream is = null;
					java.io.OutputStream os = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
					}

					try {
						// Any exception while obtaining or configuring the socket becomes
						// UndeterminedCertStatusException after closing what was already opened.
						socket = SocketManager.getSocket(ipAddr, port);

						// 소켓 정리를 위한 옵션값 설정.
						socket.setSoTimeout(15000);        // 15초
						socket.setSoLinger(true, 0);    // 작업완료후 강제로 바로 소켓 연결 해제.

						is = socket.getInputStream();
						os = socket.getOutputStream();
					}
					catch(Exception e) {
						try { if(socket != null) socket.close(); } catch(Exception e1) {}
						try { if(is != null) is.close(); } catch(Exception e1) {}

						throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=["+ipAddr+"], PORT=["+port+"]");
					}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
					}

					/* OCSPGD 요청 전문 전송 */
					try {
						os.write(requestMessage.getBytes());
					}
					catch(Exception e) {
						try { if(socket != null) socket.close(); } catch(Exception e1) {}
						try { if(is != null) is.close(); } catch(Exception e1) {}
						try { if(os != null) os.close(); } catch(Exception e1) {}

						throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + requestMessage);
					}

					byte responseMessage[] = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
					}

					/* OCSPGD 응답 전문 수신 */
					java.io.ByteArrayOutputStream bufBAOS = new java.io.ByteArrayOutputStream();

					// Reads until the server closes its side and read returns -1; if the server
					// keeps the connection open, a read waits out the 15-second timeout, which
					// surfaces as UndeterminedCertStatusException quoting the bytes already
					// received.
					try {
						byte[] recvBuf = new byte[512];
						int read = 0;

						while(true) {
							read = is.read(recvBuf);

							if(read > 0) bufBAOS.write(recvBuf, 0, read);
							if(read <= 0) break;
						}
					}
					catch(Exception e) {
						responseMessage = bufBAOS.toByteArray();

						if(responseMessage == null) responseMessage = new byte[0];

						throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(responseMessage));
					}
					finally {
						// The finally block closes the socket and streams on both the normal and
						// the exception path.
						try { if(socket != null) socket.close(); } catch(Exception e) {}
						try { if(is != null) is.close(); } catch(Exception e) {}
						try { if(os != null) os.close(); } catch(Exception e) {}
					}

					// The complete reply is taken only after the finally block has closed the
					// connection.
					responseMessage = bufBAOS.toByteArray();

					INISAFECore.CoreLogger(4, ">> 응답 전문 : " + bufBAOS);

					if(j == 0) {
						INISAFECore.CoreLogger(4, "6. OCSPGD[50] 소켓 통신을 종료합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "13. OCSPGD[80] 소켓 통신을 종료합니다.");
					}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
					}

					// With dbQuery off the first result is final. With it on, a failed first pass
					// returns false at once, and a valid first pass leads to the '80' pass, whose
					// result is returned.
					boolean result = isValidFromResponse_v40(responseMessage, queryComplete);

					if(!OCSPGDCertStatusManagerParameters.dbQuery)
						return result;
					
					else if(queryComplete)
						return result;
					
					else if(!result)
						return false;

					/* DB 조회를 ON 시킨 경우, 1회 루프를 추가로 돌린다. */
					queryComplete = true;
				}	// end for
			}	// inner for
		}	// out for

		// Reached only when the issuer DN matches no configured issuer entry.
		errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";

		return false;
	}

	/**
	 * Same two-pass exchange as the no-argument engineIsValid, but for the certificate passed in
	 * rather than this.cert, which is not consulted.
	 */
	protected boolean engineIsValid(X509Certificate certificate) throws UndeterminedCertStatusException {

		inefficacy = false;

		/* OCSPGD 로 검증할 수 있는 인증서라면, 현재 Issuer 의 인증서를 대상으로 OCSPGD 를 수행한다. */
		String issuerDN = certificate.getIssuerDN().toString();

		for(int i=0; i<OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if(issuerDN.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				int ver = OCSPGDCertStatusManagerParameters.version;
				String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
				int port = OCSPGDCertStatusManagerParameters.port;

				boolean queryComplete = false;

				for(int j=0; j<2; j++)
				{
					/* OCSPGD 프로토콜에 맞는 인증서 상태 조회 요청 전문을 생성한다. */
					String requestMessage = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "1. OCSPGD[50] 버전 정보를 체크합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "8. OCSPGD[80] 버전 정보를 체크합니다.");
					}

					if(ver == 4) {
						requestMessage = buildOcspRequestV4(certificate, queryComplete);
					}
					else if(ver == 3) {
						requestMessage = buildOcspRequestV3(certificate, queryComplete);
					}
					else {
						throw new UndeterminedCertStatusException("버전 "+ver+" 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
					}

					if(requestMessage == null) {
						throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
					}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
					}

					INISAFECore.CoreLogger(4, ">> 요청 전문 : " + requestMessage);

					/* OCSPGD 와 소켓 통신을 한다. */
					Socket socket = null;
					java.io.InputStream is = null;
					java.io.OutputStream os = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
					}

					try {
						socket = SocketManager.getSocket(ipAddr, port);

						// 소켓 정리를 위한 옵션값 설정.
						socket.setSoTimeout(15000);        // 15초
						socket.setSoLinger(true, 0);    // 작업완료후 강제로 바로 소켓 연결 해제.

						is = socket.getInputStream();
						os = socket.getOutputStream();
					}
					catch(Exception e) {
						try { if(socket != null) socket.close(); } catch(Exception e1) {}
						try { if(is != null) is.close(); } catch(Exception e1) {}

						throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=["+ipAddr+"], PORT=["+port+"]");
					}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
					}

					/* OCSPGD 요청 전문 전송 */
					try {
						os.write(requestMessage.getBytes());
					}
					catch(Exception e) {
						try { if(socket != null) socket.close(); } catch(Exception e1) {}
						try { if(is != null) is.close(); } catch(Exception e1) {}
						try { if(os != null) os.close(); } catch(Exception e1) {}

						throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + requestMessage);
					}

					byte responseMessage[] = null;

					if(j == 0) {
						INISAFECore.CoreLogger(4, "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
					}

					/* OCSPGD 응답 전문 수신 */
					java.io.ByteArrayOutputStream bufBAOS = new java.io.ByteArrayOutputStream();

					try {
						byte[] recvBuf = new byte[512];
						int read = 0;

						while(true) {
							read = is.read(recvBuf);

							if(read > 0) bufBAOS.write(recvBuf, 0, read);
							if(read <= 0) break;
						}
					}
					catch(Exception e) {
						responseMessage = bufBAOS.toByteArray();

						if(responseMessage == null) responseMessage = new byte[0];

						throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(responseMessage));
					}
					finally {
						try { if(socket != null) socket.close(); } catch(Exception e) {}
						try { if(is != null) is.close(); } catch(Exception e) {}
						try { if(os != null) os.close(); } catch(Exception e) {}
					}

					responseMessage = bufBAOS.toByteArray();

					INISAFECore.CoreLogger(4, ">> 응답 전문 : " + bufBAOS);

					if(j == 0) {
						INISAFECore.CoreLogger(4, "6. OCSPGD[50] 소켓 통신을 종료합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "13. OCSPGD[80] 소켓 통신을 종료합니다.");
					}

					try {
						socket.close();
						is.close();
						os.close();
					} catch (Exception e) {}

					if(j == 0) {
						INISAFECore.CoreLogger(4, "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
					}
					else {
						INISAFECore.CoreLogger(4, "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
					}

					boolean result = isValidFromResponse_v40(responseMessage, queryComplete);

					if(!OCSPGDCertStatusManagerParameters.dbQuery)
						return result;
					
					else if(queryComplete)
						return result;
					
					else if(!result)
						return false;

					/* DB 조회를 ON 시킨 경우, 1회 루프를 추가로 돌린다. */
					queryComplete = true;
				}	// end for
			}	// inner for
		} // out for

		errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";

		return false;
	}

	/**
	 * Builds the v3 request: a prefix of 2-digit code, 14-digit timestamp, fixed '0001' and
	 * 4-digit body length, then a body of RA code, the fixed 'SHTTPServer', issuer DN, authority
	 * key ID, serial and OCSP URL, each followed by '$'. The serial comes from
	 * BigInteger.toByteArray, which gains a leading zero byte when the top bit is set (serial 128
	 * gives 00 80).
	 */
	private static String buildOcspRequestV3(X509Certificate certificate, boolean queryComplete) throws UndeterminedCertStatusException {
		String caName = null;
		String certAuthorityKeyID = null;
		String certSerial = null;

		/* CA 이름 정보를 가져온다. */
		caName = certificate.getIssuerDN().toString();

		/* 인증서에서 OCSP URL 을 가져온다. */
		String ocspServerURL = "";

		// The OCSP URL comes from the AuthorityInfoAccess extension; its absence is an error, but
		// if no OCSP access entry is a URI the field stays empty.
		byte[] authorityInfoAccess = certificate.getExtensionValue("1.3.6.1.5.5.7.1.1"); // AuthorityInfoAccess
		if(authorityInfoAccess == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}
		else {
			try {
				AuthorityInfoAccess authInfoAccess = new AuthorityInfoAccess(authorityInfoAccess);
				GeneralName[] gn = authInfoAccess.get(new ASN1OID("1.3.6.1.5.5.7.48.1")); // OCSP 서버주소

				// Takes the first GeneralName of type 6, the URI form, and ignores the rest.
				for(int i=0; i<gn.length; i++) {
					if(gn[i].getType() == 6) { // URI
						ocspServerURL = gn[i].toString();
						break;
					}
					else {
						continue;
					}
				}
			}
			catch(Exception e) {
				throw new UndeterminedCertStatusException("[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
			}
		}

		/* 인증기관 공개키 식별자값을 가져온다. */
		byte[] extensionValue = certificate.getExtensionValue("2.5.29.35"); // AuthorityKeyID

		if(extensionValue == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		}

		try {
			AuthorityKeyIdentifier authKeyID = new AuthorityKeyIdentifier(extensionValue);
			certAuthorityKeyID = Hex.dumpHex(authKeyID.getKID());
		}
		catch(Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
		}

		/* 일련번호를 가져온다. */
		certSerial = Hex.dumpHex(certificate.getSerialNumber().toByteArray());

		/* 이렇게 5개의 정보를 조합한 String 을 소켓 통신으로 OCSPGD 에 보내준다. */

		/* 현재 시간을 가져온다. */
		Timestamp time = new Timestamp(System.currentTimeMillis());
		// Timestamp.toString yields 'YYYY-MM-DD hh:mm:ss.f...', and the substrings below keep only
		// the digits, giving 'YYYYMMDDhhmmss'.
		String reqDate = time.toString() + "000";

		/* OCSPGD 프로토콜에 맞춰서 조립한다 */
		StringBuffer buf = new StringBuffer();

		// '80' marks the second, DB-query pass and '50' the first; the same flag controls how
		// isValidFromResponse_v40 reads the reply.
		if(queryComplete)
			buf.append("80"); // DBQuery 에 의해 2차 요청인 경우는 80으로
		else 
			buf.append("50");

		buf.append(reqDate.substring(0, 4));
		buf.append(reqDate.substring(5, 7));
		buf.append(reqDate.substring(8, 10));
		buf.append(reqDate.substring(11, 13));
		buf.append(reqDate.substring(14, 16));
		buf.append(reqDate.substring(17, 19));
		buf.append("0001");

		StringBuffer buf2 = new StringBuffer();

		buf2.append(OCSPGDCertStatusManagerParameters.raCode);
		buf2.append("$");
		buf2.append("SHTTPServer");
		buf2.append("$");
		buf2.append(caName);
		buf2.append('$');
		buf2.append(certAuthorityKeyID);
		buf2.append('$');
		buf2.append(certSerial);
		buf2.append('$');
		buf2.append(ocspServerURL);
		buf2.append("$");

		String msg = buf2.toString();

		String str_length = Integer.toString(msg.length());
		// Left-pads the body length to four digits, e.g. an 87-character body gives '0087'; a body
		// of 10000 or more characters yields five digits and lengthens the prefix.
		for(int k=0; k<(4-str_length.length()); k++) str_length = "0" + str_length;

		buf.append(str_length);

		String msg_prefix = buf.toString();
		// With a body under 10000 characters the prefix is 2+14+4+4 = 24 characters, the same
		// offset at which isValidFromResponse_v40 reads the reply's result code.
		String requestMessage = msg_prefix + msg;

		return requestMessage;
	}

	/**
	 * Same layout as buildOcspRequestV3 with one extra trailing field, the certificate policy OID,
	 * and a failure when the certificate has no CertificatePolicies extension or it is empty.
	 */
	private static String buildOcspRequestV4(X509Certificate certificate, boolean queryComplete) throws UndeterminedCertStatusException {
		String caName = null;
		String certAuthorityKeyID = null;
		String certSerial = null;

		/* CA 이름 정보를 가져온다. */
		caName = certificate.getIssuerDN().toString();

		/* 인증서에서 CertificatePolicies 를 가져온다. */
		String certPolicyOID = null;

		byte[] policies = certificate.getExtensionValue("2.5.29.32");	// CertificatePolicies

		if(policies == null || policies.length == 0) {
			/* v4 이므로, 실패처리한다. */
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 CertificatePolicies 정보(OID)가 존재하지 않습니다.");
		}
		else {
			try {
				CertificatePolicies certPolicies = new CertificatePolicies(policies);
				Enumeration e = certPolicies.elements();

				// When several policies are listed, each iteration overwrites the previous one, so
				// the OID of the last PolicyInfo is sent.
				while(e.hasMoreElements()) {
					PolicyInfo policyinfo = (PolicyInfo)e.nextElement();
					ASN1OID oid = policyinfo.getPolicyID();
					certPolicyOID = oid.getName().trim();
				}
			} catch (Exception e) {
				throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 CertificatePolicies 정보(OID)를 분석하는 도중 오류가 발생했습니다.");
			}
		}

		/* 인증서에서 OCSP URL 을 가져온다. */
		String ocspServerURL = "";

		byte[] authorityInfoAccess = certificate.getExtensionValue("1.3.6.1.5.5.7.1.1"); // AuthorityInfoAccess
		if(authorityInfoAccess == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}
		else {
			try {
				AuthorityInfoAccess authInfoAccess = new AuthorityInfoAccess(authorityInfoAccess);
				GeneralName[] gn = authInfoAccess.get(new ASN1OID("1.3.6.1.5.5.7.48.1")); // OCSP 서버주소

				for(int i=0; i<gn.length; i++) {
					if(gn[i].getType() == 6) { // URI
						ocspServerURL = gn[i].toString();
						break;
					}
					else {
						continue;
					}
				}
			}
			catch(Exception e) {
				throw new UndeterminedCertStatusException("[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
			}
		}

		/* 인증기관 공개키 식별자값을 가져온다. */
		byte[] extensionValue = certificate.getExtensionValue("2.5.29.35"); // AuthorityKeyID

		if(extensionValue == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		}

		try {
			AuthorityKeyIdentifier authKeyID = new AuthorityKeyIdentifier(extensionValue);
			certAuthorityKeyID = Hex.dumpHex(authKeyID.getKID());
		}
		catch(Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
		}

		/* 일련번호를 가져온다. */
		certSerial = Hex.dumpHex(certificate.getSerialNumber().toByteArray());

		/* 이렇게 6개의 정보를 조합한 String 을 소켓 통신으로 OCSPGD 에 보내준다. */

		/* 현재 시간을 가져온다. */
		Timestamp time = new Timestamp(System.currentTimeMillis());
		String reqDate = time.toString() + "000";

		/* OCSPGD 프로토콜에 맞춰서 조립한다 */
		StringBuffer buf = new StringBuffer();

		// The two passes differ only in this code and the timestamp; the body fields are rebuilt
		// from the certificate each time.
		if(queryComplete) buf.append("80"); // 80으로 2차 요청인 경우
		else buf.append("50");

		buf.append(reqDate.substring(0, 4));
		buf.append(reqDate.substring(5, 7));
		buf.append(reqDate.substring(8, 10));
		buf.append(reqDate.substring(11, 13));
		buf.append(reqDate.substring(14, 16));
		buf.append(reqDate.substring(17, 19));
		buf.append("0001");

		StringBuffer buf2 = new StringBuffer();

		buf2.append(OCSPGDCertStatusManagerParameters.raCode);
		buf2.append("$");
		buf2.append("SHTTPServer");
		buf2.append("$");
		buf2.append(caName);
		buf2.append('$');
		buf2.append(certAuthorityKeyID);
		buf2.append('$');
		buf2.append(certSerial);
		buf2.append('$');
		buf2.append(ocspServerURL);
		buf2.append("$");
		// The policy OID is the last body field, followed by a closing '$'.
		buf2.append(certPolicyOID);
		buf2.append("$");

		String msg = buf2.toString();

		String str_length = Integer.toString(msg.length());
		for(int k=0; k<(4-str_length.length()); k++) str_length = "0" + str_length;

		buf.append(str_length);

		String msg_prefix = buf.toString();
		String requestMessage = msg_prefix + msg;

		return requestMessage;
	}

	/**
	 * Interprets a reply whose bytes 24 to 26 hold a three-digit result code; byte 27 is skipped
	 * and the rest is a '$'-separated field list. Its meaning depends on queryComplete, matching
	 * the '50' or '80' request that produced it.
	 */
	public boolean isValidFromResponse_v40(byte[] responseMessage, boolean queryComplete) {
		String userSSN = "";
		String userID = "";
		String statusCode = "";

		/* 1. 응답 전문의 기본 길이 체크 */
		if(responseMessage == null) {
			errorMessage = "OCSPGD 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}
		else if(responseMessage.length < 27) {
			// Anything shorter than 27 bytes cannot hold the result code, e.g. a 10-byte reply
			// fails here before any slice is taken.
			errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(responseMessage);
			return false;
		}

		/* 2. 응답코드 검사 */
		statusCode = new String(responseMessage, 24, 3);

		// On the first pass any code other than '000' is a failure with the reply in errorMessage;
		// on the second pass it only clears resultInfo and still returns true, so a missing user
		// record does not overturn a valid status.
		if(!statusCode.equals("000")) {
			/* 1차 수행 시 에러메시지 세팅	*/
			if(!queryComplete){ 
				errorMessage = "OCSPGD 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(responseMessage);
				return false;
			}
			/* 2차 수행 시 에러 메시지 없이 리턴 */
			else {
				resultInfo.clear();
				INISAFECore.CoreLogger(1, ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
				return true;
			}
		}

		/* 3. 전문 구분자 파싱 */
		String output = new String(responseMessage, 28, responseMessage.length-28);
		String outputArray[] = split(output, '$');

		// split returns null only for empty text, that is, a reply with nothing after byte 27.
		if(outputArray == null) {
			errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(responseMessage);
			return false;
		}
		else if(queryComplete) {
			// On the second pass field 1 is stored as the user SSN and field 2 as the user ID;
			// field 0 is not read. Fewer than three fields clears resultInfo but still returns
			// true.
			if(outputArray.length >= 3) {
				userSSN = outputArray[1];
				userID = outputArray[2];
				resultInfo.put("scs_ocspgd_user_ssn", userSSN);
				resultInfo.put("scs_ocspgd_user_id", userID);
	
				INISAFECore.CoreLogger(4, ">> [OCSPGD 등록 사용자 정보]");
				// The SSN itself is not logged; a non-empty one shows as '******'.
				INISAFECore.CoreLogger(4, ">> 주민등록번호 : " + (userSSN.length() > 0 ? "******" : ""));
				INISAFECore.CoreLogger(4, ">> 사용자 ID : "+userID);
	
				return true;
			}
			else {
				resultInfo.clear();
	
				INISAFECore.CoreLogger(1, ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
	
				return true;
			}
		}

		// More than 10 fields are required before field 5 is read as the status, e.g. an 11-field
		// reply with '10' at index 5 is valid, while a 10-field reply is rejected.
		int certStatus = outputArray.length > 10 ? 0 : 1;

		switch(certStatus) {
		case 0:
			String certStatus2 = outputArray[5];

			// '10' returns true, '30' returns false, and '40' returns false with inefficacy set;
			// any other code returns false with the code quoted in errorMessage.
			if(certStatus2.equals("10")) {
				errorMessage = null;
				return true;
			}
			else if(certStatus2.equals("30")) {
				errorMessage = null;
				return false;
			}
			else if(certStatus2.equals("40")) {
				//유효성 판단 안함.	
				inefficacy = true;
				errorMessage = null;
				return false;
			}
			else {
				errorMessage = "알수 없는 인증서 상태 코드("+certStatus2+") 입니다. 응답 전문 : " + new String(responseMessage);
				return false;
			}

		case 1:
			errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(responseMessage);
			return false;

		default:
			errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(responseMessage);
			return false;
		}
	}

	/**
	 * Splits on the delimiter while treating text between double quotes as one token with the
	 * quotes dropped; returns null for null or empty input.
	 */
	public static String[] split(String stringToSplit, char delimeter){
		Vector<String> transStringVector = new Vector<String>();

		String transString = null;
		int count1 = 0;
		int count2 = 0;

		int flag = 0;
		int foundQuotes = 0;

		if(stringToSplit == null || stringToSplit.equals("")) return null;

		char charToSplit[] = stringToSplit.toCharArray();

		// For 'a$$b' the tokens are 'a', '' and 'b', and a leading delimiter gives an empty first
		// token. A closing quote emits its token at once, so '"x$y"$z' gives 'x$y', '' and 'z'.
		for(int i=0; i<charToSplit.length; i++){
			count1 = count1 + 1;

			if(charToSplit[i] == '"')
			{
				//"로 시작
				if(foundQuotes == 0)
				{
					// count2 is the start of the current token and count1 the characters seen
					// since it; stepping count2 past an opening quote assumes the quote is the
					// token's first character.
					count2 = count2 + 1;
					count1 = count1 - 1;
					foundQuotes = 1;
					flag = 0;
				}
				//"로 마무리
				else // foundQuotes == 1
				{
					foundQuotes = 0;
					flag = 1;
				}
			}

			if((charToSplit[i] == delimeter && foundQuotes == 0) || flag == 1){
				// count1-1 leaves out the delimiter itself, or the closing quote when flag
				// triggered the cut.
				transString = new String(charToSplit, count2, count1-1);
				transStringVector.addElement(transString);
				count1 = 0;
				count2 = i+1;
				flag = 0;
			}
		}

		// Whatever follows the last cut becomes the final token.
		if(count2 < charToSplit.length){
			transString = stringToSplit.substring(count2);
			transStringVector.addElement(transString);
		}
		// Adds an empty final token when the text ends with the delimiter, since the loop leaves
		// nothing after it; 'a$' gives 'a' and ''.
		if(stringToSplit.charAt(stringToSplit.length()-1) == delimeter)	transStringVector.addElement("");

		return (String[])transStringVector.toArray(new String[0]);
	}
}
