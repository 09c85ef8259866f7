/*
 * Delegates to MD5Util.Md5 for non-null input and returns null for null, so callers must handle a
 * null result before sending it.
 */
package com.common.korenpine.util;

/**
 * Password encoding before it leaves the device.
 */
public class CryptUtil {

    /**
     * Plain MD5 of the UTF-8 password as 32 lower-case hex digits, e.g. "123456" gives
     * "e10adc3949ba59abbe56e057f20f883e". This is what the server receives as pwdMd5/oldPassMd5.
     */
    public static String encryptMD5(String str) {
        if (str == null) {
            return null;
        }
        return MD5Util.Md5(str);
    }
}
