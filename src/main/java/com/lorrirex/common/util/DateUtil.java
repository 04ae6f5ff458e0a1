/*
 * Parses timestamps from text and formats dates with a given pattern.
 */
package com.lorrirex.common.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * Reads milliseconds since 1970 ("1700000000000") or "yyyy-MM-dd HH:mm:ss[.fff]"; gives null
     * for empty or unreadable text.
     */
    public static Timestamp parseTimestamp(String text) {
        if (Util.isNullOrEmpty(text)) {
            return null;
        }
        try {
            // Only digits with an optional leading minus reach Long.parseLong. A number too big
            // for long throws NumberFormatException, which is an IllegalArgumentException, so it
            // yields null.
            if (text.matches("-?\\d+")) {
                return new Timestamp(Long.parseLong(text));
            }
            return Timestamp.valueOf(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String formatDate(Date date, SimpleDateFormat format) {
        return format.format(date);
    }
}
