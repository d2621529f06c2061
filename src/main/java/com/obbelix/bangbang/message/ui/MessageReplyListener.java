/*
 * Volley callback for posting a reply. Success shows a toast with message_reply_success. Failure
 * shows the server's or the error's message when it is non-empty, and otherwise
 * message_reply_fail. The page is held weakly, and no toast is shown once the page or its activity
 * is gone.
 */
package com.obbelix.bangbang.message.ui;

import android.content.Context;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.DanMuResponse;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * The answer to a reply sent to a comment: the user is told whether it was posted.
 */
class MessageReplyListener extends ApiRequest.Callback<DanMuResponse> {

    private final WeakReference<BaseFragment> pageRef;

    MessageReplyListener(BaseFragment page) {
        pageRef = new WeakReference<BaseFragment>(page);
    }

    @Override
    public void onSuccess(DanMuResponse result, int statusCode) {
        show(R.string.message_reply_success, null);
    }

    @Override
    public void onFailure(String msg, int statusCode) {
        show(R.string.message_reply_fail, msg);
    }

    private void show(int textId, String msg) {
        BaseFragment page = pageRef.get();
        Context context = page == null ? null : page.getActivity();
        if (context != null) {
            // A failure with msg "" or null falls back to the fixed text, and success always
            // passes null, so it always shows the success text.
            ToastUtils.show(context, msg != null && msg.length() > 0 ? msg : context.getString(textId));
        }
    }
}
