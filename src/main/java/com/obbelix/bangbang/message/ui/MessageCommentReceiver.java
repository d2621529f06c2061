/*
 * Broadcast receiver that calls loadMessages on the comment fragment for the
 * update_comment_message action. It holds the fragment weakly.
 */
package com.obbelix.bangbang.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Reloads the comment list when the stored comments change.
 */
final class MessageCommentReceiver extends BroadcastReceiver {

    private final WeakReference<MessageCommentFragment> fragmentRef;

    MessageCommentReceiver(MessageCommentFragment fragment) {
        fragmentRef = new WeakReference<MessageCommentFragment>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageCommentFragment fragment = fragmentRef.get();
        // Other actions are ignored, and so are broadcasts that arrive while the fragment's
        // adapter is still null.
        if (fragment != null && fragment.adapter != null
                && "com.obbelix.bangbang.broadcast.update_comment_message".equals(intent.getAction())) {
            fragment.loadMessages();
        }
    }
}
