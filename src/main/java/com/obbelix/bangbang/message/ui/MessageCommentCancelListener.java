/*
 * Click listener that calls cancelDialog(false) on the comment fragment. It holds the fragment
 * weakly, so a dialog button that is still pending does not keep a destroyed page alive.
 */
package com.obbelix.bangbang.message.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Closes the comment page's delete dialog.
 */
class MessageCommentCancelListener implements View.OnClickListener {

    /**
     * Package-private so that the delete listener subclass can reach the same reference.
     */
    final WeakReference<MessageCommentFragment> fragmentRef;

    MessageCommentCancelListener(MessageCommentFragment fragment) {
        fragmentRef = new WeakReference<MessageCommentFragment>(fragment);
    }

    @Override
    public void onClick(View v) {
        MessageCommentFragment fragment = fragmentRef.get();
        // Does nothing once the fragment has been collected or is detached from its activity.
        if (fragment != null && fragment.getActivity() != null) {
            fragment.cancelDialog(false);
        }
    }
}
