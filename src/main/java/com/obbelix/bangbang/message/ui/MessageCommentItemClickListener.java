/*
 * Handles a tap on a comment row. It records the position as the fragment's selectedPosition, then
 * marks an unread message (status 0) as read by setting status 1 and saving it through
 * MessageDBHelper. It also refreshes the list and broadcasts the comment-tip action so the tab
 * mark updates, then opens the fragment's popup anchored on the list. A message already read skips
 * the save and the broadcast.
 */
package com.obbelix.bangbang.message.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.db.MessageDBHelper;

import java.lang.ref.WeakReference;

/**
 * A tap on a comment marks it read (the comments tab's mark is updated) and opens the popup of
 * what can be done with it.
 */
final class MessageCommentItemClickListener implements AdapterView.OnItemClickListener {

    private final WeakReference<MessageCommentFragment> fragmentRef;

    MessageCommentItemClickListener(MessageCommentFragment fragment) {
        fragmentRef = new WeakReference<MessageCommentFragment>(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageCommentFragment fragment = fragmentRef.get();
        // Ignores taps once the fragment is gone or detached, and ignores positions beyond the
        // list.
        if (fragment == null || fragment.getActivity() == null || position >= fragment.messages.size()) {
            return;
        }
        // Set before showPopup runs, so the popup sees this row's position.
        fragment.selectedPosition = position;
        MessageBean message = fragment.messages.get(position);
        if (message.getStatus() == 0) {
            message.setStatus(1);
            MessageDBHelper.getInstance().update(message);
            fragment.adapter.notifyDataSetChanged();
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(
                    new Intent("com.obbelix.bangbang.broadcast.message_comment_new_tip"));
        }
        fragment.showPopup(parent);
    }
}
