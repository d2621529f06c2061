// Stand-in for Hyphenate chat: client options (kept, though no server reads them).
package com.hyphenate.chat;

public class EMOptions {

    String appKey;
    boolean acceptInvitationAlways;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAcceptInvitationAlways(boolean accept) {
        this.acceptInvitationAlways = accept;
    }
}
