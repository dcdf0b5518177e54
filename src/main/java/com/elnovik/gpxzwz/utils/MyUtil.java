/*
 * Static helpers: a mobile-number pattern check, and conversion between Date and "yyyy-MM-dd
 * HH:mm:ss" text, with a new SimpleDateFormat on each call.
 */
package com.elnovik.gpxzwz.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtil {

    /**
     * 手机号：1 开头的 11 位数字，第二位 3-9
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() must cover the whole string, so "13812345678" passes while a leading "+86" or
        // a twelfth digit fails.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转成时间，格式不对时返回 null
     */
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Text after a well-formed date is ignored; the formatter is lenient, so an out-of-range
        // month rolls over into the next year.
        return formatter.parse(strDate, new ParsePosition(0));
    }

    /**
     * 时间转成 "yyyy-MM-dd HH:mm:ss"
     */
    public static String dateToStrLong(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(dateDate);
    }
}
