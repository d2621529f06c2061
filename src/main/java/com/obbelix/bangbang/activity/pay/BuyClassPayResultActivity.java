/*
 * Shows the result screen after a class purchase. onCreate logs a statistics event, binds the
 * three info bars and the done button, then fills them from the intent extras. The price extra is
 * in hundredths and is shown divided by 100. The third bar's text view is handed to a request
 * whose ScoreAndSecListener receives the reply. A classStatus other than 0 hides the class-name
 * bar and reuses the third bar for the monthly term. Finishing always reports RESULT_OK, including
 * on back press.
 */
package com.obbelix.bangbang.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ScoreAndSecBean;
import com.obbelix.bangbang.views.FuctionEntryBar;

import java.util.HashMap;

/**
 * 购买课程成功
 */
public class BuyClassPayResultActivity extends BaseActivity3 {

    private FuctionEntryBar payCountBar;
    private FuctionEntryBar buyCountBar;
    private FuctionEntryBar haveCountBar;
    private Button doneButton;

    int classStatus;

    /**
     * Must run after bindViews, since it writes to the bars. The price is divided by 100 as a
     * float, so 1990 shows as "19.9元".
     */
    private void fillFromIntent() {
        Intent intent = getIntent();
        String className = intent.getStringExtra("current_class_name");
        float classPrice = intent.getFloatExtra("current_class_price", 0.0f);
        classStatus = intent.getIntExtra("current_class_status", 0);

        payCountBar.setTvHintMessage(String.valueOf(classPrice / 100) + "元");
        buyCountBar.setTvHintMessage(className);
        // The request starts before the status check below, which may then retitle this same bar
        // and set its text to the class name.
        loadScoreAndSec(haveCountBar.getTvHintMessage());
        haveCountBar.getArrowImg().setVisibility(View.GONE);

        if (classStatus != 0) {
            buyCountBar.setVisibility(View.GONE);
            haveCountBar.setTitle("包月期限");
            haveCountBar.getTvHintMessage().setText(className);
        }
    }

    /**
     * 设置时间
     *
     * @param sec      时间
     * @param textView TextView
     */
    void setDurationText(int sec, TextView textView) {
        // Negatives are turned positive. minutes is the whole duration divided by 60, and seconds
        // is the remainder mod 60. Seconds are shown when non-zero or when there are no minutes,
        // so 125 gives "2分5秒", 120 gives "2分钟" and 0 gives "0秒".
        int duration = (sec < 0) ? (-sec) : sec;
        int minutes = duration / 60;
        int seconds = duration % 3600 % 60;
        String text = "";
        if (minutes > 0) {
            if (seconds == 0) {
                text = minutes + "分钟";
            } else {
                text = minutes + "分";
            }
        }
        textView.setText(seconds > 0 || minutes == 0 ? text + seconds + "秒" : text);
    }

    /**
     * 加载分数和时长
     */
    private void loadScoreAndSec(final TextView textView) {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000105"), params,
                ScoreAndSecBean.class, new ScoreAndSecListener(this, textView));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    private void bindViews() {
        payCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_pay_count);
        buyCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_buy_count);
        // Both lower bars get a 16dp left inset, converted to pixels.
        buyCountBar.setPadding(ToastUtil.dip2px(getApplicationContext(), 16.0f), 0, 0, 0);
        haveCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_have_count);
        haveCountBar.setPadding(ToastUtil.dip2px(getApplicationContext(), 16.0f), 0, 0, 0);

        doneButton = (Button) findViewById(R.id.skin_buy_class_done);
        doneButton.setOnClickListener(new PayResultDoneClickListener(this));
    }

    @Override
    public void finish() {
        // Setting RESULT_OK here makes every path that calls finish report success to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back press goes through finish, so the result is set the same way.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_class_pay_result);

        StatisticsUtil.onEvent(getApplicationContext(), "100233", null);

        bindViews();
        fillFromIntent();
    }

}
