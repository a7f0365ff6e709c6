package com.lordara.inibase.misc;

import java.io.UnsupportedEncodingException;

/**
 * <PRE>
 * String Data 변환
 * </PRE>
 */
public class NLSUtil 
{
	/**
	 *  ksc 변환에 대한 상수값 
	 */
	public static final String KOREA = "KSC5601"; 		//한글(KSC)
	public static final String CHINA = "GB2312";	 	//중국
	public static final String TAIWAN = "BIG5";		 	//대만
	public static final String JAPAN = "JIS";		 	//일본
	public static final String AMERICA = "8859_1";	 	//미국
	/**
	 *  UTF-8 변환에 대한 상수값 
	 */	
	public static final String UTF8 = "UTF8";			//UTF-8
	
	/**
	 * 넘어온 String 값을 ksc 인 한글로 변환하여 준다.
	 * @param source		변환 대상 String
	 * @return String   변환된 String값을 return한다. 변환에 실패하면 원본을 return한다.
	 */	
	public static String toKSC(String source)
	{
		// ret starts as the input, so any conversion failure returns the original string
		// unchanged.
		String ret = source;
		if( source == null ){
			return source;
		}
		try{
			// Takes each char's ISO-8859-1 byte and decodes the bytes as KSC5601. This suits text
			// whose KSC bytes were read as 8859_1, for example two 8859_1 chars from one Hangul
			// syllable becoming one char.
			ret = new String(source.getBytes(NLSUtil.AMERICA), NLSUtil.KOREA);	 //String to KSC
		}catch(UnsupportedEncodingException e){		
			System.err.println( "매개변수를 받는 도중 인코딩 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}catch(Exception e){		
			System.err.println( "매개변수를 받는 도중 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 넘어온 String값을 국제 표준 String으로 변환하여 준다.
	 * @param source		변환 대상 String
	 * @return String   변환된 String값을 return한다. 변환에 실패하면 원본을 return한다.
	 */	
	public static String toUnicode(String source)
	{
		String ret = source;
		if( source == null ){
			return source;
		}

		try{
			// This reverses toKSC: the KSC5601 bytes are decoded one byte per char, so each Hangul
			// syllable becomes two 8859_1 chars.
			ret = new String(source.getBytes(NLSUtil.KOREA), NLSUtil.AMERICA);		//String to Unicode (표준스트링)
		}catch(UnsupportedEncodingException e){		
			System.err.println( "매개변수를 받는 도중 인코딩 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}catch(Exception e){		
			System.err.println( "매개변수를 받는 도중 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 넘어온 String값을 UTF-8 Type으로 변환하여 준다.
	 * @param source		변환 대상 String
	 * @param fromEncoding 	원본 String Encoding Type
	 * @return String   변환된 String값을 return한다. 변환에 실패하면 원본을 return한다.
	 */	
	public static String toUTF(String source, String fromEncoding)
	{
		String ret = source;

		// A null encoding returns the source as is rather than throwing.
		if( source == null || fromEncoding == null )
			return source;

		try{
			ret = new String(source.getBytes(fromEncoding), NLSUtil.UTF8);
		}catch(UnsupportedEncodingException e){		
			System.err.println( "매개변수를 받는 도중 인코딩 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}catch(Exception e){		
			System.err.println( "매개변수를 받는 도중 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * 넘어온 String값을 UTF-8 Type으로 변환하여 준다.
	 * @param source		변환 대상 String
	 * @return String   변환된 String값을 return한다. 변환에 실패하면 원본을 return한다.
	 */	
	public static String toUTF(String source)
	{
		String ret = source;

		if( source == null ){
			return source;
		}

		try{
			// The bytes come from the JVM default charset, so the result depends on the platform
			// encoding.
			ret = new String(source.getBytes(), NLSUtil.UTF8);
		}catch(UnsupportedEncodingException e){		
			System.err.println( "매개변수를 받는 도중 인코딩 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}catch(Exception e){		
			System.err.println( "매개변수를 받는 도중 에러가 발생했습니다."+ e);
			e.printStackTrace();
		}
		return ret;
	}	
}
