/*
 * Base for the app's page fragments. It logs each lifecycle step and owns the page's root view,
 * one loading dialog and one message dialog. It also tracks whether the page's view has been torn
 * down. The pageDestroyed flag is set in onDestroyView and cleared in onActivityCreated; it gates
 * dialog handling and local receiver registration, so no dialog is shown or dismissed against a
 * dead view. Requests started through startHttpInCancel keep their cancel handles in a list that
 * httpCancels() cancels and empties together. Broadcast helpers use the in-process
 * LocalBroadcastManager unless the caller asks for the activity's own registration.
 */
package com.obbelix.bangbang.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommLoadingDialog;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.BaseHttpRequest;
import com.obbelix.comm.web.core.HttpCancel;
import com.obbelix.pluginbase.corepage.CorePageFragment;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class BaseFragment extends CorePageFragment {
    private static final String logTag = BaseFragment.class.getSimpleName();
    protected View rootView;
    protected CommLoadingDialog loadingDialog;
    protected CommObbelixDialog obbelixDialog;
    /**
     * False while the view exists. It is set true in onDestroyView and reset in onActivityCreated,
     * so a fragment that returns from the back stack with a new view is live again.
     */
    private boolean pageDestroyed = false;

    // 通过startHttpInCancel发起的请求，可统一取消
    private LinkedList<HttpCancel> httpCancels;

    public BaseFragment() {
        // Created here so startHttpInCancel can add to it without a null check.
        httpCancels = new LinkedList<HttpCancel>();
        BBLog.d(logTag, this + " instance");
    }

    /**
     * Uses the application's input method service, so it works even after getActivity() returns
     * null. rootView is needed only for its window token, and without it nothing happens.
     */
    private void hideSoftInput() {
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) ObbelixApplication
                    .getInstance().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // 隐藏键盘
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected Context getApplicationContext() {
        // Falls back to the application instance so callers get a context even while the fragment
        // is detached.
        return getActivity() != null ? getActivity().getApplicationContext() : ObbelixApplication.getInstance().getApplicationContext();
    }

    // The activity of the page, under the names that the pages use.
    public FragmentActivity getPageContext() {
        return getActivity();
    }

    public FragmentActivity getHostContext() {
        return getActivity();
    }

    public FragmentActivity getFragmentContext() {
        return getActivity();
    }

    public FragmentActivity getActivityContext() {
        return getActivity();
    }

    public FragmentActivity getRequestContext() {
        return getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity getPageActivity() {
        return getActivity();
    }

    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Context requireAppContext() {
        return getApplicationContext();
    }

    /**
     * The activity, or the application context while detached.
     */
    public Context getContextSafely() {
        return getActivity() != null ? getActivity() : getApplicationContext();
    }

    public void cancelDialog(boolean jumpBack) {
        // Returns without touching the field once the page is destroyed or its activity is
        // finishing.
        if (isPageDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if ((null != obbelixDialog) && (obbelixDialog.isShowing())) {
            obbelixDialog.dismiss(jumpBack);
        }
        // The field is cleared even when the dialog was not showing, so the next dialog is always
        // a fresh instance.
        obbelixDialog = null;
    }

    public void cancelLoadingDialog() {
        if (isPageDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if ((null != loadingDialog) && (loadingDialog.isShowing())) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    protected abstract String getPageCode();

    /**
     * Default background set on rootView in onActivityCreated; subclasses override it to change
     * the page's background.
     */
    protected int getRootViewBackgroundResource() {
        return ResManager.color.view_bg_1;
    }

    protected void httpCancels() {
        if (null == httpCancels || httpCancels.isEmpty()) {
            return;
        }

        HttpCancel cancel;
        for (Iterator<HttpCancel> iterator = httpCancels.iterator(); iterator
                .hasNext(); ) {
            cancel = iterator.next();

            // Null handles are skipped, but the clear below drops them along with the rest.
            if (null == cancel)
                continue;

            ObbelixWebLoader.cancle(cancel);
        }
        // Clearing lets the same list collect handles for later requests after a cancel.
        httpCancels.clear();
    }

    /**
     * A dialog of the page is showing, so a second one is not opened.
     */
    public boolean isBusy() {
        return (null != obbelixDialog) && obbelixDialog.isShowing();
    }

    public boolean isPageDestroyed() {
        return pageDestroyed;
    }

    public boolean isProgressShowing() {
        return (null != loadingDialog) && loadingDialog.isShowing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BBLog.d(logTag, this + " onActivityCreated");
        // Reset because a fragment whose view was destroyed on the back stack gets a new view and
        // passes through here again.
        pageDestroyed = false;
        // rootView must be set by the subclass before this point; a null rootView gets neither the
        // background nor the click guard.
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(
                    getRootViewBackgroundResource()));
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 防止背后的fragment事件透传
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BBLog.d(logTag, this + " onAttach");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BBLog.d(logTag, this + " onCreate");
        setRetainInstance(false);
        // The page event is logged only on a fresh creation, not on recreation from saved state,
        // so a restore is not counted again; a null page code skips it.
        if (null == savedInstanceState) {
            String eventPageCode = getPageCode();

            if (eventPageCode != null) {
                UserEventHandler
                        .addEvent(new UserEvent(eventPageCode));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBLog.d(logTag, this + " onDestroy");
    }

    @Override
    public void onDestroyView() {
        // Runs before the rest of teardown, while rootView can still supply its window token.
        hideSoftInput();
        super.onDestroyView();
        BBLog.d(logTag, this + " onDestroyView");
        // Both dialogs are dismissed before pageDestroyed becomes true, because cancelDialog and
        // cancelLoadingDialog return early once the page is marked destroyed.
        cancelDialog(false);
        cancelLoadingDialog();
        pageDestroyed = true;
        if (null != rootView) {
            // Drops the click guard set in onActivityCreated; a new one is set if the view comes
            // back.
            rootView.setOnClickListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BBLog.d(logTag, this + " onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        BBLog.d(logTag, this + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        BBLog.d(logTag, this + " onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        BBLog.d(logTag, this + " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        BBLog.d(logTag, this + " onStop");
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration is in-process and is skipped once the view is destroyed. The result is
        // null, since this path has no sticky intent to return.
        if (!pageDestroyed) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        }
        return null;
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean isFragment) {

        // With isFragment true the receiver is registered on the activity for system broadcasts
        // and the activity's result is returned. It must later be removed with
        // unregisterReceiver(receiver, true), since the two registries are separate.
        if (isFragment) {
            return getActivity().registerReceiver(receiver, filter);
        } else {
            return registerReceiver(receiver, filter);
        }

    }

    public void sendBroadcast(Intent intent) {
        // Reaches only receivers registered through LocalBroadcastManager, that is, the local path
        // of registerReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Affects only the current loading dialog; showLoadingDialog builds a new one, so this must be
     * called after showing.
     */
    protected void setLoadingDialogCancelable(Boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    protected void setLoadingDialogCanceledOutside(Boolean outside) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(outside);
        }
    }

    public void setLoadingDialogMessage(String msg) {
        // The message changes only while the dialog is showing; otherwise the call is ignored.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.setContentMessage(msg);
        }
    }

    public void setObbelixDialog(CommObbelixDialog obbelixDialog) {
        this.obbelixDialog = obbelixDialog;
    }

    protected void showLoadingDialog() {
        // No dialog is built after the view is gone or while detached, since CommLoadingDialog is
        // built on the activity.
        if (isPageDestroyed() || getActivity() == null) {
            return;
        }
        // Any earlier loading dialog is cancelled first, so the field holds one dialog at a time.
        cancelLoadingDialog();
        loadingDialog = new CommLoadingDialog(getActivity());

        loadingDialog.show();
    }

    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view takes focus first because the input method shows only for a focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showLoadingDialog(String tip) {
        showLoadingDialog();
        // The null check covers the case where showLoadingDialog returned without building a
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.setContentMessage(tip);
        }
    }

    // 开启网络请求
    protected void startHttpInCancel(BaseHttpRequest<BBObject> request) {
        // The handle is kept until httpCancels() cancels this request along with the others.
        HttpCancel cancel = ObbelixWebLoader.startHttpLoader(request);
        httpCancels.add(cancel);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager lm = LocalBroadcastManager
                .getInstance(getApplicationContext());
        lm.unregisterReceiver(receiver);
    }

    public void unregisterReceiver(BroadcastReceiver receiver, boolean isFragment) {
        if (isFragment) {
            // Must match how the receiver was registered: true for the activity registration,
            // false for the local one.
            getActivity().unregisterReceiver(receiver);
        } else {
            LocalBroadcastManager lm = LocalBroadcastManager
                    .getInstance(getApplicationContext());
            lm.unregisterReceiver(receiver);
        }

    }
}
