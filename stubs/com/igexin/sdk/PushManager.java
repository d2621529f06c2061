// Stand-in for the Getui push SDK: there is no push service, so the client never gets an id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    /** No push registration exists, so there is no client id. */
    public String getClientid(Context context) {
        return null;
    }
}
