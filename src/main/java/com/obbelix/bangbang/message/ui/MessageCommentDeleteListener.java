/*
 * Click listener for the delete choice. It removes the message at the stored position from
 * MessageStore and from the fragment's list, refreshes the adapter and the empty view, and
 * broadcasts the comment-tip action locally. It then closes the dialog through the parent class's
 * onClick.
 */
package com.obbelix.bangbang.message.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.db.MessageStore;

/**
 * Deletes the comment the dialog was opened for, from the store and the list, and closes the
 * dialog; the comments tab's mark is updated.
 */
final class MessageCommentDeleteListener extends MessageCommentCancelListener {

    /**
     * Fixed when the listener is built; the size check below only keeps it inside the current
     * list.
     */
    private final int position;

    MessageCommentDeleteListener(MessageCommentFragment fragment, int position) {
        super(fragment);
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageCommentFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null && position < fragment.messages.size()) {
            MessageBean message = fragment.messages.get(position);
            MessageStore.getInstance().deleteMessage(fragment.getActivity(), message.getMsgId());
            // Removes the message by object, the same one just fetched by position.
            fragment.messages.remove(message);
            fragment.adapter.notifyDataSetChanged();
            fragment.updateEmptyView();
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(
                    new Intent("com.obbelix.bangbang.broadcast.message_comment_new_tip"));
        }
        // Runs even when the deletion was skipped, so the dialog always closes.
        super.onClick(v);
    }
}
