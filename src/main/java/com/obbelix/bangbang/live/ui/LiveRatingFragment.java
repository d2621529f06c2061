/*
 * Runs the screen where a student rates a finished live lesson and then sees the score, coupon,
 * duration and balance summary. onActivityCreated calls parseArguments, which picks remote mode
 * (an order id is given, so the order detail is fetched) or local mode (an order bean is given).
 * Alongside it, loadScoreInfo fetches the account balance. updateLayoutState reveals the content
 * only once both orderStatus and configStatus reach 1. submitRating and submitComment post the
 * stars, the chosen reasons and a remark. Every exit goes through finishWithResult, which hands
 * orderInfo back to the caller.
 */
package com.obbelix.bangbang.live.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.comm.model.ScoreAndSecBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommDrawableCenterTextView;
import com.obbelix.bangbang.comm.views.CommRatingView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.LoadDataHandler;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.live.model.LiveFeedDetailResponse;
import com.obbelix.bangbang.live.model.LiveFeedResponse;
import com.obbelix.bangbang.live.model.LiveParamsBean;
import com.obbelix.bangbang.pay.ui.PayClassMainFragment;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播评价页面
 */
public class LiveRatingFragment
        extends BaseTitleBarFragment
        implements View.OnClickListener, CommBeatLoadingView.OnReloadListener,
        CommRatingView.OnRatingViewChangedListener {
    /**
     * Holder for the layout's child views, built once in onCreateView and used by every method
     * that touches the UI.
     */
    RatingViews views;

    /**
     * Comes from the "order_id" argument, or from orderInfo's fid in local mode. It is sent with
     * the submit, the detail fetch and the complaint page.
     */
    private String orderId;
    /**
     * Built from the int argument "techer_uid" (default 0, so "0" when the argument is absent).
     * Local mode replaces it with orderInfo's tid.
     */
    String teacherId;
    /**
     * Set from the parcelable argument, from saved instance state, or from a successful detail
     * response. It is handed whole to the detail page.
     */
    LiveFeedDetailResponse feedDetail;
    /**
     * Returned to the caller as the result extra. Its card, ticket, score and comment data drive
     * refreshScoreAndTicket and updateCardDisplay.
     */
    LiveFeedResponse orderInfo;// 订单id或订单信息必须提供其中一项

    /**
     * Assigned by both loadRatingConfig and loadCommentConfig, so whichever response arrives last
     * wins. It is passed to the complaint page.
     */
    ConfigParam configParam;
    /**
     * The reason list from the server. Its index order matches the grid positions used as keys in
     * selectedOptions.
     */
    List<ConfigParam.ConfigContent> configContents;
    OptionsAdapter optionsAdapter;

    private boolean localOrder;// boolean值:true 表示传入的是LiveFeedResponse

    /**
     * Set only in local mode. When true, refreshScoreAndTicket takes the free allowance off the
     * duration, and updateCardDisplay can show the first-try text.
     */
    boolean firstFree;
    /**
     * Computed only in local mode, as now being later than the creation time plus six hours.
     * applyCommentInfo reads it when no stars exist.
     */
    private boolean expired;// 是否已过期

    /**
     * It only takes effect in submitComment when the rating is above 3.
     */
    boolean teacherPreferenceChecked;// 学生选中了优先推荐该老师上课

    /**
     * Starts at 0. onReload retries only the request whose flag is -1.
     */
    int orderStatus;// 订单请求状态：0=请求中；1=请求成功；-1=请求失败
    int configStatus;// 积分信息请求状态：0=请求中；1=请求成功；-1=请求失败

    int ratingState = 0;

    private String platformName = "";

    /**
     * Bound to the main looper, so delayed finishes run on the UI thread. onDestroy clears
     * everything posted to it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finishWithResult();
        }
    };

    /**
     * Re-renders the balance area each time the page returns to the foreground, such as after the
     * purchase page, so it reflects the current UserPrefs balance.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCardDisplay();
    }

    /**
     * Looks up each child of the rating layout once by id, so the casts below assume the layout's
     * view types.
     */
    class RatingViews {
        public CommRatingView ratingView;// 评分view
        public View bottomButtonLayout;// 底部按钮的容器
        public View accountBalanceLayout;// 账户余额内容
        public View scoreAndTicketLayout;// 积分加现金显示
        public View spaceInCaseGridGone;// 空白view，用来填充选项grid gone掉之后的space
        public View spaceBetweenButtons;// 分享和完成之间的空白距离
        public CheckBox teacherPreferenceCheckBox;// 优先推荐该老师单选框
        public EditText commentEdit;// 输入评论的edittext
        public TextView commentText;// 对评论信息的显示
        public TextView teacherPreferenceText;// 对优先推荐选中状态的显示
        public TextView scoreText;// 积分
        public TextView ticketText;// 抵扣券
        public CommDrawableCenterTextView shareButton;// 分享课程
        public Button finishButton;// 完成
        public Button submitButton;// 提交评论的按钮
        public GridView optionsGrid;// 选项
        public TextView accountBalanceText;// 余额、卡
        public CommBeatLoadingView beatLoadingView;// 加载
        public ImageView firstOrderFreeIcon;
        public ImageView arrowIcon;

        public RatingViews(View v) {
            ratingView = (CommRatingView) v.findViewById(R.id.live_rating_view);
            bottomButtonLayout = v.findViewById(R.id.live_rating_bottom_button_layout);
            accountBalanceLayout = v.findViewById(R.id.live_rating_account_balance_layout);
            scoreAndTicketLayout = v.findViewById(R.id.live_rating_score_and_ticket);
            spaceInCaseGridGone = v.findViewById(R.id.live_rating_space_view_in_case_grid_gone);
            spaceBetweenButtons = v.findViewById(R.id.live_rating_space_between_buttons);
            teacherPreferenceCheckBox = (CheckBox) v.findViewById(R.id.live_rating_teacher_preference_checkbox);
            commentEdit = (EditText) v.findViewById(R.id.live_rating_comment_edt);
            commentText = (TextView) v.findViewById(R.id.live_rating_comment_tv);
            teacherPreferenceText = (TextView) v.findViewById(R.id.live_rating_teacher_preference_tv);
            scoreText = (TextView) v.findViewById(R.id.live_rating_score_tv);
            ticketText = (TextView) v.findViewById(R.id.live_rating_ticket_tv);
            shareButton = (CommDrawableCenterTextView) v.findViewById(R.id.live_rating_share_btn);
            finishButton = (Button) v.findViewById(R.id.live_rating_finish_btn);
            submitButton = (Button) v.findViewById(R.id.live_rating_rate_submit_btn);
            optionsGrid = (GridView) v.findViewById(R.id.live_rating_options_grid);
            accountBalanceText = (TextView) v.findViewById(R.id.live_rating_account_balance_tv);
            beatLoadingView = (CommBeatLoadingView) v.findViewById(R.id.live_rating_beat_loading_view);
            firstOrderFreeIcon = (ImageView) v.findViewById(R.id.live_rating_first_order_free_iv);
            arrowIcon = (ImageView) v.findViewById(R.id.live_rating_arrow_icon_iv);
        }
    }

    /**
     * Mirrors the checkbox into teacherPreferenceChecked, which submitComment reads at submit
     * time.
     */
    private CompoundButton.OnCheckedChangeListener preferenceListener =
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        teacherPreferenceChecked = true;
                    } else {
                        teacherPreferenceChecked = false;
                    }
                }
            };

    /**
     * Rebuilt on every submit from selectedOptions' keys, by looking up the reason text in
     * configContents. It then goes into the CommentInfo stored locally.
     */
    List<String> selectedReasons = new ArrayList<String>();// 选中的评价项
    /**
     * Keyed by grid position with the checkbox text as the value. SparseArray keeps keys sorted,
     * so iteration runs in grid order.
     */
    SparseArray<String> selectedOptions = new SparseArray<String>();// 被选中的评论内容
    /**
     * Records or removes a reason as its checkbox toggles. In read-only mode, getView's
     * setChecked(true) also fires this, so stored reasons enter the map.
     */
    private CompoundButton.OnCheckedChangeListener optionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String text = buttonView.getText().toString();
            // The tag is the Integer position that getView sets before attaching this listener.
            int position = ((Integer) buttonView.getTag()).intValue();
            if (isChecked) {
                selectedOptions.put(position, text);
            } else {
                selectedOptions.remove(position);
            }
        }
    };

    // 适配器
    class OptionsAdapter extends BaseAdapter {
        private List<String> reasonItems;
        boolean interactive;

        /**
         * Starts with an empty list in interactive mode, so the grid shows nothing until reasons
         * arrive.
         */
        private OptionsAdapter() {
            reasonItems = new ArrayList<String>();
            interactive = true;
        }

        /**
         * Keeps the caller's list reference. The caller must call notifyDataSetChanged afterwards,
         * as both callers do.
         */
        public void setReasonItems(List<String> items) {
            reasonItems = items;
        }

        /**
         * applyCommentInfo sets this to false. After that, loadCommentConfig stops replacing the
         * items with the selectable list.
         */
        public void setInteractive(boolean isInteractive) {
            interactive = isInteractive;
        }

        public boolean getInteractive() {
            return interactive;
        }

        @Override
        public int getCount() {
            return reasonItems.size();
        }

        @Override
        public Object getItem(int i) {
            return reasonItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int i, View view, ViewGroup viewGroup) {
            CheckBox checkBox;
            if (view == null) {
                checkBox = (CheckBox) LayoutInflater.from(getPageContext()).inflate(
                        R.layout.live_rating_options_item, null);
            } else {
                checkBox = (CheckBox) view;
            }

            // Text color and check drawable are applied in code on each bind, not taken only from
            // the item layout.
            checkBox.setTextColor(getResources().getColor(R.color.te_text_section_1));
            checkBox.setButtonDrawable(getResources().getDrawable(
                    R.drawable.comm_rate_checkbox_selector));

            checkBox.setTag(Integer.valueOf(i));
            checkBox.setText(reasonItems.get(i));
            checkBox.setOnCheckedChangeListener(optionListener);

            // Read-only rows are checked before being disabled. The listener is already attached,
            // so the check also reaches selectedOptions.
            if (!getInteractive()) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }

            return checkBox;
        }
    }

    @Override
    protected String getPageCode() {
        return "live_comment_pv";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent. Listeners are not bound here but in onActivityCreated, and
        // only when the arguments are valid.
        rootView = layoutInflater.inflate(R.layout.live_rating_fragment, null);
        views = new RatingViews(rootView);

        // Starts at zero stars, so nothing counts as rated until the user picks or a stored
        // comment is applied.
        views.ratingView.setRating(0);

        // Puts the preference selector drawable on the right of the checkbox text.
        views.teacherPreferenceCheckBox.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(R.drawable.live_rating_teacher_preference_check_selector),
                null);

        initTitleBar();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The adapter is created before parseArguments, which may fill it with a stored comment's
        // reasons or request the reason list that fills it later.
        optionsAdapter = new OptionsAdapter();
        views.optionsGrid.setAdapter(optionsAdapter);

        // False means neither an order id nor an order bean was supplied. The page then closes at
        // once, and its result carries whatever orderInfo holds, null if nothing was set.
        if (!parseArguments()) {
            // 保证提供参数
            finishWithResult();
        } else {
            // Listeners are bound only after a successful parse, so clicks cannot reach methods
            // that need orderId or orderInfo.
            bindListeners();

            // 加载积分信息
            loadScoreInfo();
            // Its result only fills configParam. It does not touch either status flag, so the
            // loading view never waits for it.
            loadRatingConfig();
        }
    }

    @Override
    public void onClick(View view) {
        // Each id here matches a view given this listener in bindListeners.
        switch (view.getId()) {
            case R.id.live_rating_account_balance_tv:
                // The account balance text is clickable only while updateCardDisplay has not
                // disabled it for an active card.
                openPurchase();
                break;

            case R.id.live_rating_rate_submit_btn:
                submitRating();
                break;

            case R.id.live_rating_share_btn:
                onShareClick();
                break;

            case R.id.live_rating_finish_btn:
                // The finish button logs its own event before taking the common exit path.
                EventTracker.track(new UserEvent("live_return_home_click"));
                finishWithResult();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // feedDetail and platformName are kept so onViewStateRestored can rebuild orderInfo after
        // recreation.
        outState.putSerializable("save_instance_feed_detail_bean", feedDetail);
        outState.putString("save_instance_platform_name", platformName);
        outState.putBoolean("save_instance_is_recreated", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onActivityCreated. A restored feedDetail therefore replaces the orderInfo
        // that parseArguments prepared.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            platformName = savedInstanceState.getString("save_instance_platform_name");
            // getSerializable returns null when the key is absent, so a bundle without the detail
            // leaves the current state alone.
            Object object = savedInstanceState.getSerializable("save_instance_feed_detail_bean");
            if (object != null) {
                feedDetail = (LiveFeedDetailResponse) object;
                if (feedDetail != null) {
                    orderInfo = feedDetail.getOrderInfo();
                }
            }
        }
    }

    private void onShareClick() {
        // The detail page needs the teacher image list. If the order in feedDetail has none (a
        // null or empty list gives imgSize 0), the full detail is fetched first.
        EventTracker.track(new UserEvent("live_show_detail_click"));
        LiveFeedResponse order = feedDetail.getOrderInfo();
        int imgSize =
                (order != null && order.getTeacherImgList() != null) ? order
                        .getTeacherImgList().size() : 0;
        if (imgSize == 0) {
            // 数据不完整
            fetchOrderDetail();
        } else {
            openFeedDetail();
        }
    }

    private void submitRating() {
        // Builds a bracketed list of the checked boxes' texts. For example, rating 2 with {0:"A",
        // 2:"C"} gives "[A,C,]", which the replace turns into "[A,C]". With nothing checked, or a
        // rating of 4 or 5, the string stays "[]".
        EventTracker.track(new UserEvent("live_comment_submit_click"));
        int ratingValue = views.ratingView.getRating();

        selectedReasons.clear();
        String reasonIds = "";
        reasonIds += "[";
        // Reasons count only for ratings of 3 or less, and only once the reason list has loaded.
        // This matches the threshold onRatingViewChanged uses to show the grid.
        if (ratingValue <= 3 && configContents != null && configContents.size() > 0) {
            // ids
            for (int i = 0; i < selectedOptions.size(); ++i) {
                reasonIds += (selectedOptions.valueAt(i) + ",");
                int key = selectedOptions.keyAt(i);
                // A position beyond the loaded list is skipped for selectedReasons, but its text
                // is still added to the bracketed string above.
                if (key < configContents.size()) {
                    selectedReasons.add(configContents.get(key).getContent());
                }
            }
        }

        reasonIds += "]";
        reasonIds = reasonIds.replace(",]", "]");// 集合字符串中自动生成的“,”需要去掉

        // Leading and trailing spaces are trimmed. An empty remark is still submitted.
        String commentText = views.commentEdit.getText().toString().trim();

        submitComment(ratingValue, reasonIds, commentText);
    }

    // 打开购买页面
    private void openPurchase() {
        // activity_from is 0 when the balance is positive and 1 when it is zero or negative. The
        // purchase page receives it in its bundle.
        EventTracker.track(new UserEvent("live_comment_purchase_click"));
        final int accountBalance = UserPrefs.getBalanceSeconds();
        Bundle bundle = new Bundle();
        if (accountBalance > 0) {
            bundle.putInt("activity_from", 0);
        } else {
            bundle.putInt("activity_from", 1);
        }
        openNewPage(PayClassMainFragment.class.getSimpleName(), bundle,
                CoreAnim.none, true, true);
    }

    private void finishWithResult() {
        // Every way out of the page (back key, title bar back, finish button, submit success,
        // timed finish, bad arguments) ends here. The caller receives orderInfo under
        // "after_rating_live_detail".
        Intent i = new Intent();
        i.putExtra("after_rating_live_detail", (Serializable) orderInfo);
        setFragmentResult(Activity.RESULT_OK, i);
        finishFragment();
    }

    private void bindListeners() {
        // Wires the stars, buttons, reload view and preference box. onClick dispatches on the ids
        // set here.
        views.ratingView.setOnRatingViewChangedListener(this);

        views.submitButton.setOnClickListener(this);

        views.beatLoadingView.setOnReloadListener(this);

        views.accountBalanceText.setOnClickListener(this);
        views.finishButton.setOnClickListener(this);
        views.shareButton.setOnClickListener(this);
        views.teacherPreferenceCheckBox.setOnCheckedChangeListener(preferenceListener);
    }

    // 计算并显示时长
    private void showDuration(int totalSeconds) {
        int minute = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String duration = "";
        if (minute > 0) {
            duration += minute;
            if (seconds > 0) {
                duration += ("分" + seconds + "秒");
            } else {
                duration += "分钟";
            }
        } else {
            duration += (seconds + "秒");
        }

        SpannableString durationSp = new SpannableString(duration);
        int highlightColor = getResources().getColor(R.color.button_text_normal_3);
        if (minute > 0) {
            // The minute span covers exactly the minute digits, which always start the string.
            int index = String.valueOf(minute).length();
            durationSp.setSpan(new AbsoluteSizeSpan(60, true), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            durationSp.setSpan(new ForegroundColorSpan(highlightColor), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (seconds > 0 || minute == 0) {
            int start = duration.indexOf("分") + 1;
            int end = start + String.valueOf(seconds).length();
            // The seconds digits are the headline number, at 60dp, only when there are no whole
            // minutes.
            int sizeD = minute == 0 ? 60 : 30;
            durationSp.setSpan(new AbsoluteSizeSpan(sizeD, true), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            durationSp.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The duration goes into the skin_total_fee text view, which is looked up on each call.
        final View fragView = rootView.findViewById(R.id.skin_total_fee);
        TextView durationTextView = (TextView) fragView;
        durationTextView.setText(durationSp);
    }

    // 提交评论给服务器
    private void submitComment(final int ratingValue, String reasonIds,
                               final String commentText) {
        // 提交评价
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("teacherId", teacherId);
        params.put("remark", commentText);
        params.put("reasonId", reasonIds);
        params.put("starNum", String.valueOf(ratingValue));

        final int chooseType;
        // 只有打分大于3分且选择了优先推荐复选框，才置为选中状态
        if (ratingValue > 3 && teacherPreferenceChecked) {
            chooseType = LiveFeedResponse.CommentInfo.TEACHER_PREFERENCE_CHECKED;
        } else {
            chooseType = LiveFeedResponse.CommentInfo.TEACHER_PREFERENCE_DEFAULT;
        }
        params.put("chooseType", String.valueOf(chooseType));

        ApiRequest request = new ApiRequest(UrlConfig.getUrl("live_10009"),
                params, BBObject.class, new LoadDataHandler<BBObject>() {
            @Override
            public void onSuccess(BBObject response) {
                super.onSuccess(response);
                if (!isPageDestroyed()) {
                    BBObject bbObject = response;
                    if (bbObject != null) {
                        // A session timeout returns without any UI change, and the page stays on
                        // the form.
                        if (bbObject.sessionTimeout()) {
                            return;
                        }
                        final int errCode = bbObject.getErrorCode();
                        switch (errCode) {
                            // The duplicate-comment branch keeps the page open. It switches the
                            // form to read-only and shows what was just submitted.
                            case 10151:
                                // 重复评论
                                applyCommentInfo(new LiveFeedResponse.CommentInfo(
                                        selectedReasons, commentText, ratingValue, chooseType));
                                break;

                            case 0:
                                // The comment is stored on orderInfo before finishing, so the
                                // caller receives the rated order in the result.
                                orderInfo.setCommentInfo(new LiveFeedResponse.CommentInfo(
                                        selectedReasons, commentText, ratingValue, chooseType));
                                finishWithResult();
                                break;

                            default:
                                // 提交评价失败
                                ToastUtils.showToast(getPageContext(), getString(R.string.rating_comment_commit_error));
                                break;
                        }
                    }
                }
            }
        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    /**
     * 显示评论内容
     *
     * @param commentInfo 评论信息
     */
    private void applyCommentInfo(LiveFeedResponse.CommentInfo commentInfo) {
        if (commentInfo.getStarNum() > 0) {
            views.ratingView.setRating(commentInfo.getStarNum());
            // Disabling the rating view keeps the stored star count from being changed.
            views.ratingView.setEnabled(false);

            if (commentInfo.getReasons() != null && commentInfo.getReasons().size() > 0) {
                views.optionsGrid.setVisibility(View.VISIBLE);
                // The null check guards against a call before the adapter exists.
                if (optionsAdapter != null) {
                    optionsAdapter.setReasonItems(commentInfo.getReasons());
                    // This switch stops later reason-list responses from overwriting the stored
                    // reasons.
                    optionsAdapter.setInteractive(false);
                    optionsAdapter.notifyDataSetChanged();
                }
            } else {
                // 若无选项展示，则gone掉grid，引入的空白view占相应位置
                views.optionsGrid.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(commentInfo.getRemark())) {
                    // The spacer fills the grid's place only when a remark follows it.
                    views.spaceInCaseGridGone.setVisibility(View.VISIBLE);
                }
            }

            if (StringUtils.isNotEmpty(commentInfo.getRemark())) {
                views.commentText.setVisibility(View.VISIBLE);
                views.commentText.setText(commentInfo.getRemark());
            } else {
                views.commentText.setVisibility(View.GONE);
            }

            if (commentInfo.getChooseType() == LiveFeedResponse.CommentInfo.TEACHER_PREFERENCE_CHECKED) {
                views.teacherPreferenceText.setVisibility(View.VISIBLE);
            } else {
                views.teacherPreferenceText.setVisibility(View.GONE);
            }

            views.submitButton.setVisibility(View.GONE);
            views.commentEdit.setVisibility(View.GONE);
            // Local mode hid the share and finish buttons in parseArguments, and they stay hidden
            // here.
            if (!localOrder) {
                views.bottomButtonLayout.setVisibility(View.VISIBLE);
            }
            views.teacherPreferenceCheckBox.setVisibility(View.GONE);
        } else {
            // With no stored comment and an expired order, rating is locked and the expiry text
            // replaces the form. A non-expired order is left as it is.
            if (expired) {
                views.ratingView.setEnabled(false);
                views.commentText.setVisibility(View.VISIBLE);
                views.spaceInCaseGridGone.setVisibility(View.VISIBLE);
                views.commentText.setText(getString(R.string.live_expire_comment));
            }
        }
    }

    // 显示积分
    private void showScore(int totalScore, int ticketScore) {
        // For example, a total of 50 with 20 from a ticket shows "30+20积分". With no ticket amount,
        // 50 shows "50积分".
        if (ticketScore > 0) {
            views.scoreText.setText(String.valueOf(totalScore - ticketScore) + "+" + String.valueOf(ticketScore) + "积分");
        } else {
            views.scoreText.setText(String.valueOf(totalScore) + "积分");
        }
    }

    // 提取参数并进行操作
    private boolean parseArguments() {
        // Returns true once one of the two modes is set up. The order id is checked first, so
        // remote mode wins when both an id and a bean are supplied.
        boolean flag = false;

        final Bundle bundle = getArguments();

        orderId = bundle.getString("order_id");

        teacherId = String.valueOf(bundle.getInt("techer_uid", 0));

        // orderInfo is null on a fresh instance, so the bean argument is only read when nothing
        // has set orderInfo already.
        if (orderInfo == null) {
            final Parcelable responseObj = bundle.getParcelable("param_feed_detail_bean_response");
            if (responseObj != null) {
                feedDetail = (LiveFeedDetailResponse) responseObj;
                if (feedDetail != null) {
                    orderInfo = feedDetail.getOrderInfo();
                }
            }
        }

        //订单id不为空，直接走订单id流程
        if (orderId != null) {
            // Remote mode. The detail request goes out first, and until it returns, a placeholder
            // orderInfo holding only the fid stands in. The reason list is fetched in parallel.
            localOrder = false;
            reloadOrderDetail();
            orderInfo = new LiveFeedResponse();
            orderInfo.setFid(orderId);

            loadCommentConfig();

            flag = true;
            return flag;
        }

        // 订单id为空，而订单信息不为空，则使用订单信息
        if (orderInfo != null) {
            localOrder = true;
            // Local mode already has the order, so orderStatus is set to 1 directly.
            // updateLayoutState still waits for the balance request.
            views.bottomButtonLayout.setVisibility(View.GONE);
            orderId = orderInfo.getFid();
            teacherId = orderInfo.getTid();
            firstFree = orderInfo.isFirstFree();
            orderStatus = 1;
            updateLayoutState();

            // 只有本地模式下才在此计算是否过期，远程情况下以详情的数据为准
            final Calendar cal = Calendar.getInstance();
            final long createTime = Long.parseLong(orderInfo.getCreateTime()) * 1000;
            cal.setTimeInMillis(createTime);
            cal.add(Calendar.HOUR_OF_DAY, 6);
            final Calendar now = Calendar.getInstance();
            final long nowMillis = DateFormatter.currentTimeMillis();
            now.setTimeInMillis(nowMillis);
            expired = now.after(cal);
            // The complaint menu is offered only for an order that is neither already complained
            // about nor past the six-hour window.
            if (!orderInfo.isComplained() && !expired) {
                titleBar.setMenuEnabled(true);
            } else {
                titleBar.setMenuEnabled(false);
            }

            // The bean must carry a CommentInfo, because its star count is read directly.
            LiveFeedResponse.CommentInfo commentInfo = orderInfo.getCommentInfo();
            if (commentInfo.getStarNum() > 0) {
                applyCommentInfo(commentInfo);
            } else {
                loadCommentConfig();
            }

            flag = true;
            return flag;
        }
        return flag;
    }

    // 更新界面显示
    private void updateCardDisplay() {
        // Tries the cases in order: used month card, used period card, remote goods info, first
        // free lesson at zero balance, and finally the plain balance. An early return keeps one
        // message. A card that is out of date while the balance is negative falls through to the
        // balance text.
        final LiveFeedResponse.MonthCard monthCard = orderInfo.getMonthCard();
        final LiveFeedResponse.PeriodCard timeCard = orderInfo.getPeriodCard();
        // The area is made visible, the drawables are cleared and the arrow is shown first,
        // because the method reruns on each resume and refresh.
        views.accountBalanceLayout.setVisibility(View.VISIBLE);// 先设置为可见，有特殊情况再置为不可见
        views.accountBalanceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        views.arrowIcon.setVisibility(View.VISIBLE);
        if (monthCard != null && monthCard.isUsed()) {
            if (monthCard.getDays() > 0) {
                views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                views.accountBalanceText.setText(getString(
                        R.string.rating_month_card_used).replace("#",
                        String.valueOf(monthCard.getDays())));

                views.accountBalanceText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.live_icon_month_card),
                        null,
                        null,
                        null);
                views.arrowIcon.setVisibility(View.GONE);

                // With an active card there is nothing to buy, so the balance text stops opening
                // the purchase page.
                views.accountBalanceText.setEnabled(false);

                return;
            } else {
                // 账户已欠费时继续显示欠费信息
                if (UserPrefs.getBalanceSeconds() >= 0) {
                    views.accountBalanceText.setTextColor(getResources().getColor(R.color.view_bg_8));
                    views.accountBalanceText.setText(getString(R.string.rating_month_card_out_of_date));
                    return;
                }
            }
        } else if (timeCard != null && timeCard.isUsed()) {
            if (timeCard.getDays() > 0) {
                views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                views.accountBalanceText.setText(getString(
                        R.string.rating_period_card_used).replace("#",
                        String.valueOf(timeCard.getDays())));

                views.accountBalanceText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.live_icon_period_card),
                        null,
                        null,
                        null);
                views.arrowIcon.setVisibility(View.GONE);

                views.accountBalanceText.setEnabled(false);

                return;
            } else {
                // 账户已欠费时继续显示欠费信息
                if (UserPrefs.getBalanceSeconds() >= 0) {
                    views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                    views.accountBalanceText.setText(getString(R.string.rating_period_card_out_of_date));
                    return;
                }
            }
        } else {
            if (orderInfo.getGoodInfo() != null && !localOrder) {
                views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                views.accountBalanceText.setText(orderInfo.getGoodInfo().getActiveName());
                return;
            } else if (firstFree) {
                // The first-try text applies only when the balance is exactly zero.
                if (UserPrefs.getBalanceSeconds() == 0) {
                    views.accountBalanceText.setTextColor(getResources().getColor(
                            R.color.te_text_title_1));
                    views.accountBalanceText.setText(getString(R.string.rating_account_balance_first_try));
                    return;
                }
            }
        }

        // Balances under ten minutes are spelled out, and anything longer hides the area. For
        // example, 605 seconds gives minute 10, so the area is hidden, while 125 seconds shows
        // "2分5秒". All negative balances pass the under-ten check.
        final int totalSeconds = UserPrefs.getBalanceSeconds();
        final int minute = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        if (minute < 10) {
            String accountRemainText = "";
            if (totalSeconds == 0) {
                views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                views.accountBalanceText.setText(getString(R.string.rating_account_balance_none));
            } else {
                if (totalSeconds < 0) {
                    // 账户已欠费
                    int balanceMinute = minute * -1;
                    int balanceSecond = seconds * -1;
                    views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                    if (monthCard != null && monthCard.isUsed()) {
                        accountRemainText = getString(R.string.rating_month_card_out_of_date_account_below_zero);
                    } else if (timeCard != null && timeCard.isUsed()) {
                        accountRemainText = getString(R.string.rating_period_card_out_of_date_account_below_zero);
                    } else {
                        accountRemainText = getString(R.string.rating_account_balance_below_zero);
                    }
                    String timeStr = balanceMinute == 0 ? String
                            .valueOf(balanceSecond) + "秒" : (balanceSecond == 0 ? String
                            .valueOf(balanceMinute) + "分钟" : String
                            .valueOf(balanceMinute) + "分" + String.valueOf(balanceSecond) + "秒");
                    // Each balance string carries a "#" placeholder that receives the formatted
                    // time.
                    accountRemainText = accountRemainText.replace("#", timeStr);
                } else {
                    views.accountBalanceText.setTextColor(getResources().getColor(R.color.te_text_title_1));
                    accountRemainText = getString(R.string.rating_account_balance);
                    String timeStr = minute == 0 ? String.valueOf(seconds) + "秒" : (seconds == 0 ? String.valueOf(minute) + "分钟" : String
                            .valueOf(minute) + "分"
                            + String.valueOf(seconds) + "秒");
                    accountRemainText = accountRemainText.replace("#", timeStr);
                }
                views.accountBalanceText.setText(accountRemainText);
            }
        } else {
            views.accountBalanceLayout.setVisibility(View.GONE);
        }
    }

    // 加载直播参数
    private void loadRatingConfig() {
        // Sends an empty parameter map. A success only replaces configParam, and a failure or
        // timeout changes nothing here.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("live_10007"),
                params, LiveParamsBean.class, new LoadDataHandler<LiveParamsBean>() {
            @Override
            public void onSuccess(LiveParamsBean response) {
                super.onSuccess(response);
                if (!isPageDestroyed()) {
                    if (response != null) {
                        if (response.sessionTimeout()) {
                            return;
                        }
                        configParam = response.getResultBean();
                    }
                }
            }
        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    // 刷新积分和卡券区域
    private void refreshScoreAndTicket() {
        // Shows the lesson duration net of free allowances, the score earned and any ticket, then
        // redraws the balance area. Everything comes from orderInfo, so nothing is shown while it
        // is null.
        int balance = 0;
        int durationSeconds = 0;
        int deductedScore = 0;// 用于存放抵扣的积分金额
        if (orderInfo != null) {
            durationSeconds = orderInfo.getTimeExplain();
            balance = orderInfo.getScoreNum();
            final LiveFeedResponse.MonthCard monthCard = orderInfo.getMonthCard();
            final LiveFeedResponse.PeriodCard timeCard = orderInfo.getPeriodCard();

            // With an active card, no ticket or free-lesson processing happens. The score row is
            // shown only for a positive score, and the full duration is displayed.
            if ((monthCard != null && monthCard.isUsed()) || (timeCard != null && timeCard.isUsed())) {
                if (balance > 0) {
                    showScore(balance, 0);
                    views.scoreAndTicketLayout.setVisibility(View.VISIBLE);
                } else {
                    views.scoreAndTicketLayout.setVisibility(View.GONE);
                }
            } else {
                views.scoreAndTicketLayout.setVisibility(View.VISIBLE);

                // 检查是否有抵扣券
                CardCouponsBean.CardCouponBean tickInfo = orderInfo.getTicketInfo();
                if (tickInfo != null) {
                    views.ticketText.setVisibility(View.VISIBLE);

                    TextView ticketText = views.ticketText;
                    if (tickInfo.getType() == 2) {
                        // 赠课券
                        ticketText.setText(getString(R.string.rating_ticket_free_used));
                        ticketText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.live_icon_ticket_score),
                                null,
                                null,
                                null);

                        final int courseLimitTime = 1200;// 限制的时长
                        // A free-course ticket covers the first 1200 seconds. A lesson at or under
                        // that length closes the page 300 ms later. A longer one shows the
                        // remainder; for example, 1500 seconds shows 300.
                        if (durationSeconds <= courseLimitTime) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult();
                                }
                            }, 300);
                        } else {
                            durationSeconds -= courseLimitTime;
                        }
                    } else if (tickInfo.getType() == 1) {
                        // 赠送积分
                        deductedScore = tickInfo.getAmount();

                        TextView scoreText = views.ticketText;
                        scoreText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.live_icon_ticket_score),
                                null,
                                null,
                                null);
                        scoreText.setText(getString(R.string.rating_ticket_score_used).replace("#", String.valueOf(deductedScore)));
                    } else {
                        views.ticketText.setVisibility(View.GONE);
                    }
                }

                // 检查是否为首次免费
                if (firstFree) {
                    final int courseLimitTime = 1200;// 限制的时长
                    if (durationSeconds <= courseLimitTime) {
                        final Runnable ideleFinishCallback = new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult();
                            }
                        };

                        // Posted on the shared handler, so onDestroy can cancel it if the page is
                        // gone before it fires.
                        handler.postDelayed(ideleFinishCallback, 300);
                    } else {
                        durationSeconds -= courseLimitTime;
                    }


                    views.ticketText.setVisibility(View.VISIBLE);

                    TextView freeOrderText = views.ticketText;
                    freeOrderText.setText(getString(R.string.rating_ticket_first_order_free));
                    freeOrderText.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.live_ticket_first_order),
                            null,
                            null,
                            null);
                }
            }

            // The order matters: the duration and score are filled before updateCardDisplay
            // rewrites the balance area.
            showDuration(durationSeconds);
            showScore(balance, deductedScore);
            updateCardDisplay();
        }
    }

    // 加载积分和余额信息
    private void loadScoreInfo() {
        // Fetches the account balance in seconds and stores it in UserPrefs, where
        // updateCardDisplay and openPurchase read it. A success sets configStatus to 1 and a
        // failure sets it to -1. A timeout or null body leaves it unchanged.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("pay_10005"), params,
                ScoreAndSecBean.class, new LoadDataHandler<ScoreAndSecBean>() {
            @Override
            public void onSuccess(ScoreAndSecBean scoreAndSecBean) {
                super.onSuccess(scoreAndSecBean);
                if (!isPageDestroyed()) {
                    if (scoreAndSecBean != null) {
                        if (scoreAndSecBean.sessionTimeout()) {
                            return;
                        }
                        UserPrefs.setBalanceSeconds(scoreAndSecBean.getSecNum());
                        configStatus = 1;// 请求积分配置成功
                    }
                }
            }

            @Override
            public void onFail(VolleyError volleyError) {
                super.onFail(volleyError);
                if (!isPageDestroyed()) {
                    configStatus = -1;// 请求积分配置失败
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (!isPageDestroyed()) {
                    // The layout is re-evaluated after every completion, so whichever of the two
                    // requests finishes last reveals the content.
                    updateLayoutState();
                }
            }
        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    // 更新主体内容的显示状态
    final void updateLayoutState() {
        // The content appears only when both the order and the balance have loaded. It can run
        // again after a reload, and each time it reruns refreshScoreAndTicket. While either flag
        // is still 0, the loading view stays.
        if (orderStatus == 1 && configStatus == 1) {
            views.beatLoadingView.hideLoading(true);
            refreshScoreAndTicket();
            final View rootView = this.rootView;
            final View mainLayout = rootView.findViewById(R.id.main_layout);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            // A single failed request is enough to show the failure view, whose reload button
            // calls onReload.
            if (orderStatus == -1 || configStatus == -1) {
                views.beatLoadingView.showFailure(
                        R.drawable.comm_location_fail, getString(R.string.comm_active_no_network));
            }
        }

        // The share button label is set on every call, whatever the loading state.
        views.shareButton.setText(getString(R.string.rating_go_to_detail));
    }

    // 打开详情页面
    final void openFeedDetail() {
        // The detail page receives feedDetail and the flag rating_available set to false.
        Bundle bundle = new Bundle();
        bundle.putParcelable("response_bean", feedDetail);
        bundle.putBoolean("rating_available", false);
        openPage(LiveFeedFragment.class.getSimpleName(), bundle,
                CoreAnim.slide, true);
    }

    /**
     * 获取订单详情
     */
    private void fetchOrderDetail() {
        // Fetches the full order detail for the share button. The detail page opens after any
        // non-null, non-timeout reply; only error code 0 replaces feedDetail first.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        final Map<String, String> signedParams = params;
        final ApiRequest request = new ApiRequest(UrlConfig.getUrl("live_10002"), signedParams,
                LiveFeedDetailResponse.class, new LoadDataHandler<LiveFeedDetailResponse>() {
            @Override
            public void onSuccess(LiveFeedDetailResponse response) {
                if (!isPageDestroyed()) {
                    if (response != null) {
                        if (response.sessionTimeout())
                            return;
                        if (response.getErrorCode() == 0) {
                            feedDetail = response;
                            if (feedDetail != null) {
                                orderInfo = feedDetail.getOrderInfo();
                            }
                        }
                        openFeedDetail();
                    }
                }
            }
        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    // 重新加载订单详情
    final void reloadOrderDetail() {
        // Loads the order detail in remote mode and sets orderStatus from the outcome. It is also
        // the retry path from onReload.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        final Map<String, String> signedParams = params;
        final ApiRequest request =
                new ApiRequest(UrlConfig.getUrl("live_10002"), signedParams, LiveFeedDetailResponse.class,
                        new LoadDataHandler<LiveFeedDetailResponse>() {
                            @Override
                            public void onSuccess(LiveFeedDetailResponse response) {
                                if (!isPageDestroyed()) {
                                    if (response != null) {
                                        if (response.sessionTimeout()) {
                                            return;
                                        }
                                        // A non-zero error code counts as a failure and enables
                                        // reload.
                                        if (response.getErrorCode() == 0) {
                                            feedDetail = response;
                                            if (feedDetail != null) {
                                                orderInfo = feedDetail.getOrderInfo();
                                            }
                                            orderStatus = 1;

                                            // The fresh detail decides the form: a stored star
                                            // count switches to read-only, and otherwise the
                                            // reason list is requested.
                                            final LiveFeedResponse.CommentInfo commentInfo =
                                                    feedDetail.getOrderInfo().getCommentInfo();
                                            if (commentInfo.getStarNum() > 0) {
                                                applyCommentInfo(commentInfo);
                                            } else {
                                                loadCommentConfig();
                                            }
                                        } else {
                                            orderStatus = -1;
                                        }
                                    } else {
                                        orderStatus = -1;
                                    }

                                    updateLayoutState();
                                }
                            }

                            @Override
                            public void onFail(VolleyError volleyError) {
                                super.onFail(volleyError);
                                // The flag is set before the destroyed check, but the UI is only
                                // touched while the page is alive.
                                orderStatus = -1;
                                if (!isPageDestroyed()) {
                                    updateLayoutState();
                                }
                            }
                        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    /**
     * Requests the comment and complaint reason lists in one call. It fills configContents, sets
     * the remark hint and feeds the grid. In remote mode it can run twice: once from
     * parseArguments and again after the detail loads.
     */
    private void loadCommentConfig() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The keys parameter is a JSON array literal that names the two config lists.
        params.put("keys", "[\"commentReasonList\",\"complainReasonList\"]");
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comm_10006"),
                params, ConfigParam.class, new LoadDataHandler<ConfigParam>() {

            @Override
            public void onSuccess(ConfigParam response) {
                super.onSuccess(response);
                if (!isPageDestroyed()) {
                    if (response != null) {
                        if (response.sessionTimeout()) {
                            return;
                        }
                        String configTip = getString(R.string.rating_comment_more_hint_1);
                        configParam = response;
                        configContents = configParam.getCommentReasonList();
                        views.commentEdit.setHint(configTip);
                        List<String> contents = new ArrayList<>();
                        if (configContents != null && configContents.size() > 0) {
                            for (ConfigParam.ConfigContent configContent : configContents) {
                                contents.add(configContent.getContent());
                            }
                        }
                        // Items keep server order, so grid position i matches configContents index
                        // i, which submitRating relies on.
                        // A read-only grid already shows the stored comment's reasons.
                        if (optionsAdapter.getInteractive()) {
                            optionsAdapter.setReasonItems(contents);
                            optionsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    @Override
    public void onRatingViewChanged(int ratingMark, int imageID) {
        views.commentEdit.setVisibility(View.VISIBLE);
        views.submitButton.setVisibility(View.VISIBLE);
        views.bottomButtonLayout.setVisibility(View.GONE);

        if (imageID > 3) {
            views.optionsGrid.setVisibility(View.GONE);
            views.spaceInCaseGridGone.setVisibility(View.VISIBLE);
            views.teacherPreferenceCheckBox.setVisibility(View.VISIBLE);
            views.commentEdit.setHint(getString(R.string.rating_comment_hint_1));
        } else {
            // Without a loaded reason list, the spacer keeps the layout height in place of an
            // empty grid.
            if (configContents == null || configContents.size() <= 0) {
                views.optionsGrid.setVisibility(View.GONE);
                views.spaceInCaseGridGone.setVisibility(View.VISIBLE);
            } else {
                views.optionsGrid.setVisibility(View.VISIBLE);
                views.spaceInCaseGridGone.setVisibility(View.GONE);
            }
            views.teacherPreferenceCheckBox.setVisibility(View.GONE);
            views.commentEdit.setHint(getString(R.string.rating_comment_hint_2));
        }
    }

    @Override
    public void onReload() {
        // Only the failed request or requests are retried. Each one's handler calls
        // updateLayoutState again.
        if (orderStatus == -1) {
            reloadOrderDetail();
        }

        if (configStatus == -1) {
            loadScoreInfo();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 10000 is the request code menuListener uses for the complaint page. A successful
        // complaint marks the order, so the menu then shows the dialog instead.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            orderInfo.setComplained(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and it takes the same exit as the finish button.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            handled = true;
        }
        return handled;
    }

    @Override
    public void backListener(View view) {
        // The title bar back button also returns orderInfo through the common exit.
        finishWithResult();
    }

    @Override
    public void menuListener(View view) {
        // An order already complained about only gets an informational dialog. Otherwise, the
        // complaint page opens with the order, teacher and configParam, and its result arrives in
        // onFragmentResult.
        if (orderInfo != null && orderInfo.isComplained()) {
            if (!isPageDestroyed()) {
                obbelixDialog = new CommObbelixDialog(getActivity(),
                        getString(R.string.live_commented),
                        getString(R.string.live_nomore_comment), true);
                obbelixDialog.show();
            }
        } else {
            EventTracker.track(new UserEvent("live_complain_click"));
            final Bundle bundle = new Bundle();
            bundle.putString("order_id", orderId);
            bundle.putString("techer_uid", teacherId);
            bundle.putSerializable("param_config_param_bean", configParam);
            openPageForResult(LiveComplaintFragment.class.getSimpleName(), bundle,
                    CoreAnim.none, 10000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除回调
        if (handler != null) {
            // A null token removes every pending runnable on the handler, including the 300 ms
            // delayed finishes, so none of them runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }


}
