package com.obbelix.comm.encrypt;

/**
 * Hex text of bytes, two lower-case digits a byte.
 */
public class HexUtils {

    public static String encodeHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
