/*
 * Re-reads strings under another charset by encoding the characters with one charset and decoding
 * those bytes with a second. Every method returns null for null input. On an unknown charset or
 * any other exception, it logs to standard error and returns the input unchanged.
 */
package com.lordara.inibase.misc;

import java.io.UnsupportedEncodingException;

public class NLSUtil {
	
	public static final String KOREA="KSC5601";
	public static final String CHINA="GB2312";
	public static final String TAIWAN="BIG5";
	public static final String JAPAN="JIS";
	public static final String AMERICA="8859_1";
	public static final String UTF8="UTF8";
	
		
	/**
	 * Each character becomes one ISO-8859-1 byte, and the bytes are then read as KSC5601. Text
	 * whose characters each carried one raw byte of Korean data thus turns back into Korean
	 * characters.
	 */
	public static String toKSC(String text) {
	
		if( text == null) return text;
		String result = null;

		try {
			result = new String(text.getBytes(AMERICA), KOREA);
		} catch(UnsupportedEncodingException e1) {
			System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다." + e1);
			e1.printStackTrace();
			return text;
		} catch(Exception e) {
			System.err.println("매개변수를 받는 도중 에러가 발생했습니다." + e);
			e.printStackTrace();
			return text;
		}

		return result;
	}

	/**
	 * Reverse of toKSC: Korean characters become their KSC5601 bytes, and each byte becomes one
	 * character, so Korean text comes out longer than it went in.
	 */
	public static String toUnicode(String text) {
	
		if( text == null) return text;
		String result = null;

		try {
			result = new String(text.getBytes(KOREA), AMERICA);
		} catch(UnsupportedEncodingException e1) {
			System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다." + e1);
			e1.printStackTrace();
			return text;
		} catch(Exception e) {
			System.err.println("매개변수를 받는 도중 에러가 발생했습니다." + e);
			e.printStackTrace();
			return text;
		}

		return result;
	}

	
	public static String toUTF(String text, String charsetName) {
	
		if( text == null || charsetName == null) return text;
		String result = null;

		try {
			result = new String(text.getBytes(charsetName), UTF8);
		} catch(UnsupportedEncodingException e1) {
			System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다." + e1);
			e1.printStackTrace();
			return text;
		} catch(Exception e) {
			System.err.println("매개변수를 받는 도중 에러가 발생했습니다." + e);
			e.printStackTrace();
			return text;
		}

		return result;
	}
	
	/**
	 * Encodes with the JVM's default charset, so the result depends on the platform the code runs
	 * on.
	 */
	public static String toUTF(String text) {

		if( text == null) return text;
		String result = null;

		try {
			result = new String(text.getBytes(), UTF8);
		} catch(UnsupportedEncodingException e1) {
			System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다." + e1);
			e1.printStackTrace();
			return text;
		} catch(Exception e) {
			System.err.println("매개변수를 받는 도중 에러가 발생했습니다." + e);
			e.printStackTrace();
			return text;
		}

		return result;
	}
	

}
