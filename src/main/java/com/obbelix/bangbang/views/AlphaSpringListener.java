/*
 * Forwards each value of the rebound spring to the dialog it was made for, which sets its fade
 * from it.
 */
package com.obbelix.bangbang.views;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Hands the fade spring's value to the dialog that it animates.
 */
class AlphaSpringListener extends SimpleSpringListener {
    /**
     * Exactly one of the two dialogs is set, depending on the constructor used.
     */
    private ObbelixDialog dialog;
    private ObbelixWebViewDialog webViewDialog;

    AlphaSpringListener(ObbelixDialog dialog) {
        this.dialog = dialog;
    }

    AlphaSpringListener(ObbelixWebViewDialog dialog) {
        this.webViewDialog = dialog;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        float value = (float) spring.getCurrentValue();
        if (dialog != null) {
            dialog.updateAlpha(value);
        } else {
            // Reached only through the web-view constructor, where dialog stays null.
            webViewDialog.setFadeProgress(value);
        }
    }
}
