package com.lordara.core.wrapper.util;

/**
 * Byte array과 Hex String 간의 변환을 지원한다.
 * <br> - Byte array를 Hex String으로 변환
 * <br> - Hex String을 Byte array로 변환
 */
public class Hex extends com.lordara.pki.util.Hex
{
}
