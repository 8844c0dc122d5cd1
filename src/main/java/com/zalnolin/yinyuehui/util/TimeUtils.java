package com.zalnolin.yinyuehui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times and durations as text.
 */
public class TimeUtils {

    private static final String STAMP = "yyyyMMddHHmmss";

    /**
     * The current time as "yyyyMMddHHmmss" (also used in file names).
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(STAMP, Locale.getDefault()).format(new Date());
    }

    /**
     * A getCurrentTime() value as "yyyy-MM-dd HH:mm"; other text is returned as it is.
     */
    public static String getFormatTime(String time) {
        try {
            Date date = new SimpleDateFormat(STAMP, Locale.getDefault()).parse(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String timeParse(int millis) {
        return formatTime(millis / 1000);
    }

    /**
     * Milliseconds in the given pattern, e.g. "mm:ss".
     */
    public static String formatTime(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
