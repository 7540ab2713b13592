/*
 * Formats a date with the given pattern in the default locale, using a new formatter on each call.
 */
package com.velrotor.reader.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
