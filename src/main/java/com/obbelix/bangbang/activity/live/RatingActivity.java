/*
 * Drives the screen shown after a live session: it shows what the session cost and any ticket or
 * card that paid for it, shows the account balance, takes a star rating with optional reasons and
 * a remark, and offers a share or red envelope. Four server requests are sent from onCreate (order
 * detail or comment reasons, balance, live parameters, envelope info). Each reply lands in a
 * static listener that writes a status field on the activity and calls refreshMainView or
 * updateShareButton. The main layout is drawn only once both the order detail and the balance have
 * arrived. Delayed steps such as the ticket stamp and the automatic envelope run through one
 * main-thread Handler, which is cleared in onDestroy.
 */
package com.obbelix.bangbang.activity.live;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.model.LiveEndEnvelopeInfo;
import com.obbelix.bangbang.model.LiveFeedDetailResponse;
import com.obbelix.bangbang.model.LiveFeedResponse;
import com.obbelix.bangbang.model.LiveParamsBean;
import com.obbelix.bangbang.model.ScoreAndSecBean;
import com.obbelix.bangbang.share.BaseShareActivity;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.share.model.ShareChannel;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.DrawableCenterTextView;
import com.obbelix.bangbang.views.RatingView;
import com.obbelix.bangbang.views.RedEnvelopeAnimationView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RatingActivity extends BaseShareActivity implements View.OnClickListener,
        BottomShareDialog.OnShareListener, BeatLoadingView.OnReloadListener,
        RatingView.OnRatingViewChangedListener, RedEnvelopeAnimationView.OnEnvelopeClickListener {
    private View accountBalanceLayout;
    private TextView accountBalanceView;
    /**
     * Both balance colours come from the skin in applySkin; showAccountBalance uses
     * accountBalanceColor for a positive or informative state and accountBalanceNoneColor for an
     * empty, negative or expired state.
     */
    private int accountBalanceColor;
    private int accountBalanceNoneColor;
    /**
     * Stamp drawn when a free first order paid the whole session; applySkin fills it from the skin
     * attribute "firstOrderFreeImage".
     */
    Drawable activityCountAdd;

    /**
     * Plain share built by loadLiveParams from the cached live parameters; the share button uses
     * it only after the envelope request has failed.
     */
    private CommShareModel shareModel;
    BottomShareDialog bottomShareDialog;
    private View bottomButtonLayout;
    private int checkboxTextColor;
    /**
     * Kept as a ConstantState rather than a Drawable so that each checkbox in the grid can get its
     * own instance via newDrawable, instead of many views sharing one drawable's state.
     */
    private Drawable.ConstantState checkboxDrawable;
    private EditText commentEdit;
    private TextView commentView;
    private RatingView ratingView;
    /**
     * Session time, in seconds, still charged after a ticket or first-order discount;
     * DelayedUiTask shows it once a stamp has appeared, and showFeedDetail sets it.
     */
    private int remainTime = 0; // 剩余时间
    private Button finishButton;
    private int scoreColor;
    private int costTimeColor;
    ConfigParam configParam;
    /**
     * Extra wait added before the automatic envelope opens: 0 normally, 700 when a stamp animation
     * runs (300 ms to the stamp plus 400 ms to the time update), so the envelope does not open
     * over it.
     */
    private int delayMillis = 0;
    /**
     * True when the activity was started with a full order bean and no order id; this stops the
     * automatic envelope and the activity link in the balance line.
     */
    private boolean fromFeedDetail = false;
    /**
     * Whether the order was a free first order; it is read from the order bean and drives the
     * discount, the stamp and the balance wording.
     */
    boolean isFirstOrder = false;
    LiveFeedResponse feedDetailInfo;
    private String orderId;
    String teacherId;
    BeatLoadingView loadingView;
    private GridView optionsGrid;
    /**
     * Set in initData once more than six hours have passed since the order was created;
     * showComment then shows a read-only message instead of letting the student rate.
     */
    private boolean commentExpired = false;
    /**
     * Share offered from inside the red envelope, one item per channel, built by
     * EnvelopeInfoListener from the server's share info.
     */
    CommShareModel secondShareModel;
    private LiveParamsBean.LiveEndShare liveEndShare;

    private Drawable monthCardIcon;
    private Drawable freeTicketIcon;
    private Drawable scoreTicketIcon;
    private Drawable firstOrderTicketIcon;
    private DrawableCenterTextView shareButton;
    RedEnvelopeAnimationView envelopeView;
    ImageView ivActivityCount;
    Drawable activityCountImage;
    /**
     * Once set it stays set, so every later updateShareButton call keeps the plain share text and
     * the share button opens the plain share dialog.
     */
    boolean envelopeFailed = false;
    private Drawable redEnvelopeIcon;
    /**
     * feedDetailStatus, envelopeStatus and shareFirstStatus each start at 0 while their request is
     * pending, become 1 on success and -1 on failure; refreshMainView and updateShareButton act
     * only on these values.
     */
    int feedDetailStatus;
    int envelopeStatus;
    int shareFirstStatus;
    int loadState = 0;
    /**
     * Restored as true from a saved state, so a rebuilt activity does not open the envelope
     * automatically a second time.
     */
    private boolean recreated = false;
    private String platformName = "";
    Handler uiHandler;
    /**
     * Texts of the reasons chosen at submit time; cleared and refilled on each submit, then copied
     * into the stored comment when the server accepts it.
     */
    List<String> selectedReasons = new ArrayList<>();
    /**
     * Maps a grid position to the reason id checked there. SparseArray keeps its keys in ascending
     * order, so the submitted id list follows grid order whatever order the boxes were ticked in.
     */
    SparseArray<String> selectedOptions = new SparseArray<>();
    /**
     * One shared instance, so both stamp runnables post the same task and onDestroy's
     * removeCallbacksAndMessages clears it with the rest.
     */
    Runnable delayedUiTask = new DelayedUiTask(this);
    private CompoundButton.OnCheckedChangeListener optionCheckListener = new OptionCheckedListener(this);

    /**
     * Grid adapter for the reason checkboxes. It works in two modes: selectable for a new rating,
     * or fixed, showing the reasons of a rating already given as checked and disabled.
     */
    class OptionsAdapter extends BaseAdapter {
        private OptionsAdapter() {
        }

        /**
         * Starts empty so that getCount returns 0 until CommentReasonListener or showComment
         * supplies a list.
         */
        private List<String> options = new ArrayList<>();
        /**
         * Cleared by showComment when it displays an earlier rating; CommentReasonListener then no
         * longer replaces the list, and OptionCheckedListener ignores changes.
         */
        boolean selectable = true;

        public void setOptions(List<String> options2) {
            this.options = options2;
        }

        public void setSelectable(boolean selectable2) {
            this.selectable = selectable2;
        }

        public boolean isSelectable() {
            return this.selectable;
        }

        public int getCount() {
            return this.options.size();
        }

        public Object getItem(int position) {
            return this.options.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Every row is a CheckBox; its grid position is stored as the tag so the shared listener
         * can map a change back to a reason.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The item layout's root is cast to CheckBox below, so that layout must have a
                // CheckBox as its root view.
                convertView = LayoutInflater.from(RatingActivity.this).inflate(R.layout.view_rating_options_item, null);
            }
            CheckBox checkBox = (CheckBox) convertView;
            checkBox.setTextColor(RatingActivity.this.checkboxTextColor);
            // Left at the layout's default button drawable when the skin supplied none.
            if (RatingActivity.this.checkboxDrawable != null) {
                checkBox.setButtonDrawable(RatingActivity.this.checkboxDrawable.newDrawable());
            }
            checkBox.setTag(Integer.valueOf(position));
            checkBox.setText(this.options.get(position));
            // The listener is attached before setChecked(true) below, so forcing a fixed reason to
            // checked does reach it; it returns early because isSelectable is false, and nothing
            // is added to selectedOptions.
            checkBox.setOnCheckedChangeListener(RatingActivity.this.optionCheckListener);
            if (!isSelectable()) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }
            return convertView;
        }
    }

    List<ConfigParam.ConfigContent> commentOptions;
    OptionsAdapter optionsAdapter;

    /**
     * Formats a duration in seconds as minutes and seconds, and enlarges and colours the numbers
     * with spans. For 125 the text is "2分5秒": "2" at 0..1 gets size 60, and "5" at 2..3 gets size
     * 30. For 45 it is "45秒", and for 120 it is "2分钟".
     */
    private void showCostTime(int costTime) {
        int minuteInt = costTime / 60;
        int secondInt = costTime % 60;
        int postStart = 0;
        int postEnd = 0;
        String timePrompt = "";
        // With whole minutes and no seconds the suffix is "分钟" and no seconds number is written,
        // so the second span block below is skipped for such values.
        if (minuteInt > 0) {
            timePrompt = timePrompt + String.valueOf(minuteInt);
            if (secondInt > 0) {
                timePrompt = timePrompt + "分" + String.valueOf(secondInt) + "秒";
            } else {
                timePrompt = timePrompt + "分钟";
            }
        } else {
            timePrompt = timePrompt + String.valueOf(secondInt) + "秒";
        }
        SpannableString spannableString = new SpannableString(timePrompt);
        if (minuteInt > 0) {
            postStart = 0;
            postEnd = String.valueOf(minuteInt).length() + 0;
            spannableString.setSpan(new AbsoluteSizeSpan(60, true), postStart, postEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(this.costTimeColor), postStart, postEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // When there are no minutes, indexOf("分") returns -1, so the start becomes 0 and the
        // seconds number is spanned from the beginning of the text at the large size.
        if (secondInt > 0 || minuteInt == 0) {
            int sizeSpan = 60;
            postStart = timePrompt.indexOf("分") + 1;
            postEnd = postStart + String.valueOf(secondInt).length();
            if (minuteInt != 0) {
                sizeSpan = 30;
            }
            spannableString.setSpan(new AbsoluteSizeSpan(sizeSpan, true), postStart, postEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(this.costTimeColor), postStart, postEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        ((TextView) findViewById(R.id.skin_total_fee)).setText(spannableString);
    }

    /**
     * Sends the rating; reasonId is a bracketed, comma-separated id list built in onClick, and the
     * listener keeps content and starNum to build the comment shown after success.
     */
    private void submitRating(int starNum, String reasonId, String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderId", this.orderId);
        map.put("teacherId", this.teacherId);
        map.put("remark", content);
        map.put("reasonId", reasonId);
        map.put("starNum", String.valueOf(starNum));
        // The endpoint is looked up by this code; the response only needs isSuccess, hence the
        // BBObject type.
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("3000011"), map, BBObject.class,
                new SubmitRatingListener(this, content, starNum));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Switches the rating area into read-only mode for a rating that was already given, or shows
     * the expired message when no stars were given and the time window has passed; with neither,
     * nothing changes.
     */
    private void showComment(LiveFeedResponse.CommentInfo info) {
        if (info.getStarNum() > 0) {
            this.ratingView.setRating(info.getStarNum());
            this.ratingView.setEnabled(false);
            // No stored reasons: the grid is hidden, and a spacer takes its place only when a
            // remark will be shown below.
            if (info.getReasons() == null || info.getReasons().size() <= 0) {
                this.optionsGrid.setVisibility(8);
                if (StringUtils.isNotEmpty(info.getRemark())) {
                    findViewById(R.id.space_view_in_case_grid_gone).setVisibility(0);
                }
            } else {
                this.optionsGrid.setVisibility(0);
                this.optionsAdapter.setOptions(info.getReasons());
                // Fixed mode makes getView check and disable every box and stops
                // CommentReasonListener from overwriting these reasons.
                this.optionsAdapter.setSelectable(false);
                this.optionsAdapter.notifyDataSetChanged();
            }
            if (StringUtils.isNotEmpty(info.getRemark())) {
                this.commentView.setVisibility(0);
                this.commentView.setText(info.getRemark());
            } else {
                this.commentView.setVisibility(8);
            }
            // A given rating hides the submit button and the edit box and brings back the bottom
            // share and finish buttons that onRatingChanged hid.
            findViewById(R.id.skin_btn_rate_submit).setVisibility(8);
            this.commentEdit.setVisibility(8);
            this.bottomButtonLayout.setVisibility(0);
        } else if (this.commentExpired) {
            this.ratingView.setEnabled(false);
            this.commentView.setVisibility(0);
            findViewById(R.id.space_view_in_case_grid_gone).setVisibility(0);
            this.commentView.setText("已超过评价时间");
        }
    }

    /**
     * Fills the cost section. Without a used month card, a free-class ticket or a first-order
     * discount takes 1200 off the time, and a score ticket splits the points. With a used month
     * card, only the points are shown. remainTime gets the time left after the discount, for the
     * delayed update.
     */
    private void showFeedDetail(LiveFeedResponse feedDetailInfo) {
        int costTime = feedDetailInfo.getTimeExplain();
        this.remainTime = costTime;
        int score = feedDetailInfo.getScoreNum();
        LiveFeedResponse.MonthCard monthCard = feedDetailInfo.getMonthCard();
        int subScore = 0;
        // Branch taken when no month card paid for the session; the score and ticket row is then
        // always shown.
        if (monthCard == null || !monthCard.isUsed()) {
            findViewById(R.id.score_and_ticket).setVisibility(0);
            CardCouponsBean.CardCouponBean ticketInfo = feedDetailInfo.getTicketInfo();
            if (ticketInfo != null) {
                findViewById(R.id.skin_tv_ticket).setVisibility(0);
                TextView ticketView = (TextView) findViewById(R.id.skin_tv_ticket);
                // When the time left is 1200 or less it is shown in full, then the stamp appears
                // 300 ms later and DelayedUiTask replaces the time with remainTime 0 after another
                // 400 ms. Example: costTime 1500 shows 300 ("5分钟") at once.
                if (ticketInfo.getType() == 2) { // 免费课卡
                    ticketView.setText(getString(R.string.rating_ticket_free_used));
                    ticketView.setCompoundDrawablesWithIntrinsicBounds(this.freeTicketIcon, null, null, null);
                    if (costTime > 1200) {
                        costTime -= 1200;
                        this.remainTime = costTime;
                    } else {
                        this.remainTime = 0;
                        // The stamp for a free-class card uses activityCountImage, from the skin
                        // attribute "orderFreeCardImage".
                        this.uiHandler.postDelayed(new FreeTicketUsedRunnable(this), 300);
                        this.delayMillis = 700;
                    }
                } else if (ticketInfo.getType() == 1) { // 使用积分卡
                    subScore = ticketInfo.getAmount();
                    ticketView.setCompoundDrawablesWithIntrinsicBounds(this.scoreTicketIcon, null, null, null);
                    ticketView.setText(getString(R.string.rating_ticket_score_used).replace("#", String.valueOf(subScore)));
                } else {
                    findViewById(R.id.skin_tv_ticket).setVisibility(8);
                }
            }
            // Runs after the ticket checks, so it works on costTime as they left it; its text and
            // icon replace whatever the ticket branch set on the same view.
            if (this.isFirstOrder) { // 使用首单
                if (costTime > 1200) {
                    costTime -= 1200;
                    this.remainTime = costTime;
                } else {
                    this.remainTime = 0;
                    this.uiHandler.postDelayed(new FirstOrderTicketUsedRunnable(this), 300);
                    this.delayMillis = 700;
                }
                findViewById(R.id.skin_tv_ticket).setVisibility(0);
                TextView ticketViewStatus = (TextView) findViewById(R.id.skin_tv_ticket);
                ticketViewStatus.setText(getString(R.string.rating_ticket_first_order_free));
                ticketViewStatus.setCompoundDrawablesWithIntrinsicBounds(this.firstOrderTicketIcon, null, null, null);
            }
        } else {
            // With a month card the score row is shown only for a positive score; subScore is
            // still 0 here, so showScore prints the plain total.
            if (score > 0) {
                showScore(score, subScore);
                findViewById(R.id.score_and_ticket).setVisibility(0);
            } else {
                findViewById(R.id.score_and_ticket).setVisibility(8);
            }
            // Integer division, so for example a score of 95 gives a remainTime of 9.
            this.remainTime = score / 10;
        }
        // Shows the time as it stands now; the stamp runnables later swap in remainTime through
        // DelayedUiTask.
        showCostTime(costTime);
        showScore(score, subScore);
        showAccountBalance(Boolean.valueOf(this.isFirstOrder), monthCard);
    }

    /**
     * Chooses one balance message, checked in order: month card days left; an expired month card
     * with a non-negative balance; an activity offer; a first free try with no balance; then the
     * general balance text, which shows minutes and seconds under 10 minutes and hides the row
     * from 10 minutes up.
     */
    private void showAccountBalance(Boolean isFirstOrder2, LiveFeedResponse.MonthCard monthCard) {
        this.accountBalanceLayout.setVisibility(0);
        this.accountBalanceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        findViewById(R.id.skin_iv_arrow_icon).setVisibility(0);
        // Icon and arrow are reset first, so each branch starts from a row without an icon and
        // with the arrow visible.
        if (monthCard != null && monthCard.isUsed()) {
            if (monthCard.getDays() > 0) {
                this.accountBalanceView.setTextColor(this.accountBalanceColor);
                this.accountBalanceView.setText(getString(R.string.rating_month_card_used).replace("#", String.valueOf(monthCard.getDays())));
                this.accountBalanceView.setCompoundDrawablesWithIntrinsicBounds(this.monthCardIcon, null, null, null);
                findViewById(R.id.skin_iv_arrow_icon).setVisibility(8);
                this.accountBalanceView.setEnabled(false);
                return;
            }
            // With an expired month card and a negative balance neither return fires, and control
            // falls through to the general text, which picks the below-zero wording for a month
            // card.
            if (AccountUtil.getBalanceSeconds() >= 0) {
                this.accountBalanceView.setTextColor(this.accountBalanceNoneColor);
                this.accountBalanceView.setText(getString(R.string.rating_month_card_out_of_date));
                return;
            }
        } else {
            // The activity offer is shown only when the order was loaded by id; onClick clears
            // goodInfo after opening it, so the next call goes past this branch.
            if (this.feedDetailInfo.getGoodInfo() != null && !this.fromFeedDetail) {
                this.accountBalanceView.setTextColor(this.accountBalanceNoneColor);
                this.accountBalanceView.setText(this.feedDetailInfo.getGoodInfo().getActiveName());
                return;
            }
            if (isFirstOrder2.booleanValue() && AccountUtil.getBalanceSeconds() == 0) { // 首次提问且余额为0
                this.accountBalanceView.setTextColor(this.accountBalanceColor);
                this.accountBalanceView.setText(getString(R.string.rating_account_balance_first_try));
                return;
            }
        }
        // Java division truncates toward zero, so a negative balance gives negative parts: -130
        // gives -2 and -10, which are negated below to "2分10秒". Any negative balance passes the
        // under-10 test.
        int balance = AccountUtil.getBalanceSeconds();
        int costMinutes = balance / 60;
        int costSeconds = balance % 60;
        // Example: a balance of 300 gives 5, shown as "5分钟"; 1000 gives 16, and the row is hidden.
        if (costMinutes < 10) {
            if (balance == 0) {
                this.accountBalanceView.setTextColor(this.accountBalanceNoneColor);
                this.accountBalanceView.setText(getString(R.string.rating_account_balance_none));
            } else {
                String prompt = null;
                if (balance < 0) {
                    costMinutes *= -1;
                    costSeconds *= -1;
                    this.accountBalanceView.setTextColor(this.accountBalanceNoneColor);
                    if (monthCard == null || !monthCard.isUsed()) {
                        prompt = getString(R.string.rating_account_balance_below_zero);
                    } else {
                        prompt = getString(R.string.rating_month_card_out_of_date_account_below_zero);
                    }
                } else {
                    this.accountBalanceView.setTextColor(this.accountBalanceColor);
                    prompt = getString(R.string.rating_account_balance);
                }
                String promptSpan = "";
                // Same pattern as showCostTime: seconds only under a minute, "分钟" for whole
                // minutes, otherwise both parts. The prompt strings carry "#" where this text
                // goes.
                if (costMinutes == 0) {
                    promptSpan = promptSpan + String.valueOf(costSeconds) + "秒";
                } else {
                    if (costSeconds == 0) {
                        promptSpan = promptSpan + String.valueOf(costMinutes) + "分钟";
                    } else {
                        promptSpan = promptSpan + String.valueOf(costMinutes) + "分" + String.valueOf(costSeconds) + "秒";
                    }
                }
                this.accountBalanceView.setText(prompt.replace("#", promptSpan));
            }
        } else {
            this.accountBalanceLayout.setVisibility(8);
        }
    }

    /**
     * With a score ticket, the points are split into earned and ticket parts: score 50 with
     * subScore 20 shows "30+20积分".
     */
    private void showScore(int score, int subScore) {
        if (subScore > 0) {
            ((TextView) findViewById(R.id.skin_tv_score)).setText((score - subScore) + "+" + String.valueOf(subScore) + "积分");
        } else {
            ((TextView) findViewById(R.id.skin_tv_score)).setText(String.valueOf(score) + "积分");
        }
    }

    /**
     * Reads the intent and returns false only when neither an order id nor an order bean was
     * given, and onCreate then finishes. An id wins over a bean: the detail is fetched and a bean
     * holding only the id stands in until the reply arrives.
     */
    private boolean initData() {
        this.orderId = getIntent().getStringExtra("order_id");
        this.teacherId = String.valueOf(getIntent().getIntExtra("techer_uid", 0));
        // A bean restored in onCreate from the saved state is kept; the intent's bean is read only
        // when none was restored.
        if (this.feedDetailInfo == null) {
            Serializable serial = getIntent().getSerializableExtra("param_feed_detail_bean");
            if (serial != null) {
                this.feedDetailInfo = (LiveFeedResponse) serial;
            }
        }
        if (this.orderId != null) {
            this.fromFeedDetail = false;
            fetchFeedDetail();
            this.feedDetailInfo = new LiveFeedResponse();
            this.feedDetailInfo.setOrderId(this.orderId);
            fetchConfig();
        } else if (this.feedDetailInfo == null) { // 既无详情也无id，非法进入
            return false;
        } else {
            // A bean passed directly counts as loaded. onCreate calls this before
            // fetchFreeCardList, so shareFirstStatus is still 0 and refreshMainView only updates
            // the share button here. The detail is drawn when the balance reply arrives.
            this.fromFeedDetail = true;
            this.feedDetailStatus = 1;
            refreshMainView();
            this.orderId = this.feedDetailInfo.getOrderId();
            this.teacherId = this.feedDetailInfo.getTid();
            this.isFirstOrder = this.feedDetailInfo.isFirstFree();
            // 创建时间起6小时后不能再评价
            Calendar createTime = Calendar.getInstance();
            // The create time is in seconds, so it is multiplied by 1000 to get milliseconds. Six
            // hours are then added, and commentExpired is set if the current time is after that.
            createTime.setTimeInMillis(Long.parseLong(this.feedDetailInfo.getCreateTime()) * 1000);
            createTime.add(Calendar.HOUR_OF_DAY, 6);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(TimeUtils.currentTimeMillis());
            this.commentExpired = now.after(createTime);
            // The complaint menu stays usable after the window has closed only when a complaint
            // already exists, so that menuListener can show the "already complained" dialog.
            this.titleBar.setMenuEnabled(this.feedDetailInfo.isComplaint() || !this.commentExpired);
            LiveFeedResponse.CommentInfo commentInfo = this.feedDetailInfo.getCommentInfo();
            // An existing rating or an expired window needs no reason list; otherwise the reasons
            // are fetched for a new rating.
            if (commentInfo.getStarNum() > 0 || this.commentExpired) {
                showComment(commentInfo);
            } else {
                fetchConfig();
            }
        }
        return true;
    }

    /**
     * Applies the live parameters cached in preferences, and fetches them when nothing is cached;
     * LiveParamsListener caches the reply and calls this again. When the cached JSON cannot be
     * parsed, nothing is shown or fetched.
     */
    final void loadLiveParams() {
        String json = PrefsUtil.getString("common_prefs", "live_params", null);
        if (json != null) {
            LiveParamsBean liveParams;
            try {
                liveParams = JsonParser.getInstance().fromJson(json, LiveParamsBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                liveParams = null;
            }
            // Share on shows the share button, its spacer and, when a share list exists, a share
            // model with one item for each platform entry that is present; share off hides the
            // button and spacer.
            if (liveParams != null) {
                if (liveParams.isShare()) {
                    this.shareButton.setVisibility(0);
                    findViewById(R.id.space_between_buttons).setVisibility(0);
                    this.liveEndShare = liveParams.getShareList();
                    if (this.liveEndShare != null) {
                        this.shareModel = new CommShareModel();
                        this.shareModel.setSrcType(5000);
                        CommShareModel.CommShareItem qq = this.liveEndShare.getQq();
                        CommShareModel.CommShareItem qzone = this.liveEndShare.getQzone();
                        CommShareModel.CommShareItem weixin = this.liveEndShare.getWeixin();
                        CommShareModel.CommShareItem friendCircle = this.liveEndShare.getFriendCircle();
                        // Channel numbers 1 to 4 are given to qq, qzone, weixin and friendCircle
                        // in that order, the same numbering EnvelopeInfoListener uses.
                        if (qq != null) {
                            qq.setShareType(new ShareChannel(1));
                            this.shareModel.addShareItem(qq);
                        }
                        if (qzone != null) {
                            qzone.setShareType(new ShareChannel(2));
                            this.shareModel.addShareItem(qzone);
                        }
                        if (weixin != null) {
                            weixin.setShareType(new ShareChannel(3));
                            this.shareModel.addShareItem(weixin);
                        }
                        if (friendCircle != null) {
                            friendCircle.setShareType(new ShareChannel(4));
                            this.shareModel.addShareItem(friendCircle);
                        }
                    }
                } else {
                    this.shareButton.setVisibility(8);
                    findViewById(R.id.space_between_buttons).setVisibility(8);
                }
            }
        } else {
            fetchLiveParams();
        }
    }

    /**
     * The reply is cached in preferences by LiveParamsListener, so later screens read it from the
     * cache without a request.
     */
    private void fetchLiveParams() {
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000121"), new HashMap(), LiveParamsBean.class,
                new LiveParamsListener(this));
        RequestManager.getInstance(this).addRequest(request);
    }

    /**
     * Envelope text and its share for this order; the reply sets envelopeStatus, which
     * updateShareButton reads.
     */
    private void fetchEnvelopeInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orderId", this.orderId);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000120"), param, LiveEndEnvelopeInfo.class,
                new EnvelopeInfoListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Fetches the account's seconds balance; its reply sets shareFirstStatus, and refreshMainView
     * needs that to be 1 before it draws the detail.
     */
    private void fetchFreeCardList() {
        HashMap<String, String> param = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000105"), param, ScoreAndSecBean.class,
                new ScoreAndSecListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Called after each reply that changes the detail or balance status. It draws the detail only
     * once both are 1, shows a retry hint when either is -1, and otherwise waits. The share button
     * is updated in every case.
     */
    final void refreshMainView() {
        if (this.feedDetailStatus == 1 && this.shareFirstStatus == 1) {
            this.loadingView.setLoadingVisible(true);
            showFeedDetail(this.feedDetailInfo);
            findViewById(R.id.main_layout).setVisibility(0);
        } else if (this.feedDetailStatus == -1 || this.shareFirstStatus == -1) {
            this.loadingView.showClickableHint(R.drawable.location_fail, getString(R.string.setting_active_no_network));
        }
        updateShareButton();
    }

    /**
     * Sets the share button for the envelope state and, once the envelope, detail and balance have
     * all loaded, schedules the envelope to open on its own.
     */
    final void updateShareButton() {
        if (this.envelopeStatus == 1 && this.feedDetailStatus == 1 && this.shareFirstStatus == 1) {
            // The automatic envelope is skipped for first orders, for beans passed in directly,
            // after an envelope failure and after recreation. Its delay is delayMillis + 300, so
            // 1000 ms when a stamp animation is running.
            if (!this.isFirstOrder && !this.fromFeedDetail && !this.envelopeFailed && !this.recreated) {
                this.uiHandler.postDelayed(new ShowEnvelopeRunnable(this), this.delayMillis + 300);
            }
        } else if (this.envelopeStatus == -1) {
            this.envelopeFailed = true;
        }
        // Until the envelope info arrives (status 0) the plain text is shown as well; the envelope
        // icon and text appear only on status 1 with no earlier failure.
        if (this.envelopeStatus != 1 || this.envelopeFailed) {
            this.shareButton.setText(getString(R.string.rating_normal_share_button_text));
            this.shareButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.shareButton.setCompoundDrawablePadding(0);
        } else {
            this.shareButton.setText(getString(R.string.rating_red_envelope_share_button_text));
            this.shareButton.setCompoundDrawablesWithIntrinsicBounds(this.redEnvelopeIcon, null, null, null);
            this.shareButton.setCompoundDrawablePadding(ToastUtil.dip2px(getApplicationContext(), 10.0F));
        }
    }

    final void fetchFeedDetail() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orderId", this.orderId);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000109"), param, LiveFeedDetailResponse.class,
                new FeedDetailListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Asks for both reason lists in one request; the comment reasons fill the grid, and the whole
     * ConfigParam is later passed to the complaint screen.
     */
    private void fetchConfig() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("keys", "[\"commentReasonList\",\"complainReasonList\"]");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000092"), param, ConfigParam.class,
                new CommentReasonListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Sent after a share completes; the reply's message, if any, is shown as a toast.
     */
    private void fetchShareReward() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orderId", this.orderId);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000113"), param, ConfigParam.class,
                new ShareRewardListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Picking stars opens the edit area and hides the bottom buttons. Four or five stars never
     * show reasons; three or fewer show the grid only when the reason list has loaded and is not
     * empty, and a spacer fills the gap otherwise.
     */
    @Override
    public void onRatingChanged(int oldRating, int newRating) {
        this.commentEdit.setVisibility(0);
        findViewById(R.id.skin_btn_rate_submit).setVisibility(0);
        this.bottomButtonLayout.setVisibility(8);
        if (newRating > 3) {
            this.optionsGrid.setVisibility(8);
            findViewById(R.id.space_view_in_case_grid_gone).setVisibility(0);
            this.commentEdit.setHint(getString(R.string.rating_comment_hint_1));
        } else {
            if (this.commentOptions == null || this.commentOptions.size() <= 0) {
                this.optionsGrid.setVisibility(8);
                findViewById(R.id.space_view_in_case_grid_gone).setVisibility(0);
            } else {
                this.optionsGrid.setVisibility(0);
                findViewById(R.id.space_view_in_case_grid_gone).setVisibility(8);
            }
            this.commentEdit.setHint(getString(R.string.rating_comment_hint_2));
        }
    }

    @Override
    public void onStarted(ShareAction shareCallback) {
    }

    @Override
    public void onError(ShareAction shareCallback, int type, Throwable t) {
    }

    /**
     * Only a completed share asks for a reward; start, error and cancel callbacks do nothing.
     */
    @Override
    public void onComplete(ShareAction shareCallback, int action, HashMap<String, Object> hashMap) {
        fetchShareReward();
    }

    @Override
    public void onPlatformCanceled(ShareAction shareCallback, int share) {
    }

    @Override
    public void onAppCanceled() {
    }

    /**
     * Sends again only the requests whose status is -1; the envelope request is not sent again
     * here.
     */
    @Override
    public void onReload() {
        if (this.feedDetailStatus == -1) {
            fetchFeedDetail();
        }
        if (this.shareFirstStatus == -1) {
            fetchFreeCardList();
        }
    }

    @Override
    public void onCancelClick() {
        StatisticsUtil.onEvent(getApplicationContext(), "100250", null);
    }

    /**
     * Share inside the opened envelope. Nothing happens until EnvelopeInfoListener has built
     * secondShareModel.
     */
    @Override
    public void onShareClick() {
        StatisticsUtil.onEvent(getApplicationContext(), "100249", null);
        if (this.secondShareModel != null) {
            this.bottomShareDialog = new BottomShareDialog(this, this.secondShareModel);
            this.bottomShareDialog.setOnShareListener(this);
            this.bottomShareDialog.show();
        }
    }

    /**
     * Every exit returns the current bean as RESULT_OK (-1), so the caller gets any rating or
     * complaint flag set on this screen.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("after_rating_live_detail", this.feedDetailInfo);
        setResult(-1, intent);
        super.finish();
    }

    /**
     * Reads this screen's skin attributes into fields. It must run before the views that use them
     * are drawn, since getView and the show methods read these fields without defaults.
     */
    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager manager = SkinManager.getInstance(getApplicationContext());
        for (ConfigStore.SkinAttr attr : getSkinAttrs()) {
            if ("scoreToQbiColor".equals(attr.name)) {
                this.scoreColor = manager.getColor(attr.value);
            } else if ("costTimeColor".equals(attr.name)) {
                this.costTimeColor = manager.getColor(attr.value);
            } else if ("accountBalanceColor".equals(attr.name)) {
                this.accountBalanceColor = manager.getColor(attr.value);
            } else if ("accountBalanceNoneColor".equals(attr.name)) {
                this.accountBalanceNoneColor = manager.getColor(attr.value);
            } else if ("checkboxTextColor".equals(attr.name)) {
                this.checkboxTextColor = manager.getColor(attr.value);
            } else if ("checkboxDrawable".equals(attr.name)) {
                // Stored as a ConstantState so that OptionsAdapter can call newDrawable for each
                // checkbox.
                this.checkboxDrawable = manager.getConstantState(attr.value);
            } else if ("freeTicketIcon".equals(attr.name)) {
                this.freeTicketIcon = manager.getDrawable(attr.value);
            } else if ("scoreTicketIcon".equals(attr.name)) {
                this.scoreTicketIcon = manager.getDrawable(attr.value);
            } else if ("firstOrderTicketIcon".equals(attr.name)) {
                this.firstOrderTicketIcon = manager.getDrawable(attr.value);
            } else if ("firstOrderFreeImage".equals(attr.name)) {
                this.activityCountAdd = manager.getDrawable(attr.value);
            } else if ("orderFreeCardImage".equals(attr.name)) {
                this.activityCountImage = manager.getDrawable(attr.value);
            } else if ("iconRedEnvelope".equals(attr.name)) {
                this.redEnvelopeIcon = manager.getDrawable(attr.value);
            } else if ("monthCardIcon".equals(attr.name)) {
                this.monthCardIcon = manager.getDrawable(attr.value);
            }
        }
        return true;
    }

    /**
     * The title menu opens the complaint screen with request code 10000 unless the order already
     * has a complaint; in that case only a dialog is shown, once at a time.
     */
    @Override
    public void menuListener(View v) {
        if (this.feedDetailInfo == null || !this.feedDetailInfo.isComplaint()) {
            StatisticsUtil.onEvent(getApplicationContext(), "100212", null);
            Intent intent = new Intent(this, ComplaintActivity.class);
            intent.putExtra("order_id", this.orderId);
            intent.putExtra("techer_uid", this.teacherId);
            intent.putExtra("param_config_param_bean", this.configParam);
            startActivityForResult(intent, 10000);
        } else if (!isDialogShowing()) {
            this.obbelixDialog = new ObbelixDialog(this, "您已投诉", "不可重复投诉哟", true);
            this.obbelixDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK (-1) from the complaint screen marks the order as complained, so the next
        // menu tap shows the dialog instead.
        if (requestCode == 10000 && resultCode == -1) {
            this.feedDetailInfo.setComplaint(Boolean.valueOf(true));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Balance row: an activity offer, when present, is opened once and then cleared;
            // otherwise a statistics event depending on the month card is logged and the purchase
            // screen is opened.
            case R.id.skin_tv_account_balance:
                if (!this.fromFeedDetail && this.feedDetailInfo.getGoodInfo() != null) { // 有运营活动
                    Intent activeIntent = new Intent(this, CoinDetailActivity.class);
                    activeIntent.putExtra("good_info", this.feedDetailInfo.getGoodInfo());
                    startActivity(activeIntent);
                    this.feedDetailInfo.setGoodInfo(null);
                    showAccountBalance(Boolean.valueOf(this.isFirstOrder), this.feedDetailInfo.getMonthCard());
                    StatisticsUtil.onEvent(getApplicationContext(), "100274", null);
                    return;
                }
                if (this.feedDetailInfo.getMonthCard() != null && this.feedDetailInfo.getMonthCard().isUsed()) {
                    StatisticsUtil.onEvent(getApplicationContext(), "100277", null);
                } else {
                    StatisticsUtil.onEvent(getApplicationContext(), "100248", null);
                }
                Intent intent = new Intent(this, BuyClassActivity.class);
                // The purchase screen is told 0 when the stored balance is positive, and 1 when it
                // is zero or negative.
                if (AccountUtil.getBalanceSeconds() > 0) {
                    intent.putExtra("activity_from", 0);
                } else {
                    intent.putExtra("activity_from", 1);
                }
                startActivity(intent);
                return;
            // Builds the reasons only for three stars or fewer with a loaded list. For grid
            // positions 0 and 2 holding ids "3" and "7", the ids read "[3,7]". With none chosen
            // they read "[]", since the trailing ",]" is removed.
            case R.id.skin_btn_rate_submit:
                int rating = this.ratingView.getRating();
                this.selectedReasons.clear();
                String reasonId = "" + "[";
                if (rating <= 3 && this.commentOptions != null && this.commentOptions.size() > 0) {
                    int i = 0;
                    while (i < this.selectedOptions.size()) {
                        reasonId = reasonId + this.selectedOptions.valueAt(i) + ",";
                        int reasonIndex = this.selectedOptions.keyAt(i);
                        // The position check keeps a stored position beyond the current reason
                        // list from raising an index error; that reason's id is still sent.
                        if (reasonIndex < this.commentOptions.size()) {
                            this.selectedReasons.add(this.commentOptions.get(reasonIndex).getContent());
                        }
                        i++;
                    }
                }
                // The remark is trimmed; the reasons and remark are sent as they stand, with no
                // minimum length or count checked here.
                submitRating(rating, (reasonId + "]").replace(",]", "]"), this.commentEdit.getText().toString().trim());
                return;
            // After an envelope failure this opens the plain share, or does nothing when live
            // parameters gave no share model; otherwise the envelope is opened by hand.
            case R.id.skin_btn_share:
                if (this.envelopeFailed) {
                    if (this.shareModel != null) {
                        this.bottomShareDialog = new BottomShareDialog(this, this.shareModel);
                        this.bottomShareDialog.setOnShareListener(this);
                        this.bottomShareDialog.show();
                        return;
                    }
                    return;
                }
                this.envelopeView.setVisibility(View.VISIBLE);
                this.envelopeView.animateOpen(true);
                return;
            // Returns to the main activity without its button animation, then finishes; finish
            // still delivers the result intent.
            case R.id.skin_btn_finish:
                Intent finishIntent = new Intent(this, ObbelixMainActivity.class);
                finishIntent.putExtra("isShowButtonAnim", false);
                startActivity(finishIntent);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Restores the saved flags and bean, binds the views and listeners, and only then calls
     * initData, which can reach updateShareButton and the Handler, so those must exist first.
     * After that it fetches the balance, loads the live parameters and fetches the envelope info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being rebuilt; recreated stops the
        // automatic envelope, and the saved bean keeps an earlier rating or complaint flag.
        if (savedInstanceState != null) {
            this.recreated = savedInstanceState.getBoolean("save_instance_is_recreated", false);
            this.platformName = savedInstanceState.getString("save_instance_platform_name");
            Serializable feedObj = savedInstanceState.getSerializable("save_instance_feed_detail_bean");
            if (feedObj != null) {
                this.feedDetailInfo = (LiveFeedResponse) feedObj;
            }
        }
        setContentView(R.layout.activity_rating);
        this.ratingView = (RatingView) findViewById(R.id.skin_rating_view);
        this.ratingView.selectRating(0);
        this.ratingView.setOnRatingViewChangedListener(this);
        this.bottomButtonLayout = findViewById(R.id.skin_bottom_button_layout);
        this.accountBalanceLayout = findViewById(R.id.account_balance_layout);
        this.commentEdit = (EditText) findViewById(R.id.skin_edt_comment);
        this.commentView = (TextView) findViewById(R.id.skin_tv_comment);
        this.shareButton = (DrawableCenterTextView) findViewById(R.id.skin_btn_share);
        this.finishButton = (Button) findViewById(R.id.skin_btn_finish);
        this.optionsGrid = (GridView) findViewById(R.id.skin_options_grid);
        this.accountBalanceView = (TextView) findViewById(R.id.skin_tv_account_balance);
        findViewById(R.id.skin_btn_rate_submit).setOnClickListener(this);
        this.loadingView = (BeatLoadingView) findViewById(R.id.beat_loading);
        this.envelopeView = (RedEnvelopeAnimationView) findViewById(R.id.red_envelope_view);
        this.ivActivityCount = (ImageView) findViewById(R.id.skin_image_first_order_free);
        this.envelopeView.setOnEnvelopeClickListener(this);
        this.loadingView.setOnReloadListener(this);
        this.accountBalanceView.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.optionsAdapter = new OptionsAdapter();
        this.optionsGrid.setAdapter(this.optionsAdapter);
        this.uiHandler = new Handler(getMainLooper());
        // When initData finds neither an id nor a bean, the activity closes before any request is
        // sent.
        if (!initData()) {
            finish();
            return;
        }
        fetchFreeCardList();
        StatisticsUtil.onEvent(getApplicationContext(), "100237", null);
        loadLiveParams();
        fetchEnvelopeInfo();
    }

    /**
     * Removing every callback stops the stamp, time and envelope runnables, which hold the
     * activity, from running after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Back (key code 4) fades out an open envelope and consumes the key instead of leaving the
     * screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (this.envelopeView == null || this.envelopeView.getVisibility() != 0) {
                return super.onKeyUp(keyCode, event);
            }
            this.envelopeView.fadeOut();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Re-reads the stored balance each time the screen comes to the front, so the row shows the
     * value AccountUtil holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        showAccountBalance(Boolean.valueOf(this.isFirstOrder), this.feedDetailInfo.getMonthCard());
    }

    /**
     * Saves recreated as true, so the rebuilt activity reads it in onCreate and does not open the
     * envelope on its own again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("save_instance_feed_detail_bean", this.feedDetailInfo);
        outState.putString("save_instance_platform_name", this.platformName);
        outState.putBoolean("save_instance_is_recreated", true);
        super.onSaveInstanceState(outState);
    }

    /** The shown time drops to what is left once a ticket's stamp is shown. */
    static class DelayedUiTask implements Runnable {
        /**
         * Runnables are static and hold the activity in a field; they are cleared by onDestroy
         * rather than checking it themselves.
         */
        private final RatingActivity activity;

        DelayedUiTask(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Shows remainTime as left by showFeedDetail, which is 0 on the stamp paths.
            activity.showCostTime(activity.remainTime);
        }
    }

    /** A free-class card paid the whole session: its stamp, then the time left. */
    static class FreeTicketUsedRunnable implements Runnable {
        private final RatingActivity activity;

        FreeTicketUsedRunnable(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showStamp(activity.activityCountImage);
        }
    }

    /** The first order is free and paid the whole session: its stamp, then the time left. */
    static class FirstOrderTicketUsedRunnable implements Runnable {
        private final RatingActivity activity;

        FirstOrderTicketUsedRunnable(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showStamp(activity.activityCountAdd);
        }
    }

    /**
     * Shows a stamp image and, 400 ms later, replaces the shown time with remainTime; the two
     * stamp runnables post this 300 ms after showFeedDetail, 700 ms in all.
     */
    final void showStamp(Drawable stamp) {
        ivActivityCount.setImageDrawable(stamp);
        ivActivityCount.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(delayedUiTask, 400);
    }

    /** The red envelope opens over the screen. */
    static class ShowEnvelopeRunnable implements Runnable {
        private final RatingActivity activity;

        ShowEnvelopeRunnable(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Same opening as a tap on the share button when no envelope failure was recorded.
            activity.envelopeView.setVisibility(View.VISIBLE);
            activity.envelopeView.animateOpen(true);
        }
    }

    /** A reason picked or dropped, by its grid position; the earlier rating's reasons are fixed. */
    static class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private final RatingActivity activity;

        OptionCheckedListener(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Fixed mode forces boxes to checked in getView, which calls this; returning here
            // keeps those reasons out of selectedOptions.
            if (!activity.optionsAdapter.isSelectable()) {
                return;
            }
            // The tag is the grid position set in getView, and it indexes both commentOptions and
            // selectedOptions; re-checking a box overwrites the same key.
            int position = (Integer) button.getTag();
            if (checked) {
                // commentOptions must hold this position, which is true whenever the grid was
                // filled from it by CommentReasonListener.
                activity.selectedOptions.put(position, activity.commentOptions.get(position).getId());
            } else {
                activity.selectedOptions.remove(position);
            }
        }
    }

    /** The rating stored: the screen shows it as given. */
    static class SubmitRatingListener extends ApiRequest.Listener<BBObject> {
        private final RatingActivity activity;
        private final String content;
        private final int starNum;

        SubmitRatingListener(RatingActivity activity, String content, int starNum) {
            this.activity = activity;
            this.content = content;
            this.starNum = starNum;
        }

        @Override
        public void onResponse(BBObject result) {
            // A reply with isSuccess false goes to the same toast as a network error, and the
            // screen stays editable.
            if (!result.isSuccess()) {
                onErrorResponse((Exception) null);
                return;
            }
            // The chosen reasons are copied, so a later submit that clears selectedReasons does
            // not change the stored comment.
            LiveFeedResponse.CommentInfo info = new LiveFeedResponse.CommentInfo(
                    new ArrayList<String>(activity.selectedReasons), content, starNum);
            // Stored on the bean so that finish returns the new rating and a saved state keeps it.
            activity.feedDetailInfo.setCommentInfo(info);
            ToastUtil.showText(activity, activity.getString(R.string.live_submit_comment_success));
            activity.showComment(info);
        }

        @Override
        public void onErrorResponse(Exception error) {
            ToastUtil.showText(activity, activity.getString(R.string.rating_comment_commit_error));
        }
    }

    /** The session's parameters, kept for the next rating, then shown. */
    static class LiveParamsListener extends ApiRequest.Listener<LiveParamsBean> {
        private final RatingActivity activity;

        LiveParamsListener(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(LiveParamsBean params) {
            // Only a successful reply is cached; a failure leaves the cache empty, and the next
            // loadLiveParams fetches again.
            if (params.isSuccess()) {
                PrefsUtil.putString("common_prefs", "live_params", JsonParser.getInstance().toJson(params));
                activity.loadLiveParams();
            }
        }
    }

    /** The red envelope's text and its share, offered on every channel. */
    static class EnvelopeInfoListener extends ApiRequest.Listener<LiveEndEnvelopeInfo> {
        private final RatingActivity activity;

        EnvelopeInfoListener(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(LiveEndEnvelopeInfo info) {
            CommShareModel.CommShareItem share = info.getShareInfo();
            // No share info is treated as a failure: envelopeStatus becomes -1 and the share
            // button falls back to the plain share.
            if (!info.isSuccess() || share == null) {
                onErrorResponse((Exception) null);
                return;
            }
            activity.envelopeView.setContent(info.getRedPaperContent());
            activity.secondShareModel = new CommShareModel();
            activity.secondShareModel.setSrcType(BottomShareDialog.TYPE_LIVE_END);
            // Builds a separate item for each of channels 1 to 4 from the single share info,
            // numbered as in loadLiveParams.
            for (int channel = 1; channel <= 4; channel++) {
                CommShareModel.CommShareItem item = new CommShareModel.CommShareItem(share);
                item.setShareType(new ShareChannel(channel));
                activity.secondShareModel.addShareItem(item);
            }
            // Status is set before updateShareButton, which needs it at 1 to show the envelope
            // text and, together with the other two statuses, to schedule the automatic envelope.
            activity.envelopeStatus = 1;
            activity.updateShareButton();
        }

        @Override
        public void onErrorResponse(Exception error) {
            activity.envelopeStatus = -1;
            activity.updateShareButton();
        }
    }

    /** The account's balance, which the screen shows beside the session's cost. */
    static class ScoreAndSecListener extends ApiRequest.Listener<ScoreAndSecBean> {
        private final RatingActivity activity;

        ScoreAndSecListener(RatingActivity activity) {
            this.activity = activity;
        }

        /**
         * The balance in seconds is stored in AccountUtil, where showAccountBalance and the
         * purchase button read it; a failed reply sets the status to -1 so refreshMainView shows
         * the retry hint.
         */
        @Override
        public void onResponse(ScoreAndSecBean balance) {
            if (balance.isSuccess()) {
                AccountUtil.setAccountTime(balance.getSecNum());
                activity.shareFirstStatus = 1;
            } else {
                activity.shareFirstStatus = -1;
            }
            activity.refreshMainView();
        }

        @Override
        public void onErrorResponse(Exception error) {
            activity.shareFirstStatus = -1;
            activity.refreshMainView();
        }
    }

    /** The order read by its id: its cost and any rating already given. */
    static class FeedDetailListener extends ApiRequest.Listener<LiveFeedDetailResponse> {
        private final RatingActivity activity;

        FeedDetailListener(RatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(LiveFeedDetailResponse detail) {
            LiveFeedResponse order = detail.getOrderInfo();
            if (!detail.isSuccess() || order == null) {
                onErrorResponse((Exception) null);
                return;
            }
            activity.feedDetailInfo = order;
            activity.isFirstOrder = order.isFirstFree();
            activity.feedDetailStatus = 1;
            if (order.getCommentInfo() != null) {
                activity.showComment(order.getCommentInfo());
            }
            activity.refreshMainView();
        }

        @Override
        public void onErrorResponse(Exception error) {
            activity.feedDetailStatus = -1;
            activity.refreshMainView();
        }
    }

    /** The reasons a student may pick, and the complaint's, which the complaint screen is given. */
    static class CommentReasonListener extends ApiRequest.Listener<ConfigParam> {
        private final RatingActivity activity;

        CommentReasonListener(RatingActivity activity) {
            this.activity = activity;
        }

        /**
         * Keeps the whole reply for the complaint screen and fills the grid with the comment
         * reason texts, in list order, so grid positions match indexes in commentOptions.
         */
        @Override
        public void onResponse(ConfigParam config) {
            activity.configParam = config;
            activity.commentOptions = config.getCommentReasonList();
            // Skipped when showComment has already put the grid into fixed mode, so a later reply
            // cannot replace the reasons of a rating already given.
            if (activity.commentOptions != null && activity.optionsAdapter.isSelectable()) {
                List<String> options = new ArrayList<String>();
                for (ConfigParam.ConfigContent option : activity.commentOptions) {
                    options.add(option.getContent());
                }
                activity.optionsAdapter.setOptions(options);
                activity.optionsAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A share's reward, as the server words it. */
    static class ShareRewardListener extends ApiRequest.Listener<ConfigParam> {
        private final RatingActivity activity;

        ShareRewardListener(RatingActivity activity) {
            this.activity = activity;
        }

        /**
         * The reward text is shown only when the reply succeeds and carries a non-empty message;
         * otherwise nothing happens.
         */
        @Override
        public void onResponse(ConfigParam answer) {
            if (answer.isSuccess() && StringUtils.isNotEmpty(answer.getMsg())) {
                ToastUtil.showText(activity, answer.getMsg());
            }
        }
    }
}
