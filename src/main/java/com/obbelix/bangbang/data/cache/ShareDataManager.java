package com.obbelix.bangbang.data.cache;

import com.obbelix.bangbang.model.Share;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The classmates' shares that the homework radar has loaded, kept while the app runs, newest
 * first, for pages of 30 before the server is asked: shared answers (they name their answer, aid)
 * and requests for help (named by sid only).
 */
public class ShareDataManager {
    private static final ShareDataManager instance = new ShareDataManager();
    private static final int PAGE = 30;

    private final List<Share> autoShares = new ArrayList<Share>();
    private final List<Share> socialShares = new ArrayList<Share>();

    public static ShareDataManager getInstance() {
        return instance;
    }

    private static boolean isAuto(Share share) {
        return StringUtils.isNotEmpty(share.getAid());
    }

    /** Keeps the share, in place of the one with its id. */
    public synchronized void saveShare(Share share) {
        List<Share> shares = isAuto(share) ? autoShares : socialShares;
        Share kept = find(shares, isAuto(share) ? share.getAid() : share.getSid());
        if (kept != null) {
            shares.remove(kept);
        }
        shares.add(share);
        Collections.sort(shares, new Comparator<Share>() {
            @Override
            public int compare(Share lhs, Share rhs) {
                return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
            }
        });
    }

    public synchronized void clearAutoShares() {
        autoShares.clear();
    }

    public synchronized void clearSocialShares() {
        socialShares.clear();
    }

    /** The kept share with this aid (a shared answer) or sid (a request for help). */
    public synchronized Share queryShare(String id) {
        Share share = find(autoShares, id);
        return share != null ? share : find(socialShares, id);
    }

    public synchronized List<Share> loadCachedAutoShares() {
        return page(autoShares, -1);
    }

    public synchronized List<Share> loadCachedSocialShares() {
        return page(socialShares, -1);
    }

    /** The kept shared answers after the one with lastAid, up to 30. */
    public synchronized List<Share> loadAutoSharesBefore(String lastAid) {
        return after(autoShares, lastAid);
    }

    /** The kept requests for help after the one with lastSid, up to 30. */
    public synchronized List<Share> loadSocialSharesBefore(String lastSid) {
        return after(socialShares, lastSid);
    }

    private static Share find(List<Share> shares, String id) {
        for (Share share : shares) {
            if (id != null && (id.equals(share.getAid()) || id.equals(share.getSid()))) {
                return share;
            }
        }
        return null;
    }

    /** Up to 30 shares after the one with the id; none when it isn't kept. */
    private static List<Share> after(List<Share> shares, String id) {
        Share cursor = find(shares, id);
        return cursor == null ? new ArrayList<Share>() : page(shares, shares.indexOf(cursor));
    }

    private static List<Share> page(List<Share> shares, int index) {
        List<Share> page = new ArrayList<Share>();
        for (int i = index + 1; i < shares.size() && page.size() < PAGE; i++) {
            page.add(shares.get(i));
        }
        return page;
    }
}
