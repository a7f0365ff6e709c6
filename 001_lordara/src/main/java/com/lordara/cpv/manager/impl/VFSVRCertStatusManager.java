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

/**
 * VFSVR engine
 * 
 */
public class VFSVRCertStatusManager extends CertStatusManagerSpi {

	/**
	 * VFSVR engine parameters 을 binding 하기 위한 변수
	 */
	private VFSVRCertStatusManagerParameters parameters;

	/**
	 * VFSVR engine properties 을 binding 하기 위한 변수
	 */
	private Properties properties = null;

	/**
	 * parameters 을 통한 생성자
	 * 
	 * @param parameters
	 *            VFSVR engine을 지시하는 parameter
	 * @throws InvalidAlgorithmParameterException
	 *             잘못된 파라미터 입력시
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters parameters) throws InvalidAlgorithmParameterException {
		super(parameters);

		// The type is checked after super(parameters), so a wrong type is rejected only after the
		// superclass constructor has already run.
		if (!(parameters instanceof VFSVRCertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		else
			this.parameters = (VFSVRCertStatusManagerParameters) parameters;

		// The properties field is still null here, so the file at propertiesPath is read.
		loadConfiguration();
	}

	/**
	 * parameters 과 properties 을 통한 생성자 : properties 가 null 이면 설정 파일에서 읽어온다.
	 * 
	 * @param parameters
	 *            VFSVR engine을 지시하는 parameter
	 * @param properties
	 *            VFSVR engine을 위한 Properties
	 * @throws InvalidAlgorithmParameterException
	 *             잘못된 파라미터 입력시
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters parameters, Properties properties) throws InvalidAlgorithmParameterException {
		super(parameters);

		if (!(parameters instanceof VFSVRCertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		else
			this.parameters = (VFSVRCertStatusManagerParameters) parameters;

		// A null argument leaves the field null, so loadConfiguration falls back to reading the
		// file.
		if (properties != null)
			this.properties = properties;

		loadConfiguration();
	}

	/**
	 * VFSVR engine 설정들을 읽어와 parameter 에 binding 하고, 소켓 host 를 등록한다.
	 * 형식이 잘못된 설정은 로그를 남기고 기존 값을 유지한다.
	 */
	private void loadConfiguration() {

		// If the file is missing or unreadable, the stack trace is printed and properties stays
		// empty, so every default below applies.
		if (properties == null) {
			properties = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(parameters.propertiesPath);
				properties.load(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
				}
			}
		}

		// VFSVR Version
		String value = properties.getProperty("VFSVF.Version", "2");
		try {
			// The values are written to static fields, so each manager constructed overwrites the
			// settings for all of them. On a parse failure the previous value remains, initially
			// 2.
			VFSVRCertStatusManagerParameters.version = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(4, "VFSVR 버전 형식이 잘못되었습니다. 입력정보(VFSVR.Version) : " + value);
		}

		// VFSVR Address
		VFSVRCertStatusManagerParameters.host = properties.getProperty("VFSVR.IP", "127.0.0.1").trim();

		// VFSVR Port
		value = properties.getProperty("VFSVR.Port", "4200");
		try {
			// On a parse failure the previous port remains, initially 4200. For example, "42OO"
			// logs an error and keeps 4200.
			VFSVRCertStatusManagerParameters.port = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(4, "VFSVR 포트 형식이 잘못되었습니다. 입력정보(VFSVR.Port) : " + value);
		}

		// Removing the entry first keeps a single "VFSVR Client" host registered, pointing at the
		// most recently loaded host and port.
		SocketManager.removeHost("VFSVR Client");
		SocketManager.addHost(VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, "VFSVR Client");
	}

	/**
	 * Engine 사용가능 여부
	 * 
	 * @return 항상 true 반환
	 */
	@Override
	protected boolean engineIsUsable() {
		return true;
	}

	/**
	 * 사용자 인증서 상태 확인 - 전역으로 설정된 사용자 인증서를 이용하여 VFSVR engine을 호출함
	 * 
	 * @return 성공 : true <br>
	 *         실패 : false
	 * @throws UndeterminedCertStatusException
	 *             상태 확인 중 예외 발생 시
	 */
	@Override
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		try {
			// This overload checks the inherited cert field. "10" means valid. "30" and "40" are
			// both invalid, and inefficacy tells them apart. Null or any other code returns false
			// with an error message and leaves inefficacy unchanged. An exception means the status
			// cannot be determined, not that the certificate is invalid.
			String rtn = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);

			if (rtn == null) { // 응답 없음
				errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			} else if (rtn.equals("10")) { // 유효한 인증서
				errorMessage = null;
				return true;
			} else if (rtn.equals("30")) { // 유효하지 않은 인증서
				inefficacy = false;
				errorMessage = null;
				return false;
			} else if (rtn.equals("40")) { // 유효하지 않은 인증서 : 사용중지 일 경우
				inefficacy = true;
				errorMessage = null;
				return false;
			} else { // 알수 없는 에러
				errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}

		} catch (Exception e) {
			errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	}

	/**
	 * 사용자가 전달하는 인증서의 상태 확인
	 * 
	 * @param cert
	 *            확인할 인증서
	 * 
	 * @return 성공 : true<br>
	 *         실패 : false
	 * @throws UndeterminedCertStatusException
	 *             상태 확인 중 예외 발생 시
	 */
	@Override
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		try {
			// The parameter hides the inherited cert field, so the caller's certificate is the one
			// checked. Return codes map exactly as in the no-argument overload.
			String rtn = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);

			if (rtn == null) { // 응답 없음
				errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			} else if (rtn.equals("10")) { // 유효한 인증서
				errorMessage = null;
				return true;
			} else if (rtn.equals("30")) { // 유효하지 않은 인증서
				inefficacy = false;
				errorMessage = null;
				return false;
			} else if (rtn.equals("40")) { // 유효하지 않은 인증서 : 효력정지 일 경우
				inefficacy = true;
				errorMessage = null;
				return false;
			} else { // 알수 없는 에러
				errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}

		} catch (Exception e) {
			errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	}
}
