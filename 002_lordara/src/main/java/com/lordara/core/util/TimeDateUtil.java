/*
 * Reads the current date and time fields and returns each as an int or a string, with the string
 * forms for month, day, hour, minute and second zero-padded to two digits. Each getter builds its
 * own Calendar from Calendar.getInstance(), so values from separate calls can fall on either side
 * of a second or minute boundary and need not match each other. Two methods format a supplied
 * millisecond value instead of the current time. No state is kept between calls.
 */
package com.lordara.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * <PRE>
 * 서버의 시간과 날짜를 관리한다.
 * </PRE>  
 */
public class TimeDateUtil {    

    /**
     * 현재 날짜 및 시간 문자열 추출
     * @return timeString String 
     */
    public String getTimeStr(){
        java.text.DateFormat formatter = DateFormat.getDateTimeInstance();
        // 한국 시간대 적용
        formatter.setTimeZone(new java.util.SimpleTimeZone(9 * 60 * 60 * 1000,"KST"));
        Date dd = new Date();
        String str = formatter.format(dd);
        return str;
    }
    // 주어진 시간을 지정 형식의 문자열로 변환 
    public static String getLocalDateTime(String format, long time)
    {
        // The pattern is applied in the JVM default time zone, so the same time value can print
        // differently on hosts in different zones; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        String strTime = fmt.format(new Date(time));
        return strTime;
    }
    // 년도(문자열) 추출 
    public String getYr() {
        Calendar cal = null;
        int year = 0;
        String result = null;

        cal = Calendar.getInstance() ;
        year = cal.get(Calendar.YEAR) ;
        // The year is not padded, unlike the month, day and time strings.
        result = String.valueOf(year);
        return result;
    }
    // 년도(정수형) 추출 
    public int getYr_i() {
        Calendar cal = null;
        int year = 0;
        cal = Calendar.getInstance() ;
        year = cal.get(Calendar.YEAR) ;
        return year;
    }
    // 월(문자형) 추출 
    public String getMo() {
        Calendar cal = null;
        int month = 0;
        String result = null;
        cal = Calendar.getInstance() ;
        // Calendar.MONTH counts from 0, so March comes back as 2 and is incremented to 3, which
        // getMo then turns into "03".
        month = cal.get(Calendar.MONTH) ;
        month ++ ;
        // A leading zero keeps the value two characters long, e.g. 7 becomes "07".
        if(month < 10) result = "0" + month ;
        else result = String.valueOf(month);

        return result;
    }
    // 월(정수형) 추출 
    public int getMo_i() {
        Calendar cal = null;
        int month = 0;
        cal = Calendar.getInstance() ;
        month = cal.get(Calendar.MONTH) ;
        month ++ ;
        return month;
    }
    // 일(문자형) 추출 
    public String getDd() {
        Calendar cal = null;
        int day = 0;
        String result = null;

        cal = Calendar.getInstance() ;
        day = cal.get(Calendar.DATE) ;
        if(day < 10) result = "0" + day ;
        else result = String.valueOf(day);

        return result;
    }
    // 일(정수형) 추출 
    public int getDd_i() {
        Calendar cal = null;
        int day = 0;
        cal = Calendar.getInstance() ;
        day = cal.get(Calendar.DATE) ;
        return day;
    }
    // 시간(문자열) 추출 
    public String getHr() {
        Calendar cal = null;
        int hour = 0;
        String result = null;

        cal = Calendar.getInstance() ;
        // HOUR_OF_DAY runs from 0 to 23, so afternoon hours come back as 13 and above rather than
        // on a 12-hour clock.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        if(hour < 10) result = "0" + hour ;
        else result = String.valueOf(hour);

        return result; 
    }
    // 시간(정수형) 추출 
    public int getHr_i() {
        Calendar cal = null;
        int hour = 0;
        cal = Calendar.getInstance() ;
        hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour;
    }
    // 분(문자열) 추출 
    public String getMin() {
        Calendar cal = null;
        int minute = 0;
        String result = null;

        cal = Calendar.getInstance() ;
        minute = cal.get(Calendar.MINUTE) ;

        if(minute < 10) result = "0" + minute ;
        else result = String.valueOf(minute);

        return result; 
    }
    // 분(정수형) 추출 
    public int getMin_i() {
        Calendar cal = null;
        int minute = 0;
        cal = Calendar.getInstance() ;
        minute = cal.get(Calendar.MINUTE) ;
        return minute;
    }
    // 초(문자열) 추출 
    public String getSec() {
        Calendar cal = null;
        int second = 0;
        String result = null;

        cal = Calendar.getInstance() ;
        second = cal.get(Calendar.SECOND) ;
        if(second < 10) result = "0" + second ;
        else result = String.valueOf(second);

        return result;
    }
    // 초(정수형) 추출 
    public int getSec_i() {
        Calendar cal = null;
        int second = 0;
        cal = Calendar.getInstance() ;
        second = cal.get(Calendar.SECOND) ;
        return second;
    }
    // 밀리세컨(문자열) 추출 
    public String getMilliSec() {
        Calendar cal = null;
        int millis = 0;
        String result = null;
        cal = Calendar.getInstance() ;
        millis = cal.get(Calendar.MILLISECOND) ;
        // Milliseconds are not padded, so 5 ms gives "5" rather than "005".
        result = String.valueOf(millis);
        return result;
    }
    // 밀리세컨(정수형) 추출 
    public int getMilliSec_i() {
        Calendar cal = null;
        int millis = 0;
        cal = Calendar.getInstance() ;
        millis = cal.get(Calendar.MILLISECOND) ;
        return millis;
    }

/**
 * 특정 시간의 차이를 분과 초로 계산
 * @param startTime
 * @param endTime 
 * @return String 해당날짜의 구간별 경과된 시간
 */
    public String getElapseMin(long startTime, long endTime)
    {
    	long elapseTime = 0;
    	// endTime earlier than startTime gives a negative difference, which formats as a time
    	// before the epoch.
    	elapseTime = endTime - startTime;
    	DateFormat df = null;
    	// The difference is formatted as an instant after the epoch in the default zone, so
    	// minutes wrap at 60: 75,250 ms prints as "01:15 250" in a zone with a whole-hour offset,
    	// while a half-hour offset shifts the minute field by 30.
    	df = new SimpleDateFormat("mm:ss SSS");
    	return df.format(new Date(elapseTime));
    }
}
