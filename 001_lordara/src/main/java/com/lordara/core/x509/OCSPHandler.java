package com.lordara.core.x509;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.OCSPResponseType;
import com.lordara.core.ocsp.ProtocolRequestFactory;
import com.lordara.core.ocsp.RAWResponse;
import com.lordara.core.ocsp.net.HttpOCSPRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * <p>OCSP 요청과 응답을 처리한다.
 * <li> 응답시 응답 메시지를 처리한다.
 */
public class OCSPHandler
{
	private OCSPResponseType	ocspResponse = null;
	
	private Enumeration			responses = null;
	private X509Certificate[]	certs = null;
	private AlgorithmID			mdAlgorithmID = null;	// OID -> 알고리즘
	private Object				signAlg = null;
	
	/**
	 * OCSP 서버에 URL로 OCSP 요청 메시지를 전달하고, OCSP 요청 메시지에 포함된 
	 * 인증서 상태를 확인한 응답 메시지를 처리한다.
	 * @param URL	OCSP 서버의 접속 URL
	 * @param req	OCSP 요청 메시지 객체
	 * @param res	OCSP 응답 메시지 객체
	 * @exception com.lordara.core.ocsp.OCSPException OCSP 응답에서 오류가 발생한 경우, OCSP 통신 중 오류가 발생한 경우
	 */
	public void getResponseType(String URL, OCSPRequest req, OCSPResponse res) throws com.lordara.core.ocsp.OCSPException
	{
		try
		{
			ProtocolRequestFactory	manager = new HttpOCSPRequest (URL);

			// HTTP 요청
			int retHTTPCode;
			retHTTPCode = manager.request(req);

			if (retHTTPCode == 200)	{
				res = manager.getOCSPResponse();
			} else if (retHTTPCode == 403) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
			} else if (retHTTPCode == 500) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
			} else if (retHTTPCode == 401) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
			} else { 
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" +retHTTPCode);
			}

			// OCSP 응답값 확인
			int retOCSPStatus	= res.getStatus();

			switch (retOCSPStatus)
			{
				case 0													:
					break;
				case 1													:
					INISAFECore.CoreLogger(1, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0006", "OCSPManager:request:[MALFORMED_REQUEST])");
				case 2													:
					INISAFECore.CoreLogger(1, "[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");
				case 3													:
					INISAFECore.CoreLogger(1, "[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");
				case 5													:
					INISAFECore.CoreLogger(1, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");
				case 6													:
					INISAFECore.CoreLogger(1, "[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");
				default													:
					INISAFECore.CoreLogger(1, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
			}
		}
		catch( MalformedURLException e ) {
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException(e.toString());
		}
		catch( IOException e ) {
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException(e.toString());
		}

		// 'res'에 OCSPResponse정보가 있음.

        /*
        ===============================
        || Basic Response or RAW Response ?
        ===============================
        */
        String rtype = res.getResponseType();
        
		if (rtype == null) {
			throw new com.lordara.core.ocsp.OCSPException("rtype is null");
		}
		
        if (rtype.equals("1.3.6.1.5.5.7.48.1.1")) {
            ocspResponse = (BasicResponse)res.getResponse( );
        } else {
			ocspResponse = (RAWResponse)res.getResponse( );	
        }
        
        // 서명 검증을 위해 응답 값과 응답 인증서를 저장
        responses       = ocspResponse.getResponses();
        certs           = ocspResponse.getCerts();
	}
	
	/**
	 * OCSP 서버에 URL로 OCSP 요청 메시지를 전달하고, OCSP 요청 메시지에 포함된 
	 * 인증서 상태를 확인한 응답 메시지를 처리한다.
	 * @param URL	OCSP 서버의 접속 URL
	 * @param req	OCSP 요청 메시지 객체
	 * @param res	OCSP 응답 메시지 객체
	 * @param port	포트번호 지정 
	 * @exception com.lordara.core.ocsp.OCSPException OCSP 응답에서 오류가 발생한 경우, OCSP 통신 중 오류가 발생한 경우
	 */
	public void getResponseType(String URL, OCSPRequest req, OCSPResponse res, String port) throws com.lordara.core.ocsp.OCSPException
	{
		try
		{
			ProtocolRequestFactory	manager = new HttpOCSPRequest (URL, port);

			// HTTP 요청
			int retHTTPCode = manager.request(req);
				
				
			if( retHTTPCode == 200)
			{
				res = manager.getOCSPResponse();
			} else if (retHTTPCode == 403) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
			} else if (retHTTPCode == 500) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
			} else if (retHTTPCode == 401) {
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
			} else { 
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" +retHTTPCode);
			}
				
			// OCSP 응답값 확인
			int retOCSPStatus	= res.getStatus();
			
			switch (retOCSPStatus)
			{
				case 0													:
					break;
				case 1													:
					INISAFECore.CoreLogger(1, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0006", "OCSPManager:request:[MALFORMED_REQUEST])");
				case 2													:
					INISAFECore.CoreLogger(1, "[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");
				case 3													:
					INISAFECore.CoreLogger(1, "[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");
				case 5													:
					INISAFECore.CoreLogger(1, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");
				case 6													:
					INISAFECore.CoreLogger(1, "[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");
				default													:
					INISAFECore.CoreLogger(1, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
			}
		}
		catch( MalformedURLException e ) {
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException(e.toString());
		}
		catch( IOException e ) {
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException(e.toString());
		}

		// 'res'에 OCSPResponse정보가 있음.

        // ===============================
        // || Basic Response or RAW Response ?
        // ===============================
        String rtype = res.getResponseType();
		
		if (rtype == null) {
			throw new com.lordara.core.ocsp.OCSPException("response type is null");
		}

        if (rtype.equals("1.3.6.1.5.5.7.48.1.1")) {
            ocspResponse = (BasicResponse)res.getResponse( );
        }
        else {  
			ocspResponse = (RAWResponse)res.getResponse( );	
        }
        
        // 서명 검증을 위해 응답 값과 응답 인증서를 저장
		responses       = ocspResponse.getResponses();
        certs           = ocspResponse.getCerts();
	}
	
	/**
	 * OCSP 응답 메시지에 포함된 nonce 확장 값을 반환받는다.
	 * @param OID 사용되지 않음
	 * @return byte[] 확장 값
	 */
	public byte[] getResType_ExtensionValue(String OID) {
		return ((BasicResponse)ocspResponse).getExtensionValue("1.3.6.1.5.5.7.48.1.2");
	}
	
	/**
	 * OCSP 응답 메시지에 포함된 값을 반환받는다.
	 * @return Enumeration 응답 메시지에 포함된 모든 값
	 */
	public Enumeration getResponse() {
		return responses;
	}
	
	/**
	 * OCSP 응답 메시지에 포함된 인증서를 얻어낸다.
	 * @return X509Certificate OCSP 응답 메시지에 포함된 모든 값
	 */
	public X509Certificate[] getCert() {
		return certs;
	}
	
	/**
	 * 공개키를 이용하여 OCSP 응답 서명을 검증한다. 검증 중 발생한 예외는
	 * 출력하고 false 를 돌려준다.
	 * @param cert 서명 검증에 사용할 공개키
	 * @return 서명이 검증되면 true
	 */
	public boolean cert_verify(PublicKey cert) {
		try {
			ocspResponse.verify(cert);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * OCSP 응답의 알고리즘명에 대한 OID 값을 전달받아 알고리즘명으로 변환한다.
	 * @param _OID 서명 알고리즘에 대한 OID
	 */
	public String getAlgName(String _OID) {
		mdAlgorithmID = new AlgorithmID(_OID);
		String _algname = mdAlgorithmID.getAlgName();
		
		signAlg = (Object)mdAlgorithmID.clone();
		
		return _algname;
	}
	
	/**
	 * OCSP 응답 알고리즘으로 변경한다.
	 * @param _OID OCSP 응답 알고리즘 OID
	 */
	public void setMDAlgorithmID(String _OID) {
		mdAlgorithmID.setAlgorithm(_OID);
	}
	
	/**
	 * 서명 알고리즘에 대한 정보를 반환받는다.
	 * @return Object 서명 알고리즘 AlgorithmID 값
	 */
	public Object getSignAlg() {
		return signAlg;
	}
}
