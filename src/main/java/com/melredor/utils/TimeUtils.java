/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss text in the default time zone.
 */
package com.melredor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 毫秒时间转为文字
     */
    public static String getTime(long timeInMillis) {
        // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent callers
        // apart.
        return new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.CHINA).format(new Date(timeInMillis));
    }

    public static String getCurrentTimeInString() {
        return getTime(System.currentTimeMillis());
    }
}
