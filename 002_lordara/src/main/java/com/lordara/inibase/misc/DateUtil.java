package com.lordara.inibase.misc;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtil {
	public DateUtil(){
	}

	/**
	 * Demo only. Every line reads the current clock, so the output differs from run to run.
	 */
	public static void main (String[] args) {
		System.out.println("getLocalDateTime(format) => "+getLocalDateTime("yyyyMMddHHmmss"));
		System.out.println("getDatewithSpan(10(long),format) => "+getDatewithSpan(10,getLocalDateTime("yyyyMMdd")));
		System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd), 10(long), format) => "+getDatewithSpan(getLocalDateTime("yyyyMMdd"),10,"yyyy/MM/dd"));
		System.out.println("getDatewithSpan(10(long)) => "+getDatewithSpan(10));
		System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd),10(int)) => "+getDatewithSpan(getLocalDateTime("yyyyMMdd"),10));
		System.out.println("getKSTDate()  => "+getKSTDate());
		System.out.println("getKSTDate(format)  => "+ getKSTDate("yyyyMMdd"));
		System.out.println("getKSTDateTime() => "+ getKSTDateTime());
		System.out.println("getKSTDateTime(format) => "+ getKSTDateTime("yyyy-MM-dd"));
		System.out.println("convertDateType(getLocalDateTime(yyyyMMdd)) => "+ makeDateType(getLocalDateTime("yyyyMMdd")));
		System.out.println("convertDateTimeType(getLocalDateTime(yyyyMMddHHmmss)) => "+ convertDateTimeType(getLocalDateTime("yyyyMMddHHmmss")));
		System.out.println("convertDateType(getLocalDateTime(yyyy-MM-dd)) => "+ convertDateType(getLocalDateTime("yyyy-MM-dd")));
		System.out.println("convertDateFormat(getLocalDateTime(yyyyMMdd),format)) => "+ convertDateFormat(getLocalDateTime("yyyyMMdd"),"yyyy-MM-dd"));
		// The input has no time part, so "hh" prints 12 for midnight on the 12-hour clock, and
		// mm:ss print 00.
		System.out.println("convertDateFormat(getLocalDateTime(yyyyMMddHHmmss),format)) => "+ convertDateFormat("20020430","yyyy-MM-dd hh:mm:ss"));
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEE)",Locale.KOREAN));
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEE)",Locale.ENGLISH));
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEE)",Locale.CHINESE));
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEE)",Locale.JAPANESE));
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEE)",Locale.FRENCH));
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEEE)",Locale.KOREAN));
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEEE)",Locale.ENGLISH));
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEEE)",Locale.CHINESE));
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEEE)",Locale.JAPANESE));
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"),"MM/dd (EEEE)",Locale.FRENCH));
    }

    /** 
	* 현재 날짜와 시간을 원하는 Format 으로 받는다.
	* @param format String
	*  yyyyMMddHHmmss (ex. 20020419095155)
	* @return String
	* 사용 예) getLocalDateTime("yyyyMMddHHmmss")
	*/
	public static String getLocalDateTime(String format){
		// Create a new SimpleDateFormat on each call: the class is not thread-safe, so it must not
		// be shared as a static. The result uses the JVM's default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		long time = System.currentTimeMillis();
		String strTime = fmt.format(new Date(time));
		return strTime;
	}



	/** 
	* 주어진 시간값을 원하는 Format 으로 받는다.
	* @param format String
	*  yyyyMMddHHmmss (ex. 20020419095155)
	* @param time long 밀리초 단위 시간값
	* @return String
	* 사용 예) getLocalDateTime("yyyyMMddHHmmss", System.currentTimeMillis())
	*/
	public static String getLocalDateTime(String format, long time ){
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		String strTime = fmt.format(new Date(time));
		return strTime;
	}


	/**
	 * 현재 시각에서 특정 일수만큼 더해주고 빼준다 
	 */
	public static String getDatewithSpan(long day){
		// Int arithmetic is enough here because 3,600,000 fits in an int. Multiplying by the long
		// argument below promotes the result to long.
		final int MILLIS_IN_HOUR = 1000 * 60 * 60;
  		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// This is a fixed UTC+9 offset with no daylight-saving rules, whatever the JVM default
		// zone is.
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * MILLIS_IN_HOUR, "KST");
		fmt.setTimeZone(timeZone);

		long time = System.currentTimeMillis();

		// One day is 86,400,000 ms, so day = 10 gives 864,000,000 ms. Negative values move
		// backwards.
		long span = 24*MILLIS_IN_HOUR*day;
		
		long time2 = time+span;

		return fmt.format(new Date(time2));
	}

	//KST로 변환하여 day만큼 증가/감소

	public static String getDatewithSpan(long day, String format){
		final int MILLIS_IN_HOUR = 1000 * 60 * 60;
  		SimpleDateFormat fmt = new SimpleDateFormat(format);
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * MILLIS_IN_HOUR, "KST");
		fmt.setTimeZone(timeZone);

		long time = System.currentTimeMillis();

		long span = 24*MILLIS_IN_HOUR*day;

		long time2 = time+span;

		return fmt.format(new Date(time2));
	}

	
/**
 * 같은 시간대내에서 원하는 시간만큼 빼주거나 더해준다.
 */
	public static String getHourwithSpan(long hour, String format){
		final int MILLIS_IN_HOUR = 1000 * 60 * 60;
  		SimpleDateFormat fmt = new SimpleDateFormat(format);
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * MILLIS_IN_HOUR, "KST");
		fmt.setTimeZone(timeZone);

		long time = System.currentTimeMillis();

		// For example, hour = -3 gives -10,800,000 ms. The result is still shown at the fixed
		// UTC+9 offset.
		long span = MILLIS_IN_HOUR*hour;

		long time2 = time+span;

		return fmt.format(new Date(time2));
	}




	/**
	* 주어진 일자로 부터 몇일 전/후 인지의 날짜를 구해올때 사용
	* 마이너스(-) 도 사용 가능.
	* @param startDay String 기준날짜 (yyyyMMdd)
	* @param day int 몇일 후 인지 계산을 위한 일자수
	* @return String
	*/
	public static String getDatewithSpan(String startDay, int day) {
		String afterDate = "";
	
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			ParsePosition pos = new ParsePosition(0);
			// With a ParsePosition, parse returns null instead of throwing on bad input.
			// setTime(null) then throws, and the catch returns startDay unchanged. Characters
			// after the eight digits are ignored.
			Date newTime = formatter.parse( startDay, pos );

			Calendar  calendar = Calendar.getInstance(java.util.Locale.KOREA);
			calendar.clear();
			calendar.setTime(newTime);
			// add() carries across month and year ends, so -1 from the first of a month gives the
			// previous month's last day.
			calendar.add( Calendar.DATE, day );
	
			afterDate = formatter.format( calendar.getTime() );
		} catch ( Exception e ) {
			e.printStackTrace();
			return startDay;// 일자 형식이 잘못된 경우 return startDay;
		}
	
		return afterDate;
	}



	/**
	 * 주어진 일자로 부터 몇일 전/후 인지의 날짜를 구해올때 사용
	 * 마이너스(-) 도 사용 가능.
	 * @param startDay String 기준날짜 (yyyyMMdd)
	 * @param day int 몇일 후 인지 계산을 위한 일자수
	 * @param retFormat 포맷을 입력하기 위한 형식,yyyyMMddHHmmss
	 * @return String
	 */
	public static String getDatewithSpan(String startDay, int day, String retFormat) {
		String afterDate = ""; 
	
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat retFormatter = new SimpleDateFormat(retFormat); 
			ParsePosition pos = new ParsePosition(0);
			// Input is always parsed as yyyyMMdd; only the output uses retFormat. On failure
			// startDay comes back in its input form, not in retFormat.
			Date newTime = formatter.parse( startDay, pos );

			Calendar  calendar = Calendar.getInstance(java.util.Locale.KOREA);
			calendar.clear();
			calendar.setTime(newTime);
			calendar.add( Calendar.DATE, day );
	
			afterDate = retFormatter.format( calendar.getTime() );
		} catch ( Exception e ) {
			e.printStackTrace();
			return startDay;// 일자 형식이 잘못된 경우 return startDay;
		}
	
		return afterDate;
	}


	/** 
	* 오늘날짜를 받는다. yyyy-mm-dd
	* @return String
	* 사용 예) getKSTDate() => 2002-06-18
	*/
	public static String getKSTDate(){
		
		// Uses the JVM default time zone, not the fixed UTC+9 offset used by getDatewithSpan. The
		// same applies to every getKST method.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
  		//Date 객체 생성
  		Date currentTime = new Date();
		//Date 타입을 스트링타입으로 변환
		String dTime = fmt.format(currentTime);
		return dTime;

	}

	public static String getKSTDate(String format){
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		//Date 객체 생성
		Date currentTime = new Date();
		//Date 타입을 스트링타입으로 변환
		String dTime = fmt.format(currentTime);
		return dTime;
	
	}


	/** 
	* 오늘날짜와 시간을 받는다.
	* yyyy-MM-dd HH:mm:ss
	* @return String
	* 사용 예) getKSTDateTime() => 2002-06-18 05:51:34
	*/
	public static String getKSTDateTime(){
		
		SimpleDateFormat formatter;
  		formatter = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss");
  		Date currentTime = new Date ( );
	  	String dTime = formatter.format ( currentTime );
		return(dTime);
	}

	public static String getKSTDateTime(String format){
	
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat (format);
		Date currentTime = new Date ( );
		String dTime = formatter.format ( currentTime );
		return(dTime);
	}


	/**
	* yyyymmdd 의 날짜 형식을 yyyy-mm-dd 형식으로 바꾼다.
	* 일반적으로 자바 스크립트에서 yyyymmdd 날짜를 셋팅할때
	* 이 함수를 사용한다.
	* @param dateString String yyyymmdd ( "", null 이면 "" 리턴)
	* @return String
	*/
	public static String makeDateType( String dateString ) {
		if ( dateString == null || dateString.length() == 0 ) {
			return "";
		}
		// Any other length returns the text "invalid length", not an exception, so callers must
		// test for it. Only the length is checked, not whether the characters are digits.
		if ( dateString.length() != 8 ) {
			return "invalid length";
		}
		String year = dateString.substring( 0,4 );
		String month = dateString.substring( 4,6 );
		String date = dateString.substring( 6,8 );
		return( year + "-" + month + "-" + date );
	}


	/**
	* yyyymmddHHmmss 의 날짜 형식을 yyyy-mm-dd HH:mm:ss 형식으로 바꾼다.
	* 일반적으로 자바 스크립트에서 yyyymmddHHmmss 날짜를 셋팅할때
	* 이 함수를 사용한다.
	* @param dateString String yyyymmddHHmmss
	* @return String
	*/
	public static String convertDateTimeType( String dateString ) {
		String year;
		String month;
		String date;
		String hour;
		String min;
		String sec;

		// There is no null check here, so null throws NullPointerException, unlike makeDateType.
		if ( dateString.length() == 0 ) {
			return "";
		}

		if ( dateString.length() != 14) {
			return "invalid length";
		}

		year = dateString.substring( 0,4 );
		month = dateString.substring( 4,6 );
		date = dateString.substring( 6,8 );
		hour = dateString.substring( 8,10 );
		min = dateString.substring( 10,12 );
		sec = dateString.substring( 12,14 );

		return( year + "-" + month + "-" + date + " " + hour + ":" + min + ":" + sec );
	}


	/**
	 * yyyy-mm-dd의 날짜 형식을 mm/dd/yyyy 바꾸어 
	 * 서버에서 사용 가능케 한다.
	 */
	
	public static String convertDateType(String dateString){
		
		if ( dateString == null || dateString.length() == 0 ) {
			return "";
		}
		// Characters 4 and 7 are skipped as separators without being checked, so "yyyy/MM/dd" is
		// also accepted.
		if ( dateString.length() != 10 ) {
			return "invalid length";
		}
		String year = dateString.substring( 0,4 );
		String month = dateString.substring( 5,7 );
		String date = dateString.substring( 8,10 );
		return( month + "/" + date + "/" + year );
	}

	/**
	* yyyyMMdd 형식의 날짜를 주어진 포맷으로 바꾼다.
	* 날짜를 해석할 수 없으면 입력값을 그대로 돌려준다.
	* @param date String 날짜
	* @param format 날짜 포멧
	* @return String
	* 사용 예) convertDateFormat("20020430", "yyyy-MM-dd") Return() => 2002-04-30
	*/

	public static String convertDateFormat(String date, String format) {
		try {

			String dateFormat = "yyyyMMdd";

			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			ParsePosition pos = new ParsePosition(0);

			// Parsing is lenient, so out-of-range fields roll over: month 13 becomes January of
			// the next year. Unparseable text yields null, and the NullPointerException from
			// setTime is caught below, returning date unchanged.
			Date newTime = formatter.parse( date, pos );
			Calendar cToday = Calendar.getInstance();
			cToday.setTime(newTime);

			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String dataFormatReturn = sdf.format(cToday.getTime() );
			return dataFormatReturn;
		} catch ( Exception e ) {
			System.err.println( "Error of transFormatDate = " + e.getMessage() );
			return date;
		}
	}


	/**
	* 오늘이 무슨요일(원하는 Locale 깔별로) 인지 알아보는 함수로..
	* 예약을 받거나 달력이나 일자를 표연할때 사용 할 수 있다.
	* @param date String
	* @param format String
	* @param loc java.util.Locale타입의 로컬
	* @return String
	* 사용예)=> getWeekend(getLocalDateTime("yyyyMMdd"), null, Locale.KOREAN)
	*/

	public static String getWeekend(String date, String format, Locale loc) {
		// A null format falls back to yyyyMMdd. The locale only changes names, such as EEE for the
		// short weekday and EEEE for the full one.
		if (format == null) format = "yyyyMMdd";
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		ParsePosition pos = new ParsePosition(0);
		// There is no catch here, so an unparseable date throws NullPointerException from setTime.
		Date newTime = formatter.parse( date, pos );
		Calendar cToday = Calendar.getInstance();
		cToday.setTime(newTime);

		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat(format, loc);
		return sdf.format(cToday.getTime());
	}


	/**
	* 현재의 날짜를 원하는 locale로 알아 보는 함수로
	* 예약을 받거나 달력이나 일자를 표연할때 사용 할 수 있다.
	* @param format String
	* @param loc java.util.Locale타입의 로컬
	* @return String
	* 사용예)=> getNowForamtDate("yyyyMMddHHmmss", Locale.KOREAN); Return()-> 20020510154938
	*/

	public static String getNowForamtDate(String format, Locale loc) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat( format, loc );
		String dateInfo = df.format(c.getTime());
		return dateInfo;
	}


	/**
	 * 현재 날짜를 GMT(그리니치 표준시간 Greenwich Mean Time)
	 * 으로 바꿔준다.
	 */

	public static String getGMTDate() {
		// Locale.US keeps month abbreviations in English regardless of the JVM locale.
		DateFormat formatter = new SimpleDateFormat( "dd MMM yyyy 'GMT'", Locale.US );
		formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    
		return formatter.format( new Date() );
	}


	/**
	 * 현재 날짜를 포맷에 따라 GMT(그리니치 표준시간
	 * Greenwich Mean Time)으로 바꿔준다.
	 * @param format 입력할 날짜포맷을 위해
	 * @return String
	 */

	public static String getGMTDate(String format) {
		// The suffix is a quoted literal, so the output always ends in " GMT".
		DateFormat formatter = new SimpleDateFormat( format + " 'GMT'", Locale.US );
		formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		return formatter.format( new Date() );
	}


	/**
	 * 현재 날/짜시간을 GMT(그리니치 표준시간 Greenwich Mean Time)으로
	 * 바꿔준다.
	 * @return String
	 */

	public static String getGMTDateTime() {
		DateFormat formatter = new SimpleDateFormat( "dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
		formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    
		return formatter.format( new Date() );
	}


	/**
	 * 현재 날/짜시간을 포맷에 따라 GMT(그리니치 표준시간 Greenwich Mean Time)으로 
	 * 바꿔준다.
	 * @param format 입력할 날짜포맷을 위해
	 * @return String
	 */

	public static String getGMTDateTime(String format) {
		DateFormat formatter = new SimpleDateFormat( format + " 'GMT'", Locale.US );
		formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    
		return formatter.format( new Date() );
	}


	/**
	 * 해당 월의 마지막 날을 구하는 
	 * @param year
	 * @param month
	 * @return String
	 */
	public static String getLastDay(String year, String month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so month "4" sets the first of May, and stepping back one
		// day gives "30". Month "12" rolls to January of the next year and gives "31". Non-numeric
		// input throws NumberFormatException.
		cal.set(Integer.parseInt(year), Integer.parseInt(month), 1);
		cal.add(Calendar.DATE, -1);
		int lastDay = cal.get(Calendar.DATE);
		return String.valueOf(lastDay);
	}

}
