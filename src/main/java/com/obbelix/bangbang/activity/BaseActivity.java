package com.obbelix.bangbang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.LoadingDialog;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixTitleBarView;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the activities: the title bar of the layout with its back and menu buttons, the skin
 * attributes of the page, one message dialog and one loading dialog at a time, and the page event.
 */
public class BaseActivity extends FragmentActivity implements ObbelixTitleBarView.OnTitleBarClickListener {

    protected ObbelixTitleBarView titleBar;
    // The message dialog of the page, under the names that the pages give it.
    protected ObbelixDialog dialog, obbelixDialog, payDialog, popupDialog, exitDialog;
    protected LoadingDialog loadingDialog;
    private List<ConfigStore.SkinAttr> skinAttrs = new ArrayList<ConfigStore.SkinAttr>();
    private String skinVersion;
    private boolean destroyed;
    private boolean backEnabled = true;
    private GestureDetector swipeBackDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is logged on a fresh start only, and not for a page without a name.
        String pageName = getPageName();
        if (savedInstanceState == null && pageName != null && pageName.length() > 0) {
            UserEventHandler.addEvent(new UserEvent(pageName));
        }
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
        // The skin is read once the layout is there (a page may apply it to its views) and
        // before the page's onCreate goes on to use its values.
        applySkin();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBar();
        applySkin();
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

    public void setHeaderTitle(CharSequence title) {
        setTitleText(title);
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
        for (ObbelixDialog shown : new ObbelixDialog[]{dialog, obbelixDialog, payDialog, popupDialog, exitDialog}) {
            if (shown != null && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void dismissDialog() {
        dismissDialog(true);
    }

    public void dismissDialog(boolean animate) {
        for (ObbelixDialog shown : new ObbelixDialog[]{dialog, obbelixDialog, payDialog, popupDialog, exitDialog}) {
            if (shown != null && shown.isShowing()) {
                shown.finishDismiss(animate);
            }
        }
        dialog = null;
        obbelixDialog = null;
        payDialog = null;
        popupDialog = null;
        exitDialog = null;
    }

    // Other names that the pages use for the dialog calls.
    public boolean isBusy() {
        return isDialogShowing();
    }

    public boolean isOverlayShowing() {
        return isDialogShowing();
    }

    public boolean isRepeatClick() {
        return isDialogShowing();
    }

    public void prepareDialog(boolean animate) {
        dismissDialog(animate);
    }

    public void dismissPopupDialog(boolean animate) {
        dismissDialog(animate);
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

    public void showMessage(String message) {
        showLoadingDialog(message);
    }

    public void hideMessage() {
        hideLoadingDialog();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public boolean isPageFinishing() {
        return destroyed || isFinishing();
    }

    public boolean isSkinSupportedOrDone() {
        return isPageFinishing();
    }

    /**
     * Whether a quick swipe to the right from the left edge closes the page like the back key.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            if (swipeBackDetector == null) {
                swipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        int width = getWindow().getDecorView().getWidth();
                        if (e1 != null && e1.getX() < width / 5f && e2.getX() - e1.getX() > width / 3f
                                && Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            swipeBackDetector.onTouchEvent(ev);
        }
        // The views of the page get every touch as well.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * While disabled, the back key does nothing, e.g. during a download that must not be left.
     */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * A system broadcast receiver, or with system false a local one of the app.
     */
    public void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter filter, boolean system) {
        if (system) {
            registerReceiver(receiver, filter);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    public void registerStateReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean system) {
        registerReceiverSafely(receiver, filter, system);
    }

    /**
     * A receiver that is not registered is skipped.
     */
    public void unregisterReceiverSafely(BroadcastReceiver receiver, boolean system) {
        if (system) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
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
