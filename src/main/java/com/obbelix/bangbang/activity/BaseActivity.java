package com.obbelix.bangbang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.LoadingDialog;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixTitleBarView;
import com.obbelix.comm.eventlog.UserEvent;
import com.obbelix.comm.eventlog.UserEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the activities: the title bar of the layout with its back and menu buttons, the skin
 * attributes of the page, one message dialog and one loading dialog at a time, and the page event.
 */
public class BaseActivity extends FragmentActivity implements ObbelixTitleBarView.OnTitleBarClickListener {

    protected ObbelixTitleBarView titleBar;
    // The message dialog of the page; subclasses name it either way.
    protected ObbelixDialog dialog;
    protected ObbelixDialog obbelixDialog;
    protected LoadingDialog loadingDialog;
    private List<ConfigStore.SkinAttr> skinAttrs = new ArrayList<ConfigStore.SkinAttr>();
    private String skinVersion;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is logged on a fresh start only, and not for a page without a name.
        String pageName = getPageName();
        if (savedInstanceState == null && pageName != null && pageName.length() > 0) {
            UserEventHandler.addEvent(new UserEvent(pageName));
        }
        applySkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again only when the skin changed while the page was away.
        applySkin();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissDialog(false);
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBar();
    }

    /**
     * The page event name; null logs none.
     */
    protected String getPageName() {
        return null;
    }

    /**
     * Finds the title bar of the layout, if it has one, and listens to its buttons.
     */
    public void initTitleBar() {
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        if (titleBar != null) {
            titleBar.setObbelixTitleBarListener(this);
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleBar != null && title != null) {
            titleBar.setTitleBarText(title.toString());
        }
    }

    @Override
    public void backListener(View view) {
        onBackPressed();
    }

    @Override
    public void menuListener(View view) {
    }

    @Override
    public void menu2Listener(View view) {
    }

    /**
     * While false, applySkin leaves the skin for a later call.
     */
    public boolean isSkinReady() {
        return true;
    }

    /**
     * Reads the skin attributes of the page when the skin changed since the last call. Subclasses
     * read their values from getSkinAttrs after it returned true.
     */
    public boolean applySkin() {
        if (!isSkinReady()) {
            return false;
        }
        String version = SkinManager.getInstance(getApplicationContext()).getVersion();
        if (version != null && version.equals(skinVersion)) {
            return false;
        }
        skinVersion = version;
        skinAttrs = ConfigStore.collectSkinAttrs(this, getClass().getSimpleName(), getWindow().getDecorView());
        return true;
    }

    public List<ConfigStore.SkinAttr> getSkinAttrs() {
        return skinAttrs;
    }

    public List<ConfigStore.SkinAttr> getSkinAttributes() {
        return skinAttrs;
    }

    public List<ConfigStore.SkinAttr> getSkinList() {
        return skinAttrs;
    }

    public List<ConfigStore.SkinAttr> getCachedItems() {
        return skinAttrs;
    }

    public boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing()) || (obbelixDialog != null && obbelixDialog.isShowing());
    }

    public void dismissDialog() {
        dismissDialog(true);
    }

    public void dismissDialog(boolean animate) {
        if (dialog != null && dialog.isShowing()) {
            dialog.finishDismiss(animate);
        }
        if (obbelixDialog != null && obbelixDialog.isShowing()) {
            obbelixDialog.finishDismiss(animate);
        }
        dialog = null;
        obbelixDialog = null;
    }

    /**
     * Not shown once the page is finishing.
     */
    public void showLoadingDialog() {
        if (isPageFinishing()) {
            return;
        }
        hideLoadingDialog();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void showLoadingDialog(String message) {
        showLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    public boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    // Other names that the pages use for the loading dialog.
    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    public void showProgress(String message) {
        showLoadingDialog(message);
    }

    public void hideProgress() {
        hideLoadingDialog();
    }

    public void showProgressDialog(String message) {
        showLoadingDialog(message);
    }

    public void hideProgressDialog(boolean animate) {
        hideLoadingDialog();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public boolean isPageFinishing() {
        return destroyed || isFinishing();
    }

    /**
     * The settings of the web pages of the app: scripts and DOM storage on, the page fitted to the
     * screen, no zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
    }

    public void applyWebSettings(WebSettings settings) {
        initWebSettings(settings);
    }
}
