package com.common.korenpine.util;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Display forms of counts and sizes.
 */
public class StringUtil {

    /**
     * Counts below 10,000 as they are; larger ones in units of 万 (10,000) or 亿 (100,000,000)
     * with one decimal, e.g. 12345 gives "1.2万". Null gives "0".
     */
    public static String formatNumberCount(Context context, Number count) {
        long n = count == null ? 0 : count.longValue();
        if (n < 10000L) {
            return String.valueOf(n);
        } else if (n < 100000000L) {
            return String.format(Locale.US, "%.1f万", n / 10000.0);
        }
        return String.format(Locale.US, "%.1f亿", n / 100000000.0);
    }

    public static String formatCollectCount(Context context, Number count) {
        return formatNumberCount(context, count);
    }

    public static String formatSupportCount(Context context, Number count) {
        return formatNumberCount(context, count);
    }

    public static String formatViewedCount(Context context, Number count) {
        return formatNumberCount(context, count);
    }

    /** Byte count in the system's short form, e.g. "1.50 MB". */
    public static String formatDataSize(Context context, double size) {
        return Formatter.formatFileSize(context, (long) size);
    }
}
