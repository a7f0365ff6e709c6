package com.lordara.cpv.vfsvf;

/**
 * VFSVRClient 가 VFSVRException 에 담는 오류 코드 (VFSVRException.getErrCode()).
 * VFSVR 서버가 보낸 응답 코드("000" 이 아닌 값)는 그대로 오류 코드가 된다.
 */
public class VFSVRCode {

	/** VFSVR 서버와 Socket 연결 실패 */
	public static final String ERR_Socket = "901";

	/** VFSVR 서버와 통신시 Socket IO 오류 */
	public static final String ERR_SocketIO = "902";

	/** VFSVR 서버에 요청시 Socket 오류 */
	public static final String ERR_SocketRequest = "903";

	/** VFSVR 서버에서 응답시 Socket 오류 */
	public static final String ERR_SocketResponse = "904";

	/** PEM -> DER 인증서로 변경시 오류 */
	public static final String ERR_PEMtoDER = "905";

	/** DER -> PEM 인증서로 변경시 오류 */
	public static final String ERR_DERtoPEM = "906";

	/** X509Certificate 의 인코딩 오류 */
	public static final String ERR_X509CERT = "907";

	/** 상태 확인 중 NullPointerException */
	public static final String ERR_NULLPOINTER = "908";
}
