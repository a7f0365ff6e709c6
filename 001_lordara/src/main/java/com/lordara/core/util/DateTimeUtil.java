package com.lordara.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 날짜 시간 조작을 위한 유틸리티 클래스
 */
public class DateTimeUtil {
	/**
	 * These pairs are static and shared by every caller. Once any caller sees a change, all other
	 * callers get false until the next period.
	 */
	private static String lastDate = null;
	private static String currentDate = null;

	private static String lastHour = null;
	private static String currentHour = null;

	private static String lastTenMinute = null;
	private static String currentTenMinute = null;

	/**
	 * The values match the case labels in getAccountsDate(int, int). Any other type leaves today's
	 * date unchanged.
	 */
	public static int TYPE_YEAR = 0;
	public static int TYPE_MONTH = 1;
	public static int TYPE_DAY = 2;

	/**
	 * 문자열을 해석하여 달력 클래스로 변환한다
	 * @param dateString 문자열로 표현한 달력 (예. "20030101")
	 * @return parse된 달력 클래스
	 */
	private static GregorianCalendar parseCalendar(String dateString){
		// Only the first 8 characters are read as yyyyMMdd, so "20030101123000" parses as
		// 2003-01-01 at local midnight. Shorter input throws StringIndexOutOfBoundsException.
		int year = Integer.parseInt( dateString.substring(0, 4) );
		// Calendar months are zero-based. The calendar is lenient, so "20030230" rolls over to
		// 2003-03-02.
		int month = Integer.parseInt( dateString.substring(4, 6) ) - 1;
		int date = Integer.parseInt( dateString.substring(6, 8) );

		GregorianCalendar calendar = new GregorianCalendar(year, month, date,0,0,0);
		return calendar;
	}

	/**
	 * 달력 클래스로부터 날짜를 문자열로 반환한다. (yyyy-MM-dd 형태로 반환)
	 * @param gc 날짜를 알고자 하는 달력 클래스
	 * @return 날짜문자열 ( yyyy-MM-dd 형태 )
	 */
	public static String getCalendarDate(Calendar gc) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");		
		return formatter.format(gc.getTime());
	}
	
	/**
	 * 현재 달력으로부터 날짜를 문자열 반환한다. (yyyy-MM-dd 형태로 반환)
	 * @return 날짜문자열 ( yyyy-MM-dd 형태 )
	 */
	public static String getCalendarDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");		
		return formatter.format(new Date());
	}
	
	/**
	 * 현재 달력으로 부터 이번 달의 첫번째 날을 문자열로 반환한다. 
	 * (yyyy-MM-dd 형태로 반환)- 일(dd) 은 01 으로 고정 
	 * @return 날짜문자열 ( yyyy-MM-dd 형태 )
	 */
	public static String getStartDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String dateString = formatter.format(new Date());
		dateString += "-01";
		return dateString;
	}

	/**
	 * 현재 달력으로 부터 이번 달의 마지막 날을 문자열로 반환한다. 
	 * (yyyy-MM-dd 형태로 반환)- 일(dd) 는 이번 달 마지막 날짜 
	 * @return 날짜문자열 ( yyyy-MM-dd 형태 )
	 */
	public static String getLastDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String today = formatter.format(new Date());
		GregorianCalendar gc = parseCalendar(getDate());
		// The day is appended unpadded, but a month's last day is always at least 28, e.g.
		// February 2024 gives "2024-02-29".
		int m = gc.getActualMaximum(Calendar.DATE);
		today += "-" + m;
		return today;
	}
	
	/**
	 * 달력으로 부터 날짜를 문자열로 반환한다(yyyyMMdd 형태로 반환)
	 * @param cal 달력 
	 * @return 날짜문자열( yyyyMMdd 형태 )
	 */
	public static String getDate(Calendar cal) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(cal.getTime());
	}

	/**
	 * 문자열 날짜가 현재 날짜로부터 일주일 이내의 날짜인지를 확인한다.
	 * @param s_date 비교를 하려는 날짜
	 * @return boolean true : s_date 가 현재 날짜로 부터 7일 전보다 이후 날짜일 경우
	 * false: 그 외의 경우
	 */
	public static boolean compareDateInWeek(String s_date) {
		GregorianCalendar todayCalendar_s_date = parseCalendar(s_date);
		GregorianCalendar todayCalendar_old = parseCalendar(getDate());
		// True only when s_date is strictly after midnight seven days ago. If today is 20240110,
		// "20240103" gives false, while "20240104" and any future date give true.
		todayCalendar_old.add(Calendar.DATE, -7);
		java.util.Date old_date = todayCalendar_old.getTime();
		java.util.Date new_date = todayCalendar_s_date.getTime();

		if (new_date.getTime() > old_date.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * s_date 에 dayCnt 만큼 날짜를 더해준 후 일에 해당하는 숫자를 반환한다. 
	 * @param s_date 기준 날짜 (yyyyMMdd 형태)
	 * @param dayCnt 더할 일수
	 * @return 계산된 날짜의 일
	 */
	public static int getAccountsDay(String s_date, int dayCnt) {
		GregorianCalendar todayCalendar = parseCalendar(s_date);
		todayCalendar.add(Calendar.DATE, dayCnt);

		// Only the day of month survives, so 20240130 plus 3 days gives 2. getAccountsDayString
		// returns the zero-padded "02" instead.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		String accountsDayString = formatter.format(todayCalendar.getTime());
		int ret = Integer.parseInt(accountsDayString);

		return ret;
	}

	/**
	 * s_date 에 dayCnt 만큼 날짜를 더해준 후 일에 해당하는 숫자를 문자열로 반환한다.
	 * @param s_date 기준 날짜 (yyyyMMdd 형태)
	 * @param dayCnt 더할 일수
	 * @return 계산된 날짜의 일 문자열 ( dd 형태 )
	 */
	public static String getAccountsDayString(String s_date, int dayCnt) {
		GregorianCalendar todayCalendar = parseCalendar(s_date);
		todayCalendar.add(Calendar.DATE, dayCnt);

		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		String accountsDayString = formatter.format(todayCalendar.getTime());

		return accountsDayString;
	}

	/**
	 * 문자열 형태의 두 날자를 비교한다.
	 * @param date1 날짜
	 * @param date2 날짜
	 * @return boolean : date1이 date2와 같거나 크면 true 를 반환한다.
	 */
	public static boolean equalSmallCompareDate(String date1, String date2) {
		GregorianCalendar cal1 = parseCalendar(date1);
		GregorianCalendar cal2 = parseCalendar(date2);
		java.util.Date d1 = cal1.getTime();
		java.util.Date d2 = cal2.getTime();

		if (d1.getTime() >= d2.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * 문자열 형태의 두 날자를 비교한다.
	 * @param date1 날짜
	 * @param date2 날짜
	 * @return boolean : date1이 date2보다 크면 true 를 반환한다.
	 */
	public static boolean smallCompareDate(String date1, String date2) {
		GregorianCalendar cal1 = parseCalendar(date1);
		GregorianCalendar cal2 = parseCalendar(date2);
		java.util.Date d1 = cal1.getTime();
		java.util.Date d2 = cal2.getTime();

		if (d1.getTime() > d2.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * 문자열 형태의 날자가 두 날짜 대상 기간내에 있는지 여부를 반환
	 * 
	 * @param minDate 비교 시작 날짜
	 * @param maxDate 비교 종료 날짜
	 * @param compareDate 비교 대상 날짜
	 * @return boolean : cal의 날짜 부분이 minDate <= cal <= maxDate의 경우 true 반환
	 */
	public static boolean compareDuring(String minDate, String maxDate,
			String compareDate) {

		GregorianCalendar min = parseCalendar(minDate);
		GregorianCalendar max = parseCalendar(maxDate);
		GregorianCalendar current = parseCalendar(compareDate);
		java.util.Date min_date = min.getTime();
		java.util.Date max_date = max.getTime();
		java.util.Date current_date = current.getTime();

		// Both ends are inclusive. If minDate is after maxDate the result is always false.
		if (min_date.getTime() <= current_date.getTime()
				&& current_date.getTime() <= max_date.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * 특정 날짜로 부터 날짜 계산을 한후 date를 문자열로 리턴한다. 리턴 형태는 yyyyMMdd
	 * 
	 * @param s_date 비교 시작 날짜 
	 * @param dayCnt 날짜 계산 기간(단위:일)
	 * @return 날짜문자열( yyyyMMdd 형태 )  
	 */
	public static String getAccountsDate(String s_date, int dayCnt) {

		GregorianCalendar todayCalendar = parseCalendar(s_date);
		todayCalendar.add(Calendar.DATE, dayCnt);
		return getDate(todayCalendar);
	}
	
	/**
	 * 현재 날짜로 부터 날짜 계산을 한후 date를 문자열로 리턴한다. 리턴 형태는 yyyy-MM-dd
	 * 
	 * @param type 계산 기간(단위(TYPE_DAY,TYPE_MONTH,TYPE_YEAR))
	 * @param cnt 더하거나 뺄 기간의 수
	 * @return 날짜문자열( yyyy-MM-dd 형태 )  
	 */
	public static String getAccountsDate(int type, int cnt) {

		GregorianCalendar todayCalendar = parseCalendar(getDate());
		switch (type) {
		case 0:
			todayCalendar.add(Calendar.YEAR, cnt);
			break;
		case 1:
			// Adding months clamps the day, so January 31 plus one month gives the last day of
			// February.
			todayCalendar.add(Calendar.MONTH, cnt);
			break;
		case 2:
			todayCalendar.add(Calendar.DATE, cnt);
			break;
		}
		return getCalendarDate(todayCalendar);
	}
	
	/**
	 * 현재 달력으로부터 정보를 읽어 해당 년월 (YYYYMM) 구한다.
	 * @return 월문자열( yyyyMM 형태 )  
	 */
	public static String getMonth() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String month = formatter.format(new Date());
		return month;
	}
	
	/**
	 * 현재 달력으로부터 연도정보 만 취득 (즉) YYYY 데이터를 얻는다.
	 * @return 연문자열( YYYY 형태 )  
	 */
	public static String getYear() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		String year = formatter.format(new Date());
		return year;
	}
	
	/**
	 * 현재 달력으로부터 년월일시간 정보를 읽어 해당 시간을 구한다. (YYYYMMDDhhmmss)
	 * @return 날짜시간문자열( yyyyMMddHHmmss 형태 )
	 */
	public static String getDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = formatter.format(new Date());
		return dateTime;
	}

	/**
	 * date 를 이용하여 년월일시간 정보를 읽어 해당 시간을 구한다. (YYYYMMDDhhmmss)
	 * @param date 분석대상 날짜
	 * @return String 날짜시간문자열( yyyyMMddHHmmss 형태 )
	 */
	public static String getDateTime(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = formatter.format(date);
		return dateTime;
	}

	/**
	 * 현재 달력으로부터 년월일 정보를 읽어 해당 날짜를 구한다. (yyyyMMdd)
	 * @return String 날짜문자열( yyyyMMdd 형태 )
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(new Date());
	}

	/**
	 * date 로부터 날짜 정보를 읽어 str 형식으로 해당 날짜를 구한다.(yyyyMMdd)
	 * @param date 날짜 
	 * @return String 날짜문자열( yyyyMMdd 형태 )
	 */
	public static String getDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(date);
	}
	
	/**
	 * 날짜 정보를 읽어 str 형식으로 해당 날짜를 구한다.
	 * @param date 날짜 
	 * @param pattern 원하는 날짜 형식
	 * @return String 날짜문자열
	 */
	public static String getDate(Date date, String pattern) {
		// A null date yields "" instead of an exception. getDate(String, String) does the same for
		// a null string.
		if(date == null){
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}
	
	/**
	 * 날짜 정보를 읽어 str 형식으로 해당 날짜를 구한다.
	 * @param dateStr 날짜 문자열 (yyyyMMdd 형식)
	 * @param pattern 원하는 날짜 형식
	 * @return String 날짜문자열
	 */
	public static String getDate(String dateStr, String pattern) {
		if(dateStr == null){
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		String sDate = formatter.format(parseCalendar(dateStr).getTime());
		return sDate;
	}
	
	/**
	 * 현재 달력으로부터 시간 정보를 읽어 str 형식으로 해당 시간을 구한다. (시 ,분 , 초)
	 * @return 시분초 문자열( HHmmss 형태 )  
	 */
	public static String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
		return formatter.format(new Date());
	}

	/**
	 * 하루가 지났다면 true 를 리턴한다.
	 * @return boolean 하루 지났을경우 true
	 */
	public static boolean changeDate() {
		boolean isChange = false;
		currentDate = getDate();
		// The first call always returns true, because lastDate starts as null.
		if (!currentDate.equals(lastDate)) {
			lastDate = currentDate;
			isChange = true;
		}
		return isChange;
	}

	/**
	 * 한 시간이 지났다면 true 를 리턴한다.
	 * @return boolean 한 시간 지났을경우 true
	 */
	public static boolean changeHour() {
		boolean isChange = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		currentHour = formatter.format(new Date());
		if (!currentHour.equals(lastHour)) {
			lastHour = currentHour;
			isChange = true;
		}
		return isChange;
	}

	/**
	 * 10분이 지났을경우 true 를 리턴한다.
	 * @return boolean 10분 지났을경우 true
	 */
	public static boolean change10Minute() {
		boolean isChange = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		// Keeping 11 of the 12 characters drops the last minute digit, e.g. 202401011237 becomes
		// "20240101123". A change is reported at each ten-minute boundary, not ten minutes after
		// the previous call.
		currentTenMinute = formatter.format(new Date()).substring(0, 11);
		if (!currentTenMinute.equals(lastTenMinute)) {
			lastTenMinute = currentTenMinute;
			isChange = true;
		}
		return isChange;
	}

	/**
	 * s_day 부터 e_day 까지의 기간만큼(단위 일) 숫자로 반환한다.
	 * @param s_day 계산 시작 날짜
	 * @param e_day 계산 종료 날짜
	 * @return 시작날짜부터 종료날짜까지 기간(단위 :일) 
	 */
	public static long duringDate(String s_day, String e_day) {
		GregorianCalendar s_calendar = parseCalendar(s_day);
		GregorianCalendar e_calendar = parseCalendar(e_day);
		java.util.Date s_date = s_calendar.getTime();
		java.util.Date e_date = e_calendar.getTime();
		// Truncating division plus one gives an inclusive count. The same day gives 1, 20240101 to
		// 20240103 gives 3, and 20240103 to 20240101 gives -1.
		long ex = (e_date.getTime() - s_date.getTime()) / (1000 * 60 * 60 * 24);
		ex++;
		return ex;
	}

	/**
	 * date 가 무슨 요일인지 알아보기 위해서 사용되는 함수
	 * @param Year_Month_Day 날짜 (yyyyMMdd 형태)
	 * @return 요일 (Calendar.DAY_OF_WEEK 값)
	 */
	public static int getWeek(String Year_Month_Day) {
		GregorianCalendar s_calendar = parseCalendar(Year_Month_Day);
		// Returns Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
		return s_calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static void main(String args[]) {

		getLastDate();

	}

}
