/*
 * Formats a byte count using integer division, for example 1023 gives "1023b", 1536 gives "1kb",
 * and negatives give "0b".
 */
package com.common.korenpine.util;

public class ByteUtil {
    public static String FormatByte(long size) {
        if (size < 1024 && size >= 0)
            return size + "b";
        else if (size >= 1024 && size < 1024 * 1024)
            return (size / 1024) + "kb";
        else if (size >= 1024 * 1024)
            return (size / (1024 * 1024)) + "M";
        else
            return "0b";
    }
}
