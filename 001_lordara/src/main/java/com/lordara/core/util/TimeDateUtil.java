/*
 * Reads the current date and time as separate fields, each either as a zero-padded string or as an
 * int, and formats timestamps and elapsed spans. Every getter calls Calendar.getInstance on its
 * own, so several getters called in a row may read different instants, for example across
 * midnight.
 */
package com.lordara.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class TimeDateUtil
{
    public String getTimeStr()
    {
        // Formats now with the platform's default date-time style and locale, but in a fixed zone
        // nine hours ahead of UTC: 1000*60*60*9 = 32,400,000 ms, with no daylight saving.
        DateFormat df = DateFormat.getDateTimeInstance();
        df.setTimeZone(new SimpleTimeZone(1000 * 60 * 60 * 9, "KST"));

        return df.format(new java.util.Date());
    }

    public static String getLocalDateTime(String target, long time)
    {
        // target is a SimpleDateFormat pattern; time is milliseconds since the epoch, shown in the
        // JVM's default time zone.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(target);

        return simpledateformat.format(new java.util.Date(time));
    }

    public String getYr()
    {
        Calendar today = Calendar.getInstance();

        return String.valueOf(today.get(Calendar.YEAR));
    }

    public int getYr_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.YEAR);
    }

    public String getMo()
    {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3, padded to "03".
        int      tmp   = today.get(Calendar.MONTH) + 1;

        if(tmp < 10)
        {
            return "0" + tmp;
        }
        else
        {
            return String.valueOf(tmp);
        }
    }

    public int getMo_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.MONTH) + 1;
    }

    public String getDd()
    {
        Calendar today = Calendar.getInstance();
        int      tmp   = today.get(Calendar.DATE);

        if(tmp < 10)
        {
            return "0" + tmp;
        }
        else
        {
            return String.valueOf(tmp);
        }
    }

    public int getDd_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.DATE);
    }

    public String getHr()
    {
        Calendar today = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour clock, 0 to 23, so 9 PM gives "21".
        int      tmp   = today.get(Calendar.HOUR_OF_DAY);

        if(tmp < 10)
        {
            return "0" + tmp;
        }
        else
        {
            return String.valueOf(tmp);
        }
    }

    public int getHr_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.HOUR_OF_DAY);
    }

    public String getMin()
    {
        Calendar today = Calendar.getInstance();
        int      tmp   = today.get(Calendar.MINUTE);

        if(tmp < 10)
        {
            return "0" + tmp;
        }
        else
        {
            return String.valueOf(tmp);
        }
    }

    public int getMin_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.MINUTE);
    }

    public String getSec()
    {
        Calendar today = Calendar.getInstance();
        int      tmp   = today.get(Calendar.SECOND);

        if(tmp < 10)
        {
            return "0" + tmp;
        }
        else
        {
            return String.valueOf(tmp);
        }
    }

    public int getSec_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.SECOND);
    }

    public String getMilliSec()
    {
        Calendar today = Calendar.getInstance();

        // Not padded, unlike the other string getters: 7 ms gives "7", not "007".
        return String.valueOf(today.get(Calendar.MILLISECOND));
    }

    public int getMilliSec_i()
    {
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.MILLISECOND);
    }

    public String getElapseMin(long start, long end)
    {
        // Formats the span end - start as if it were a date, so only minutes, seconds and
        // milliseconds appear and whole hours are dropped: 3,725,000 ms (1 h 2 min 5 s) gives
        // "02:05 000" when the default zone's offset is a whole number of hours.
        SimpleDateFormat df = new SimpleDateFormat("mm:ss SSS");

        return df.format(new java.util.Date(end - start));
    }
}
