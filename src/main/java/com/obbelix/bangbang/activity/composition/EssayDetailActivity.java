/*
 * Shows one essay as a list of paragraphs and lets the user copy a paragraph or collect paragraphs
 * or the whole essay into the clip store held by ClipManager. The content comes either from a Clip
 * passed in the intent or from a network request, and showContent then fills the adapter and
 * footer. Tapping a row opens a popup. Its collect action sends a request whose callback stores
 * the clip, reloads `clips` into the adapter and broadcasts clips_changed. Removal follows the
 * same path through toggleFavorite and removeClip. Skin attributes fill the color and drawable
 * fields, and leaving from the essay-list entry reports exit statistics.
 */
package com.obbelix.bangbang.activity.composition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.net.ResponseListener;
import com.obbelix.bangbang.model.AddClipResponse;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.Clip;
import com.obbelix.bangbang.model.EssayDetailBean;
import com.obbelix.bangbang.model.EssayDetailBean.EssayContent;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.DoubleUnderlineTextView;
import com.obbelix.bangbang.views.DoubleUnderlineTextView.UnderlineRange;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity with two entry modes, chosen by readIntentExtras and recorded in `fromClip`; most later
 * branching (menu icon, menu action, result on removal, exit stats) depends on that flag.
 */
public class EssayDetailActivity extends BaseActivity3 implements OnClickListener {

    private Drawable footerCommentDrawable;
    private Drawable menuFavDrawable;
    private Drawable menuClearIcon;

    ListView listView;
    private View footerView;

    private int clipCollectedColor;
    private int clipTextColor;
    private int lineColor;
    private int underlineColor;
    private int declarationColor;

    /**
     * Kept as a ConstantState rather than a Drawable so each row can call newDrawable() and get
     * its own instance; one Drawable set on several views would share its state between them.
     */
    private ConstantState selectorBackground;

    private BaseAdapter adapter;

    String articleId;
    private String articleTitle;
    private String articleSummary;

    /**
     * Stores a single-paragraph clip (type 2) locally after the server accepted it; `tag` is the
     * favId returned by the server, and later removal looks the clip up by article and pid to send
     * that favId back.
     */
    private void saveClipFromText(int lineNumber, String text, String tag) {
        Clip clip = new Clip();
        clip.setArticleId(essayDetail.getArticleId());
        clip.setTitle(essayDetail.getTitle());
        // Pid is the 1-based paragraph number: list position 0 is stored as pid 1, matching the
        // "pids" value sent in collectParagraph and the pid + 1 comparison in isClipped.
        clip.setPid(lineNumber + 1);
        List<EssayContent> list = new ArrayList<EssayContent>();
        list.add(new EssayContent(text));
        clip.setList(list);
        clip.setType(2);
        clip.setFavId(tag);

        ClipManager.getInstance().addClip(clip);

        ToastUtil.show(getBaseContext(), "已收集到素材本");

        // 刷新列表
        loadClips(articleId);
        // Called after loadClips so this screen is already redrawn with the new highlight; the
        // broadcast lets other screens refresh their clip lists.
        EssayDetailActivity.this.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));

        // 收藏段落
        StatisticsUtil.logEvent(getApplicationContext(), "100120", null);

        // 统计素材本，收集时传参为articleId
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("articleId", articleId);
        StatisticsUtil.logEventWithParams(getApplicationContext(), "100003", hashMap);
    }

    /**
     * Row tapped by the user: `position` is the ListView position, equal to the paragraph index
     * because the list has no header, and `text` is the row's displayed text after HTML tags were
     * stripped by Html.fromHtml.
     */
    static class ClipTarget {
        int position;
        String text;
    }

    private PopupWindow popupWindow;

    private View anchorView;

    View selectedItemView = null;

    /**
     * List position whose popup is open, or -1 when none; showClipPopup compares against it so a
     * second tap on the same row closes the popup instead of reopening it.
     */
    private int selectedPosition = -1;

    /**
     * These stay null / -1 until applyTheme sets them from the skin; -1 as a color int is opaque
     * white.
     */
    private ConstantState popupBackground = null;
    private int popDividerColor = -1;

    private int popTextColor = -1;

    /**
     * Builds and shows the copy / collect popup above the tapped row. The collect button toggles
     * by state: when the paragraph is already clipped it offers removal through toggleFavorite,
     * otherwise it starts collectParagraph. Nothing happens while isBusy() reports true.
     */
    private void showClipPopup(View anchor, final ClipTarget target) {
        if (isBusy()) {
            return;
        }

        // 如果点击的属于当前tip位置
        if (target.position == selectedPosition) {
            dismissPopup();
        } else {
            // The new anchor is stored before any older popup is dismissed, and dismissPopup
            // clears its selected state.
            anchorView = anchor;
            dismissPopup();
            View layout = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.view_essay_detail_popup, null);
            // With no skin background the layout keeps the background from its XML.
            if (popupBackground != null) {
                layout.setBackgroundDrawable(popupBackground.newDrawable());
            }
            View divider = layout.findViewById(R.id.skin_essay_popup_divider);
            divider.setBackgroundColor(popDividerColor);

            // 复制句子
            TextView textView = (TextView) layout.findViewById(R.id.skin_copy_clip);
            textView.setTag(target);

            textView.setTextColor(popTextColor);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard(target.text);

                    dismissPopup();
                }
            });

            // 取消或收集
            TextView saveClipButton = (TextView) layout.findViewById(R.id.skin_save_clip);

            saveClipButton.setTextColor(popTextColor);

            if (isClipped(target.position)) {
                saveClipButton.setText("取消收集");
                saveClipButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the stored clip by article and 1-based pid to get the server
                        // favId; if the local store has no such clip, no request is sent and the
                        // popup just closes.
                        Clip clip = ClipManager.getInstance().getClip(articleId, target.position + 1);
                        if (clip != null) {
                            toggleFavorite(clip.getFavId(), clip.getType());
                        }
                        dismissPopup();
                    }
                });
            } else {
                saveClipButton.setText("收集到素材本");
                saveClipButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        collectParagraph(target);
                        dismissPopup();
                    }
                });
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Measuring with UNSPECIFIED specs gives the layout's natural size, which is then used
            // as the fixed PopupWindow size and for placement.
            layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            popupWindow = new PopupWindow(layout, layout.getMeasuredWidth(),
                    layout.getMeasuredHeight());

            int[] location = new int[2];
            anchor.getLocationInWindow(location);

            popupWindow.setAnimationStyle(R.style.AnimationPopup);
            // 8dp expressed in pixels; for example density 2.0 gives 16px.
            float padding = 8 * metrics.density;

            // 确保不超过状态栏
            int y = (int) (location[1] - layout.getMeasuredHeight() + padding);
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // Places the popup so it overlaps the row top by the padding. Example: anchor top 300,
            // popup height 120, padding 16 gives y = 196. With an anchor top of 80 the result is
            // -24, which is raised to the visible frame's top (the status bar height), so the
            // popup never goes under it.
            if (y < statusBarHeight) {
                y = statusBarHeight;
            }

            // Recorded before showing so the next tap on this row is treated as a toggle.
            selectedPosition = target.position;

            if (anchor.getRootView() != null) {
                // Horizontally centered on the screen, not on the row: with a width of 1080px and
                // a popup of 400px, x = 540 - 200 = 340.
                popupWindow.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY,
                        metrics.widthPixels / 2 - layout.getMeasuredWidth() / 2, y);
            }
        }
    }

    /**
     * Asks the server to collect one paragraph; only a successful response stores it locally, via
     * SaveClipCallback. Errors are ignored, so a failure shows no toast and changes nothing.
     */
    private void collectParagraph(ClipTarget target) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("pids", String.valueOf(target.position + 1));
        ApiRequest<AddClipResponse> request = new ApiRequest<AddClipResponse>(
                ApiUrls.getUrl("1000097"), params, AddClipResponse.class,
                new SaveClipCallback(target));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Runs only after the server confirmed removal. It deletes the local clip by favId and then
     * updates the screen according to the entry mode and clip type.
     */
    private void removeClip(String tag, int clipType) {
        ClipManager.getInstance().deleteClip(tag);
        ToastUtil.show(getBaseContext(), "已取消收集");

        // 取消收藏
        StatisticsUtil.logEvent(getApplicationContext(), "100122", null);

        // Entered from the clip list and the whole-article clip (type 1) was removed, so nothing
        // is left to show. The activity returns RESULT_OK with the article id under the
        // "articalId" key and closes.
        if (fromClip && clipType == 1) {
            Intent intent = new Intent();
            intent.putExtra("articalId", articleId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Type 1 is the whole-article clip that drives the menu's selected state; paragraph
            // clips (type 2) only need the list reloaded.
            if (clipType == 1) {
                collectedClipText = null;
                titleBar.setMenuSelected(false);
            }
            // 刷新列表
            loadClips(articleId);

            EssayDetailActivity.this.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));
        }

    }

    /**
     * Linear scan of the loaded clips for one whose pid equals position + 1; returns false while
     * `clips` is still null. getView calls it once or twice per row.
     */
    private boolean isClipped(int pos) {
        if (clips != null) {
            for (Clip clip : clips) {
                if (clip.getPid() == pos + 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Renders paragraphs from essayDetail's list, highlighting collected paragraphs and
     * underlining the spans wrapped in xb-hl tags.
     */
    private class EssayContentAdapter extends BaseAdapter {

        private List<EssayContent> contents;

        @Override
        public int getCount() {
            // Zero rows until notifyDataSetChanged has copied the list from essayDetail.
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position).getContent();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(getBaseContext(), R.layout.view_essay_detail_item, null);

                holder.contentView = (DoubleUnderlineTextView) convertView
                        .findViewById(R.id.skin_content);
                holder.topLine = convertView.findViewById(R.id.skin_top_line);
                holder.bottomLine = convertView.findViewById(R.id.skin_bottom_line);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Raw paragraph text, still containing HTML and xb-hl tags; it is rendered through
            // Html.fromHtml and parsed for underline ranges.
            String text = contents.get(position).getContent();
            // 是否是段落素材
            boolean isParagraphClip = isClipped(position);

            if (isParagraphClip) {
                // 高亮状态
                convertView.setBackgroundColor(clipCollectedColor);

                holder.bottomLine.setVisibility(View.VISIBLE);

                // Adjacent collected rows share one divider: if rows 2 and 3 are both collected,
                // row 2 shows top and bottom lines and row 3 only its bottom line.
                if (position - 1 >= 0 && isClipped(position - 1)) {
                    // 上个也是，则屏蔽一个topLine
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                }
            } else {
                // 正常状态
                convertView.setBackgroundDrawable(selectorBackground.newDrawable());

                // Recycled views may come from a highlighted row, so the lines and background are
                // reset explicitly in the normal state.
                holder.topLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }

            // 正文颜色
            holder.contentView.setTextColor(clipTextColor);
            holder.contentView.setUnderlineColor(underlineColor);
            holder.contentView.setText(Html.fromHtml(text));

            holder.topLine.setBackgroundColor(lineColor);
            holder.bottomLine.setBackgroundColor(lineColor);

            // 计算<xb-hl></xb-hl>高亮标签对应的下划线区间
            List<UnderlineRange> list = parseHighlights(text);
            // The ranges are offsets into the text with xb-hl tags removed; see parseHighlights.
            holder.contentView.setUnderlineRanges(list);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reads the list from essayDetail on every refresh. While no article is loaded, the
            // adapter is not notified at all, so calls from onResume or loadClips before the
            // article arrives have no effect.
            if (essayDetail != null) {
                contents = essayDetail.getList();

                super.notifyDataSetChanged();
            }
        }

        private class ItemViewHolder {
            DoubleUnderlineTextView contentView;
            View topLine;
            View bottomLine;
        }
    }

    /**
     * Clips of the current article from ClipManager; refreshed by loadClips after every add,
     * removal and resume.
     */
    private List<Clip> clips;
    private String keyword = "";
    private int clickedItem = -1;
    private int lastVisibleItem = -1;

    /**
     * True when opened from the clip list with a "clip_bean" extra; then no network load happens
     * and no exit statistics are reported.
     */
    private boolean fromClip = false;
    private long clickTime = -1;

    /**
     * Decides the entry mode. A Serializable "clip_bean" extra builds essayDetail directly from
     * the stored clip and shows it at once. Otherwise the id, summary, title and search context
     * are read from the "artical..." extras, keeping those key spellings, and the article is
     * loaded later in onCreate.
     */
    private void readIntentExtras() {
        // 素材入口
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("clip_bean");
        if (serializable != null) {
            fromClip = true;
            Clip clip = (Clip) serializable;
            articleId = clip.getArticleId();
            articleSummary = clip.getSummary();
            articleTitle = clip.getTitle();

            essayDetail = new EssayDetailBean();
            essayDetail.setArticleId(articleId);
            essayDetail.setList(clip.getList());
            essayDetail.setTitle(articleTitle);

            // favId of the whole-article clip for this article, or null when it is not collected;
            // it decides the menu's selected state and is the tag sent when removing.
            collectedClipText = ClipManager.getInstance().getArticleFavId(articleId);
            showContent();
        } else {
            // 作文列表入口
            articleId = intent.getStringExtra("articalId");
            articleSummary = intent.getStringExtra("articalSummary");
            articleTitle = intent.getStringExtra("articalTitle");

            // Search context used only by reportExitStats; when no "keyword" extra is passed, this
            // is null and the exit report is skipped.
            keyword = intent.getStringExtra("keyword");
            clickedItem = intent.getIntExtra("clicked_item", -1);
            lastVisibleItem = intent.getIntExtra("last_visible_item", -1);
            // Opening time, reported as clickTime when the activity finishes.
            clickTime = TimeUtils.currentTimeMillis();

            collectedClipText = ClipManager.getInstance().getArticleFavId(articleId);
        }
    }

    /**
     * Reloads clips from the store and redraws rows so collected highlights match; the adapter is
     * null only before initViews.
     */
    private void loadClips(String articleId) {
        clips = ClipManager.getInstance().getClips(articleId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    EssayDetailBean essayDetail;

    /**
     * Sends a removal request for the favId `tag` and clip type. Its success callback always calls
     * removeClip, so this only ever removes. A null tag sends nothing, and errors are silently
     * dropped.
     */
    final void toggleFavorite(String tag, int clipType) {
        if (tag != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("favId", tag);
            params.put("type", String.valueOf(clipType));
            ApiRequest<BBObject> request = new ApiRequest<BBObject>(
                    ApiUrls.getUrl("1000098"), params, BBObject.class,
                    new ToggleFavoriteCallback(tag, clipType));
            RequestManager.getInstance(getApplicationContext()).addRequest(request);
        }
    }

    /**
     * Whole-article counterpart of collectParagraph: the same request key without "pids"; a
     * successful response ends in collectWholeArticle.
     */
    private void collectArticleClip(String articleId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        ApiRequest<AddClipResponse> request = new ApiRequest<AddClipResponse>(
                ApiUrls.getUrl("1000097"), params, AddClipResponse.class,
                new SaveClipArticleCallback());
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * An empty id returns without a request and without finishing, leaving the list empty. A
     * failed request finishes the activity through EssayDetailLoadCallback.
     */
    private void loadArticle(String articleId) {
        if (StringUtils.isEmpty(articleId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        ResponseListener<EssayDetailBean> listener = new EssayDetailLoadCallback();
        ApiRequest<EssayDetailBean> request = new ApiRequest<EssayDetailBean>(
                ApiUrls.getUrl("1000021"), params, EssayDetailBean.class, listener);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Converts xb-hl tagged spans into offsets in the text with the tags removed. Each open+close
     * pair is 7 + 8 = 15 characters, so the n-th match (from 0) starts 15*n earlier and ends
     * 15*(n+1) earlier. Example: "a<xb-hl>bc</xb-hl>d<xb-hl>e</xb-hl>" gives matches 1..18 and
     * 19..35, which become (1,3) and (4,5), covering "bc" and "e" in "abcde".
     */
    private List<UnderlineRange> parseHighlights(String text) {
        List<UnderlineRange> list = new ArrayList<UnderlineRange>();

        // Lazy match, so consecutive highlights are matched separately; "." does not match line
        // breaks, so a span crossing a newline is not found, and an empty pair is not matched on
        // its own.
        String regex = "<xb-hl>.+?</xb-hl>";

        // -15 为了去掉前后标签的长度
        int i = 0;
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            MatchResult result = m.toMatchResult();
            int start = result.start() - 15 * i;
            int end = result.end() - 15 * (i + 1);
            // Clamping keeps every range non-negative and non-inverted, so the view never receives
            // start > end.
            if (start < 0) {
                // 防止因为标签不合法导致的负值
                start = 0;
            }
            if (end < start) {
                end = start;
            }
            list.add(new UnderlineRange(start, end));
            i++;
        }

        return list;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.skin_contents);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_composition_detail_footer,
                null);
        // The footer is hidden until showContent has content to show, and it is added as
        // non-selectable so taps on it do not reach the item click listener.
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView, null, false);
        listView.setFooterDividersEnabled(false);

        adapter = new EssayContentAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Records the first visible row, not the last; the value is reported as
                // "maxResultSize" on exit and replaces the intent value after the first scroll
                // callback.
                lastVisibleItem = firstVisibleItem;
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap and long press build the same target and open the same popup.
                ClipTarget target = new ClipTarget();
                target.position = position;

                // 文字
                TextView textView = (TextView) view.findViewById(R.id.skin_content);
                CharSequence text = textView.getText();

                target.text = String.valueOf(text);

                showClipPopup(view, target);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ClipTarget target = new ClipTarget();
                target.position = position;

                // 文字
                TextView textView = (TextView) view.findViewById(R.id.skin_content);
                CharSequence text = textView.getText();

                target.text = String.valueOf(text);

                showClipPopup(view, target);

                // Returning true consumes the long press so a click is not also delivered.
                return true;
            }
        });

        guidePaw = (ImageView) this.findViewById(R.id.guide_paw);
        loadingView = (BeatLoadingView) this.findViewById(R.id.loading_view);
    }

    Animation slideInAnimation;

    /**
     * Guide animation chain: slide in over 500 ms, wait 10 s via guideRunnable, then slide out and
     * fade together over 500 ms, after which the paw is hidden.
     */
    private void initAnimations() {
        int screenWidth = ScreenUtil.getScreenWidth(this.getApplicationContext());

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500l);

        // Enters from half a screen width to the left and 200px below its final place; fillAfter
        // keeps it at the end position.
        slideInAnimation = new TranslateAnimation(-screenWidth / 2, 0, 200, 0);
        slideInAnimation.setDuration(500l);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Posted through the shared handler so finish() can cancel it if the user leaves
                // during the 10 s wait.
                handler.postDelayed(guideRunnable, 10000);
            }
        });

        slideOutAnimation = new TranslateAnimation(0, -screenWidth / 2, 0, 200);
        slideOutAnimation.setDuration(500l);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                guidePaw.setVisibility(View.GONE);
            }
        });

        // False means the child animations keep their own interpolators; both run at once with the
        // same 500 ms duration.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(slideOutAnimation);
        animationSet.addAnimation(fadeAnimation);
    }

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_detail);
        // Views and the handler are created before readIntentExtras, because in the clip entry it
        // calls showContent, which uses the adapter, the footer and the handler.
        initViews();

        handler = new Handler(getMainLooper());

        // 读取传过来的参数
        readIntentExtras();

        // Runs after readIntentExtras; the guide runnable posted by showContent reads
        // slideInAnimation only when it runs 300 ms later.
        initAnimations();

        // The clip entry shows a clear icon that opens a delete confirmation; the list entry shows
        // a favorite icon whose selected state reflects whether the whole article is collected.
        if (fromClip) {
            titleBar.setMenuIcon(menuClearIcon);
            showContent();
        } else {
            titleBar.setMenuIcon(menuFavDrawable);
            titleBar.setMenuSelected(collectedClipText != null);
            // 请求文章
            loadArticle(articleId);
        }

        if (StringUtils.isNotBlank(articleTitle)) {
            setHeaderTitle(articleTitle);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * A network error closes the screen. A null body leaves it as is. A loaded article replaces
     * the title, summary and list, and showContent finishes the activity if the list is empty.
     */
    private class EssayDetailLoadCallback implements ResponseListener<EssayDetailBean> {

        @Override
        public void onErrorResponse(VolleyError error) {
            finish();
        }

        @Override
        public void onResponse(EssayDetailBean essayDetail) {
            EssayDetailActivity.this.essayDetail = essayDetail;
            // The title may contain HTML, so it is rendered through Html.fromHtml for the header.
            if (essayDetail != null) {
                setHeaderTitle(Html.fromHtml(essayDetail.getTitle()));
                showContent();
                // 标题替换
                articleTitle = essayDetail.getTitle();
                // 解析
                articleSummary = essayDetail.getRemark();
            }
        }

        @Override
        public void onStart() {
        }

    }

    /**
     * Carries the favId and type of the removal request so removeClip can act on them once the
     * server answers.
     */
    private class ToggleFavoriteCallback implements ResponseListener<BBObject> {

        private String tag;
        private int type;

        ToggleFavoriteCallback(String tag, int type) {
            this.tag = tag;
            this.type = type;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(BBObject response) {
            removeClip(tag, type);
        }

    }

    /**
     * Reloads clips on every resume so changes made in other screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新列表
        loadClips(articleId);
    }

    /**
     * Shows the loaded article or closes the activity when there are no paragraphs. It also fills
     * the footer's remark text and, once per install state, starts the paw guide.
     */
    final void showContent() {
        if (essayDetail == null || essayDetail.getList() == null
                || essayDetail.getList().size() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.VISIBLE);

            TextView declaration = (TextView) footerView.findViewById(R.id.skin_declaration);

            declaration.setTextColor(declarationColor);

            // 解析
            if (StringUtils.isNotEmpty(essayDetail.getRemark())) {
                TextView commentView = (TextView) footerView.findViewById(R.id.skin_essay_comment);
                commentView.setText(essayDetail.getRemark());
                commentView.setVisibility(View.VISIBLE);

                // 使用setBackgroundDrawable会重置padding，所以先获取旧的，再重新设置回去
                int paddingLeft = commentView.getPaddingLeft();
                int paddingTop = commentView.getPaddingTop();
                int paddingRight = commentView.getPaddingRight();
                int paddingBottom = commentView.getPaddingBottom();

                commentView.setBackgroundDrawable(footerCommentDrawable);

                commentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            loadingView.setLoadingVisible(true);
            // The flag is cleared right after posting, so the guide runs at most once even if
            // showContent is called again.
            if (AccountUtil.isShowEssayGuide()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        guidePaw.setVisibility(View.VISIBLE);
                        guidePaw.startAnimation(slideInAnimation);
                    }
                }, 300);

                // 避免再次弹出
                AccountUtil.setShowEssayGuide(false);
            }
        }
    }

    /**
     * Pending guide steps are cancelled here so guideRunnable does not run after the screen
     * closes.
     */
    @Override
    public void finish() {
        super.finish();

        handler.removeCallbacks(guideRunnable);

        // Exit statistics apply only to the list entry, which is the one that carries the search
        // context.
        if (!fromClip) {
            reportExitStats();
        }
    }

    /**
     * Sends the search-session report: keyword, session id, open time, clicked position, exit time
     * and first visible row.
     */
    private void reportExitStats() {
        if (keyword != null) {
            HashMap<String, String> hashmap = new HashMap<String, String>();
            // 关键字
            hashmap.put("keywords", keyword);

            // SESSIONID
            hashmap.put("sessionId", AccountUtil.getSessionId());

            // 点击时间
            hashmap.put("clickTime", String.valueOf(clickTime));

            // 点击条数(第几条)
            hashmap.put("clickLocation", String.valueOf(clickedItem));

            // 退出时间
            hashmap.put("quitTime", String.valueOf(TimeUtils.currentTimeMillis()));

            // 停留在第几条,即第一个可见条
            hashmap.put("maxResultSize", String.valueOf(lastVisibleItem));

            StatisticsUtil.logEventWithParams(getApplicationContext(), "100001", hashmap);
        }
    }

    /**
     * Returns true only if a popup was open; onBackPressed uses this so the first back press
     * closes the popup instead of the activity.
     */
    public boolean dismissPopup() {
        boolean ret = false;
        if (anchorView != null) {
            anchorView.setSelected(false);
        }
        // selectedPosition is reset only when a popup existed, so a closed popup never leaves a
        // stale row marked as selected.
        if (popupWindow != null) {
            selectedPosition = -1;
            popupWindow.dismiss();
            popupWindow = null;
            ret = true;
        }

        return ret;
    }

    // 复制文本到剪贴板
    final void copyToClipboard(String text) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the displayed text, so the clipboard receives the paragraph without HTML or xb-hl
        // tags.
        cmb.setText(text);
        ToastUtil.show(getBaseContext(), "已经复制到剪贴板");

        // 统计复制
        StatisticsUtil.logEvent(getApplicationContext(), "100131", null);
    }

    /**
     * Maps skin attribute names to the color and drawable fields; unknown names are ignored, and
     * fields absent from the list keep their previous values.
     */
    private void applyTheme(List<SkinAttr> skinList) {
        if (skinList != null) {
            SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
            for (SkinAttr attr : skinList) {
                String tag = attr.name;
                String value = attr.value;
                if ("listSelector".equals(tag)) {
                    selectorBackground = skinManager.getConstantState(value);
                } else if ("clipCollected".equals(tag)) {
                    clipCollectedColor = skinManager.getColor(value);
                } else if ("clipText".equals(tag)) {
                    clipTextColor = skinManager.getColor(value);
                } else if ("lineColor".equals(attr.name)) {
                    lineColor = skinManager.getColor(attr.value);
                } else if ("popBackground".equals(tag)) {
                    popupBackground = skinManager.getConstantState(value);
                } else if ("popDivider".equals(tag)) {
                    popDividerColor = skinManager.getColor(value);
                } else if ("popTextColor".equals(tag)) {
                    popTextColor = skinManager.getColor(value);
                } else if ("underlineColor".equals(tag)) {
                    underlineColor = skinManager.getColor(value);
                } else if ("footerCommentSelector".equals(tag)) {
                    footerCommentDrawable = skinManager.getDrawable(value);
                } else if ("footerDeclarationColor".equals(tag)) {
                    declarationColor = skinManager.getColor(value);
                } else if ("menuFavSelector".equals(tag)) {
                    menuFavDrawable = skinManager.getDrawable(value);
                } else if ("menuClearIcon".equals(tag)) {
                    menuClearIcon = skinManager.getDrawable(value);
                }
            }
        }
    }

    /**
     * Keeps the tapped target so the paragraph can be stored with the favId from the server's
     * response.
     */
    private class SaveClipCallback implements ResponseListener<AddClipResponse> {

        private ClipTarget target;

        SaveClipCallback(ClipTarget target) {
            this.target = target;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(AddClipResponse response) {
            saveClipFromText(target.position, target.text, response.getFavIds());
        }

    }

    /**
     * favId of the whole-article clip, or null when not collected; set by collectWholeArticle and
     * readIntentExtras and cleared by removeClip.
     */
    String collectedClipText;

    /**
     * Whole-article collect callback; errors are ignored, like the paragraph case.
     */
    private class SaveClipArticleCallback implements ResponseListener<AddClipResponse> {

        @Override
        public void onStart() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(AddClipResponse response) {
            collectWholeArticle(response.getFavIds());
        }

    }

    /**
     * Stores the whole article as a type 1 clip with the server favId and summary. It updates the
     * menu state before saving, then refreshes the list and broadcasts the change.
     */
    final void collectWholeArticle(String tag) {
        Clip clip = new Clip();
        clip.setArticleId(essayDetail.getArticleId());
        clip.setTitle(essayDetail.getTitle());
        clip.setList(essayDetail.getList());
        clip.setType(1);
        clip.setFavId(tag);
        clip.setSummary(articleSummary);
        this.collectedClipText = tag;
        titleBar.setMenuSelected(true);

        ClipManager.getInstance().addClip(clip);

        ToastUtil.show(getBaseContext(), "已收集到素材本");

        // 刷新列表
        loadClips(articleId);
        EssayDetailActivity.this.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.clips_changed"));

        // 整篇收藏
        StatisticsUtil.logEvent(getApplicationContext(), "100132", null);

        // 统计素材本，收集时传参为articleId
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("articleId", articleId);
        StatisticsUtil.logEventWithParams(getApplicationContext(), "100003", hashMap);
    }

    /**
     * In the clip entry the menu asks for confirmation and then removes the whole-article clip. In
     * the list entry it toggles: a selected menu removes the clip, and otherwise it collects the
     * whole article.
     */
    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        if (fromClip) {
            if (isBusy()) {
                return;
            }
            prepareDialog(false);
            dialog = new ObbelixDialog(this, null, getString(R.string.clips_article_delete_confirm),
                    false);
            dialog.show();
            dialog.setCancelable(false);

            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Removal uses the favId read from the store at start; if that was null,
                    // toggleFavorite sends nothing.
                    toggleFavorite(collectedClipText, 1);
                }
            });

            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            if (titleBar.isMenuSelected()) {
                toggleFavorite(collectedClipText, 1);
            } else if (essayDetail != null) {
                // The essayDetail check matters because collectWholeArticle reads essayDetail when
                // the response arrives.
                collectArticleClip(articleId);
            }
        }
    }

    ImageView guidePaw;
    BeatLoadingView loadingView;

    AnimationSet animationSet;

    private Animation fadeAnimation;

    private Animation slideOutAnimation;

    /**
     * Second stage of the guide, posted 10 s after the slide-in ends and cancelled in finish().
     */
    Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            guidePaw.startAnimation(animationSet);
        }
    };

    /**
     * After the base class applies a skin, the theme fields are reloaded and rows redrawn with the
     * new colors; returns the base result.
     */
    @Override
    public boolean applySkin() {
        boolean result = super.applySkin();
        if (result) {
            applyTheme(getSkinList());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            return true;
        }

        return false;
    }

    /**
     * Back first closes an open popup and only closes the activity when none was showing.
     */
    @Override
    public void onBackPressed() {
        if (!dismissPopup()) {
            super.onBackPressed();
        }
    }

}
