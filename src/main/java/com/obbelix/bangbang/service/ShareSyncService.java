package com.obbelix.bangbang.service;

import com.obbelix.bangbang.model.TipResult;

/**
 * Holds the latest news of the share feed, which the More tab's badge shows until the share page
 * has been seen.
 */
public class ShareSyncService {
    private static TipResult tipResult;

    public static TipResult getTipResult() {
        return tipResult;
    }

    /** Keeps the news; null once they have been seen. */
    public static void syncShares(TipResult tip) {
        tipResult = tip;
    }
}
