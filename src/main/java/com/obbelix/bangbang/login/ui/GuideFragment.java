/*
 * Guide screen shown before sign-in. Its button leads to the phone login page. Any key press
 * instead opens an exit dialog whose right button finishes the activity and logs the account out.
 * Button clicks go through onClick to goToLogin, which records analytics and a user event before
 * navigating. The dialog is kept in the inherited obbelixDialog field and is built only while the
 * page is not destroyed.
 */
package com.obbelix.bangbang.login.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.AccountLogout;
import com.obbelix.bangbang.login.R;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    private Button loginButton;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against a
        // container; the lint suppression above covers this.
        rootView = inflater.inflate(R.layout.login_guide_fragment, null);
        loginButton = (Button) rootView
                .findViewById(R.id.login_guide_submit_btn);
        loginButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getPageCode() {
        // Fires the guide page-view analytics event on every call, and the returned page code
        // differs from that event name.
        MobclickAgent.onEvent(getApplicationContext(), "login_guide_pv");
        return "login_pv";
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.drawable.login_bg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code, not just back, opens the exit dialog, and returning true consumes the
        // event so default handling never runs.
        showExitDialog();

        return true;
    }

    private void showExitDialog() {

        if (!isPageDestroyed()) {
            obbelixDialog = new CommObbelixDialog(getActivity(),
                    getString(R.string.tips_logout_transient_hit), null, false);
            obbelixDialog.show();
            obbelixDialog.hideMessageView();
            obbelixDialog.setTitleViewPadding(
                    (int) getResources().getDimension(
                            R.dimen.dp20),
                    (int) getResources().getDimension(
                            R.dimen.dp25),
                    (int) getResources().getDimension(
                            R.dimen.dp20), 0);
            obbelixDialog.setLeftButtonText(getString(R.string.tips_exit_stay));
            obbelixDialog.setRightButtonText(getString(R.string.tips_exit_sure));
            // Stay (left) is styled positive and exit (right) is not; setCancelable(false) leaves
            // these two buttons as the only way to close it.
            obbelixDialog.setLeftButtonPositive(true);
            obbelixDialog.setRightButtonPositive(false);
            obbelixDialog.setCancelable(false);
            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismiss, then finish the activity, then log out with the application
                    // context, which outlives the finished activity.
                    cancelDialog(false);
                    finishActivity();
                    AccountLogout.logout(getApplicationContext());
                }
            });
            obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDialog(true);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Returns early when ViewUtil.isFastDoubleClick reports true, so that click does not
        // navigate.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.login_guide_submit_btn) {
            goToLogin();
        }
    }

    private void goToLogin() {
        MobclickAgent.onEvent(getApplicationContext(), "login_click");
        UserEventHandler.addEvent(new UserEvent("login_click"));

        // The login page gets status_relogin true and source set to this class's simple name,
        // GuideFragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("status_relogin", true);
        bundle.putString("source",
                GuideFragment.class.getSimpleName());

        // The target page is addressed by LoginPhoneFragment's simple name, with no transition
        // animation.
        gotoPage(LoginPhoneFragment.class.getSimpleName(), bundle, CoreAnim.none,
                false);
    }
}
