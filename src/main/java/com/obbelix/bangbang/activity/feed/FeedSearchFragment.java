/*
 * Shows an answer as HTML in a CommHtmlView wrapped by a WrapWebView, with a footer hint below it.
 * onCreateView reads the domain and content arguments and builds the page, adding a section header
 * when content is present and a fallback message when it is not. Overridden URL loads are posted
 * to the wrapper's message queue, then parsed for subject and point query parameters. When both
 * are present, they open TestCenterDetailActivity. isAtTop and isAtBottom answer the wrapper's
 * check listener, and refreshItems reads the hint color from the skin.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.feed.view.WrapWebView;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.views.CommHtmlView;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@SuppressLint("ValidFragment")
public class FeedSearchFragment extends BaseFragment implements WrapWebView.CheckLister, CommHtmlView.UrlOverrideListener {
    private WrapWebView wrapLayout;
    private TextView hintView;
    private CommHtmlView htmlView;
    private int hintColor;

    private void applyHintColor() {
        if (hintView != null) {
            hintView.setTextColor(hintColor);
        }
    }

    /**
     * Query names are matched without regard to case, and a later duplicate overwrites an earlier
     * one. For example, ?subject=math&point=algebra launches the detail screen, while a URL with
     * only subject launches nothing. URI.create throws on a malformed URL.
     */
    protected void openDetailFromUrl(String url) {
        if (isAdded()) {
            List<NameValuePair> parse = URLEncodedUtils.parse(URI.create(url),
                    "UTF-8");
            TestCenterBean testBean = new TestCenterBean();
            for (NameValuePair nameValuePair : parse) {
                if ("subject".equalsIgnoreCase(nameValuePair.getName())) {
                    testBean.setSubject(nameValuePair.getValue());
                } else if ("point".equalsIgnoreCase(nameValuePair.getName())) {
                    testBean.setPointName(nameValuePair.getValue());
                }
            }

            boolean hasSubject = !TextUtils.isEmpty(testBean.getSubject());
            boolean hasPoint = !TextUtils.isEmpty(testBean.getPointName());
            if (hasSubject && hasPoint) {
                Context ctx = getActivity();
                Intent intent = new Intent(ctx, TestCenterDetailActivity.class);
                intent.putExtra("content", testBean);
                ctx.startActivity(intent);
            }
        }
    }

    @Override
    public void onOverrideUrl(final String url) {
        if (isAdded()) {
            // Posting defers the work to the UI thread's queue. openDetailFromUrl checks isAdded
            // again because the fragment can be detached before the runnable runs.
            wrapLayout.post(new Runnable() {
                public void run() {
                    openDetailFromUrl(url);
                }
            });
        }
    }

    @Override
    public boolean refreshItems() {
        if (!super.refreshItems()) {
            return false;
        }

        List<SkinAttr> cachedItems = getCachedItems();
        if (cachedItems != null) {
            SkinManager sm = SkinManager.getInstance(getAppContext());
            for (SkinAttr item : cachedItems) {
                if ("skin_feed_search_slip_hints".equals(item.name)) {
                    hintColor = sm.getColor(item.value);
                }
            }
        }
        // This runs even when there are no cached items, so the hint gets the previous color or 0.
        applyHintColor();
        return true;
    }

    // True when the page is scrolled to its end or fits entirely in the view
    @Override
    public boolean isAtBottom() {
        // max is the remaining scroll distance in pixels. For example, content 1000 at scale 1.5
        // gives 1500, and minus a height of 800 and scrollY 699 that leaves 1.
        float max = htmlView.getContentHeight() * htmlView.getScale() - htmlView.getHeight() - htmlView.getScrollY();
        float scale = htmlView.getScale();
        // The tolerance is the scale, never less than 1 px. With the 1.5 scale above, a max of 1
        // counts as near the bottom.
        boolean nearBottom = max <= (scale > 1f ? scale : 1f);
        // A page shorter than the view counts as being at the bottom no matter what the scroll
        // position is.
        boolean fitsInView = htmlView.getContentHeight() * htmlView.getScale() <= htmlView.getHeight();
        if (nearBottom || fitsInView) {
            return true;
        }

        return false;
    }

    public boolean isAtTop() {
        if (htmlView != null) {
            // Both conditions must hold: the web view is scrolled to 0 and the wrapper reports its
            // content at the top. A null htmlView gives false.
            if (htmlView.getScrollY() == 0
                    && wrapLayout.isContentAtTop()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void scrollToTop() {
        if (htmlView != null) {
            if (htmlView.getScrollY() != 0) {
                // Only the vertical position is reset; the horizontal scroll is kept.
                htmlView.scrollTo(htmlView.getScrollX(), 0);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_feed_anwer, null);
        // Arguments must be set before the view is created, because getArguments is dereferenced
        // here.
        String host = getArguments().getString("domain");
        String content = getArguments().getString("content");
        wrapLayout = (WrapWebView) contentView.findViewById(R.id.skin_feedwrap_layout);
        View content1 = inflater.inflate(R.layout.feed_answer_webview, null);
        wrapLayout.setContent(content1);

        View inflate = inflater.inflate(R.layout.feed_foot, null);
        hintView = (TextView) inflate.findViewById(R.id.skin_feed_search_slip_hints);

        wrapLayout.setBackContent(inflate);
        // 80 dp, converted to pixels for the current screen, sets the footer area height.
        wrapLayout.setBottomHeight(ToastUtil.dipToPx(getActivity(), 80.0f));
        wrapLayout.setChecklister(this);
        htmlView = (CommHtmlView) content1.findViewById(R.id.feed_search_result_webview);
        htmlView.setOnLongClickListener(new HtmlLongClickListener(this));
        htmlView.setOverrideUrlLoadingListener(this);
        StringBuffer buffer = new StringBuffer();
        // When content is missing, the fallback text is shown without the section header. Any
        // present content gets the header first.
        if (content == null) {
            content = "哈哈，答案跑丢了<br>退出应用再次打开，答案立即屁颠屁颠的回来<br>快来试试！！！";
        } else {
            buffer.append("<h4 class=\"section-header\">")
                    .append("题目")
                    .append("</h4>");
        }

        buffer.append(AppUrls.buildContentHtml(host, content));
        htmlView.loadHtml(buffer.toString(), host);
        return contentView;
    }

}
