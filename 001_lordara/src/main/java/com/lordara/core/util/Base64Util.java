package com.lordara.core.util;

/**
 * Base64 형식을 이용하여 byte 스트림을 인코딩/디코딩하는 클래스로 
 * com.lordara.pki.util.Base64Util를 사용한다.  
 * @see com.lordara.pki.util.Base64Util
 */
public class Base64Util extends com.lordara.pki.util.Base64Util {}
