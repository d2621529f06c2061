package com.obbelix.bangbang.comm.utils;

import java.util.Locale;

/**
 * Money amounts, which the server counts in fen, shown in yuan.
 */
public class AmountFormatter {

    /** e.g. 1050 gives "￥10.50". */
    public static String format(int fen) {
        return String.format(Locale.CHINA, "￥%.2f", fen / 100f);
    }
}
