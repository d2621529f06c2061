/*
 * TimerTask that, when the timer fires, posts to the view's queue and there asks
 * InputMethodManager to show the soft keyboard for that view. The view is held strongly and the
 * fragment weakly.
 */
package com.obbelix.bangbang.message.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Opens the soft keyboard for the reply box's view, on the view's own thread.
 */
final class ShowKeyboardTask extends TimerTask {

    private final WeakReference<MessageFragment> fragmentRef;
    private final View view;

    ShowKeyboardTask(MessageFragment fragment, View view) {
        fragmentRef = new WeakReference<MessageFragment>(fragment);
        this.view = view;
    }

    @Override
    public void run() {
        // The timer runs the task on its own thread, so the call is moved onto the view's thread
        // by posting.
        view.post(new Runnable() {
            @Override
            public void run() {
                MessageFragment fragment = fragmentRef.get();
                // Skips the call when the fragment is collected or detached, because the system
                // service is taken from its activity.
                if (fragment != null && fragment.getActivity() != null) {
                    InputMethodManager manager = (InputMethodManager) fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
                    // decline to show it.
                    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
