/*
 * Formats and parses date-time text built on the yyyy-MM-dd HH:mm:ss pattern. Each method creates
 * its own SimpleDateFormat with the default locale and time zone, so calls share no formatter
 * state. Text is parsed in that form and then rewritten, either without seconds or with a weekday,
 * and two such strings can be compared as instants.
 */
package com.zalravia.zjyg.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    public static Date getCurrentDate() { //获取当前日期时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        return calendar.getTime();
    }

    public static String formatDateWithWeek(Date date) { //日期时间格式化
        // EEE inserts the abbreviated weekday name in the default locale, so the output changes
        // with the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(EEE) HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }
    public static String formatDateStandard(Date date) { //日期时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static Date convertStringToDate(String standardDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Throws ParseException when the start of the text does not match the pattern.
        return sdf.parse(standardDate);
    }

    public static String convertToNoSec(String standardDate) {
        try {
            Date date = convertStringToDate(standardDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            standardDate = sdf.format(date);
        } catch (ParseException e) {
            // On a parse failure the error is logged and the input string is returned unchanged,
            // so callers still get text back.
            Log.e(TAG, e.toString());
        }
        return standardDate;
    }

    public static String convertToWithWeek(String standardDate) {
        try {
            Date date = convertStringToDate(standardDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(EEE) HH:mm:ss", Locale.getDefault());
            standardDate = sdf.format(date);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
        }
        return standardDate;
    }

    public static boolean compareDate(String startTime,String overTime){
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            long start = sdf.parse(startTime).getTime();
            long over = sdf.parse(overTime).getTime();
            // True when start is not after over; equal instants give a difference of 0 and count
            // as true. A parse failure of either string leaves the result false.
            if(start -over <= 0)
                result = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
