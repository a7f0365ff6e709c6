package com.lordara.cpv.manager;

/**
 * 신뢰 매니저(TrustManager)의 파라미터를 나타낸다.
 */
public interface TrustManagerParameters {
}
