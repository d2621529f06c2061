package com.obbelix.bangbang.activity.feed;

/**
 * Hears the server's answer to sharing an answer with more people; like asking for help, success
 * closes the dialog with RESULT_OK.
 */
class ShareAutoResponseListener extends ShareSocialResponseListener {

    ShareAutoResponseListener(ShareSubjectDialogActivity activity, String fid, String aid) {
        super(activity, fid);
    }
}
