/*
 * Shows a web page in a dialog that has a title, one or two buttons, a loading indicator and a
 * tap-to-retry error text, and animates it in and out with two Rebound springs. onCreate inflates
 * the layout and wires the views, then measures the content to get slide offsets, sizes the window
 * and the WebView, configures the WebView and starts loading the URL. show() and the overridden
 * dismiss() both call popAnimation, which drives the pop spring (vertical slide through
 * setPopAnimationProgress) and the alpha spring (fade through setAlphaProgress). The fade-out ends
 * by calling dismiss(false), which destroys the WebView and closes the dialog for real. The
 * appearing flag is shared state that tells both spring callbacks which direction they are
 * animating.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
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

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.lib.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ViewUtil;

public class CommObbelixWebViewDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private String title;
    private String url;
    private View rootView;
    private View customView;

    private TextView titleView;
    private WebView webView;
    private TextView noNetworkView;
    private CommBeatLoadingView loadingView;

    private Button rightButton;
    private Button leftButton;

    private DialogInterface.OnClickListener leftClickListener;
    private DialogInterface.OnClickListener rightClickListener;
    /**
     * Set from the constructor's hideCloseButton flag; when true, onCreate and showSingleButton
     * hide the left button and its divider.
     */
    private boolean singleButtonMode = false;
    private int negativeTextColor;
    private int positiveTextColor;
    private Drawable negativeBackground;
    private Drawable positiveBackground;
    /**
     * Styling flags that onCreate applies to the buttons and the setters update; by default only
     * the right button uses the positive color and background.
     */
    private boolean leftButtonPositive = false;
    private boolean rightButtonPositive = true;

    private SpringSystem springSystem;
    private Spring popSpring;
    private Spring alphaSpring;

    /**
     * Filled in by initSprings: topOffset is the gap above the vertically centered content, and
     * bottomOffset is that gap plus the content height; the slide-in starts bottomOffset above
     * rest and the slide-out moves toward topOffset below it.
     */
    private int topOffset;
    private int bottomOffset;
    /**
     * Direction of the current animation, set by popAnimation and read by both spring callbacks.
     */
    private boolean appearing = true;

    public CommObbelixWebViewDialog(Activity activity, String title, String url, boolean hideCloseButton) {
        // The cast selects the Dialog(Context, boolean, OnCancelListener) constructor, making the
        // dialog cancelable with no cancel listener.
        super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.singleButtonMode = hideCloseButton;
    }

    private void updateWebViewSize() {
        // Width is the screen width minus two dp30 margins, and height keeps a 650:826 ratio using
        // integer math; for a 1080 px screen with dp30 = 90 px, width is 900 and height is
        // 900*826/650 = 1143.
        int width = ScreenUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.dp30) * 2;
        int height = width * 826 / 650;
        BBLog.e("audioError", "width:" + width + ",height:" + height);

        // Writes straight into the existing layout params; this runs from onCreate, before the
        // window is added and laid out.
        webView.getLayoutParams().width = width;
        webView.getLayoutParams().height = height;
    }

    // 0: loading, 1: load error
    private void showLoadState(int loadStat) {
        // Values other than 0 and 1 change nothing. In the loading state the WebView stays visible
        // under the loading view so the page can render while the indicator runs; the error state
        // hides both and shows the retry text.
        switch (loadStat) {
            case 0:
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                loadingView.startLoading();
                break;
            case 1:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void loadWebPage() {
        // Each load, including a retry from the error text, first switches back to the loading
        // state, so the error view is cleared.
        showLoadState(0);
        webView.loadUrl(url);
    }

    private void updateWindowLayout() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width, height and gravity
        // change.
        lp.copyFrom(getWindow().getAttributes());

        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // In landscape the width is whatever ScreenUtils reports as the screen height rather than
        // the full width; in portrait the width fills the screen. Height fills in both cases.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void initSprings() {
        springSystem = SpringSystem.create();
        // Bounciness 5 lets the slide spring go past its end value, and those values reach
        // setPopAnimationProgress unclamped.
        popSpring = springSystem.createSpring().setSpringConfig(
                SpringConfig.fromBouncinessAndSpeed(5, 5)).addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                setPopAnimationProgress((float) spring.getCurrentValue());
            }
        });

        // Bounciness 0 gives a fade with no bounce.
        alphaSpring = springSystem.createSpring().setSpringConfig(
                SpringConfig.fromBouncinessAndSpeed(0, 8)).addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                setAlphaProgress((float) spring.getCurrentValue());
            }
        });

        // Measures rootView unconstrained to get its natural height, then centers it in the screen
        // height minus the status bar: with 1800 px available and a 1000 px tall view, topOffset
        // is 400 and bottomOffset is 1400. It needs rootView, so it must run after setContentView.
        int screenHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusHeight(getContext());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        rootView.measure(widthSpec, heightSpec);
        int childHeight = rootView.getMeasuredHeight();
        topOffset = (screenHeight - childHeight) / 2;
        bottomOffset = topOffset + childHeight;
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        updateWebViewSize();
        // Page events go to WebViewClientListener, which switches between the loading and error
        // views.
        webView.setWebViewClient(new WebViewClientListener());
        // Page script gets two objects: a ClosePageInterface under the name ClosePageJavascript,
        // whose close() dismisses this dialog, and the dialog itself under the name obbelix.
        webView.addJavascriptInterface(new ClosePageInterface(this), "ClosePageJavascript");
        webView.addJavascriptInterface(this, "obbelix");

        // Removes any interfaces registered under these three names; removeJavascriptInterface
        // exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxjavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        WebSettings mWebSettings = webView.getSettings();
        // Script and DOM storage are on and caching follows default rules. File access is off, and
        // on API 16 and later so is access from file URLs to other origins.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false); // 不支持缩放
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setSavePassword(false);
        mWebSettings.setAllowFileAccess(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Loading starts last, after every setting above is in place.
        loadWebPage();
    }

    @Override
    public void dismiss() {
        // Starts the slide-and-fade-out instead of closing at once; the dialog actually closes in
        // setAlphaProgress when the fade nears zero. popSpring is created in onCreate, so this
        // needs the dialog to have been shown.
        popAnimation(false);
    }

    /**
     * true goes to the animated dismiss(). false tears down at once: the WebView is detached from
     * its parent and destroyed before Dialog.dismiss() runs. The null check lets later calls skip
     * that step.
     */
    public void dismiss(boolean immediately) {
        if (immediately) {
            dismiss();
        } else {
            if (webView != null) {
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                viewGroup.removeView(webView);
                webView.destroy();
                webView = null;
            }
            super.dismiss();
        }
    }

    public View getCustomView() {
        return this.customView;
    }

    public String getLeftButtonText() {
        // The buttons are found in onCreate, so this and the other button accessors and setters
        // need the dialog to have been created.
        return this.leftButton.getText()
                .toString();
    }

    public String getRightButtonText() {
        return this.rightButton.getText()
                .toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button passes which = 1 and the left passes which = 0 to their listeners; with
        // no listener, either button runs the animated dismiss. A tap on the error text reloads
        // the URL. The root view is registered too, but it matches no branch, so its taps do
        // nothing.
        if (id == R.id.comm_dialog_right_btn) {
            if (this.rightClickListener != null) {
                this.rightClickListener.onClick(this, 1);
            } else {
                this.dismiss();
            }
        } else if (id == R.id.comm_dialog_left_btn) {
            if (this.leftClickListener != null) {
                this.leftClickListener.onClick(this, 0);
            } else {
                this.dismiss();
            }
        } else if (id == R.id.comm_no_network_layout) {
            loadWebPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the transparent window background leaves only the
        // inflated layout visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        rootView = LayoutInflater.from(activity).inflate(R.layout.comm_view_webvew_dialog_alert, null);
        setContentView(rootView);

        findViewById(R.id.comm_dialog_root).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.comm_dialog_title);
        webView = (WebView) findViewById(R.id.comm_webview);
        noNetworkView = (TextView) findViewById(R.id.comm_no_network_layout);
        noNetworkView.setText(getContext().getApplicationContext().getResources().getString(ResManager.string.comm_active_no_network));
        noNetworkView.setOnClickListener(this);
        loadingView = (CommBeatLoadingView) findViewById(R.id.comm_opinion_callback_loading);
        loadingView.setContentText(activity.getString(R.string.pull_to_refresh_refreshing_label));
        // The indicator starts right away, and showLoadState(0) starts it again when the load
        // begins.
        loadingView.startLoading();

        if (this.title != null) {
            titleView.setText(title);
        }
        rightButton = (Button) findViewById(R.id.comm_dialog_right_btn);
        rightButton.setOnClickListener(this);

        leftButton = (Button) findViewById(R.id.comm_dialog_left_btn);
        leftButton.setOnClickListener(this);

        if (singleButtonMode) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.comm_divider_view).setVisibility(View.GONE);
        }

        // The colors and drawables must be loaded before the setPositive calls below, because
        // those calls read them.
        negativeTextColor = getContext().getResources().getColor(R.color.te_text_segment_1);
        positiveTextColor = getContext().getResources().getColor(R.color.button_text_normal_1);
        negativeBackground = getContext().getResources().getDrawable(R.drawable.comm_bg_btn4);
        positiveBackground = getContext().getResources().getDrawable(R.drawable.comm_bg_btn);

        setLeftButtonPositive(leftButtonPositive);
        setRightButtonPositive(rightButtonPositive);
        // The springs need the inflated rootView. initWebView goes last because it starts the page
        // load.
        initSprings();
        updateWindowLayout();
        initWebView();
    }

    public void popAnimation(boolean appearing) {
        // Both springs are reset on every call, so a new call cuts off any running animation. The
        // pop spring runs 0 to 1 when appearing and 1 to 0 when leaving; the alpha spring always
        // runs 1 to 0, and setAlphaProgress inverts it when appearing.
        this.appearing = appearing;
        popSpring.setCurrentValue(appearing ? 0 : 1);
        popSpring.setEndValue(appearing ? 1 : 0);

        alphaSpring.setCurrentValue(1);
        alphaSpring.setEndValue(0);
    }

    public void setAlphaProgress(float progress) {
        // When appearing, progress going from 1 to 0 gives alpha going from 0 to 1; when leaving,
        // the progress is used as the alpha directly. Once it drops below 0.01 while leaving,
        // dismiss(false) closes the dialog for real.
        ViewHelper.setAlpha(rootView, appearing ? 1 - progress : progress);
        if (!appearing && progress < 0.01) {
            this.dismiss(false);
        }
    }

    /**
     * Switches the left button between the positive and negative text color and background loaded
     * in onCreate, and records the choice.
     */
    public void setLeftButtonPositive(boolean positive) {
        if (positive) {
            leftButton.setTextColor(positiveTextColor);
            ViewUtil.setBackground(leftButton, positiveBackground);
        } else {
            leftButton.setTextColor(negativeTextColor);
            ViewUtil.setBackground(leftButton, negativeBackground);
        }
        leftButtonPositive = positive;
    }

    public void setLeftButtonText(String text) {
        this.leftButton.setText(text);
    }

    public void setPopAnimationProgress(float progress) {
        // Maps progress linearly between a start offset and 0. When appearing with bottomOffset
        // 1400, progress 0.5 gives -700, halfway down from above. When leaving, the spring runs
        // from 1 back to 0, so the view moves from 0 toward topOffset, downward.
        float start = appearing ? bottomOffset * -1 : topOffset;
        float translationY = transition(progress, start, 0);
        ViewHelper.setTranslationY(rootView, translationY);
    }

    public void setRightButtonPositive(boolean positive) {
        if (positive) {
            rightButton.setTextColor(positiveTextColor);
            ViewUtil.setBackground(rightButton, positiveBackground);
        } else {
            rightButton.setTextColor(negativeTextColor);
            ViewUtil.setBackground(rightButton, negativeBackground);
        }
        rightButtonPositive = positive;
    }

    public void setRightButtonText(String text) {
        this.rightButton.setText(text);
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so the springs exist before popAnimation
        // uses them.
        super.show();
        popAnimation(true);
    }

    public void showSingleButton(boolean hide) {
        // Unlike the constructor flag, this updates the views immediately, and passing false shows
        // them again; it needs the views from onCreate.
        singleButtonMode = hide;
        leftButton.setVisibility(hide ? View.GONE : View.VISIBLE);
        findViewById(R.id.comm_divider_view).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public float transition(float progress, float start, float end) {
        // A linear map with no clamping: with start -1400 and end 0, an overshoot value of 1.1
        // gives 140, past the rest position.
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, start, end);
    }


    public class WebViewClientListener extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default WebViewClient behavior, so navigations load inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only stops the indicator and leaves visibility alone, so after an error the retry
            // text stays shown.
            loadingView.endLoading(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Switches to the retry text; tapping it calls loadWebPage again.
            showLoadState(1);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels on every SSL error, so a page with a certificate error does not load.
            handler.cancel();
        }

    }

    public class ClosePageInterface {

        private Dialog dialog;

        public ClosePageInterface(Dialog dialog) {
            this.dialog = dialog;
        }

        @JavascriptInterface
        public void close() {
            // Bridge calls from script arrive off the UI thread, so the dismiss is posted to the
            // activity's UI thread; it goes through the animated dismiss().
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }
}
