package com.lordara.inibase.config;

/**
 * 설정 정보를 읽어들이는 클래스(PropertyConfig, XMLConfig)의 공통 타입
 */
public interface Config {
}
