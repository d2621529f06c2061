package com.obbelix.comm;

import com.obbelix.comm.encrypt.HexUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * String checks and digests of the library layer.
 */
public class StringUtil {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /** Mainland mobile numbers: 11 digits starting with 1 and a network digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Passwords: 6 to 16 letters, digits or ASCII symbols. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

    private static final Random RANDOM = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean checkMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean checkChinese(String s) {
        return s != null && CHINESE.matcher(s).find();
    }

    public static String filterChinese(String s) {
        return s == null ? null : CHINESE.matcher(s).replaceAll("");
    }

    public static boolean isValidPassWord(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null for null. */
    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return HexUtils.encodeHexStr(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random number from min to max, both included. */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
