package com.common.korenpine.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, used as keys for cached answers.
 */
public class MD5Util {
    private static MD5Util instance;

    public static MD5Util SharedMD5Util() {
        if (instance == null) {
            instance = new MD5Util();
        }
        return instance;
    }

    /**
     * 32-character lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String Md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 16-character form: the middle 16 hex digits (8..24) of the 32-character MD5.
     */
    public String Md5_16(String s) {
        return Md5(s).substring(8, 24);
    }
}
