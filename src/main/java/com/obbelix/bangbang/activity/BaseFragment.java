/*
 * Base fragment with shared UI helpers: local broadcasts through the application context, one
 * loading dialog, one ObbelixDialog reference, and a cached list of skin attributes. onResume
 * calls refreshItems, which rescans the view for skin attributes only when the SkinManager version
 * differs from the one last seen. onDestroy sets a destroyed flag and closes both dialogs, and
 * after that showLoading and registerLocalReceiver do nothing.
 */
package com.obbelix.bangbang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.LoadingDialog;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.List;

public class BaseFragment extends Fragment {

    public ObbelixDialog obbelixDialog;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected LoadingDialog loadingDialog;
    private boolean destroyed = false;
    /**
     * Skin attributes collected from this fragment's view by refreshItems; null until the first
     * collection.
     */
    private List<ConfigStore.SkinAttr> cachedItems;

    /**
     * SkinManager version seen at the last check; it starts null, so the first check always
     * reports a change.
     */
    private String lastVersion;

    public BaseFragment() {
        super();
        setRetainInstance(false);
    }

    public Context getAppContext() {
        // Falls back to the application singleton's context when no activity is attached, so the
        // broadcast and skin helpers still get a context.
        return getActivity() != null ? getActivity().getApplicationContext() : BangbangApplication.getInstance().getApplicationContext();
    }

    public Intent registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration is skipped once onDestroy has run; the method returns null in every case.
        if (!destroyed) {
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
        }
        return null;
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void dismissObbelixDialog(boolean animate) {
        if (null == obbelixDialog) {
            return;
        }

        if (obbelixDialog.isShowing()) {
            obbelixDialog.finishDismiss(animate);
        }
        // The reference is cleared even when the dialog was no longer showing, so a second call
        // returns at once.
        obbelixDialog = null;
    }

    protected List<ConfigStore.SkinAttr> getCachedItems() {
        return cachedItems;
    }

    public void showLoading() {
        if (!isDestroyed() && getActivity() != null) {
            // Closes any earlier dialog first, so at most one loading dialog is held.
            hideLoading();
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, showLoading and registerLocalReceiver are ignored.
        destroyed = true;
        dismissObbelixDialog(false);
        hideLoading();
    }

    /**
     * The back key goes to the shown tab first; true when the tab used it up.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Unlike isDestroyed, this checks attachment: it is true with no activity or after detach,
     * even if onDestroy has not run.
     */
    public boolean isUnavailable() {
        return getActivity() == null || isDetached();
    }

    protected SkinManager getSkinManager() {
        return SkinManager.getInstance(getAppContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    public boolean refreshItems() {
        // Because of the short-circuit, isVersionUnchanged runs and records the version only when
        // shouldLoadItems allows loading. The result is true only when a new list was collected.
        if (shouldLoadItems() && !isVersionUnchanged()) {
            cachedItems = ConfigStore.collectSkinAttrs(getActivity(), this.getClass().getSimpleName(), getView());
            return true;
        }
        return false;
    }

    public boolean isVersionUnchanged() {
        SkinManager skinManager = SkinManager.getInstance(getAppContext());
        // Besides answering, this stores a new version, so a second call with the same version
        // returns true.
        if (skinManager.getVersion().equals(lastVersion)) {
            return true;
        }
        lastVersion = skinManager.getVersion();
        return false;
    }

    /**
     * Hooks for subclasses: loading is on by default, the cache flag is off, and onReady does
     * nothing here.
     */
    public boolean shouldLoadItems() {
        return true;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public void onReady() {

    }
}
