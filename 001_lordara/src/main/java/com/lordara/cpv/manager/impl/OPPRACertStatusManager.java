/*
 * Checks a certificate's status with an OPPRA service over a socket using a fixed-width text
 * request and response. The constructors store the parameters and call loadConfig, which reads up
 * to 100 numbered OPPRA entries into parallel arrays on the parameters object: version, IP, port,
 * issuer, subject and advanced flag. The engine methods pick the first entry whose issuer text,
 * and subject text if set, occurs in the certificate's DNs. They build a version 4 or 5 request
 * from it, send it, and read until the server closes. The matching isValidFromResponse parser then
 * sets errorMessage and inefficacy. The static certPolicy is shared by every instance and every
 * request builder.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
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

public class OPPRACertStatusManager extends CertStatusManagerSpi
{
	/**
		OPPRA 서비스 서버 정보를 가진 파라미터 객체입니다.
	*/
	private OPPRACertStatusManagerParameters parameters;
	/**
	 * Static, so each constructor that takes a policy overwrites it for all instances; when null
	 * or empty, each request builder derives a policy code from the certificate instead.
	 */
	private static String certPolicy = null;
	/**
	 * Stays null unless a constructor is given a non-null Properties; loadConfig then reads the
	 * properties file named by the parameters.
	 */
	private Properties config = null;


	/**
		<pre>
			OPPRA 서비스 통신에 필요한 정보를 설정합니다.
			설정 파일에서 읽은 Issuer 별 IP 및 포트 정보를 사용하여 인증서 검증 시 연결을 수행합니다.
		</pre>
		@param parameters OPPRACertStatusManagerParameters 클래스 객체
		@exception InvalidAlgorithmParameterException 입력된 Parameters가 OPPRACertStatusManagerParameters 가 아니면 발생합니다.
	*/
	public OPPRACertStatusManager( CertStatusManagerParameters parameters ) throws InvalidAlgorithmParameterException {
		// The type check and cast must come before loadConfig, because loadConfig writes its
		// results into this.parameters.
		super( parameters );

		if( !( parameters instanceof OPPRACertStatusManagerParameters ) )
			throw new InvalidAlgorithmParameterException( "Parameters must be OPPRACertStatusManagerParameters." );

		this.parameters = (OPPRACertStatusManagerParameters)parameters;

		loadConfig();
	}
	public OPPRACertStatusManager(CertStatusManagerParameters parameters,Properties config) throws InvalidAlgorithmParameterException {
		super( parameters );

		if( !( parameters instanceof OPPRACertStatusManagerParameters ) )
			throw new InvalidAlgorithmParameterException( "Parameters must be OPPRACertStatusManagerParameters." );

		this.parameters = (OPPRACertStatusManagerParameters)parameters;
		// A null config leaves the field null, so loadConfig falls back to reading the properties
		// file rather than failing.
		if(config!=null){
			this.config = config;
		}

		loadConfig();
	}

	/**
		<pre>
			OPPRA 서비스 통신에 필요한 정보를 설정합니다.
	
			OID.ini 내에 설정된 인증서 정책을 가져오기 위하여 CertPolicy 값을 추가합니다.
			
		</pre>
		@param parameters OPPRACertStatusManagerParameters 클래스 객체
		@param certPolicy 인증서 정책 적용시는 certPolicy 값이 설정되어야 합니다.
		@exception InvalidAlgorithmParameterException 입력된 Parameters가 OPPRACertStatusManagerParameters 가 아니면 발생합니다.
	*/
	public OPPRACertStatusManager( CertStatusManagerParameters parameters, String certPolicy ) throws InvalidAlgorithmParameterException {
		super( parameters );

		if( !( parameters instanceof OPPRACertStatusManagerParameters ) )
			throw new InvalidAlgorithmParameterException( "Parameters must be OPPRACertStatusManagerParameters." );

		this.parameters = (OPPRACertStatusManagerParameters) parameters;

		// Writes the class-wide field, so a null passed here also clears any policy set by an
		// earlier instance and makes later requests derive the policy per certificate.
		OPPRACertStatusManager.certPolicy = certPolicy;

		loadConfig();
	}
	public OPPRACertStatusManager( CertStatusManagerParameters parameters, String certPolicy, Properties config ) throws InvalidAlgorithmParameterException {
		super( parameters );

		if( !( parameters instanceof OPPRACertStatusManagerParameters ) )
			throw new InvalidAlgorithmParameterException( "Parameters must be OPPRACertStatusManagerParameters." );

		this.parameters = (OPPRACertStatusManagerParameters) parameters;

		OPPRACertStatusManager.certPolicy = certPolicy;
		if (config!= null) {
			this.config = config;
		}
		loadConfig();
	}

	/**
	 * Fills the parameters' parallel arrays from the configuration; index i of versions, ipAddrs,
	 * ports, issuers, subjects and advanced always describes one entry, because all six are
	 * appended together or not at all.
	 */
	private void loadConfig() {
		int i;
		String versionNum, portNum;
		String version;
		String ip;
		String port;
		String issuer;
		String subject;
		String advanced;

		// A missing or unreadable file is only printed; config is then an empty Properties, no
		// entries load, and engineIsUsable later reports that no issuer is registered.
		if (config == null) {
			config = new Properties();
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(this.parameters.propertiesPath);
				config.load(inputStream);
			} catch (FileNotFoundException ee) {
				ee.printStackTrace();
			} catch (IOException ee) {
				ee.printStackTrace();
			} finally {
				try {
					if(inputStream != null) inputStream.close();
				} catch (Exception ee) {
				}
			}
		}

		Vector verVector = new Vector();
		Vector ipVector = new Vector();	
		Vector portVector = new Vector();
		Vector issVector = new Vector();
		Vector subVector = new Vector();
		Vector advVector = new Vector();

		// raCode is read through the class name in buildV4Request, so this assignment sets one
		// value for every instance; it defaults to "0000" and is trimmed.
		this.parameters.raCode = config.getProperty("OPPRA.RACode", "0000").trim();
		
		// Every key from 1 to 100 is probed, so numbering gaps are allowed; for example, entries 1
		// and 3 both load when 2 is absent, and they become array slots 0 and 1.
		for (i = 1; i <= 100; i++) {
			version    = config.getProperty("OPPRA." + i + ".Version", "");  
			ip         = config.getProperty("OPPRA." + i + ".IP", "");        
			port       = config.getProperty("OPPRA." + i + ".Port", "");      
			issuer     = config.getProperty("OPPRA." + i + ".Issuer", "");    
			subject    = config.getProperty("OPPRA." + i + ".Subject", "");   
			advanced   = config.getProperty("OPPRA." + i + ".Advanced", "false"); 
			
			// Version, IP, port and issuer are required; Subject may be empty, which later means
			// "any subject". Advanced defaults to "false", so it blocks an entry only when it is
			// explicitly set to an empty value.
			if( !version.equals("") && !ip.equals("") && !port.equals("") && !issuer.equals("") && !advanced.equals("") ) {
				try {
					// Parses the version and turns it back into text so that a non-numeric value
					// skips just this entry; for example, "05" becomes "5", while "v5" is logged
					// at level 2 and skipped.
					versionNum = "" + Integer.parseInt(version);
				}
				catch (Exception e1) {
					e1.printStackTrace();
					INISAFECore.CoreLogger(2,"OPPRA 버전 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Version) : " + version);
					continue;
				}

				try {
					portNum = "" + Integer.parseInt(port);
				} catch (Exception e1) {
					e1.printStackTrace();
					INISAFECore.CoreLogger(2,"OPPRA 포트 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Port) : " + port);
					continue;
				}
			
				// Each entry is appended only after both numeric checks pass, which keeps the six
				// vectors the same length.
				verVector.add(new Integer(versionNum));
				ipVector.addElement(ip);
				portVector.addElement(new Integer(portNum));	
				issVector.addElement(issuer);
				subVector.addElement(subject);
				advVector.addElement(advanced);	
			}
		}

		// Removes the hosts registered under the same label that the loop below uses, so each load
		// sets that label's registration afresh.
		SocketManager.removeHost("OPPRA Client");
		// All arrays are replaced, even when the size is zero, so an empty configuration leaves
		// empty arrays rather than the earlier entries.
		this.parameters.versions = new int[ipVector.size()];
		this.parameters.ipAddrs = new String[ipVector.size()];
		this.parameters.ports = new int[ipVector.size()];
		this.parameters.issuers = new String[issVector.size()];;
		this.parameters.subjects = new String[subVector.size()];
		this.parameters.advanced = new String[advVector.size()];
		
		for ( i = 0; i < this.parameters.ipAddrs.length; i ++ ) {
			this.parameters.versions[i] = ((Integer)verVector.elementAt(i)).intValue();;
			this.parameters.ipAddrs[i] = (String)ipVector.elementAt(i);
			this.parameters.ports[i] = ((Integer)portVector.elementAt(i)).intValue();
			this.parameters.issuers[i] = (String)issVector.elementAt(i);
			this.parameters.subjects[i] = (String)subVector.elementAt(i);
			this.parameters.advanced[i] = (String)advVector.elementAt(i);
            SocketManager.addHost(this.parameters.ipAddrs[i], this.parameters.ports[i], "OPPRA Client");
		}

	}

	/**
	 * Reports whether this manager can handle the current cert. It needs a certificate, at least
	 * one configured issuer, and an issuer entry that occurs as a case-sensitive substring of the
	 * issuer DN. The subject is not checked here, so engineIsValid can still find no matching
	 * entry.
	 */
	protected boolean engineIsUsable(){
		if( cert == null ) {
			errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}

		if( parameters.issuers == null || parameters.issuers.length == 0 ) {
			errorMessage = "OPPRA 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		}

		// The match is a substring test, so a configured issuer of "CN=A" also matches an issuer
		// DN that contains "CN=AB".
		String issuer = cert.getIssuerDN().toString();
		for( int i = 0; i < parameters.issuers.length; i++ ) {
			if( issuer.indexOf( parameters.issuers[i] ) >= 0 ) {
				return true;
			}
		}
		
		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
				
		return false;
	}

	/**
		OPPRA 로 부터 인증서 유효성 체크 결과를 얻은 후, 그 응답 문서를 파싱하여 인증서의 상태를 알아냅니다.
		<pre>
			현재 지원되는 OPPRA 서비스 버전은 4 와 5 입니다.
		</pre>
		

		@return  인증서가 유효한 경우 true, 그렇지 않으면 false 를 리턴합니다.
		@exception UndeterminedCertStatusException 등록된 CA 의 인증서가 아니거나 지원하지 않는 버전이거나 인증서 검증 서비스와 통신할 수 없는 경우 발생합니다. 
	*/
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// Validates the cert field through the first configuration entry whose issuer, and subject
		// if set, match. It throws UndeterminedCertStatusException for any failure to get an
		// answer: no matching entry, a version other than 4 or 5, connect, send or receive errors.
		// It returns false only when the parsed response says the certificate is not valid.
		boolean retVal = false;

		// Cleared first, so a suspension flag from an earlier call never carries over; only a
		// status-40 response sets it again.
		inefficacy = false;

		String issuerDN = cert.getIssuerDN().toString();
		String subjectDN = cert.getSubjectDN().toString();

		for( int i = 0; i < parameters.issuers.length; i++ ) {
			// An empty subject entry matches any subject; entries are tried in configuration
			// order, and only the first match is used, because the loop body always returns or
			// throws.
			if( issuerDN.indexOf( parameters.issuers[i] ) >= 0 && (parameters.subjects[i].equals("") || subjectDN.indexOf( parameters.subjects[i] ) >= 0) ) {
				int version = parameters.versions[i];
				String ipAddr =  parameters.ipAddrs[i];
				int port = parameters.ports[i];
				String sReport = parameters.advanced[i];
				String request = null;

				// For version 5 the advanced value, compared case-insensitively with "true", picks
				// the longer request body with the extra report fields; version 4 ignores it.
				if( version == 5 ) {
					if( sReport.equalsIgnoreCase("true") ) {
						request = buildV5RequestWithFlag(cert, true);
					} else {
						request = buildV5RequestWithFlag(cert, false);
					}
				} else if( version == 4 ) {
					request = buildV4Request( cert );
				} else {
					throw new UndeterminedCertStatusException( "버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다." );
				}

				if( request == null ) {
					throw new UndeterminedCertStatusException( "OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다." );
				}

				INISAFECore.CoreLogger(4, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(4, ">> 요청 전문 : " + request);

				Socket socket = null;
				InputStream is = null;
				OutputStream os = null;
	
				INISAFECore.CoreLogger(4, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");

				try {
					// The read timeout of 15000 ms makes a silent server end the read loop with an
					// exception, reported as undetermined. Linger with a zero timeout makes close
					// discard unsent data at once instead of waiting.
					socket = SocketManager.getSocket(ipAddr, port);
					socket.setSoTimeout(15000);
			        socket.setSoLinger(true, 0);

					is = socket.getInputStream();
					os = socket.getOutputStream();
				} catch(Exception ee) {
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}

					try {
						if(is != null) is.close();
					} catch(Exception eee) {
					}
	
					throw new UndeterminedCertStatusException( "OPPRA 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]" );
				}
				
				INISAFECore.CoreLogger(4, "4. OPPRA 조회 요청 전문을 전송합니다.");

				try {
					os.write( request.getBytes() );
				} catch( Exception ee ) {
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}
					try {
						if(is != null) is.close();
					} catch(Exception eee) {
					}
					try {
						if(os != null) os.close();
					} catch(Exception eee) {
					}

					throw new UndeterminedCertStatusException( "OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + request );
				}

				INISAFECore.CoreLogger(4, "5. OPPRA 조회 응답 전문을 수신합니다.");

				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				try {
					byte[] buf = new byte[512];
					int len = 0;
					// Reads in 512-byte chunks until read returns -1, so the whole response is
					// whatever arrives before the server closes the connection.
					do {
						len = is.read(buf);
						if( len > 0 ) {
							bout.write( buf, 0, len );
						}
					}while(  len > 0 );
				}
				catch( Exception ee ) {
					byte[] buf = bout.toByteArray();

					if( buf == null ) buf = new byte[0];

					throw new UndeterminedCertStatusException( "OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String( buf ) );
				} finally {					
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}
					try {
						if(is != null) is.close();
					} catch(Exception eee) {
					}
					try {
						if(os != null) os.close();
					} catch(Exception eee) {
					}
				}

				INISAFECore.CoreLogger(4, ">> 응답 전문 : " + bout);
				INISAFECore.CoreLogger(4, "6. OPPRA 소켓 통신을 종료합니다.");

				try {
					socket.close();
					is.close();
					os.close();
				} catch( Exception ee ) {
				}

				INISAFECore.CoreLogger(4, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");

				// The version is checked again so that the parser matches the builder chosen
				// above; the else branch cannot be reached for entries that got this far.
				if( version == 5 ) {
					retVal = isValidFromResponse_v50( bout.toByteArray() );
				} else if( version == 4 ) {
					retVal = isValidFromResponse_v40( bout.toByteArray() );
				} else {
					throw new UndeterminedCertStatusException( "버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다." );
				}

				return retVal;
			}
		}

		// Reached only when no entry matched; unlike engineIsValid(X509Certificate), this variant
		// throws instead of returning false.
		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		throw new UndeterminedCertStatusException( errorMessage );
	}


	/**
	 * Builds the version-5 request without report fields; only engineIsValid(X509Certificate) uses
	 * it. The request is a 24-character header followed by a '$'-separated body. The header holds
	 * "50", the current time as yyyyMMddHHmmss, "0001", and the body length padded to 4 digits.
	 */
	private static String buildV5Request( X509Certificate cert ) {
		String certPolicy = OPPRACertStatusManager.certPolicy;
		StringBuffer head = new StringBuffer();
		StringBuffer body = new StringBuffer();

		String issuer = cert.getIssuerDN().toString();
		// The issuer DN is tested against the fixed substrings in order, case-sensitively, and the
		// first hit sets the two-digit code; no hit leaves "99".
		String caCode = "99";  // SAC 코드 : 01=yessign, 02=TradeSign, 03=CrossCert, 04=SignKorea, 05=signGATE, 06=NCASign, 99=기타

		if( issuer.indexOf("yessign") >= 0 ) {
			caCode = "01";
		}
		else if( issuer.indexOf("TradeSign") >= 0 ) {
			caCode = "02";
		}
		else if( issuer.indexOf("CrossCert") >= 0 ) {
			caCode = "03";
		}
		else if( issuer.indexOf("SignKorea") >= 0 ) {
			caCode = "04";
		}
		else if( issuer.indexOf("signGATE") >= 0 ) {
			caCode = "05";
		}
		else if( issuer.indexOf("NCASign") >= 0 ) {
			caCode = "06";
		}

		// The serial is written in decimal and left-padded with zeros to 12 digits; for example,
		// serial 12345 becomes "000000012345", while a serial longer than 12 digits is sent
		// unpadded.
		String serialNum = ((X509Certificate)cert).getSerialNumber().toString(10).toUpperCase();

		int len = serialNum.length();
		for( int i = 0; i < 12-len; i++ ) {
			serialNum = "0"+serialNum;
		}


		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…", so the substrings below take the
		// digits between the separators to form a 14-digit local date and time.
		String nowDateTime = new Timestamp( System.currentTimeMillis() ).toString() + "000";


		
		// certPolicy here is a local copy, so a policy code derived from the certificate is used
		// for this request only and never stored in the static field.
		if( certPolicy == null || certPolicy.equals("") ) {
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			// 인증서별 오피라 서비스 사업자 구분

			String policy = null;
			// Reads the certificate policies extension. Only the last policy ID in the enumeration
			// is kept, and any parse error leaves no policy.
			byte[] ext = cert.getExtensionValue("2.5.29.32");
			if(ext != null && (ext.length != 0)) {			
				try {
					CertificatePolicies cp = new CertificatePolicies(ext);
					Enumeration enum1 = cp.elements();
					while (enum1.hasMoreElements()) {
						PolicyInfo pi = (PolicyInfo) enum1.nextElement();
						ASN1OID oid = pi.getPolicyID();
						policy = oid.getName().trim();
					}
				} catch (Exception ee) {
					policy = null;
				}
			}	

			// Maps the policy OID to a two-digit code; an unlisted OID, a missing extension or a
			// parse failure all fall back to "04".
			if( policy != null ) {
				if( policy.equals("1.2.410.200005.1.1.5") ||policy.equals("1.2.410.200004.5.1.1.7") ||policy.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				}
				else if( policy.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				}
				else if( policy.equals("1.2.410.200005.1.1.1") ||policy.equals("1.2.410.200004.5.1.1.5") ||policy.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				}
				else if( policy.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}
				else {
					certPolicy = "04";
				}
			}
			else {
				certPolicy = "04";
			}
		}

		head.append("50");  // 버전 -> 버전-5.0 고정
		head.append( nowDateTime.substring( 0,  4) );
		head.append( nowDateTime.substring( 5,  7) );
		head.append( nowDateTime.substring( 8, 10) );
		head.append( nowDateTime.substring(11, 13) );
		head.append( nowDateTime.substring(14, 16) );
		head.append( nowDateTime.substring(17, 19) );
		head.append( "0001" );  // 일련번호를 무조건 0001 로 해주세요

		// With a two-character policy code the body is always 44 characters: 15 for the prefix, 2
		// for the CA code, 3 for "$", the policy separator and "1", 2 more for "$" and the policy
		// code, 12 for the serial and 9 for the trailer. The length field is then "0044".
		body.append( "SHTTPServer$01$" );
		body.append( caCode );
		body.append( '$' );
		body.append( certPolicy );
		body.append( '$' );
		body.append( "1" );
		body.append( '$' );
		body.append( serialNum );
		body.append( "$000$001$" );

		String data = body.toString();

		// Left-pads the decimal body length to 4 digits; for example, 44 gives "0044" and 123
		// gives "0123".
		len = Integer.toString( data.length() ).length();
		String dataLenStr = Integer.toString( data.length() );
		for( int i = 0; i < 4-len; i++ ) {
			dataLenStr = "0"+dataLenStr;
		}

		head.append( dataLenStr );

		return head.toString() + data;
	}

	/**
	 * Same request as buildV5Request, except that bReport appends the report fields. With a
	 * two-character policy code the body grows from 44 to 55 characters, because the trailer
	 * "$000$001$00001$$$$$$" is 20 characters instead of 9, so the length field becomes "0055".
	 */
	private static String buildV5RequestWithFlag( X509Certificate cert, boolean bReport ) {
		String certPolicy = OPPRACertStatusManager.certPolicy;
		StringBuffer head = new StringBuffer();
		StringBuffer body = new StringBuffer();

		String issuer = cert.getIssuerDN().toString();
		String caCode = "99";  // SAC 코드 : 01=yessign, 02=TradeSign, 03=CrossCert, 04=SignKorea, 05=signGATE, 06=NCASign, 99=기타

		if( issuer.indexOf("yessign") >= 0 ) {
			caCode = "01";
		}
		else if( issuer.indexOf("TradeSign") >= 0 ) {
			caCode = "02";
		}
		else if( issuer.indexOf("CrossCert") >= 0 ) {
			caCode = "03";
		}
		else if( issuer.indexOf("SignKorea") >= 0 ) {
			caCode = "04";
		}
		else if( issuer.indexOf("signGATE") >= 0 ) {
			caCode = "05";
		}
		else if( issuer.indexOf("NCASign") >= 0 ) {
			caCode = "06";
		}

		String serialNum = ((X509Certificate)cert).getSerialNumber().toString(10).toUpperCase();

		int len = serialNum.length();
		for( int i = 0; i < 12-len; i++ ) {
			serialNum = "0"+serialNum;
		}


		String nowDateTime = new Timestamp( System.currentTimeMillis() ).toString() + "000";
	
		if( certPolicy == null || certPolicy.equals("") ) {
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			// 인증서별 오피라 서비스 사업자 구분
			String policy = null;
			byte[] ext = cert.getExtensionValue("2.5.29.32");
			if(ext != null && (ext.length != 0)) {			
				try {
					CertificatePolicies cp = new CertificatePolicies(ext);
					Enumeration enum1 = cp.elements();
					while (enum1.hasMoreElements()) {
						PolicyInfo pi = (PolicyInfo) enum1.nextElement();
						ASN1OID oid = pi.getPolicyID();
						policy = oid.getName().trim();
					}
				} catch (Exception ee) {
					policy = null;
				}
			}	

			if( policy != null ) {
				if( policy.equals("1.2.410.200005.1.1.5") ||policy.equals("1.2.410.200004.5.1.1.7") ||policy.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				}
				else if( policy.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				}
				else if( policy.equals("1.2.410.200005.1.1.1") ||policy.equals("1.2.410.200004.5.1.1.5") ||policy.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				}
				else if( policy.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}
				else {
					certPolicy = "04";
				}
			}
			else {
				certPolicy = "04";
			}
		}

		head.append("50");  // 버전 -> 버전-5.0 고정
		head.append( nowDateTime.substring( 0,  4) );
		head.append( nowDateTime.substring( 5,  7) );
		head.append( nowDateTime.substring( 8, 10) );
		head.append( nowDateTime.substring(11, 13) );
		head.append( nowDateTime.substring(14, 16) );
		head.append( nowDateTime.substring(17, 19) );
		head.append( "0001" );  // 일련번호를 무조건 0001 로 해주세요

		body.append( "SHTTPServer$01$" );
		body.append( caCode );
		body.append( '$' );
		body.append( certPolicy );
		body.append( '$' );
		body.append( "1" );
		body.append( '$' );
		body.append( serialNum );
		if( bReport ) {
			body.append( "$000$001$00001$$$$$$" );
		} else {
			body.append( "$000$001$" );
		}

		String data = body.toString();

		len = Integer.toString( data.length() ).length();
		String dataLenStr = Integer.toString( data.length() );
		for( int i = 0; i < 4-len; i++ ) {
			dataLenStr = "0"+dataLenStr;
		}

		head.append( dataLenStr );

		INISAFECore.CoreLogger(4, "OPPRA v5 요청 전문=[ " + head.toString() + data + " ]" );

		return head.toString() + data;
	}

	/**
	 * Parses a version-5 response and sets errorMessage and inefficacy. The first 24 bytes are the
	 * header, bytes 24 to 26 hold a three-digit process code, and the '$'-separated fields start
	 * at byte 28. It returns true only for process code "000" with status "10" in field 10.
	 */
	public boolean isValidFromResponse_v50( byte[] response )
	{
		boolean retVal = false;

		// A null response is reported with the zero-length message; any response shorter than 27
		// bytes is rejected below as malformed.
		if( response == null ) {
			errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(4, "OPPRA v5 응답 전문=[ " + new String(response) + " ]" );

		// 응답 전문 검증
		if( response.length < 27 ) {
			
			// Bytes are decoded with the platform default charset here and in every other message
			// built from the response.
			errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+new String(response);
			
			INISAFECore.CoreLogger(2, "OPPRA v5 응답  전문=[ " + new String(response) + " ]" );
			return false;
		}

		// 처리 코드 확인
		String processCode = new String( response, 24, 3 );

		// Any process code other than "000" is a failed lookup, reported with the whole response
		// in errorMessage.
		if( processCode.equals("000") ) {  // 처리가 정상적으로 진행 된 경우
			// 응답전문을 Parsing 합니다.

			String data = new String( response, 28, response.length-28 );
			// split returns null only for an empty string, that is, when nothing follows byte 27.
			String[] resultData = split(data, '$');
			
			if( resultData == null ) {
				errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String( response );
				
				INISAFECore.CoreLogger(4, "OPPRA v5 에서 온 응답 메시지가 정상적이지 않습니다");
				return false;
			}

			// At least 11 fields are needed, because the certificate status is field 10 counted
			// from zero.
			if( resultData.length > 10 ) {
				String certStateCode =  resultData[10];
				// A status of "10" clears errorMessage. "30" (revoked) leaves inefficacy false,
				// and "40" (suspended) sets it true so callers can tell a suspension from a
				// revocation.
				if( certStateCode.equals("10") ) {  // 유효한 경우
					errorMessage = null;
					retVal = true;
				}
				else if( certStateCode.equals("30") ) {  // 폐기된 경우
					inefficacy = false;
					errorMessage = "제출한 인증서가 폐기되었습니다. ";
					retVal = false;
				}
				else if( certStateCode.equals("40") ) {  // 유효 정지된 경우
					inefficacy = true;
					errorMessage = "제출한 인증서가 효력정지 되었습니다. ";
					retVal = false;
				}
				else {
					errorMessage = "알수 없는 인증서 상태 코드(" + certStateCode + ") 입니다. 응답 전문 : " + new String( response );
					retVal = false;
				}
			}
			else {
				errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String( response );
				retVal = false;
			}
		}
		else {  // 그 외의 경우
			errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String( response );
			retVal = false;
		}

		return retVal;
	}


// 요청 전문을 생성하는 메소드 입니다.
	private static String buildV4Request( X509Certificate cert )
	{
		// Builds the version-4 request. Its header has the same layout as version 5, and its body
		// starts with the class-wide raCode instead of the fixed version-5 prefix. With the
		// default raCode "0000" and a two-character policy code, the body is 42 characters long.
		String certPolicy = OPPRACertStatusManager.certPolicy;
		StringBuffer head = new StringBuffer();
		StringBuffer body = new StringBuffer();

		String issuer = cert.getIssuerDN().toString();

		if( issuer.indexOf("yessign") >= 0 );
		else if( issuer.indexOf("TradeSign") >= 0 );
		else if( issuer.indexOf("CrossCert") >= 0);
		else if( issuer.indexOf("SignKorea") >= 0 );
		else if( issuer.indexOf("signGATE") >= 0 );
		else if( issuer.indexOf("NCASign") >= 0 );

		String serialNum = ((X509Certificate)cert).getSerialNumber().toString(10).toUpperCase();

		int len = serialNum.length();
		for( int i = 0; i < 12-len; i++ ) {
			serialNum = "0"+serialNum;
		}


		String nowDateTime = new Timestamp( System.currentTimeMillis() ).toString() + "000";

		if( certPolicy == null || certPolicy.equals("") ) {
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			// 인증서별 오피라 서비스 사업자 구분
			String policy = null;
			byte[] ext = cert.getExtensionValue("2.5.29.32");
			if(ext != null && (ext.length != 0)) {			
				try {
					CertificatePolicies cp = new CertificatePolicies(ext);
					Enumeration enum1 = cp.elements();
					while (enum1.hasMoreElements()) {
						PolicyInfo pi = (PolicyInfo) enum1.nextElement();
						ASN1OID oid = pi.getPolicyID();
						policy = oid.getName().trim();
					}
				} catch (Exception ee) {
					policy = null;
				}
			}	

			if( policy != null ) {
				if( policy.equals("1.2.410.200005.1.1.5") ||policy.equals("1.2.410.200004.5.1.1.7") ||policy.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				}
				else if( policy.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				}
				else if( policy.equals("1.2.410.200005.1.1.1") ||policy.equals("1.2.410.200004.5.1.1.5") ||policy.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				}
				else if( policy.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}
				else {
					certPolicy = "04";
				}
			}
			else {
				certPolicy = "04";
			}
		}

		// The header is 2 + 14 + 4 + 4 = 24 characters, which matches the offset where the
		// response parsers expect the process code.
		head.append("50");  // 고정 - 버전
		head.append( nowDateTime.substring( 0,  4) );
		head.append( nowDateTime.substring( 5,  7) );
		head.append( nowDateTime.substring( 8, 10) );
		head.append( nowDateTime.substring(11, 13) );
		head.append( nowDateTime.substring(14, 16) );
		head.append( nowDateTime.substring(17, 19) );
		head.append( "0001" ); // 일련번호는 고정 0001 입니다.

		// raCode is read through the class, so it holds whatever value the most recent loadConfig
		// set, in any instance.
		body.append( OPPRACertStatusManagerParameters.raCode );
		body.append("$");
		body.append("SFilterSVR");
		body.append("$");
		body.append( certPolicy );
		body.append( '$' );
		body.append( "1" );
		body.append( '$' );
		body.append( serialNum );
		body.append( "$000$001$" );

		String data = body.toString();

		len = Integer.toString( data.length() ).length();
		String dataLenStr = Integer.toString( data.length() );
		for( int i = 0; i < 4-len; i++ ) {
			dataLenStr = "0"+dataLenStr;
		}

		head.append( dataLenStr );

		INISAFECore.CoreLogger(4, "OPPRA v4 요청 전문=[ " + head.toString() + data + " ]" );

		return head.toString() + data;
	}

	public boolean isValidFromResponse_v40( byte[] response )
	{
		// Uses the same offsets, field index and status codes as isValidFromResponse_v50; it
		// differs only in log levels and message text.
		boolean retVal = false;

		if( response == null ) {
			errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(4, "OPPRA v4 응답 전문=[ " + new String(response) + " ]" );

		// 응답 전문 검증
		if( response.length < 27 ) {
			errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+new String(response);

			INISAFECore.CoreLogger(4, "OPPRA v4 에서 온 응답 메시지가 정상적이지 않습니다");

			return false;
		}

		// 처리 코드 확인
		String processCode = new String( response, 24, 3 );

			// Process code "000" means the lookup succeeded; the certificate status is decided
			// only by field 10 below.
			if( processCode.equals("000") ) {
			// 응답전문을 Parsing 합니다.

			String data = new String( response, 28, response.length-28 );
			String[] resultData = split(data, '$');


			if( resultData == null ) {
				errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+new String(response);
				return false;
			}

			// Fewer than 11 fields leave the status unknown, and the result is false with the
			// malformed-response message.
			if( resultData.length > 10 ) {

				String certStateCode =  resultData[10];
				if( certStateCode.equals("10") ) {  // 유효한 경우
					errorMessage = null;
					retVal = true;
				}
				else if( certStateCode.equals("30") ) {  // 폐기된 경우
					inefficacy = false;
					errorMessage = "제출한 인증서가 폐기 되었습니다 .";
					retVal = false;
				}
				else if( certStateCode.equals("40") ) {  // 유효 정지된 경우
					inefficacy = true;
					errorMessage = "제출한 인증서가 효력정지 되었습니다. ";
					retVal = false;
				}
				else {
					errorMessage = "알수 없는 인증서 상태 코드("+certStateCode+") 입니다. 응답 전문 : "+new String(response);
					retVal = false;
				}
			}
			else {
				errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+new String(response);
				retVal = false;
			}
		}
		else {  // 그 외의 경우
			errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : "+new String(response);;
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Same flow as engineIsValid() but for the given certificate, always using the version-5
	 * request without report fields. When no configuration entry matches, it sets errorMessage and
	 * returns false instead of throwing.
	 */
	protected boolean engineIsValid(X509Certificate cert ) throws UndeterminedCertStatusException {
		boolean retVal = false;

		// Reset before any lookup, so only a status-40 response in this call can leave it true.
		inefficacy = false;

		String issuerDN = cert.getIssuerDN().toString();
		String subjectDN = cert.getSubjectDN().toString();

		for( int i = 0; i < parameters.issuers.length; i++ ) {
			if( issuerDN.indexOf( parameters.issuers[i] ) >= 0 && (parameters.subjects[i].equals("") || subjectDN.indexOf( parameters.subjects[i] ) >= 0) ) {
				int version = parameters.versions[i];
				String ipAddr =  parameters.ipAddrs[i];
				int port = parameters.ports[i];
				String request = null;
	
				INISAFECore.CoreLogger(4, "1. OPPRA 버전 정보를 체크합니다.");

				// The version is checked before any socket is opened, so an unsupported version
				// never reaches the network.
				if( version == 5 ) {
					request = buildV5Request( cert );
				} else if( version == 4 ) {
					request = buildV4Request( cert );
				} else {
					throw new UndeterminedCertStatusException( "버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다." );
				}

				if( request == null ) {
					throw new UndeterminedCertStatusException( "OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다." );
				}

				INISAFECore.CoreLogger(4, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(4, ">> 요청 전문 : " + request);

				Socket socket = null;
				InputStream is = null;
				OutputStream os = null;
	
				INISAFECore.CoreLogger(4, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");

				try {
					socket = SocketManager.getSocket(ipAddr, port);
					socket.setSoTimeout(15000);
			        socket.setSoLinger(true, 0);

					is = socket.getInputStream();
					os = socket.getOutputStream();
				} catch(Exception ee) {
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}

					// The stack trace is printed before the checked exception replaces the
					// original cause, which the thrown exception does not carry.
					ee.printStackTrace();
					throw new UndeterminedCertStatusException( "OPPRA 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]" );
				}

				INISAFECore.CoreLogger(4, "4. OPPRA 조회 요청 전문을 전송합니다.");

				try {
					os.write( request.getBytes() );
				} catch( Exception ee ) {
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}

					ee.printStackTrace();

					throw new UndeterminedCertStatusException( "OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + request );
				}

				INISAFECore.CoreLogger(4, "5. OPPRA 조회 응답 전문을 수신합니다.");

				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				try {
					byte[] buf = new byte[512];
					int len = 0;
					do {
						len = is.read(buf);
						if( len > 0 ) {
							bout.write( buf, 0, len );
						}
					}while(  len > 0 );
				}
				catch( Exception ee ) {
					ee.printStackTrace();

					byte[] buf = bout.toByteArray();

					if( buf == null ) buf = new byte[0];

					throw new UndeterminedCertStatusException( "OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String( buf ) );
				} finally {					
					try {
						if(socket != null) socket.close();
					} catch(Exception eee) {
					}

					try {
						if(is != null) is.close();
					} catch(Exception eee) {
					}

					try {
						if(os != null) os.close();
					} catch(Exception eee) {
					}
				}

				INISAFECore.CoreLogger(4, ">> 응답 전문 : " + bout);
				INISAFECore.CoreLogger(4, "6. OPPRA 소켓 통신을 종료합니다.");

				try {
					socket.close();
					is.close();
					os.close();
				} catch( Exception ee ) {
				}

				INISAFECore.CoreLogger(4, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");

				if( version == 5 ) {
					retVal = isValidFromResponse_v50( bout.toByteArray() );
				} else if( version == 4 ) {
					retVal = isValidFromResponse_v40( bout.toByteArray() );
				} else {
					throw new UndeterminedCertStatusException( "버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다." );
				}

				return retVal;
			}
		}

		// Returns false here, while engineIsValid() throws in the same case, so callers of this
		// variant must read errorMessage to tell an unknown issuer from an invalid certificate.
		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}

	/**
	 * 구분자로 문자열을 나눕니다. 큰따옴표로 묶인 부분은 하나의 항목으로 취급합니다.
	 */
	public static String[] split(String src, char delim) {
		// Collects the fields in order; start and len track the current field's first character
		// and its length so far.
		Vector splits = new Vector();
		String str = null;

		int start = 0;
		int len = 0;
		boolean isInQuotes = false;
		boolean pass = false;
		char[] data = null;

		// Null or empty input returns null, not an empty array, and the response parsers check for
		// this.
		if (src == null || src.equals("")) {
			return null;
		}

		data = src.toCharArray();

		for (int i = 0; i < data.length; i++) {
			len++;
			// An opening quote moves start past itself so the quote is not part of the field. The
			// closing quote sets pass, which cuts the field there with both quotes removed.
			// Delimiters inside quotes are not split on.
			if (data[i] == '"') {
				if (!isInQuotes) {
					isInQuotes = true;
					start++;
					len--;
					pass = false;
				} else {
					isInQuotes = false;
					pass = true;
				}
			}

			// len includes the current character, so len-1 excludes the delimiter. For example,
			// "a$$b" gives "a", then "" for the adjacent delimiters, then "b".
			if ((data[i] == delim && !isInQuotes) || pass) {
				str = new String(data, start, len-1);
				splits.addElement(str);
				len = 0;
				start = i + 1;
				pass = false;
			}
		}
		// Adds the text after the last delimiter; for "a$b" this adds "b".
		if (start < data.length) {
			splits.addElement(src.substring(start));
		}
		// A trailing delimiter adds an empty final field, so "a$b$" gives three fields: "a", "b"
		// and "".
		if(src.charAt(src.length()-1) == delim) {
			splits.addElement("");
		}

		return (String[]) splits.toArray(new String[0]);
	}	
}
