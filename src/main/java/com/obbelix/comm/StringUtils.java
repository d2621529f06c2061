package com.obbelix.comm;

import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * The string checks the pages use under this name: StringUtil's, and the ones for accounts,
 * passwords, paths and URLs.
 */
public class StringUtils extends StringUtil {

    /** Account names: 4 to 20 letters, digits or underscores. */
    private static final Pattern ACCOUNT = Pattern.compile("^\\w{4,20}$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    /** Names such as a class name: Chinese, letters, digits and spaces only. */
    private static final Pattern TEXT = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9 ]+$");

    public static boolean notEmpty(String s) {
        return isNotEmpty(s);
    }

    public static boolean notBlank(String s) {
        return isNotBlank(s);
    }

    /** Not blank and not the text "null". */
    public static boolean isValid(String s) {
        return isNotBlank(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isNumeric(String s) {
        return s != null && DIGITS.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return checkMobile(s);
    }

    public static boolean isMobileNumber(String s) {
        return checkMobile(s);
    }

    public static boolean isAccountNumber(String s) {
        return s != null && ACCOUNT.matcher(s).matches();
    }

    public static boolean isPasswordEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isValidPassword(String s) {
        return isValidPassWord(s);
    }

    public static boolean containsChinese(String s) {
        return checkChinese(s);
    }

    public static boolean isValidText(String s) {
        return isNotBlank(s) && TEXT.matcher(s).matches();
    }

    public static boolean isValidUrl(String s) {
        return s != null && URLUtil.isNetworkUrl(s);
    }

    /** A path on this device (absolute or file:), as opposed to a web address. */
    public static boolean isLocalPath(String s) {
        return s != null && (s.startsWith("/") || s.startsWith("file:"));
    }

    public static boolean isLocalFile(String s) {
        return isLocalPath(s);
    }

    /** The form in which a password is sent and stored: its MD5. */
    public static String encodePassword(String password) {
        return md5(password);
    }

    public static String encrypt(String password) {
        return encodePassword(password);
    }

    public static String hash(String s) {
        return md5(s);
    }

    /** Cache key of a text, e.g. an image address. */
    public static String hashKey(String s) {
        return md5(s);
    }

    public static int randomInt(int min, int max) {
        return random(min, max);
    }

    /** s with every character that a file name can't hold replaced by '_'. */
    public static String toFileName(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** URL-encodes s in UTF-8, e.g. for a query parameter. */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
