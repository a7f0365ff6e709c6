package com.lordara.cpv.vfsvf;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.util.SocketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * OCSP 서버에 접속하기 위한 클라이언트
 * 
 */
public class VFSVRClient {
	private String clientInfo = null;
	private String req_URI = null;
	
	private String host;
	private int port;
	private Socket sock;
	private DataInputStream in;
	private DataOutputStream out;
	private String m_resCode = null;
	private String m_resMsg = null;
	private String[] m_status = null;
	private String[] m_revokedDate = null;
	private String[] m_revokeReason = null;
	
	private static String certBeginString = "-----BEGIN CERTIFICATE-----";
	private static String certEndString = "-----END CERTIFICATE-----";
	
	/**
	 * OCSP 오류 코드
	 */
	public static String OCSP_ERRCODE = "999";
	
	/** 
	 * 인증서 조회 결과 반환 코드를 반환<br><br>
	 * 반환값이 "000"이 아닌경우 requestRAW()는 VFSVRException을 던진다.<br>
 	 * 에러 코드에 대한 자세한 정보는 VFSVRException의 getErrCode() / getErrMsg() 메소드를 이용한다.<br>
	 *
	 * @return 반환코드(3자리)
	 */
	public String getResCode() { 
		return this.m_resCode; 
	}
	
	/** 
	 * 인증서 상태확인 결과<br><br>
	 * 요청한 인증서 순서대로 각 인증서의 상태값을 담는다.<br>
	 *
	 * @return 인증서 상태값 배열
	 */
	public String[] getStatus() { 
		return this.m_status; 
	}	
	
	/** 
	 * 인증서 폐지일 <br><br>
	 * 요청한 인증서 순서대로 각 인증서의 폐지일을 담는다. 폐지일이 없으면 해당 항목은 null.<br>
	 *
	 * @return 인증서 폐지일 배열
	 */
	public String[] getRevokedDate() { 
		return this.m_revokedDate; 
	}
	
	/** 
	 * 인증서 폐지사유<br><br>
	 * 요청한 인증서 순서대로 각 인증서의 폐지사유를 담는다. 폐지사유가 없으면 해당 항목은 null.
	 *
	 * @return 인증서 폐지사유 배열
	 */
	public String[] getRevokeReason() { 
		return this.m_revokeReason; 
	}
	
	/**
	 * VFSVRClient 생성자.
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param host OCSP 서버 IP
	 * @param port OCSP 서버 포트
	 */
	public VFSVRClient( String clientInfo, String req_URI, String host, int port )
	{
		this.clientInfo = clientInfo;
		this.req_URI = req_URI;
		sock = null;
		this.host = new String(host);
		this.port = port;
	} 
	
	/**
	 * VFS 서버에 조회요청을 하기위해 클라이언트 정보를 따로 설정하기 위함
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 */
	public void setClientInfo( String clientInfo, String req_URI )
	{
		this.clientInfo = clientInfo;
		this.req_URI = req_URI;
	}
	
	/**
	 * 서버와 연결을 시도하기 위한 과정
	 * @throws VFSVRException
	 * <ul><li> getErrCode().equals(VFSVRCode.ERR_Socket) : VFSVR 서버와 Socket 연결 실패</li>
	 * <li> getErrCode().equals(VFSVRCode.ERR_SocketIO) : VFSVR 서버와 통신시 Socket IO 오류</li>
	 * </ul>
	 */
	public void initialize() throws VFSVRException 
	{
		if (host == null) {
			host = "127.0.0.1";
		}
		
		try
		{
			INISAFECore.CoreLogger(4,"a) VFSVR 서버(" + host+":"+port+")로 연결을 시도합니다.");
			this.sock = SocketManager.getSocket(this.host, this.port);
			INISAFECore.CoreLogger(4,"b) VFSVR 서버로 연결되었습니다.");
		}
		catch (IOException ex)
		{
			INISAFECore.CoreLogger(4,"a) VFSVR 서버(" + host+":"+port+")로 연결에 실패했습니다.");
			throw new VFSVRException(VFSVRCode.ERR_Socket, "OCSPCD(initialize) Socket: " + ex.getMessage());
		}
		
		try
		{
			// Reads that block past 20 seconds raise SocketTimeoutException, an IOException, which
			// requestRAW reports as ERR_SocketResponse.
			this.sock.setSoTimeout(20000);
			in = new DataInputStream(this.sock.getInputStream());
			out = new DataOutputStream(this.sock.getOutputStream());
		}
		catch (IOException ex)
		{
			throw new VFSVRException(VFSVRCode.ERR_SocketIO, "OCSPCD(initialize) Sockte IO: "
					+ ex.getMessage());
		}
	}

	/**
	 * 인증서 상태요청을 마치고 서버와의 연결을 종료하기 위함
	 * @throws VFSVRException
	 * <ul><li>getErrCode().equals(VFSVRCode.ERR_SocketIO) : VFSVR 서버와 통신시 Socket IO 오류</li>
	 * </ul>
	 */
	public void close() throws VFSVRException {
		// Streams are closed before the socket. The finally block repeats each close and ignores
		// errors, so one failing close does not leave the others open.
		try {
			INISAFECore.CoreLogger(4,"g) VFSVR 서버와 연결을 종료합니다.");
			if (out != null)
				out.close();
			if (in != null)
				in.close();
			if (sock != null)
				sock.close();
		} catch (IOException ex) {
			throw new VFSVRException(VFSVRCode.ERR_SocketIO, "OCSPCD(close) Socket IO: " + ex.getMessage());
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception ignore) {}
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {}
			try {
				if (this.sock != null)
					this.sock.close();
			} catch (Exception ignore) {}
		}
	}
	
	/**
	 * 바이트형식의 인증서리스트로 OCSP 서버로 상태확인 요청을 한다.
	 * 
	 * @param certDers 상태확인을 요청할 인증서 리스트 (DER, 바이트형식)
	 * @throws VFSVRException
	 * <ul><li> getErrCode().equals(VFSVRCode.ERR_SocketRequest) : VFSVR 서버에 요청시 Socket 오류</li>
	 * <li> getErrCode().equals(VFSVRCode.ERR_SocketResponse) : VFSVR 서버에서 응답시 Socket 오류</li>
	 * </ul>
	 */
	public void requestRAW(byte[][] certDers) 
	throws VFSVRException
	{
		int reqLens = 0;
		try
		{
			INISAFECore.CoreLogger(4,"c) 인증서 상태 조회 요청(OCSP Request) 전문을 생성합니다.");
			int recodeCount = certDers.length;
			int[] certLens = new int[recodeCount];
			// Request=(총 필드길이)+(구분자)+(인증서갯수)
			//        +(인증서길이) + (인증서) + (인증서길이) + (인증서)
			int recodeFlag = 0;		
			int i=0;
			// The 8 counts only the flag and count fields; the length field itself is excluded.
			// Each certificate adds 4 for its length plus its bytes, so certificates of 1000 and
			// 1200 bytes give 8 + 1004 + 1204 = 2216.
			reqLens = 8;
			for(i=0; i<recodeCount; i++) {
				certLens[i] = certDers[i].length;
				reqLens += (4 + certLens[i]);
			}
			// The field order (total length, flag, count, then length and bytes per certificate)
			// is the wire format the server parses.
			out.writeInt(reqLens);
			out.writeInt(recodeFlag);
			out.writeInt(recodeCount);
			for(i=0; i<recodeCount; i++) {
				INISAFECore.CoreLogger(4,"CertLeng : " + certLens[i]);
				INISAFECore.CoreLogger(4,"certDers : " + Hex.dumpHex(certDers[i]));
				out.writeInt(certLens[i]);
				out.write(certDers[i]);
			}
			INISAFECore.CoreLogger(4,"d) VFSVR 서버로 인증서 조회 요청을 보냅니다."); 
			out.flush();
		}
		catch (IOException e)
		{
			throw new VFSVRException(VFSVRCode.ERR_SocketRequest, "OCSPCD(requestRAW) Socket Request: " + e.getMessage());
		}
		
		try {
			INISAFECore.CoreLogger(4,"e) VFSVR 서버로 부터 인증서 조회 응답을 받습니다.");
			int resLens = 0;
			byte[] inBuf = null;
			String resCode = null;
			int resMsgLen = 0;
			String resMsg = null;
			int recodeCount = 0;
			int[] recodeLen = null;
			String[] status = null;
			String[] revokedDate = null;
			String[] revokeReason = null;
			
			
			resLens = in.readInt();
			//길이가 올바르지 않으면 익셉션을 뿌리자
			if (resLens < 0)
			{
				throw new IOException("레코드 길이가 올바르지 않음");
			}
			ByteArrayOutputStream resBuf = new ByteArrayOutputStream();
			byte[] tmpBuf = new byte[4];
			int ln = 0;
			int readln = 0;
			// 응답 본문을 4바이트씩 읽어 버퍼에 채운다
			while (readln < resLens)
			{
				ln = in.read(tmpBuf, 0, Math.min(tmpBuf.length, resLens - readln));
				if (ln <= 0) {
					break;
				}
				resBuf.write(tmpBuf, 0, ln);
				readln += ln;
			}
			inBuf = resBuf.toByteArray();
			DataInputStream resIn = new DataInputStream(new ByteArrayInputStream(inBuf));
			// The response starts with a 3-byte code, followed by a 4-byte message length and the
			// message.
			byte[] code = new byte[3];
			int ignore = resIn.read(code);
			resCode = new String(code);
			INISAFECore.CoreLogger(4,">> 응답 코드 : " + resCode);

			resMsgLen = resIn.readInt();
			INISAFECore.CoreLogger(4,">> 응답 메시지 길이 : " + resMsgLen);
			
			// available() on the in-memory stream is the exact number of unread bytes, so the
			// message length can never exceed what was received.
			if (resMsgLen < 0 || resMsgLen > resIn.available())
			{
				// This uses the one-argument constructor, so getErrCode() returns "000". It is not
				// an IOException, so it leaves requestRAW without the ERR_SocketResponse wrapping.
				throw new VFSVRException("응답메시지가 너무 긺");
			}
			byte[] msg = new byte[resMsgLen];
			ignore = resIn.read(msg);
			resMsg = new String(msg);	
			INISAFECore.CoreLogger(4,">> 응답 메시지  : " + resMsg);

			recodeCount = resIn.readInt();
			INISAFECore.CoreLogger(4,">> 레코드 수  : " + recodeCount);

			// Each record needs at least its 4-byte length field, which caps the count at the
			// remaining bytes divided by 4.
			if (recodeCount < 0 || recodeCount > resIn.available() / 4)
			{
				throw new VFSVRException("레코드 수가 너무 긺");
			}
			recodeLen = new int[recodeCount];
			status = new String[recodeCount];
			revokedDate = new String[recodeCount];
			revokeReason = new String[recodeCount];

			for (int i = 0; i < recodeCount; i++) {									
				recodeLen[i] = resIn.readInt();
				
				// Record layout: a length of 0 or less leaves all three entries null. Above 0
				// there is a 2-byte status. Above 2 there is also a 14-byte revocation time and a
				// reason of length-16 bytes. For example, a length of 20 gives a 4-byte reason.
				if(recodeLen[i] > 0 ){
					byte[] tmp1 = new byte[2];
					ignore = resIn.read(tmp1);
					status[i] = new String(tmp1);										
					INISAFECore.CoreLogger(4,">> " + (i+1) + "번 인증서 상태 : " + status[i]);
					
					if(recodeLen[i] > 2) {			
						byte[] tmp2 = new byte[14];
						ignore = resIn.read(tmp2);		
						revokedDate[i] = new String(tmp2);									
						INISAFECore.CoreLogger(4, ">> " + (i+1) + "번 인증서 폐기 시간 : " + revokedDate[i]);
						
						int new_len = recodeLen[i]-2-14;
						// Lengths from 3 to 15 make new_len negative and are rejected here.
						if (new_len < 0 || new_len > resIn.available()) {
							throw new IOException("레코드 길이가 올바르지 않음");
						}
						// This holds whenever new_len is 0 or more, so the reason is always set;
						// it is an empty string when the record length is 16.
						if(recodeLen[i] > new_len) {
							byte[] tmp3 = new byte[new_len];
							ignore = resIn.read(tmp3);	
							revokeReason[i] = new String(tmp3);										
							INISAFECore.CoreLogger(4,">> " + (i+1) + "번 인증서 폐기 사유 : " + revokeReason[i]);
						}
					}
				}
			}
			
			// Results are stored only after the whole response parses, so a failed parse leaves
			// earlier results in place.
			m_resCode = resCode;
			m_resMsg = resMsg;
			m_status = status;
			m_revokedDate = revokedDate;
			m_revokeReason = revokeReason;
		}
		catch (IOException e) {
			throw new VFSVRException(VFSVRCode.ERR_SocketResponse, "OCSPCD(requestRAW) Socket Response: " + e.getMessage());
		} finally {
			INISAFECore.CoreLogger(4,"f) 인증서 조회 응답을 분석을 종료합니다.");
		}
		
		// The parsed arrays are already stored when a non-"000" code is thrown with the server's
		// own code and message.
		if (!m_resCode.equals("000"))
		{
			throw new VFSVRException(m_resCode, m_resMsg);
		}
	}
	
	/**
	 * PEM 형식의 인증서를 DER 형식의 인증서로 변환
	 * 
	 * @param cert PEM 형식의 인증서
	 * @return DER 형식의 인증서 바이트 배열
	 * @throws VFSVRException
	 * <ul><li>getErrCode().equals(VFSVRCode.ERR_PEMtoDER) : PEM -> DER 인증서로 변경시 에러</li>
	 * </ul>
	 */
	public static byte[] PEMtoDER(String cert) throws VFSVRException{
		try
		{
			String tmp = "";
			// The +1 and -1 drop one line-break character after the header and before the footer.
			// Input without the header is decoded as bare Base64.
			if( certBeginString.equals(cert.substring(0, certBeginString.length())) ){
				tmp = cert.substring(certBeginString.length()+1, cert.indexOf(certEndString)-1);
			}else{
				tmp = cert;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			Base64Util.decode(new ByteArrayInputStream(tmp.getBytes()), baos);
			
			return baos.toByteArray() ;
		}	
		catch (IOException e){
			throw new VFSVRException(VFSVRCode.ERR_PEMtoDER, "OCSPCD(PEMtoDER): " + e.getMessage() );
		}			
	}

	/**
	 * DER 형식의 인증서를 PEM 형식의 인증서로 변환
	 * 
	 * @param der DER 형식의 인증서 바이트 배열
	 * @return PEM 형식의 인증서 스트링
	 * @throws VFSVRException
	 * <ul><li>getErrCode().equals(VFSVRCode.ERR_DERtoPEM) : DER -> PEM 인증서로 변경시 에러</li>
	 * </ul>
	 */
	public static String DERtoPEM(byte[] der) throws VFSVRException {
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			Base64Util.encode(new ByteArrayInputStream(der), baos);
			String tmp = new String(baos.toByteArray());							

			// The Base64 output is wrapped in the header and footer unless it already starts with
			// the header.
			if (!certBeginString.equals(tmp.substring(0, certBeginString.length()))) {
				tmp = certBeginString + "\n" + tmp + certEndString;
			}
			return tmp;
		}
		catch (IOException e){
			throw new VFSVRException(VFSVRCode.ERR_DERtoPEM, "OCSPCD(PEMtoDER): " + e.getMessage() );
		}	
	}

	/**
	 * X509Certificate 형식의 인증서로 OCSP 서버로 상태 확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certX509 상태확인을 요청할 인증서 (X509Certificate)
	 * @return 인증서 상태
	 */
	public static String verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, X509Certificate certX509 ) 
	throws VFSVRException 
	{
		try {
			return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certX509.getEncoded());
		}
		catch (CertificateEncodingException ce) {
			throw new VFSVRException(VFSVRCode.ERR_X509CERT, "OCSPCD(verify) X509Certificate.getEncoded: " + ce.getMessage());
		}
		
	}
	
	/**
	 * PEM형식의 인증서로 OCSP 서버로 상태확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certPEM 조회할 인증서(PEM형식의 인증서)
	 * @return 인증서 상태
	 */
	public static String verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, String certPEM ) 
	throws VFSVRException 
	{
		byte[] certDer = PEMtoDER(certPEM);
		return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDer);
	}
	
	/**
	 * 바이트형식의 인증서로 OCSP 서버로 상태확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certDer 상태확인을 요청할 인증서 (DER, 바이트형식)
	 * @return 인증서 상태
	 */
	public static String verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, byte[] certDer ) 
	throws VFSVRException 
	{
		byte[][] certDers = new byte[1][];
		certDers[0] = certDer;
		
		String[] status = verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
		if (status == null) {
			return null;
		} else {
			// Returns the single entry for the one certificate sent.
			return status[0];
		}
	}
	
	/**
	 * X509Certificate 형식의 인증서 배열로 OCSP 서버로 상태확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certX509 상태확인을 요청할 인증서 리스트 (X509Certificate 배열)
	 * @return 인증서 상태값 배열<br>
	 */
	public static String[] verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, X509Certificate[] certX509 ) 
	throws VFSVRException 
	{
		int len = certX509.length;
		byte[][] certDers = new byte[len][];
		try {
			for (int i = 0; i < len; i++) {
				certDers[i] = certX509[i].getEncoded();
			}
		}
		catch (CertificateEncodingException ce) {
			throw new VFSVRException(VFSVRCode.ERR_X509CERT, "OCSPCD(verify) X509Certificate.getEncoded: " + ce.getMessage());
		}
		
		return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
	}
	
	
	/**
	 * PEM형식의 인증서 배열로 OCSP 서버로 상태확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certPEM 상태확인을 요청할 인증서 리스트 (PEM, String 배열)
	 * @return 인증서 상태값 배열<br>
	 */
	public static String[] verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, String[] certPEM ) 
	throws VFSVRException 
	{
		int len = certPEM.length;
		byte[][] certDers = new byte[len][];
		for (int i = 0; i < len; i++) {
			certDers[i] = PEMtoDER(certPEM[i]);
		}
		return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
	}
	
	/**
	 * 바이트형식의 인증서 리스트로 OCSP 서버로 상태확인 요청한다.
	 * 
	 * @param clientInfo 클라이언트 정보
	 * @param req_URI OCSP 서버 URI
	 * @param ocsp_IP OCSP 서버 IP
	 * @param ocsp_PORT OCSP 서버 포트
	 * @param certDers 상태확인을 요청할 인증서 리스트 (DER, 바이트형식)
	 * @return 인증서 상태값 배열<br>
	 */
	public static String[] verify( String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, byte[][] certDers ) 
	throws VFSVRException 
	{
		String resCode = null;
		String[] status = null;
		String[] revokedDate = null;
		String[] revokeReason = null;

		// Each call opens its own connection and closes it in finally, ignoring close errors. Only
		// the status array is returned; the revocation dates and reasons are dropped.
		VFSVRClient ocsp = null;
		try {
			ocsp = new VFSVRClient( clientInfo, req_URI, ocsp_IP, ocsp_PORT );
			ocsp.initialize();
			ocsp.requestRAW(certDers);
			resCode = ocsp.getResCode();
			status = ocsp.getStatus();
			revokedDate = ocsp.getRevokedDate();		
			revokeReason = ocsp.getRevokeReason();
		}
		catch (NullPointerException ne){
			throw new VFSVRException(VFSVRCode.ERR_NULLPOINTER, "OCSPCD(verify): " + ne.getMessage());
		}
		catch (VFSVRException e) {
			// The original message already carries an "ErrorCode(...)" prefix, so the new message
			// repeats it.
			throw new VFSVRException(e.getErrCode(), "OCSPCD(verify): " + e.getMessage());
		}
		finally {
			try {
				ocsp.close();
			} catch (Exception e2) {
			}
		}
		return status;
	}
}
