package com.obbelix.live;

/**
 * The live-tutoring account state of the signed-in user, as the last live config reported it.
 */
public class GlobalParamsForLive {

    /** Seconds of tutoring bought. */
    public static int gBalance;
    /** Seconds of tutoring that can still be used. */
    public static int gAvailableBalance;
    public static int gBalanceType;
    public static boolean gIsFirstOrder;
}
