/*
 * Builds the user's personal tab page: it shows the avatar and name, the score and class-time
 * balances, daily visitor, favor and publish counts, an optional advert image, and a column of
 * entry bars that open other pages. onCreateView looks up the views, registers a local broadcast
 * receiver and binds every clickable view to the one onClick switch. onActivityCreated then
 * creates the HomePresenter and starts the loads, whose results return through onScoreLoaded and
 * onDailyInfoLoaded. Balances and the score red-point flag are persisted through ObbelixSetting,
 * so each score load is compared with the count saved by the previous one. scoreRefreshPending,
 * the request codes given to openPageForResult and the PaymentCompletedEvent subscription decide
 * when the score is reloaded and whether its red point may show.
 */
package com.obbelix.bangbang.home.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.act.ui.AppWallFragment;
import com.obbelix.bangbang.act.ui.SignCreditFragment;
import com.obbelix.bangbang.comm.model.ScoreAndSecBean;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.home.presenter.HomePresenter;
import com.obbelix.bangbang.home.presenter.HomePresenterImpl;
import com.obbelix.bangbang.home.presenter.HomeView;
import com.obbelix.bangbang.home.presenter.tab.TabPresenter;
import com.obbelix.bangbang.home.presenter.tab.TabView;
import com.obbelix.bangbang.home.model.AdsListBean;
import com.obbelix.bangbang.home.model.DailyInfoBean;
import com.obbelix.bangbang.home.views.PullToZoomScrollView;
import com.obbelix.bangbang.pay.ui.PayClassMainFragment;
import com.obbelix.bangbang.setting.ui.SettingSystemFragment;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.SoftReference;
import java.util.Calendar;

/**
 * Acts as its own click listener, as the TabView that receives unread-notice updates and as the
 * HomeView that receives score and daily-info results. Receiver and EventBus registration are
 * paired with teardown in onDestroyView and onDestroy.
 */
public class SettingFragment extends BaseMainFragment implements
        View.OnClickListener, TabView, HomeView {
    public final static String TAG = SettingFragment.class.getSimpleName();

    /**
     * Filled only by onDailyInfoLoaded; until then it is null and openDailyWeb opens nothing for
     * the visitor item.
     */
    private String visitorUrl;

    /**
     * Created in onActivityCreated, so any call that reaches it before then, or after
     * onDestroyView has cancelled it, has no live presenter.
     */
    private HomePresenter presenter;

    private CommRoundAngleImageView avatarImage;
    private TextView usernameText;
    private CommFuctionEntryBar walletEntry;
    private CommFuctionEntryBar messageEntry;
    private CommFuctionEntryBar adviceEntry;
    private CommFuctionEntryBar activeEntry;

    private CommFuctionEntryBar appWallEntry;
    private CommFuctionEntryBar commonEntry;

    private CommFuctionEntryBar collectEntry;
    private CommFuctionEntryBar answerClassEntry;
    private CommFuctionEntryBar publishEntry;
    private TextView moneyHintText;
    private TextView secHintText;

    private ImageView zoomImage;
    private ImageView advertImage;

    private PullToZoomScrollView scrollView;
    private LinearLayout functionLayout;
    private RelativeLayout userInfoLayout;

    private LinearLayout dailyDataLayout;
    private LinearLayout dailyPublishLayout;
    private TextView visitorText;
    private TextView favorText;
    private View dailyBottomLayout;

    /**
     * Filled by onDailyInfoLoaded together with visitorUrl and read by openDailyWeb for item 1.
     */
    private String publishUrl;
    /**
     * Holds the last avatar bitmap loaded successfully so onResume can redraw it without a new
     * load; the soft reference lets the system reclaim it, in which case onResume leaves the image
     * as it is.
     */
    private SoftReference<Bitmap> cachedBitmap = null;
    // Set after returning from the sign-credit page; keeps the score red point hidden.
    private boolean scoreRefreshPending = false;

    /**
     * Writes the class-time hint into tv. While the persisted timed-card status is not 1, or its
     * day count is 0, it shows the monthly plan state, or, when freeDays is 0, the remaining time;
     * otherwise it shows the timed-card state. The card status and days come from ObbelixSetting,
     * and bindScoreAndSec saves the new bean only after this call, so they are the values the
     * previous save wrote.
     */
    private void bindSecCountText(int secNum, int isOverflow, int freeDays,
            TextView tv) {
        int expiredDays = ObbelixSetting.getXianShiDays();
        if ((1 != ObbelixSetting.getXianshiKaStatus()) || (0 == expiredDays)) {
            // A non-zero freeDays means the monthly plan is active; isOverflow 0 means it still
            // has class time left.
            if (0 != freeDays) {
                SpannableString ssString = null;
                if (0 == isOverflow) {
                    if (freeDays <= 3) {
                        // With freeDays 2 the text is "包月剩余2天" (length 6). The prefix is 4
                        // characters, so the span [4, 5) colours only the digit and leaves the
                        // final "天" uncoloured.
                        ssString = new SpannableString("包月" + "剩余" + freeDays
                                + "天");

                        ssString.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.view_bg_8)), 4,
                                ssString.length() - 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    } else {
                        ssString = new SpannableString("包月中");
                    }
                } else {
                    ssString = new SpannableString("包月课时不足");
                }

                tv.setText(ssString);

            } else {
                // Below 300 seconds the page shows a red warning instead of the count, so the
                // formatting below always works on at least 300 seconds.
                if (secNum < 300) {
                    tv.setText("课时不足, 请充值");
                    tv.setTextColor(Color.RED);
                } else {
                    tv.setTextColor(getResources().getColor(
                            R.color.te_text_note_1));
                    boolean isNegative = false;
                    if (secNum < 0) {
                        isNegative = true;
                        secNum = -secNum;
                    }

                    // minutes is not capped at an hour, so 3725 seconds gives minutes 62 and
                    // seconds 5, and the text "62分5秒".
                    int minutes = secNum / 60;
                    int seconds = (secNum % 3600) % 60;
                    String suffix = "";
                    // A whole number of minutes ends in "分钟", for example 3600 gives "60分钟";
                    // otherwise "分" is followed by the seconds.
                    if (minutes > 0) {
                        if (seconds == 0) {
                            suffix = minutes + "分钟";
                        } else {
                            suffix = minutes + "分";
                        }

                    }
                    if (seconds > 0 || minutes == 0) {
                        suffix += seconds + "秒";
                    }
                    if (isNegative) {
                        suffix = "-" + suffix;
                    }

                    SpannableString ssString = new SpannableString(suffix);
                    // The first span colours the minute digits; for "62分5秒" it covers [0, 2).
                    if (minutes > 0) {
                        Integer min = isNegative ? -minutes : minutes;
                        ssString.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.subject_biology)), 0, String
                                .valueOf(min).length() + 0,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Seconds get their own span only when they are shown in the text, so "60分钟"
                    // has only the minute span.
                    if (seconds >= 0 && !(minutes > 0 && seconds == 0)) {
                        int position = 0;

                        if (seconds == 0) {
                            // The seconds begin one character after the minute unit; for "62分5秒"
                            // indexOf("分") is 2, so the span is [3, 4).
                            position = suffix.indexOf("分钟") + 1;
                        } else {
                            position = suffix.indexOf("分") + 1;
                        }

                        Integer sec = seconds;
                        if (isNegative && minutes == 0) {
                            sec = -sec;
                        }

                        ssString.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.subject_biology)), position,
                                position + String.valueOf(sec).length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    tv.setText(ssString);
                }
            }
        } else {
            SpannableString ssString = null;
            // "限时卡剩余" is 5 characters, so with 3 days left the span [5, 6) colours the digit and
            // not the trailing "天".
            if (expiredDays <= 3) {
                ssString = new SpannableString("限时卡" + "剩余" + expiredDays + "天");
                ssString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.view_bg_8)), 5, ssString.length() - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                ssString = new SpannableString("限时卡使用中");
            }
            tv.setText(ssString);
        }
    }

    /**
     * The span covers everything except the final "分"; for score 120 the text "120分" has length 4
     * and the span is [0, 3).
     */
    private void bindScoreText(int score, TextView tv) {
        String scoreText = score + "分";
        SpannableString ssString = new SpannableString(scoreText);
        ssString.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.te_text_hint)), 0, scoreText.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(ssString);
    }

    /**
     * The order matters: checkScoreChanged compares the new score with the count saved by the
     * previous load, so it must run before saveScoreBean overwrites that count, and
     * updateScoreRedPoint must follow it so it sees any flag it raised. isPaid is
     * scoreRefreshPending as passed by onScoreLoaded.
     */
    private void bindScoreAndSec(TextView moneyText, ScoreAndSecBean bean,
            TextView secText, boolean isPaid) {
        if (secText != null) {
            bindSecCountText(bean.getSecNum(), bean.getIsOverflow(),
                    bean.getFreeDays(), secText);
        }

        if (moneyText != null) {
            bindScoreText(bean.getScoreNum(), moneyText);

            checkScoreChanged(bean);
            updateScoreRedPoint(isPaid);
        }

        // Persisted values feed hideSoftInput, onActivityCreated's first score text and the next
        // score comparison.
        saveScoreBean(bean);

    }

    private void showDefaultAvatar(final CommRoundAngleImageView avatarImage) {
        avatarImage.setImageResource(R.mipmap.comm_default_head);

    }

    /**
     * The listener fills the view passed in, and on success it keeps the bitmap in cachedBitmap
     * for onResume; a null bitmap or a failed load falls back to the default head image.
     */
    private void loadAvatar(final String avatarUrl,
            final CommRoundAngleImageView finalAvatarImage) {
        ObbelixImageLoader.getInstance(getApplicationContext())
                .loadImage(avatarUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (null != loadedImage) {
                            cachedBitmap = new SoftReference<Bitmap>(
                                    loadedImage);
                            finalAvatarImage.setImageBitmap(loadedImage);
                        } else {
                            showDefaultAvatar(finalAvatarImage);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        showDefaultAvatar(finalAvatarImage);

                    }
                });
    }

    /**
     * The red point shows only while the persisted flag is set and isPaid is false; in every other
     * case the flag is cleared as well, so after one refresh with isPaid true it stays hidden
     * until checkScoreChanged raises it again. The local broadcast is sent on both paths.
     */
    private void updateScoreRedPoint(boolean isPaid) {
        if (ObbelixSetting.getScoreRedPointFlag() && !isPaid) {
            walletEntry.showRedPoint();
        } else {
            ObbelixSetting.setScoreRedPointFlag(false);
            walletEntry.hideRedPoint();
        }

        Intent intent = new Intent(
                "com.obbelix.bangbang.broadcast.update.scoremall.message");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);

    }

    /**
     * item 1 opens the publish page and any other value the visitor page. Double clicks, no
     * network and an empty URL all end without opening anything; only the no-network case shows a
     * toast.
     */
    private void openDailyWeb(int item) {
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        String common = "";

        String url = "";
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            if (item == 1) {
                common = "每日";
                url = publishUrl;
                UserEventHandler.addEvent(new UserEvent("my_publish_click"));
            } else {
                common = "访客";
                url = visitorUrl;
                UserEventHandler.addEvent(new UserEvent("my_visitor_click"));
            }
            if (!StringUtil.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("web_title", common);
                bundle.putString("web_url", url);
                openPage(CommWebFragment.class.getSimpleName(), bundle,
                        CoreAnim.slide, true, true);
            }
        }

    }

    /**
     * A stored last count of -1 skips the comparison, so no red point is raised. Otherwise any
     * difference, up or down, sets the flag, for example a saved 100 and a loaded 120.
     */
    private void checkScoreChanged(ScoreAndSecBean scoreBean) {
        if ((ObbelixSetting.getUserLastMoneyCount() != -1)
                && (scoreBean.getScoreNum() != ObbelixSetting
                        .getUserLastMoneyCount())) {
            ObbelixSetting.setScoreRedPointFlag(true);
        }
    }

    /**
     * Stores every field of the bean that later reads use: card status and days for
     * bindSecCountText, and the score, seconds, free days and overflow values for hideSoftInput
     * and checkScoreChanged.
     */
    private void saveScoreBean(ScoreAndSecBean scoreBean) {
        ObbelixSetting.setXianshiKaStatus(scoreBean.getpCardStatus());
        ObbelixSetting.setXianShiDays(scoreBean.getpCardDays());
        ObbelixSetting.setUserLastMoneyCount(scoreBean.getScoreNum());
        ObbelixSetting.setUserLastSecCount(scoreBean.getSecNum());
        ObbelixSetting.setUserFreeDays(scoreBean.getFreeDays());
        ObbelixSetting.setUserisOverflow(scoreBean.getIsOverflow());
    }

    /**
     * Must run after onCreateView has found every view, since each field here is dereferenced
     * directly.
     */
    private void bindClickListeners() {
        commonEntry.setOnClickListener(this);
        messageEntry.setOnClickListener(this);
        adviceEntry.setOnClickListener(this);
        walletEntry.setOnClickListener(this);
        activeEntry.setOnClickListener(this);
        appWallEntry.setOnClickListener(this);
        collectEntry.setOnClickListener(this);
        answerClassEntry.setOnClickListener(this);
        advertImage.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        publishEntry.setOnClickListener(this);
        visitorText.setOnClickListener(this);
        favorText.setOnClickListener(this);
    }

    /**
     * Sets the zoom scroll view's header to the full screen width and the height of the dp40v
     * dimension.
     */
    private void adjustHeaderLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(getApplicationContext()),
                (int) getResources().getDimension(R.dimen.dp40v));
        scrollView.setHeaderLayoutParams(params);
    }

    /**
     * scoreRefreshPending is reset before the load so the red point may show for the result of
     * this fresh load.
     */
    private void loadAllData() {

        refreshUserProfile();
        scoreRefreshPending = false;
        presenter.loadScore();
        loadHomeAd();
    }

    /**
     * Without a stored profile nothing changes. A blank nickname falls back to the phone number,
     * and the avatar URL is passed on unchecked.
     */
    private void refreshUserProfile() {
        UserProfile profile = UserManager.getCurUserProfile();
        if (null != profile) {
            String avatarUrl = profile.getAvatar();
            String nickName = profile.getNickName();

            if (StringUtil.isNotBlank(nickName)) {
                usernameText.setText(nickName);
            } else {
                usernameText.setText(profile.getPhoneNo());
            }
            loadAvatar(avatarUrl, avatarImage);
        }
    }

    /**
     * Reads the ad list saved as JSON in ObbelixSetting. A parse failure leaves adsListBean null
     * and hides the advert; an empty store or empty ad content returns without changing the
     * advert's visibility.
     */
    private void loadHomeAd() {
        String imageInfoContent = ObbelixSetting.getHomeAdsListBeanString();
        if (TextUtils.isEmpty(imageInfoContent)) {
            return;
        }
        AdsListBean adsListBean = null;
        try {
            adsListBean = JSONToBeanHandler.fromJsonString(imageInfoContent,
                    AdsListBean.class);
        } catch (JSONFormatExcetion e) {
            e.printStackTrace();
        }
        if (null != adsListBean && adsListBean.getList() != null) {
            if (null == adsListBean.getList().getAd()
                    || TextUtils.isEmpty(adsListBean.getList().getAd()
                            .getContent())) {
                return;
            }

            String imageUrl = adsListBean.getList().getAd().getContent();

            ObbelixImageLoader.getInstance(getApplicationContext())
                    .loadImage(imageUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            advertImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // Once the advert is visible the function block's bottom margin is
                            // removed.
                            if (null != loadedImage) {
                                advertImage.setVisibility(View.VISIBLE);
                                advertImage.setImageBitmap(loadedImage);
                                adjustFunctionLayoutMargin();
                            } else {
                                advertImage.setVisibility(View.GONE);
                            }
                        }
                    });

        } else {
            advertImage.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the advert is visible; hiding the advert later does not restore the margin.
     */
    private void adjustFunctionLayoutMargin() {
        if (advertImage.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) functionLayout
                    .getLayoutParams();
            params.bottomMargin = 0;
            functionLayout.setLayoutParams(params);
        }
    }

    /**
     * The null check covers calls from the receiver or notice updates that arrive before
     * onCreateView has set messageEntry.
     */
    private void refreshMessageRedPoint() {
        if (null != messageEntry) {
            if (ObbelixSetting.getMessageRedPoint()) {
                messageEntry.showRightRedPoint();
            } else {
                messageEntry.hideRightRedPoint();
            }
        }
    }

    private void trackSurpriseClick() {
        UserEventHandler.addEvent(new UserEvent("my_surprise_click"));
    }

    /**
     * Not guarded against double clicks or missing network, unlike most other openers here.
     */
    private void openUserProfile() {
        MobclickAgent.onEvent(getApplicationContext(), "my_setting_click");
        UserEventHandler.addEvent(new UserEvent("my_setting_click"));
        openPage("UserProfileFragment", null,
                CoreAnim.slide, true, true);

    }

    private void openActivityPage() {
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "my_activity_click");
            UserEventHandler.addEvent(new UserEvent("my_activity_click"));
            openPage(ActiveFragment.class.getSimpleName(), null,
                    CoreAnim.slide, true, true);
        }
    }

    private void openCommonSettings() {
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        UserEventHandler.addEvent(new UserEvent("my_common_click"));
        openPage(SettingSystemFragment.class.getSimpleName(), null,
                CoreAnim.slide, true, true);
    }

    /**
     * The clear-cache flag is read, passed to the service page, then reset to false, so a stored
     * true reaches that page once only.
     */
    private void openServicePage() {
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "my_service_click");
            UserEventHandler.addEvent(new UserEvent("my_service_click"));
            boolean clearCache = PrefsMgr.getBoolean("chat",
                    "chat_clear_cache", false);
            Bundle args = new Bundle();
            args.putBoolean("chat_clear_cache", clearCache);
            openPage("KefuMainFragment", args,
                    CoreAnim.slide, true, true);
            PrefsMgr.putBoolean("chat",
                    "chat_clear_cache", false);
        }
    }

    /**
     * Request code 4005 is matched in onFragmentResult, which reloads the score when this page
     * returns.
     */
    private void openClassTimePage() {

        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            MobclickAgent.onEvent(getApplicationContext(),
                    "my_classtime_click");

            UserEventHandler.addEvent(new UserEvent("my_classtime_click"));
            openPageForResult(true,
                    PayClassMainFragment.class.getSimpleName(), null,
                    CoreAnim.slide, 4005);
        }
    }

    private void openFavorPage() {
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "my_favour_click");
        UserEventHandler.addEvent(new UserEvent("my_favour_click"));
        openPage("CollectEntranceFragment", null,
                CoreAnim.slide, true, true);
    }

    private void openAppWall() {
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "my_appwall_click");
            UserEventHandler.addEvent(new UserEvent("my_appwall_click"));
            openPage(AppWallFragment.class.getSimpleName(),
                    null, CoreAnim.slide, true, true);

        }
    }

    /**
     * Request code 4004 brings control back to onFragmentResult, which refreshes the message red
     * point.
     */
    private void openMessagePage() {
        MobclickAgent.onEvent(getApplicationContext(), "my_notice_click");
        UserEventHandler.addEvent(new UserEvent("my_notice_click"));
        openPageForResult(true, "MessageFragment", null,
                CoreAnim.slide, 4004);
    }

    /**
     * Clears the red-point flag before leaving; request code 4003 makes onFragmentResult reload
     * the score with scoreRefreshPending set, so the point stays hidden for that result.
     */
    private void openScorePage() {
        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        } else {
            ObbelixSetting.setScoreRedPointFlag(false);
            updateScoreRedPoint(false);
            MobclickAgent.onEvent(getApplicationContext(), "my_score_click");
            UserEventHandler.addEvent(new UserEvent("my_score_click"));
            openPageForResult(true, SignCreditFragment.class.getSimpleName(),
                    null, CoreAnim.slide,
                    4003);
        }

    }

    /**
     * The hour comes from DateUtil.getCurObbelixTime, read in the default time zone. [3, 9) is
     * morning, [9, 14) midday, [14, 19) afternoon, and 19:00 to 02:59 falls through to night.
     */
    private void updateBackgroundByTime() {

        // Skipped while the views have not been created yet.
        if (null != zoomImage) {
            long curTime = DateUtil.getCurObbelixTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (3 <= hour && hour < 9) {
                zoomImage.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.home_bg_morning));

            } else if (9 <= hour && hour < 14) {
                zoomImage.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.home_bg_middlenoon));
            } else if (14 <= hour && hour < 19) {
                zoomImage.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.home_bg_afternoon));
            } else {
                zoomImage.setBackgroundDrawable(getResources().getDrawable(
                        R.mipmap.home_bg_night));
            }

        }
    }

    /**
     * Redraws both hints from the values persisted by the last saveScoreBean, without a new load.
     */
    @Override
    public void hideSoftInput() {
        if (null != moneyHintText) {
            bindScoreText(ObbelixSetting.getUserLastMoneyCount(), moneyHintText);
        }
        if (null != secHintText) {
            bindSecCountText(ObbelixSetting.getUserLastSecCount(),
                    ObbelixSetting.getUserisOverflow(),
                    ObbelixSetting.getUserFreeDays(), secHintText);
        }
    }

    /**
     * Shows or hides both daily blocks and switches the bottom strip between white (visible) and
     * the view_bg_1 colour (hidden or gone).
     */
    public void setDailyVisible(int visible) {
        dailyDataLayout.setVisibility(visible);

        dailyPublishLayout.setVisibility(visible);

        if (View.VISIBLE == visible) {
            dailyBottomLayout.setBackgroundColor(getResources().getColor(
                    R.color.white));
        } else {
            dailyBottomLayout.setBackgroundColor(getResources().getColor(
                    R.color.view_bg_1));
        }
    }

    /**
     * Runs after onCreateView, so the views below already exist; the presenter has to be created
     * first because loadAllData and loadDailyInfo use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new HomePresenterImpl(this);

        walletEntry.setTvTitleTwoIcon(getResources().getDrawable(
                R.mipmap.setting_sign_icon), (int) getResources().getDimension(
                R.dimen.dp10));

        // Shows the last persisted score at once, before the fresh score load returns.
        bindScoreText(ObbelixSetting.getUserLastMoneyCount(), moneyHintText);

        appWallEntry
                .setVisibility(ObbelixSetting.isAppWallVisible() ? View.VISIBLE
                        : View.GONE);

        loadAllData();

        updateBackgroundByTime();

        setDailyVisible(View.VISIBLE);

        adjustHeaderLayout();
        presenter.loadDailyInfo();

        // The tab presenter is only a local; unread notices come back through onNoticeUpdated.
        TabPresenter tabPrensenter = new TabPresenter(this);

        tabPrensenter.loadUnreadNotice();

    }

    /**
     * The avatar and the user info layout share one action; unknown ids fall through to default
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        if (isPageDestroyed()) {
            return;
        }
        switch (v.getId()) {
        case R.id.setting_avatar:
        case R.id.setting_userinfo_layout:
            openUserProfile();
            break;

        case R.id.setting_daily_visitor:
            openDailyWeb(0);
            break;
        case R.id.setting_daily_favor:
            showThumbUpDialog();
            break;

        case R.id.setting_publish_layout:
            openDailyWeb(1);
            break;

        case R.id.setting_answer_class_layout:
            openClassTimePage();
            break;
        case R.id.setting_wealth_money_layout:
            openScorePage();
            break;

        case R.id.setting_item_active_layout:
            openActivityPage();
            break;
        case R.id.setting_collect_layout:
            openFavorPage();

            break;
        case R.id.setting_message_layout:
            openMessagePage();
            break;

        case R.id.setting_advice_layout:
            openServicePage();
            break;
        case R.id.setting_app_wall_layout:
            openAppWall();
            break;

        case R.id.setting_common_layout:
            openCommonSettings();
            break;
        case R.id.setting_advert_img:
            trackSurpriseClick();
            break;
        default:
            break;
        }
    }

    /**
     * The two comment and notification actions refresh the message red point; the userinfo action
     * reloads name and avatar from the current profile.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.obbelix.bangbang.broadcast.update_comment_message")
                    || intent
                            .getAction()
                            .equals("com.obbelix.bangbang.broadcast.update_notification_message")) {
                refreshMessageRedPoint();
            } else if (intent.getAction().equals(
                    "com.obbelix.bangbang.broadcast.userinfo_updated")) {
                refreshUserProfile();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so PaymentCompletedEvent reaches this fragment
        // for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.update_comment_message");
        filter.addAction("com.obbelix.bangbang.broadcast.update_notification_message");
        filter.addAction("com.obbelix.bangbang.broadcast.userinfo_updated");

        // Paired with unregisterReceiver in onDestroyView, so broadcasts are only handled while
        // the views exist.
        registerReceiver(messageReceiver, filter);
        rootView = inflater.inflate(R.layout.home_setting_fragment, null);

        avatarImage = (CommRoundAngleImageView) rootView
                .findViewById(R.id.setting_avatar);
        usernameText = (TextView) rootView.findViewById(R.id.setting_username);
        scrollView = (PullToZoomScrollView) rootView
                .findViewById(R.id.home_scroll_view);

        commonEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_common_layout);
        messageEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_message_layout);
        adviceEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_advice_layout);

        walletEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_wealth_money_layout);

        activeEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_item_active_layout);

        appWallEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_app_wall_layout);
        collectEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_collect_layout);

        answerClassEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_answer_class_layout);

        publishEntry = (CommFuctionEntryBar) rootView
                .findViewById(R.id.setting_publish_layout);

        zoomImage = (ImageView) rootView.findViewById(R.id.setting_zoom_img);
        advertImage = (ImageView) rootView.findViewById(R.id.setting_advert_img);

        // Both hint views belong to their entry bars; all score and class-time text goes through
        // them.
        moneyHintText = walletEntry.getTvHintMessage();
        secHintText = answerClassEntry.getTvHintMessage();

        functionLayout = (LinearLayout) rootView
                .findViewById(R.id.setting_fuction_four_llayout);
        userInfoLayout = (RelativeLayout) rootView
                .findViewById(R.id.setting_userinfo_layout);
        dailyBottomLayout = rootView.findViewById(R.id.setting_daily_bottom_layout);
        dailyPublishLayout = (LinearLayout)rootView.findViewById(R.id.setting_daily_publish_layout);
        dailyDataLayout = (LinearLayout)rootView.findViewById(R.id.setting_daily_data_layout);
        visitorText = (TextView)rootView.findViewById(R.id.setting_daily_visitor);
        favorText = (TextView)rootView.findViewById(R.id.setting_daily_favor);

        bindClickListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Drops the cached avatar and cancels the presenter's pending work along with the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(messageReceiver);
        cachedBitmap = null;
        presenter.cancel();
    }

    /**
     * Only a successful payment reloads the score; scoreRefreshPending is reset so the red point
     * may show again.
     */
    @Subscribe
    public void onEvent(PaymentCompletedEvent event) {
        switch (event.getResult()) {
        case SUCCESS:
            scoreRefreshPending = false;
            presenter.loadScore();
            break;
        default:
            break;
        }

    }

    /**
     * Request codes match those given to openPageForResult: 4003 from the score page, 4005 from
     * the class-time page and 4004 from the message page.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (isPageDestroyed()) {
            return;
        }
        switch (requestCode) {
        case 4003:
            // Marks the coming score result as paid so updateScoreRedPoint hides the red point and
            // clears its flag.
            scoreRefreshPending = true;
            presenter.loadScore();
            break;
        case 4005:
            scoreRefreshPending = false;
            presenter.loadScore();
            break;
        case 4004:
            refreshMessageRedPoint();
            break;

        default:
            break;
        }
    }

    /**
     * Redraws the cached avatar if the soft reference still holds it; the message red point is
     * refreshed each time the page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMessageRedPoint();
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Passes scoreRefreshPending as isPaid, so the current value of that flag decides whether this
     * result can show the red point.
     */
    @Override
    public void onScoreLoaded(ScoreAndSecBean scoreAndSecBean) {
        bindScoreAndSec(moneyHintText, scoreAndSecBean, secHintText,
                scoreRefreshPending);
    }
    /**
     * Reports the page view to MobclickAgent on every call, not only once.
     */
    @Override
    protected String getPageCode() {
        MobclickAgent.onEvent(getApplicationContext(), "my_pv");
        return "my_pv";
    }
    /**
     * Fills the counts from the localised format strings and keeps both URLs for openDailyWeb.
     */
    @Override
    public void onDailyInfoLoaded(DailyInfoBean dailyInfoBean) {

        String visitorString = String.format(
                getApplicationContext().getString(R.string.daily_visitor_text),
                dailyInfoBean.getVisitorNum());
        String favorString = String.format(
                getApplicationContext().getString(R.string.daily_favor_text),
                dailyInfoBean.getFavorNum());

        visitorText.setText(visitorString);
        favorText.setText(favorString);
        publishEntry.setTvHintMessage(dailyInfoBean.getPublishNum() + "条");

        publishUrl = dailyInfoBean.getPublishUrl();
        visitorUrl = dailyInfoBean.getVisitorUrl();

    }

    @Override
    public void onNoticeUpdated() {
        // The page may be detached when the notice result arrives; then the refresh is skipped.
        if (null != getActivity() && isAdded()) {
            refreshMessageRedPoint();
        }
    }

    @Override
    public void onPageReady() {

    }

    /**
     * The dialog goes into the inherited obbelixDialog field. The right button only cancels it.
     */
    public void showThumbUpDialog() {
        if (isPageDestroyed()) {
            return;
        }
        // Each tap logs the event and replaces the previous dialog in the field.
        UserEventHandler.addEvent(new UserEvent("my_thumbup_click"));
        obbelixDialog = new CommObbelixDialog(getActivity(), "喜欢的数量是你被认可的象征",
                "在【发现-每日】功能中发表内容获得更多认可~", true);
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(false);

            }

        });
        obbelixDialog.show();
        // The button text is set after show(), so it applies to a dialog that is already visible.
        obbelixDialog.setRightButtonText("我知道了");
    }

}
