// Stand-in for the vendor's digest helper: MD5 and SHA-256 computed with java.security.
package com.au.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /** MD5 of the bytes as 32 lower-case hex digits. */
    public static String digest(byte[] data) {
        return hex(messageDigest("MD5").digest(data));
    }

    /** SHA-256 of the UTF-8 text as 64 lower-case hex digits. */
    public static String digest256(String text) {
        try {
            return hex(messageDigest("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static MessageDigest messageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
