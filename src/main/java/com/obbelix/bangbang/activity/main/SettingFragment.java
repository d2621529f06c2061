/*
 * Builds the settings tab: a title bar with a menu entry, the user's avatar, nickname and class
 * name, and entry bars that open other screens. Three wealth bars show a score, a signed duration
 * in minutes and seconds, and a card count, with the number part colored by skin colors that
 * refreshItems reads. Values stored in AccountUtil are drawn first, then loadScore asks the server
 * and its listener gets the same hint text views to update. Red points on the message, activity,
 * theme and money bars follow unread counts, a stored pref, login state and a money flag. A local
 * broadcast receiver for four actions lives from onCreate to onDestroy, and screens started for
 * result come back with codes 10 or 11, which reload the profile or the score.
 */
package com.obbelix.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.act.ActiveActivity;
import com.obbelix.bangbang.activity.setting.AboutActivity;
import com.obbelix.bangbang.activity.setting.CardCouponsActivity;
import com.obbelix.bangbang.activity.setting.ClassHourActivity;
import com.obbelix.bangbang.activity.setting.MessageActivity;
import com.obbelix.bangbang.activity.setting.OpinionCallbackActivity;
import com.obbelix.bangbang.activity.setting.SettingSystemActivity;
import com.obbelix.bangbang.activity.setting.SettingThemeActivity;
import com.obbelix.bangbang.activity.user.UserProfileActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.data.message.UnreadManagerDeprecated;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.CreditMallUrl;
import com.obbelix.bangbang.model.ScoreAndSecBean;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.utils.ImageUrlUtils;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.FuctionEntryBar;
import com.obbelix.bangbang.views.RoundAngleImageView;
import com.obbelix.bangbang.views.ObbelixTitleBarView;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private RoundAngleImageView avatarView;
    private TextView classNameText;
    private TextView userNameText;
    private ObbelixTitleBarView titleBar;
    private FuctionEntryBar moneyBar;
    private FuctionEntryBar classHourBar;
    private FuctionEntryBar cardBar;
    private FuctionEntryBar skinBar;
    private FuctionEntryBar messageBar;
    private FuctionEntryBar aboutBar;
    private FuctionEntryBar commonBar;
    private FuctionEntryBar adviceBar;
    private FuctionEntryBar activeBar;
    private TextView classHourHintText;
    private TextView moneyHintText;
    TextView cardHintText;
    /**
     * Span colors for the three wealth numbers; they stay 0 until refreshItems finds the matching
     * skin attribute, and each setter reads them only when it builds its span, so a new color
     * shows on the next call.
     */
    private int secTextColor = 0;
    private int moneyTextColor = 0;
    private int cardTextColor = 0;
    /**
     * Starts false; until it is true, the money, class-hour and card entries show the no-network
     * toast even when the network is up.
     */
    boolean wealthEnabled = false;
    /**
     * Built at field initialization with a reference to this fragment, so the same instance can be
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new SettingBroadcastReceiver(this);

    /**
     * Formats n seconds as minutes and seconds with a leading minus for negative input, and colors
     * the digits, the minus included, with secTextColor.
     */
    void setDurationText(int n, TextView tv) {
        StringBuilder sb = new StringBuilder();
        boolean isLess = n < 0;
        int absN = Math.abs(n);
        // Minutes are not capped at 60, so 3725 becomes 62 minutes; hours are never shown.
        int minutes = absN / 60;
        // Because 3600 is a multiple of 60, this equals absN % 60, so 3725 gives 5 seconds.
        int seconds = (absN % 3600) % 60; //秒
        // A whole number of minutes takes the longer unit word and drops the seconds part, so 120
        // gives "2分钟", while 125 gives "2分5秒".
        if (minutes > 0) {
            if (seconds == 0) {
                sb.append(minutes).append("分钟");
            } else {
                sb.append(minutes).append("分");
            }
        }
        // Seconds are also written when there are no minutes, so 0 gives "0秒" rather than an empty
        // string.
        if (seconds > 0 || minutes == 0) {
            sb.append(seconds).append("秒");
        }

        // The sign goes in after the number parts are built, so every index below is shifted by
        // one for negative input.
        if (isLess) {
            sb.insert(0, "-");
        }

        SpannableString spanStr = new SpannableString(sb.toString());
        if (minutes > 0) {
            int signedMinutes = isLess ? -minutes : minutes;
            // The signed value's length covers the minus sign, so for -125 the text is "-2分5秒" and
            // the span runs from 0 to 2 over "-2".
            int end = 0 + String.valueOf(signedMinutes).length();
            spanStr.setSpan(new ForegroundColorSpan(this.secTextColor), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Since seconds is never negative, this is the same condition as the seconds append above, so
        // the span is set only when the seconds text exists.
        if (seconds >= 0 && !(minutes != 0 && seconds == 0)) {
            int start;
            // seconds is 0 here only when minutes is 0, so "分钟" is absent, indexOf returns -1 and start
            // becomes 0. When minutes is 0 there is no "分" either, so start is also 0.
            if (seconds == 0) {
                start = sb.indexOf("分钟") + 1;
            } else {
                start = sb.indexOf("分") + 1;
            }

            // The minus belongs to the seconds span only when there are no minutes: for -5 the
            // text is "-5秒", start is 0 and the span covers "-5"; for -125 the seconds part is
            // plain "5" at index 3.
            int signedSeconds = (!isLess || minutes != 0) ? seconds : -seconds;
            int end = start + String.valueOf(signedSeconds).length();
            spanStr.setSpan(new ForegroundColorSpan(this.secTextColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tv.setText(spanStr);
    }

    /**
     * Sends a request to the endpoint under key "1000105" with no parameters; the parsed
     * ScoreAndSecBean goes to ScoreResponseListener along with the two text views it should fill.
     */
    private void loadScore(TextView moneyTV, TextView classHourTV) {
        HashMap<String, String> params = new HashMap();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000105"), params,
                ScoreAndSecBean.class, new ScoreResponseListener(this, moneyTV, classHourTV));

        RequestManager.getInstance(getAppContext()).add(request);
    }

    /**
     * Colors every character but the trailing unit, so 30 becomes "30分" with the span over "30",
     * and a negative score keeps its minus inside the span.
     */
    final void showScore(int n, TextView tv) {
        String score = n + "分";
        SpannableString ss1 = new SpannableString(score);
        ss1.setSpan(new ForegroundColorSpan(this.moneyTextColor), 0, score.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(ss1);
    }

    /**
     * Same layout as showScore with the card unit and cardTextColor, and also centers the text
     * vertically in its view.
     */
    final void showCards(int n, TextView tv) {
        String cards = n + "张";
        SpannableString ss1 = new SpannableString(cards);
        ss1.setSpan(new ForegroundColorSpan(this.cardTextColor), 0, cards.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(ss1);
    }

    /**
     * Reads the stored third-party share flag, which defaults to false when absent, and shows the
     * activity bar's red point while it is true.
     */
    final void updateShareState() {
        boolean isShare = PrefsUtil.getBoolean("common_prefs", "thirdparty_share", false);
        if (isShare) {
            this.activeBar.showRedPoint();
        } else {
            this.activeBar.hideRedPoint();
        }
    }

    /**
     * The theme bar carries the red point here, and it tracks only whether an account is logged
     * in.
     */
    final void updateAccountState() {
        boolean isLogin = AccountUtil.isLoggedIn();
        if (isLogin) {
            this.skinBar.showRedPoint();
        } else {
            this.skinBar.hideRedPoint();
        }
    }

    /**
     * Any unread count above zero shows the message bar's red point.
     */
    final void updateMessageState() {
        boolean hasUnread = UnreadManagerDeprecated.getInstance().getUnreadCount() > 0;
        if (hasUnread) {
            this.messageBar.showRedPoint();
        } else {
            this.messageBar.hideRedPoint();
        }
    }

    final void updateMoneyState() {
        boolean isMoney = AccountUtil.isMoneyEnabled();
        if (isMoney) {
            this.moneyBar.showRedPoint();
        } else {
            this.moneyBar.hideRedPoint();
        }
    }

    /**
     * With no stored profile, the avatar and names keep their current content, but the red points
     * and the score request still run.
     */
    private void loadProfile() {
        UserProfile userProfile = UserSession.getProfile();
        if (userProfile != null) {
            if (StringUtils.isNotEmpty(userProfile.getAvatar())) {
                // The bundled head image is set before the network load, so an old avatar is not
                // shown while the new one loads; the same drawable is passed for both image
                // fallback arguments.
                this.avatarView.setImageResource(R.drawable.settingpage_img_head);
                RequestManager.getInstance(getAppContext()).loadImage(this.avatarView,
                        ImageUrlUtils.getImageUrl(userProfile.getAvatar()),
                        R.drawable.settingpage_img_head, R.drawable.settingpage_img_head);
            }

            this.userNameText.setText(userProfile.getNickName());
            this.classNameText.setText(userProfile.getClassName());
        }
        // These red-point updates and the score request run on every profile load, including the
        // reload after request code 10.
        updateMessageState();
        updateShareState();
        updateAccountState();

        loadScore(this.moneyHintText, this.classHourHintText);
    }

    /**
     * Asks the endpoint under key "1000127" for a CreditMallUrl with no parameters;
     * CreditMallUrlListener handles the response with this fragment.
     */
    private void loadCredit() {
        HashMap<String, String> params = new HashMap();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000127"), params,
                CreditMallUrl.class, new CreditMallUrlListener(this));

        RequestManager.getInstance(getAppContext()).add(request);
    }

    /**
     * Returns false without touching the colors when the base refresh fails; otherwise copies the
     * three known skin colors and ignores any other attribute names.
     */
    @Override
    public boolean refreshItems() {
        if (!super.refreshItems()) {
            return false;
        }
        // A null list leaves all three colors unchanged, and the method still returns true.
        List<SkinAttr> skinAttrs = getCachedItems();
        if (skinAttrs != null) {
            SkinManager skinManager = SkinManager.getInstance(getAppContext());
            for (SkinAttr skinAttr : skinAttrs) {
                String name = skinAttr.name;
                if ("secTvColor".equals(name)) {
                    this.secTextColor = skinManager.getColor(skinAttr.value);
                } else if ("moneyTvColor".equals(name)) {
                    this.moneyTextColor = skinManager.getColor(skinAttr.value);
                } else if ("cardTvColor".equals(name)) {
                    this.cardTextColor = skinManager.getColor(skinAttr.value);
                }
            }

        }
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    /**
     * Does nothing when isUnavailable reports true, so views are not touched after that point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isUnavailable()) {
            // Code 10 comes from both the profile screen and the theme screen, and code 11 from
            // both the class-hour and card screens, so returning from either of those two reloads
            // the score.
            if (requestCode == 10) {
                // The profile is reloaded only when the profile or theme
                // screen reports success.
                if (resultCode == Activity.RESULT_OK) {
                    loadProfile();
                }
            } else if (requestCode == 11) {
                // 再次回到设置界面更新数据
                loadScore(this.moneyHintText, this.classHourHintText);
            } else if (requestCode == 12) {
                // 再次回到设置界面更新数据
                loadScore(this.moneyHintText, this.classHourHintText);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!isUnavailable()) {
            switch (view.getId()) {
                case R.id.skin_setting_wealth_money_layout: // 取消红点提示，获取积分商城地址
                    // Clearing the money flag and hiding its red point happens before the credit
                    // request, so the point stays hidden even if that request fails.
                    if (NetworkUtils.isNetworkAvailable(this.getAppContext()) && wealthEnabled) {
                        AccountUtil.setMoneyEnabled(false);
                        updateMoneyState();
                        loadCredit();
                    } else {
                        ToastUtil.showToast(getAppContext(), R.string.convert_centre_no_network_toast);
                    }
                    break;
                case R.id.skin_setting_wealth_class_layout: // 课时详情首页
                    if (NetworkUtils.isNetworkAvailable(getAppContext()) && wealthEnabled) {
                        // Started for result with code 11, so the score and class-hour hints are
                        // reloaded on return.
                        startActivityForResult(new Intent(getActivity(), ClassHourActivity.class), 11);
                    } else {
                        ToastUtil.showToast(getAppContext(), R.string.convert_centre_no_network_toast);
                    }
                    break;
                case R.id.skin_setting_wealth_card_layout: // 卡券首页
                    if (NetworkUtils.isNetworkAvailable(getAppContext()) && wealthEnabled) {
                        // Uses code 11 too, so coming back refreshes score and class hours; the
                        // card count is not part of that reload.
                        startActivityForResult(new Intent(getActivity(), CardCouponsActivity.class), 11);
                    } else {
                        ToastUtil.showToast(getAppContext(), R.string.convert_centre_no_network_toast);
                    }
                    break;
                case R.id.skin_setting_item_common_layout: // 系统设置页面
                    startActivity(new Intent(this.getActivity(), SettingSystemActivity.class));
                    break;
                case R.id.skin_setting_item_account_layout:
                    // Code 10 makes onActivityResult reload the profile, but only on RESULT_OK.
                    startActivityForResult(
                            new Intent(this.getActivity(), UserProfileActivity.class), 10);
                    break;
                case R.id.skin_setting_item_skin_layout:
                    startActivityForResult(
                            new Intent(this.getActivity(), SettingThemeActivity.class), 10);
                    break;
                case R.id.skin_setting_item_active_layout:
                    this.startActivity(new Intent(this.getActivity(), ActiveActivity.class));
                    break;
                case R.id.skin_setting_item_message_layout:
                    startActivity(new Intent(this.getActivity(), MessageActivity.class));
                    break;
                case R.id.skin_setting_item_advice_layout:
                    startActivity(new Intent(this.getActivity(), OpinionCallbackActivity.class));
                    break;
                case R.id.skin_setting_item_about_layout:
                    startActivity(new Intent(this.getActivity(), AboutActivity.class));
                    break;
                default:
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.download.stoped");
        filter.addAction("com.obbelix.bangbang.broadcast.update_message");
        filter.addAction("com.obbelix.bangbang.broadcast.thirdparty_share_switch");
        filter.addAction("com.obbelix.bangbang.broadcast.setting_tabbar_red_point");
        registerLocalReceiver(this.receiver, filter);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle cycleIntent) {
        this.layoutInflater = inflater;
        // Inflated with a null parent, which the lint suppression above allows; the root layout's
        // own layout parameters are therefore not applied.
        this.rootView = this.layoutInflater.inflate(R.layout.activity_setting, null);
        this.titleBar = (ObbelixTitleBarView) this.rootView.findViewById(R.id.skin_obbelix_titlebar);// titlebar
        this.avatarView = (RoundAngleImageView) this.rootView.findViewById(R.id.skin_setting_avatar); // 头像
        this.titleBar.setMenuText("购买课时");
        this.titleBar.setMenuVisible(View.VISIBLE);
        this.titleBar.setObbelixTitleBarListener(new SettingTitleBarListener(this));
        this.userNameText = (TextView) this.rootView.findViewById(R.id.skin_setting_username); //username
        this.classNameText = (TextView) this.rootView.findViewById(R.id.skin_setting_classname);  // className
        this.rootView.findViewById(R.id.skin_setting_item_account_layout).setOnClickListener(this);
        this.commonBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_common_layout);
        this.commonBar.setOnClickListener(this);  // 系统设置
        this.messageBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_message_layout);
        this.messageBar.setOnClickListener(this); // 我的消息

        this.adviceBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_advice_layout);
        this.adviceBar.setOnClickListener(this); // 意见反馈
        this.aboutBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_about_layout); // about
        this.aboutBar.setOnClickListener(this);
        this.skinBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_skin_layout); // 设置主题
        this.skinBar.setOnClickListener(this);
        this.moneyBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_wealth_money_layout);
        this.moneyBar.setOnClickListener(this);  // 我的分数
        this.classHourBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_wealth_class_layout); // 课时详情
        this.classHourBar.setOnClickListener(this);
        this.cardBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_wealth_card_layout); // 我的卡包
        this.cardBar.setOnClickListener(this);
        this.activeBar = (FuctionEntryBar) this.rootView.findViewById(R.id.skin_setting_item_active_layout);// 活动页列表
        this.activeBar.setOnClickListener(this);
        View view = this.rootView.findViewById(R.id.skin_setting_wealth_line_bottom);
        // The hint views must be taken from the bars before the show calls and loadProfile below,
        // because those calls and the later score response write into them.
        this.classHourHintText = this.classHourBar.getTvHintMessage();
        this.moneyHintText = this.moneyBar.getTvHintMessage();
        this.cardHintText = this.cardBar.getTvHintMessage();
        view.setVisibility(View.VISIBLE);
        // Stored values appear at once; loadProfile then requests fresh ones from the server,
        // which replace them when the response arrives.
        showScore(AccountUtil.getScoreNum(), this.moneyHintText);// 分
        setDurationText(AccountUtil.getSecNum(), this.classHourHintText); // 课时
        showCards(AccountUtil.getCardNum(), this.cardHintText); // 卡
        loadProfile();// 加载用户资料
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerLocalReceiver in onCreate.
        this.unregisterLocalReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // titleBar is assigned in onCreateView, so this relies on the view having been created
        // before the fragment resumes.
        this.titleBar.hideBack();
        this.titleBar.setIsShowBack(true);
    }
}
