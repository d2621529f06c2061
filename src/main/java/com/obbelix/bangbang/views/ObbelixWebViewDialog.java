/*
 * Shows a web page inside a centered dialog with a title and one or two buttons, sliding and
 * fading its content in and out with Rebound springs. onCreate inflates the layout, measures it in
 * initSprings to get topY and bottomY, sizes the window and applies skin styles in
 * updateWindowLayout, then sizes the WebView and loads the URL in initWebView. setSlideOffset and
 * setFadeProgress position and fade the content according to isShowing, which animateVisibility
 * sets before restarting both springs. dismiss() only starts the hide animation, and the window is
 * closed through super.dismiss() once a hiding fade drops below 0.01. Page loads switch between a
 * loading view and a tap-to-retry panel through setContentState.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.util.ButtonStyler;
import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

public class ObbelixWebViewDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private WebView webView;
    private View contentView;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private BeatLoadingView loadingView;
    private View noNetworkLayout;
    private String title;
    private String url;

    /**
     * When true, onCreate hides the left button together with its divider.
     */
    private boolean hideLeftButton = false;

    /**
     * Top and bottom of the measured content when centered in the screen below the status bar; for
     * example, a screen height of 1920, a status bar of 60 and a content height of 800 give 1860
     * usable pixels, topY 530 and bottomY 1330.
     */
    private int topY;
    private int bottomY;
    private SpringSystem springSystem;
    private Spring showSpring;
    private Spring alphaSpring;
    private DialogInterface.OnClickListener leftClickListener;
    private DialogInterface.OnClickListener rightClickListener;
    private Drawable positiveBackground;
    private Drawable negativeBackground;
    private int positiveTextColor;
    private int negativeTextColor;
    /**
     * The right button starts in the positive style, so the first loadSkinConfig paints it with
     * the positive color and background and the left one with the negative ones.
     */
    private boolean leftButtonPressed = false;
    private boolean rightButtonPressed = true;
    /**
     * Read by setSlideOffset and setFadeProgress to choose the direction of the slide and the
     * fade.
     */
    private boolean isShowing = true;

    public ObbelixWebViewDialog(Activity activity, String title, String url, boolean hideLeftButton) {
        // Cancelable dialog with no cancel listener.
        super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.hideLeftButton = hideLeftButton;
    }

    // state 0: loading, state 1: load error
    private void setContentState(int state) {
        // Any state other than 0 or 1 leaves the views as they are.
        switch (state) {
            case 0:
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                loadingView.showLoading();
                break;
            case 1:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        resizeWebView();
        // The client moves the dialog to the error panel when a load fails.
        webView.setWebViewClient(new DialogWebViewClient());
        // Pages see two objects: ClosePageJavascript for close() and obbelix for getThemeId(). Only
        // methods marked @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new CloseBridge(this), "ClosePageJavascript");
        webView.addJavascriptInterface(this, "obbelix");
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAppCacheEnabled(true);
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(false);
        s.setDefaultTextEncodingName("UTF-8");
        s.setDomStorageEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        loadPage();
    }

    private void resizeWebView() {
        // Integer math truncates: a screen width of 1080 and a margin of 40 give width 1000 and
        // height 1000 * 826 / 650 = 1270.
        int width = ScreenUtil.getScreenWidth(activity) - 2 * activity.getResources().getDimensionPixelSize(
                R.dimen.dlg_margin);
        // keep a 650:826 width to height ratio
        int height = width * 826 / 650;
        // Changes the layout params that the WebView already has from the inflated layout, so this
        // must run before the dialog is laid out.
        webView.getLayoutParams().width = width;
        webView.getLayoutParams().height = height;

    }

    private void loadPage() {
        // Restores the WebView and loading views first, so a retry from the error panel shows the
        // page again.
        setContentState(0);
        webView.loadUrl(url);
    }

    private void updateWindowLayout() {
        android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ScreenUtil.getScreenHeight(getContext());
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // A subclass can return null from getDialogName to skip skinning.
        if (getDialogName() != null) {
            loadSkinConfig();
        }

    }

    private void initSprings() {
        springSystem = SpringSystem.create();
        // bouncy spring
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(5.0D, 5.0D);
        showSpring = springSystem.createSpring().setSpringConfig(config)
                .addListener(new ShowSpringListener(this));

        alphaSpring = springSystem.createSpring().setSpringConfig(
                SpringConfig.fromBouncinessAndSpeed(0.0D, 8.0D)).addListener(new AlphaSpringListener(this));

        // Measure the dialog height
        int internalHeight = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.getStatusBarHeight(getContext());
        // UNSPECIFIED lets the content report the height it wants, which is used for topY and
        // bottomY before any real layout.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(measureSpecWidth, measureSpecHeight);
        int height = contentView.getMeasuredHeight();
        topY = (internalHeight - height) / 2;
        bottomY = topY + height;

    }

    /**
     * Maps value linearly from 0..1 onto fromMin..fromMax, so 0.5 between -1330 and 0 gives -665;
     * values outside 0..1 from an overshooting spring go past fromMax.
     */
    public float interpolate(float value, float fromMin, float fromMax) {
        double retVal = SpringUtil.mapValueFromRangeToRange(value, 0.0D, 1.0D, fromMin, fromMax);
        return (float) retVal;
    }

    protected String getDialogName() {
        return this.getClass().getSimpleName();
    }

    public void setSlideOffset(float value) {
        // When showing, the slide runs from -bottomY, which puts the top of the content one
        // content height above the screen top, down to 0. When hiding, showSpring runs from 1 to
        // 0, so the content moves from 0 down by topY.
        float startValue = this.isShowing ? (float) (-this.bottomY) : this.topY;
        float endValue = this.isShowing ? 0 : 0;
        float retval = interpolate(value, startValue, endValue);
        ViewHelper.setTranslationY(contentView, retval);
    }

    public void setLeftButtonPressed(boolean click) {
        if (click) {
            leftButton.setTextColor(positiveTextColor);
            ButtonStyler.setBackground(leftButton, positiveBackground);
        } else {
            leftButton.setTextColor(negativeTextColor);
            ButtonStyler.setBackground(leftButton, negativeBackground);
        }
        this.leftButtonPressed = click;
    }

    public void setFadeProgress(float alpha) {
        // With a progress falling from 1 to 0, the content fades in while showing and fades out
        // while hiding, and the hiding fade closes the window once it falls below 0.01.
        ViewHelper.setAlpha(contentView, isShowing ? 1.0F - alpha : alpha);
        if (!isShowing && alpha < 0.01) {
            dismissDialog(false);
        }
    }

    public void setRightButtonPressed(boolean click) {
        if (click) {
            rightButton.setTextColor(positiveTextColor);
            ButtonStyler.setBackground(rightButton, positiveBackground);
        } else {
            rightButton.setTextColor(negativeTextColor);
            ButtonStyler.setBackground(rightButton, negativeBackground);
        }
        this.rightButtonPressed = click;
    }

    public boolean loadSkinConfig() {

        // Returns false only when shouldApplySkin declines. Attribute names other than the four
        // button keys are ignored.
        if (!shouldApplySkin())
            return false;
        List<ConfigStore.SkinAttr> attrs = ConfigStore.getSkinAttrs(getContext(), getDialogName(), contentView);
        SkinManager sm = SkinManager.getInstance(getContext());

        for (ConfigStore.SkinAttr attr : attrs) {
            if ("negativeButtonTextColor".equals(attr.name)) {
                negativeTextColor = sm.getColor(attr.value);
            } else if ("positiveButtonTextColor".equals(attr.name)) {
                positiveTextColor = sm.getColor(attr.value);
            } else if ("negativeButtonBg".equals(attr.name)) {
                negativeBackground = sm.getDrawable(attr.value);
            } else if ("positiveButtonBg".equals(attr.name)) {
                positiveBackground = sm.getDrawable(attr.value);
            }
        }

        // Reapplies the current pressed states so both buttons pick up the colors and backgrounds
        // just loaded.
        setLeftButtonPressed(this.leftButtonPressed);
        setRightButtonPressed(this.rightButtonPressed);
        return true;
    }

    public void animateVisibility(boolean isShowing) {
        this.isShowing = isShowing;
        // Fixed start values restart both springs from the beginning on every call, even in the
        // middle of an animation.
        showSpring.setCurrentValue(isShowing ? 0.0 : 1.0);
        showSpring.setEndValue(isShowing ? 1.0 : 0.0);
        alphaSpring.setCurrentValue(1.0);
        alphaSpring.setEndValue(0.0);
    }

    public boolean shouldApplySkin() {
        return true;
    }

    public void dismissDialog(boolean playAnimation) {
        if (playAnimation) {
            // Goes through the overridden dismiss, so the hide animation plays first.
            dismiss();
        } else {
            super.dismiss();
        }

    }

    @Override
    public void dismiss() {
        // Does not close the window itself; that happens in setFadeProgress when the hiding fade
        // ends.
        animateVisibility(false);
    }

    /**
     * Exposed to page script as obbelix.getThemeId(). WebView calls bridge methods on its own
     * background thread, not on the UI thread.
     */
    @JavascriptInterface
    public String getThemeId() {
        return SkinManager.getInstance(getContext()).getThemeId();
    }

    @Override
    public void onClick(View v) {
        // The left button reports 0 and the right button reports 1 to their listeners, and either
        // one dismisses the dialog when it has no listener. Taps on dialog_root match no case and
        // do nothing.
        switch (v.getId()) {
            case R.id.skin_dialog_left_btn:
                if (leftClickListener != null)
                    leftClickListener.onClick(this, 0);
                else {
                    dismiss();
                }
                break;
            case R.id.skin_dialog_right_btn:
                if (rightClickListener != null)
                    rightClickListener.onClick(this, 1);
                else {
                    dismiss();
                }
                break;
            case R.id.no_network_layout:
                loadPage();

                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated without a parent; setContentView then attaches it to the dialog window.
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_webvew_dialog_alert, null);
        setContentView(contentView);
        findViewById(R.id.dialog_root).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.skin_dialog_title);
        webView = (WebView) findViewById(R.id.webview);
        noNetworkLayout = findViewById(R.id.no_network_layout);
        noNetworkLayout.setOnClickListener(this);
        loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
        loadingView.setContentText(activity.getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.showLoading();
        webView = (WebView) findViewById(R.id.webview);

        if (title != null) {
            titleView.setText(title);
        }

        rightButton = (Button) findViewById(R.id.skin_dialog_right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.skin_dialog_left_btn);
        leftButton.setOnClickListener(this);
        if (hideLeftButton) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
        // Dialog.show runs onCreate on the first show, so the springs created here exist before
        // show() calls animateVisibility.
        initSprings();
        updateWindowLayout();
        initWebView();

    }

    @Override
    public void show() {
        // The dialog window must be shown before the entry animation starts.
        super.show();
        animateVisibility(true);
    }

    public class DialogWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setLoadingVisible(true);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the WebView and shows the retry panel; tapping the panel calls loadPage again.
            setContentState(1);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default behavior, so links load inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }
    }

    /**
     * Exposed to page script as ClosePageJavascript.close().
     */
    public class CloseBridge {
        Dialog dialog;

        public CloseBridge(Dialog dialog) {
            this.dialog = dialog;
        }

        @JavascriptInterface
        public void close() {
            // close() runs on the bridge thread, so the work is posted to the activity's UI
            // thread.
            activity.runOnUiThread(new CloseRunnable(this));

        }
    }

}
