/*
 * Wraps one search answer in a view tree: an outer WrapWebView that supports dragging at both
 * ends, holding a scroll view with an optional article header, an html view and a feedback button,
 * plus a foot view with slip hints. bind fills the fields and re-renders the html built from the
 * answer, while renderContent also runs once from the constructor with the fields still empty.
 * Clicks, intercepted links and render completion become EventBus posts and user events handled
 * elsewhere, and register2 and unregister2 attach the instance to EventBus so it receives
 * EngMajorShowedEvent.
 */
package com.obbelix.bangbang.feed.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.views.CommAnswerHtmlView;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.feed.R;
import com.obbelix.bangbang.feed.views.WrapWebView;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 搜索结果视图层包裹类
 */
public class FeedSearchResultView implements View.OnClickListener,
        CommAnswerHtmlView.HtmlViewListener,
        CommHtmlView.OnOverrideUrlLoadingListener, WrapWebView.TopReachedChecker {
    private FeedAnswer answer;

    private Context context;
    private WrapWebView webView; // 最外层容器，为了响应阻尼滑动
    private View classicTop;
    private TextView titleView;
    private CommAnswerHtmlView htmlView; // 内层容器，显示网页的
    private RelativeLayout contentLayout;
    private TextView feedbackView;
    private ScrollView scrollView;

    private String requestId;
    /**
     * 0 is the only value for which pageFinished reports render completion and timing.
     */
    private int from;
    /**
     * HTML fragment assembled in bind; renderContent substitutes a fallback string when it is
     * null.
     */
    private String content;
    private String articleId;
    private String articleTitle;
    private String query;

    public FeedSearchResultView(Context context) {
        this.context = context;

        // 这个webview，上下都有漂游支持
        webView = (WrapWebView) View.inflate(this.context, R.layout.feed_search_answer_layout, null);

        View view = View.inflate(context, R.layout.feed_answer_webview, null);
        classicTop = view.findViewById(R.id.feed_answer_top_classic);
        titleView = (TextView) view.findViewById(R.id.feed_answer_top_classic_info);
        htmlView = (CommAnswerHtmlView) view.findViewById(R.id.feed_answer_search_result_webview);
        contentLayout = (RelativeLayout) view.findViewById(R.id.feed_answer_layout_wrap);
        feedbackView = (TextView) view.findViewById(R.id.feed_tv_feedback);
        feedbackView.setOnClickListener(this);
        scrollView = (ScrollView) view.findViewById(R.id.feed_answer_scroll_view);

        webView.setContent(view);

        View footView = View.inflate(context, R.layout.feed_foot, null);
        final ImageView slipHints = (ImageView) footView.findViewById(R.id.feed_answer_slip_hints);
        webView.setBackContent(footView);
        // The foot height is read in a posted runnable rather than now, because a view's height is
        // 0 until it has been laid out.
        footView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBottomHeight(slipHints.getHeight());
            }
        });
        webView.setChecklister(this);

        // Consumes every long press, so the html view's default long-click handling never runs.
        htmlView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        htmlView.setOverrideUrlLoadingListener(this);
        htmlView.setHtmlViewListener(this);

        // This first render runs with all bound fields still null, so the header is hidden and the
        // fallback content string is shown until bind supplies data.
        renderContent();
    }

    /**
     * 这个webview，上下都有漂游支持
     */
    public View getView() {
        return webView;
    }

    /**
     * 注册EventBus
     */
    public void register2() {
        EventBus.getDefault().register(this);
    }

    /**
     * 取消注册
     */
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 绑定数据
     */
    public void bind(int from, String requestId, String query, FeedAnswer answer,
                     String articleId, String articleTitle) {
        this.from = from;
        this.requestId = requestId;
        this.query = query;
        // The live ad is appended, and its show event logged, only when it is non-blank; the
        // live-class event fires separately whenever the live-class part is non-blank.
        if (StringUtil.isBlank(answer.getLiveAd())) {
            content = new StringBuffer().append(answer.getStem_html()).append(answer.getAnswer())
                    .append(answer.getLiveClass()).toString();
        } else {
            content = new StringBuffer().append(answer.getStem_html()).append(answer.getAnswer())
                    .append(answer.getLiveClass()).append(answer.getLiveAd()).toString();
            UserEventHandler.addEvent(new UserEvent("search_result_live_card_show"));
        }
        if (!StringUtil.isBlank(answer.getLiveClass())) {
            UserEventHandler.addEvent(new UserEvent("result_zbk_card_show"));
        }
        this.articleId = articleId;
        this.articleTitle = articleTitle;
        this.answer = answer;

        renderContent();

        // The feedback button appears one second after binding and reads the answer's feedback
        // state at that moment.
        feedbackView.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateFeedbackButton();
            }
        }, 1000);
    }

    /**
     * Needs bind to have set answer; a feedbacked answer shows a disabled done state, otherwise
     * the button is enabled in the theme color.
     */
    public void updateFeedbackButton() {
        feedbackView.setVisibility(View.VISIBLE);
        if (answer.isFeedbacked()) {
            feedbackView.setText(context.getResources().getString(R.string.feed_result_feedback_done));
            feedbackView.setTextColor(context.getResources().getColor(R.color.feed_feedback_done_text_color));
            feedbackView.setEnabled(false);
        } else {
            feedbackView.setText(context.getResources().getString(R.string.feed_result_feedback));
            feedbackView.setTextColor(context.getResources().getColor(R.color.theme));
            feedbackView.setEnabled(true);
        }
    }

    /**
     * 渲染视图
     */
    private void renderContent() {
        // The header is shown and clickable only when both article id and title are non-empty; a
        // click posts OpenPageEvent with code 1 and the article id.
        titleView.setText(context.getResources().getString(R.string.feed_answer_guwen_title, articleTitle));
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(articleTitle)) {
            classicTop.setVisibility(View.GONE);
        } else {
            classicTop.setVisibility(View.VISIBLE);
            classicTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("artical_id", articleId);
                    data.putInt("artical_from", 0);
                    EventBus.getDefault().post(new FeedSearchResultFragment.OpenPageEvent(1, data));
                }

            });
        }

        if (content == null) {
            content = context.getResources().getString(R.string.feed_answer_content_exception);
        }

        // The content is wrapped by FeedUtils together with the query and loaded with script
        // support for the same query.
        StringBuffer sb = new StringBuffer();
        sb.append(FeedUtils.getFeedResultHtmlContent(query, content));
        htmlView.loadContentWithScript(sb.toString(), query);
    }


    @Override
    public boolean isTopReached() {
        // Checks the bottom of the scroll view: the distance still scrollable must be at most the
        // html zoom scale, clamped to at least 1 px. With content 2000, viewport 800 and scrollY
        // 1199, 1 px is left and this counts as reached; content no taller than the viewport
        // always counts as reached.
        float scale = htmlView.getScale();
        if (scale <= 1) {
            scale = 1;
        }
        boolean isBottomReached = (contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY()) <= scale;
        boolean isContentReached = (contentLayout.getHeight() <= scrollView.getHeight());

        return isBottomReached || isContentReached;
    }

    public boolean isAtTop() {
        // Both the inner scroll view and the outer WrapWebView must be at their top.
        return scrollView != null && scrollView.getScrollY() == 0 && webView.isAtTop();
    }

    public void scrollToTop() {
        if (scrollView != null && scrollView.getScrollY() != 0) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feed_tv_feedback) {
            // Fast double clicks are dropped, so one tap posts a single FeedbackClickEvent.
            if (!ViewUtil.isFastDoubleClick()) {
                EventBus.getDefault().post(new FeedSearchResultFragment.FeedbackClickEvent());
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventEngMajorShowed(CommAnswerHtmlView.EngMajorShowedEvent event) {
        htmlView.changeShowState();
    }


    /**
     * Empty marker posted from pageFinished when from is 0.
     */
    public static class RenderDoneEvent {

    }

    @Override
    public boolean onOverrideUrlLoading(final String url) {
        // Returns true for the three obbelix prefixes and false for any other url; the handling is
        // posted to webView's queue, so it runs after this callback returns and picks subject
        // detail or payment by prefix.
        if (url.startsWith("obbelix://xunbajun?subject")
                || url.startsWith("obbelix://xuebajun?view=detail_liveclass")
                || url.startsWith("obbelix://xuebajun?view=payment")) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (url.startsWith("obbelix://xunbajun?subject")) { // 跳转至考点详情页面
                        openSubjectDetail(url);
                    } else if (url.startsWith("obbelix://xuebajun?view=payment")) { // 跳转至支付页面
                        UserEventHandler.addEvent(new UserEvent("search_result_live_card_click"));
                        openPayment(url);
                    }
                }
            });

            return true;
        }
        return false;
    }

    protected void openSubjectDetail(String url) {
        Uri uri = Uri.parse(url);
        CollectCenterBean point = new CollectCenterBean();
        point.setSubject(uri.getQueryParameter("subject"));
        point.setPointName(uri.getQueryParameter("point"));
        // Both the subject and point query parameters are required; if either is missing or empty,
        // nothing is posted or logged. Otherwise the point goes out with OpenPageEvent code 2.
        if (TextUtils.isEmpty(point.getSubject()) || TextUtils.isEmpty(point.getPointName())) {
            return;
        }

        Bundle data = new Bundle();
        data.putParcelable("content", point);
        EventBus.getDefault().post(new FeedSearchResultFragment.OpenPageEvent(2, data));

        UserEventHandler.addEvent(new UserEvent("result_testing_point_detail_click"));
    }

    @Override
    public void pageFinished() {
        if (from == 0) {
            EventBus.getDefault().post(new RenderDoneEvent());

            // The found time is removed after reading, so each request's render time is reported
            // at most once; a start of 1000 and a finish at 1850 report v2 as 850 ms.
            long beginTime = ImageUploadManager.getAnswerFoundTime(requestId);
            if (beginTime != 0) {
                ImageUploadManager.removeAnswerFoundTime(requestId); // 移除
                UserEvent renderTime = new UserEvent("search_render_time");
                renderTime.addEventArgs("v1", requestId);
                renderTime.addEventArgs("v2", String.valueOf(System.currentTimeMillis() - beginTime));
                UserEventHandler.addEvent(renderTime);
            }
        }

    }

    private void openPayment(String url) {
        Uri uri = Uri.parse(url);
        String goodsSource = uri.getQueryParameter("source");
        String goodsNo = uri.getQueryParameter("goodsNo");
        String goodsName = uri.getQueryParameter("name");
        String goodsPrice = uri.getQueryParameter("price");
        String desc = uri.getQueryParameter("desc");
        String direct = uri.getQueryParameter("direct");
        String channel = uri.getQueryParameter("channel");
        String goodsType = uri.getQueryParameter("type");

        // Each numeric parameter defaults to 0 when blank or unparseable: price 12.5 gives 12.5f,
        // while abc is logged and leaves 0.
        float price = 0.f;
        if (StringUtil.isNotBlank(goodsPrice)) {
            try {
                price = Float.parseFloat(goodsPrice);
            } catch (Exception e) {
                BBLog.w("demoapp", e);
            }
        }

        int source = 0;
        if (StringUtil.isNotBlank(goodsSource)) {
            try {
                source = Integer.parseInt(goodsSource);
            } catch (Exception e) {
                BBLog.w("demoapp", e);
            }
        }

        int payChannel = 0;
        if (StringUtil.isNotBlank(channel)) {
            try {
                payChannel = Integer.parseInt(channel);
            } catch (Exception e) {
                BBLog.w("demoapp", e);
            }
        }

        int type = 0;
        if (StringUtil.isNotBlank(goodsType)) {
            try {
                type = Integer.parseInt(goodsType);
            } catch (Exception e) {
                BBLog.w("demoapp", e);
            }
        }

        // activity_from is added only when ParamHelper holds a value for it, cast to Integer; the
        // bundle then goes out with OpenPageEvent code 3.
        Object activityForm = ParamHelper.acceptParams("com.obbelix.bangbang.pay.ui.PayClassMainFragment").get("activity_from");
        Bundle data = new Bundle();
        data.putString("goode_no", goodsNo);
        data.putString("goode_name", goodsName);
        data.putFloat("goode_price", price);
        data.putInt("goode_source", source);
        data.putString("pay_result_direct", direct);
        data.putString("goode_desc", desc);
        data.putInt("pay_channel", payChannel);
        data.putInt("pay_type", type);
        if (activityForm != null) {
            data.putInt("activity_from", (Integer) activityForm);
        }
        EventBus.getDefault().post(new FeedSearchResultFragment.OpenPageEvent(3, data));
    }
}
