/*
 * Static helpers that turn calendars, millisecond counts and date strings into display text and
 * back, using SimpleDateFormat. The Calendar parse and format methods fix Locale.ENGLISH and throw
 * ParseException, and the ISO, conversion and formatDate methods are thin chains of them.
 * formatTimeDifference and reformatDate use the default locale instead and return an empty string
 * on any failure. No state is shared between calls.
 */
package com.solritec.homeshiftingsVendor.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{

    /**
     * Compares only day, month and year with now: 0 for the same calendar day, otherwise 1 when
     * the calendar is after the current instant and -1 when before, so any time later today still
     * gives 0.
     */
    public static int compareToToday(Calendar calendar)
    {
        Calendar today = Calendar.getInstance();

        if (today.get(Calendar.DATE) == calendar.get(Calendar.DATE)
                && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
        {
            return 0;
        }
        else if (today.before(calendar))
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Splits millis into days, hours, minutes and seconds and prints the units from the largest
     * non-zero one down, each padded to two digits: 3,725,000 ms is 1 h 2 min 5 s, giving
     * "01:02:05", while 5,000 ms gives just "05".
     */
    public static String formatDuration(long millis)
    {

        long inMilli = millis;

        long days = inMilli / (1000 * 60 * 60 * 24);
        inMilli = inMilli % (1000 * 60 * 60 * 24);

        long hours = inMilli / (1000 * 60 * 60);
        inMilli = inMilli % (1000 * 60 * 60);

        long min = inMilli / (1000 * 60);
        inMilli = inMilli % (1000 * 60);

        long seconds = inMilli / 1000;

        String finalString = "";

        finalString += ((seconds < 10) ? "0" : "") + seconds;

        // Smaller units stay once a larger one is present, so exactly one hour prints "01:00:00".
        if (min > 0 || hours > 0 || days > 0)
        {
            finalString = ((min < 10) ? "0" : "") + min + ":" + finalString;

            if (hours > 0 || days > 0)
            {
                finalString = ((hours < 10) ? "0" : "") + hours + ":" + finalString;

                if (days > 0)
                {
                    finalString = ((days < 10) ? "0" : "") + days + ":" + finalString;

                }
            }
        }

        return finalString;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatCurrentDate(String dateFormat)
    {
        // Uses the default locale and the current time.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String currentDateandTime = sdf.format(new Date());

        return currentDateandTime;
    }

    /**
     * Subtracts millis from the parsed date and reports the gap in its single largest unit: 90
     * minutes gives "1 hr", 2 days gives "2 Days". A date before millis falls to the minute branch
     * with a negative count, and an unparseable string ends as an empty result.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimeDifference(String dateString,
											  String pattern, long millis)
    {

        String finalString = "";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);

            Date dateRequested = null;

            try
            {
                dateRequested = sdf.parse(dateString);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            long inMilli = dateRequested.getTime() - millis;

            long days = inMilli / (1000 * 60 * 60 * 24);
            inMilli = inMilli % (1000 * 60 * 60 * 24);

            long hours = inMilli / (1000 * 60 * 60);
            inMilli = inMilli % (1000 * 60 * 60);

            long min = inMilli / (1000 * 60);

            if (days > 0)
            {
                finalString = days + " Day" + ((days > 1) ? "s" : "");

            }
            else if (hours > 0)
            {

                finalString = hours + " hr" + ((hours > 1) ? "s" : "");

            }
            else
            {
                finalString = min + " min" + ((min > 1) ? "s" : "");
            }

        }
        catch (Exception e)
        {
        }

        return finalString;

    }

    /**
     * If parsing fails, formatting the null date throws, and the outer catch returns an empty
     * string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String reformatDate(String dateString, String fromFormat,
									  String toFormat)
    {

        String finalString = "";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);

            Date dateRequested = null;

            try
            {
                dateRequested = sdf.parse(dateString);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            sdf = new SimpleDateFormat(toFormat);
            finalString = sdf.format(dateRequested);

        }
        catch (Exception e)
        {
        }

        return finalString;

    }

    /**
     * Locale.ENGLISH keeps month and weekday names in English whatever the device locale.
     */
    public static String formatCalendar(String format, Calendar calendar)
    {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime());
    }

    public static Calendar parseCalendar(String dateString, String pattern) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();

        // parse with pattern
        calendar.setTime(sdf.parse(dateString));

        return calendar;

    }

    public static String formatIsoDate(String outPattern, String isoDate) throws ParseException
    {
        Calendar calendar = parseIsoCalendar(isoDate);

        return formatCalendar(outPattern, calendar);
    }

    /**
     * The result pattern comes before the input pattern in the arguments.
     */
    public static String convertDateFormat(String inputDate,
                                           String resultPattern, String inPattern) throws ParseException
    {
        Calendar calendar = parseCalendar(inputDate, inPattern);

        return formatCalendar(resultPattern, calendar);
    }

    public static String formatDate(String format, Calendar calendar)
    {
        return formatCalendar(format, calendar);
    }

    public static Calendar parseIsoCalendar(String isoDate) throws ParseException
    {
        // The Z letter expects a numeric offset such as +0530 after the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(sdf.parse(isoDate));

        return calendar;
    }

    /**
     * Replaces a trailing "Z" with "GMT-00:00". Otherwise it inserts "GMT" before the last five
     * characters, so "10:00:00+0530" becomes "10:00:00GMT+0530", and "+0000" becomes "+00:00".
     * Input shorter than five characters makes substring throw.
     */
    public static String normalizeIsoTimezone(String isoDate)
    {

        String finalDate = "";

        if (isoDate.endsWith("Z"))
        {
            finalDate = isoDate.substring(0, isoDate.length() - 1) + "GMT-00:00";
        }
        else
        {
            int inset = 5;
            finalDate = isoDate.substring(0, isoDate.length() - inset)
                    + "GMT"
                    + isoDate.substring(isoDate.length() - inset,
                    isoDate.length());
            finalDate = finalDate.replace("+0000", "+00:00");
        }

        return finalDate;
    }
}
