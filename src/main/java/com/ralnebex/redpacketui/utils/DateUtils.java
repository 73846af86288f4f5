/*
 * Reformats server timestamps for display by parsing with the full pattern and printing with a
 * shorter one that drops the seconds.
 */
package com.ralnebex.redpacketui.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Turns a server date ("yyyy-MM-dd HH:mm:ss") into the shown form "yyyy-MM-dd HH:mm". A
     * date in any other form is shown as it came.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            // The formats are built on each call because SimpleDateFormat is not thread-safe.
            // parse reads from the start of the string, so text after the seconds does not make it
            // fail.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
