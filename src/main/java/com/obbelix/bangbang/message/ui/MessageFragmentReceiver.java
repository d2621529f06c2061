/*
 * Routes the message centre's local broadcasts to MessageFragment by action. A comment tip or a
 * comment update refreshes the comment tab, and a notification update refreshes the notification
 * tab. A send-data broadcast stores the ids to reply to and opens the reply box with the
 * commenter's name. A mask broadcast shows or hides the mask view. The fragment is held weakly.
 */
package com.obbelix.bangbang.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The message centre's local broadcasts: new or changed comments and notifications update the
 * tabs' marks, a comment to answer opens the reply box, and the comment page shows or hides the
 * mask.
 */
final class MessageFragmentReceiver extends BroadcastReceiver {

    private final WeakReference<MessageFragment> fragmentRef;

    MessageFragmentReceiver(MessageFragment fragment) {
        fragmentRef = new WeakReference<MessageFragment>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageFragment fragment = fragmentRef.get();
        // Every action is skipped until the fragment's tabStrip exists; after that the other views
        // used below (replyEdit, maskView) are read without null checks.
        if (fragment == null || fragment.tabStrip == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.obbelix.bangbang.broadcast.message_comment_new_tip".equals(action)
                || "com.obbelix.bangbang.broadcast.update_comment_message".equals(action)) {
            fragment.updateCommentTab();
        } else if ("com.obbelix.bangbang.broadcast.update_notification_message".equals(action)) {
            fragment.updateNotificationTab();
        } else if ("com.obbelix.bangbang.broadcast.message_comment_send_data".equals(action)) {
            // The comment and article ids are stored on the fragment before the reply box opens; a
            // missing extra leaves the field null.
            fragment.replyId = intent.getStringExtra("comment_id");
            fragment.replyArticleId = intent.getStringExtra("article_id");
            fragment.showReplyBox(fragment.replyEdit, intent.getStringExtra("comment_name"));
        } else if ("com.obbelix.bangbang.broadcast.message_comment_mask_visible".equals(action)) {
            // A missing mask_flag extra counts as false, which hides the mask.
            fragment.maskView.setVisibility(intent.getBooleanExtra("mask_flag", false) ? View.VISIBLE : View.GONE);
        }
    }
}
