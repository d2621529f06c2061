package com.obbelix.bangbang.views;

/**
 * Closes the dialog of a page's close() call, on the UI thread.
 */
class CloseRunnable implements Runnable {
    private final ObbelixWebViewDialog.CloseBridge bridge;

    CloseRunnable(ObbelixWebViewDialog.CloseBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.dialog.dismiss();
    }
}
