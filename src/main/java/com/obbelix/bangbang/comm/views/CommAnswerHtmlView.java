/*
 * Keeps the answer page's English display in step with a stored preference. Once a page loads, the
 * saved flag is pushed into the page's script, and only after that is the optional listener told.
 * When the page reports a change through engMajorShowed, the flag is saved and an
 * EngMajorShowedEvent is posted on the default EventBus.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obbelix.bangbang.comm.utils.PrefsMgr;

import de.greenrobot.event.EventBus;

/**
 * 解答页面通用的htmlView,用于控制英语是否展示
 */
public class CommAnswerHtmlView extends CommHtmlView {
    private HtmlViewListener htmlViewListener;

    public CommAnswerHtmlView(Context context) {
        this(context, null);
    }

    public CommAnswerHtmlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommAnswerHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        // The stored state is applied before pageFinished runs, so the listener sees the page
        // already in its saved state.
        changeShowState();
        if (htmlViewListener != null) {
            htmlViewListener.pageFinished();
        }
    }

    public void changeShowState() {
        // The boolean is concatenated as the literal true or false, so the script runs a call such
        // as changeEngMajor(true); with no stored value it falls back to true.
        loadUrl("javascript:window.changeEngMajor("
                + PrefsMgr.getBoolean("common_prefs", "feed_english_word_show", true)
                + ")");
    }

    /**
     * 英语专业展示通知方法
     */
    @JavascriptInterface
    public void engMajorShowed(boolean isShow) {
        // Saving under the same file and key that changeShowState reads means the next loaded page
        // starts in this state.
        PrefsMgr.putBoolean("common_prefs", "feed_english_word_show", isShow);
        EventBus.getDefault().post(new EngMajorShowedEvent());
    }

    public static class EngMajorShowedEvent {
    }

    public interface HtmlViewListener {
        void pageFinished();
    }

    public void setHtmlViewListener(HtmlViewListener htmlViewListener) {
        this.htmlViewListener = htmlViewListener;
    }
}
