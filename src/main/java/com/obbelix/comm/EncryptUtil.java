package com.obbelix.comm;

import android.util.Base64;

import com.obbelix.comm.encrypt.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and the encoding of stored records.
 */
public class EncryptUtil {

    /** Lower-case hex SHA-1 of the bytes. */
    public static String encryptSHA1(byte[] data) {
        try {
            return HexUtils.encodeHexStr(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A plain stored record in the encoded form that ObbelixEncryptHandler reads back
     * (Base64 without line breaks).
     */
    public static byte[] soEncryptValue(byte[] plain) {
        return Base64.encode(plain, Base64.NO_WRAP);
    }
}
