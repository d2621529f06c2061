/*
 * Shared base for the main page's tab fragments: subclasses supply onPageReady, and each page gets
 * a tag from its class name, a profile-changed broadcast and a back-key handler. Pressing back on
 * a live page opens a two-button confirm dialog instead of leaving at once, while other keys go on
 * to BaseFragment's onKeyDown.
 */
package com.obbelix.bangbang.home.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.AccountLogout;

public abstract class BaseMainFragment extends BaseFragment {

    public abstract void onPageReady();

    /**
     * The tag the main page files this tab page under: its class's simple name.
     */
    public String getTagText() {
        return getClass().getSimpleName();
    }

    /**
     * The user's profile was saved: pages that show it reload it.
     */
    public void refreshUserInfo() {
        // The broadcast carries no extras, so receivers learn only that the profile changed and
        // get none of its data from it.
        sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.userinfo_updated"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back is consumed only while the page is alive; on a destroyed page the method returns
        // false, so the press falls through to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isPageDestroyed()) {
                obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.tips_logout_transient_hit), null, false);
                obbelixDialog.show();
                obbelixDialog.hideMessageView();
                obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20),
                        (int) getResources().getDimension(R.dimen.dp25), (int) getResources().getDimension(R.dimen.dp20), 0);
                obbelixDialog.setLeftButtonText(getString(R.string.tips_exit_stay));
                obbelixDialog.setRightButtonText(getString(R.string.tips_exit_sure));
                obbelixDialog.setLeftButtonPositive(true);
                obbelixDialog.setRightButtonPositive(false);
                obbelixDialog.setCancelable(false);
                // Confirm path: the dialog is dismissed first, then the activity is finished, and
                // AccountLogout.logout runs with the application context, which outlives the
                // finished activity.
                obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog(false);
                        finishActivity();
                        AccountLogout.logout(getApplicationContext());
                    }
                });
                // The stay button only closes the dialog and leaves the page as it was.
                obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog(true);
                    }
                });
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
