// Stand-in for Hyphenate chat: an image message's content; with no server it has no remote copy.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;

    public EMImageMessageBody(File image) {
        this.localUrl = image.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return null;
    }

    public String getSecret() {
        return null;
    }
}
