package com.lordara.cpv.manager;

/**
 * 인증서 상태 확인 매니저(CertStatusManager)의 파라미터를 나타낸다.
 */
public interface CertStatusManagerParameters {
}
