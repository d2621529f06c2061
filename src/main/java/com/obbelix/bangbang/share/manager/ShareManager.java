/*
 * Holds three ShareRequest slots for the whole process, which platform actions fill in execute and
 * read back later. QQ and QZone use the current slot, WeChat uses the pending slot, and Weibo uses
 * the last slot. The single shared instance is created lazily on first access.
 */
package com.obbelix.bangbang.share.manager;

import com.obbelix.bangbang.share.platform.ShareRequest;

public class ShareManager {

    private static ShareManager instance;
    private ShareRequest currentRequest;
    private ShareRequest pendingRequest;
    private ShareRequest lastRequest;

    public ShareManager() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Resets all three slots on the shared instance; ShareFactory.reset calls this.
     */
    public static void clearAll() {
        getInstance().setCurrentRequest(null);
        getInstance().setLastRequest(null);
        getInstance().setPendingRequest(null);
    }

    public void setCurrentRequest(ShareRequest currentRequest) {
        this.currentRequest = currentRequest;
    }

    public void setPendingRequest(ShareRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public ShareRequest getCurrentRequest() {
        return currentRequest;
    }

    public void setLastRequest(ShareRequest lastRequest) {
        this.lastRequest = lastRequest;
    }

    public ShareRequest getPendingRequest() {
        return pendingRequest;
    }

    public ShareRequest getLastRequest() {
        return lastRequest;
    }
}
