/*
 * One static check for phone input. Surrounding whitespace is trimmed, null gives false, and the
 * rest must match the whole pattern, so 10 or 12 digits fail.
 */
package com.common.korenpine.util;

import java.util.regex.Pattern;

/**
 * Input checks for the login and registration forms.
 */
public class CheckUtil {
    /** Mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean PhoneNumberCheck(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}
