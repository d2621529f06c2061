/*
 * Shows the account's remaining class time and any remaining monthly-plan days, with entries to
 * buy time, read an introduction and exchange a gift card, plus purchase records from the
 * title-bar menu. onCreate lays out the views and renders the figures cached in AccountUtil.
 * onResume then either fetches fresh figures from the server, which stores them through
 * AccountUtil before redrawing, or redraws from the cache when there is no network. Because
 * onResume runs again whenever a launched screen returns, the figures are refreshed after a
 * purchase or exchange. setHourText is the one formatter for the time figure on every path.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.pay.AnswerIntroducationActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.activity.pay.GiftCardExchange;
import com.obbelix.bangbang.activity.pay.PurchaseRecordActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.net.ResponseListener;
import com.obbelix.bangbang.model.ScoreAndSecBean;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.FuctionEntryBar;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.util.HashMap;

public class ClassHourActivity extends BaseActivity3 implements View.OnClickListener {

    private ObbelixTitleBarView titleBar;
    private FuctionEntryBar buyHourBar;
    private FuctionEntryBar introduceBar;
    private FuctionEntryBar giftCardBar;
    private TextView totalHourText;
    //包月天数
    TextView payMonthDaysText;
    TextView totalTipText;
    RelativeLayout payMonthDaysLayout;

    /**
     * Must run after setContentView, since every view is looked up by id in the inflated layout;
     * onCreate keeps that order.
     */
    private void initViews() {
        payMonthDaysLayout = (RelativeLayout) findViewById(R.id.pay_month_days);
        payMonthDaysText = (TextView) findViewById(R.id.pay_month_days_tv);
        totalTipText = (TextView) findViewById(R.id.class_hour_totle_tip);

        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        titleBar.setMenuText("明细");
        titleBar.setMenuVisible(View.VISIBLE);

        buyHourBar = (FuctionEntryBar) findViewById(R.id.skin_class_hour_buy_hour);
        buyHourBar.setOnClickListener(this);
        introduceBar = (FuctionEntryBar) findViewById(R.id.skin_class_hour_introduce);
        introduceBar.setOnClickListener(this);
        introduceBar.setTopLine2Margins(ToastUtil.dip2px(getApplicationContext(), 16f), 0, 0, 0);
        giftCardBar = (FuctionEntryBar) findViewById(R.id.skin_class_hour_giftcard);
        giftCardBar.setOnClickListener(this);
        giftCardBar.setTopLine2Margins(ToastUtil.dip2px(getApplicationContext(), 16f), 0, 0, 0);

        // For non-VIP accounts the introduction entry is removed, the buy entry's bottom line is
        // hidden and the gift-card entry's second top line is shown, so the divider is drawn by
        // the gift-card entry instead.
        if (!AccountUtil.isVip()) {
            introduceBar.setVisibility(View.GONE);
            buyHourBar.setBottomLineVisiable(View.GONE);
            giftCardBar.getTopLine2().setVisibility(View.VISIBLE);
        }


        totalHourText = (TextView) findViewById(R.id.class_hour_totle_tv);
        // Cached seconds are shown at once, before any server value can arrive from onResume.
        setHourText(AccountUtil.getAccountTime(), totalHourText);

        //包月天数不为空..
        int vipDay = AccountUtil.getVipDays();
        // Any non-zero day count, negative included, shows the days row and hides the total tip;
        // zero shows the tip instead. The server callback repeats the same switch.
        if (vipDay!=0) {
            payMonthDaysLayout.setVisibility(View.VISIBLE);
            totalTipText.setVisibility(View.GONE);
            payMonthDaysText.setText("包月剩余"+vipDay+"天");
        }else {
            totalTipText.setVisibility(View.VISIBLE);
            payMonthDaysLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats a signed count of seconds as minutes and seconds and enlarges the numbers with
     * dip-sized spans. For example, 125 gives "2分5秒" with "2" at 75 and "5" at 40; 120 gives "2分钟"
     * with only "2" enlarged; 45 gives "45秒" at 75; 0 gives "0秒"; -90 gives "-1分30秒".
     */
    private void setHourText(int totalHour, TextView totalHourText) {
        int min, sec;
        boolean negative = false;
        if (totalHour < 0) {
            // 负时间
            negative = true;
            totalHour = -totalHour;
        }
        // Minutes are not capped at 60, so 3700 seconds read as "61分40秒"; the % 3600 % 60 chain
        // equals totalHour % 60.
        min = totalHour / 60;
        sec = totalHour % 3600 % 60;
        String str1, str2;
        str1 = str2 = "";
        if (min > 0) {
            if (sec == 0)
                str1 = min + "分钟";
            else
                str1 = min + "分";
        }
        // Seconds are written when non-zero or when there are no minutes, so zero renders as "0秒"
        // rather than as an empty string.
        if (sec > 0 || min == 0) {
            str1 = str1 + sec + "秒";
        }
        if (negative)
            str1 = "-" + str1;
        str2 = str1;
        SpannableString sp = new SpannableString(str1);
        if (min > 0) {
            // Negating min makes String.valueOf(min) include the sign, so the span starting at 0
            // covers "-1" in "-1分30秒".
            if (negative)
                min = -min;
            sp.setSpan(new AbsoluteSizeSpan(75, true), 0, String.valueOf(min)
                    .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // sec is never negative at this point, so the span is added exactly when a seconds number
        // was written: either there are no minutes or the seconds are non-zero.
        if (sec >= 0 && ((min == 0) || (sec != 0))) {
            int pos = 0;
            // sec is 0 here only when min is 0, so "分钟" is absent, indexOf gives -1 and pos
            // becomes 0. Likewise "45秒" has no "分" and starts at 0, while "2分5秒" gives pos 2.
            if (sec == 0) {

                pos = str2.indexOf("分钟") + 1;

            } else {
                pos = str2.indexOf("分") + 1;
            }

            // With no minutes, the leading "-" belongs to the seconds, so negating sec widens the
            // span: "-45秒" spans 0 to 3.
            if (negative && min == 0)
                sec = -sec;
            // Seconds get the large size 75 only when they are the sole number; otherwise they use
            // 40.
            sp.setSpan(new AbsoluteSizeSpan((min == 0) ? 75 : 40, true), pos,
                    pos + String.valueOf(sec).length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        totalHourText.setText(sp);

    }

    // 刷新可用时间

    private void loadRemainingHours(final TextView hourTextView) {
        // The request carries no parameters; the endpoint is chosen by the code passed to
        // ApiUrls.getUrl.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000105"), params,
                ScoreAndSecBean.class, new ResponseListener<ScoreAndSecBean>() {
            @Override
            public void onResponse(ScoreAndSecBean response) {
                // A null response leaves the cached figures that are already on screen.
                if (response == null)
                    return;

                // Both server values are stored through AccountUtil before the screen is redrawn
                // from them.
                AccountUtil.setAccountTime(response.getSecNum());
                AccountUtil.saveSingleKey(AccountUtil.KEY_VIP_DAY,response.getFreeDays());
                setHourText(response.getSecNum(), hourTextView);
                int restDayCount = response.getFreeDays();
                if (restDayCount!=0) {
                    payMonthDaysLayout.setVisibility(View.VISIBLE);
                    totalTipText.setVisibility(View.GONE);
                    payMonthDaysText.setText("包月剩余"+restDayCount+"天");
                }else {
                    totalTipText.setVisibility(View.VISIBLE);
                    payMonthDaysLayout.setVisibility(View.GONE);
                }
            }
        });
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        StatisticsUtil.onEvent(this.getApplicationContext(),
                "100216",null);
        // Purchase records open only when a network is available; otherwise a toast is shown and
        // nothing is launched. The statistics event is sent in both cases.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(ClassHourActivity.this,
                    PurchaseRecordActivity.class);
            startActivityForResult(intent, 1);
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_class_hour_buy_hour:
                StatisticsUtil.onEvent(this.getApplicationContext(),
                        "100215",null);
                Intent buyHourIntent = new Intent(ClassHourActivity.this, BuyClassActivity.class);
                buyHourIntent.putExtra("activity_from", 0);
                startActivity(buyHourIntent);
                break;
            case R.id.skin_class_hour_introduce:
                Intent introduceIntent = new Intent(this, AnswerIntroducationActivity.class);
                startActivity(introduceIntent);
                break;
            case R.id.skin_class_hour_giftcard:
                Intent intent = new Intent(ClassHourActivity.this, GiftCardExchange.class);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_hour);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume only one source redraws the figure: the server response when online, the
        // cache otherwise.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            loadRemainingHours(totalHourText);
        else
            setHourText(AccountUtil.getAccountTime(), totalHourText);
    }

}
