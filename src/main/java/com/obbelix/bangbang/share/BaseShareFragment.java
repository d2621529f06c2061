/*
 * Base for fragments that show a BottomShareDialog in shareDialog: when the view is destroyed, a
 * showing dialog is cancelled and the reference cleared.
 */
package com.obbelix.bangbang.share;

import com.obbelix.bangbang.base.BaseTitleBarFragment;

public abstract class BaseShareFragment extends BaseTitleBarFragment {
    protected BottomShareDialog shareDialog;

    protected void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
        }
        shareDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissShareDialog();
    }
}
