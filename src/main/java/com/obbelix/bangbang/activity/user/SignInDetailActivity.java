/*
 * Shows the outcome of a daily sign-in from data passed in the launching Intent, and offers a
 * button that opens the points exchange screen. onCreate binds the views first and then renders,
 * because showSignInResult writes straight into those views. applySkin fills signDaysColor from
 * the skin's view_bg_8 attribute. The streak count is coloured with whatever value that field
 * holds when showSignInResult runs, and it stays 0 unless applySkin has matched that attribute
 * before then.
 */
package com.obbelix.bangbang.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.setting.ConvertCentreActivity;
import com.obbelix.bangbang.model.SignInResult;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.io.Serializable;
import java.util.List;

/**
 * 签到结果详情页面
 */
public class SignInDetailActivity extends BaseActivity3 implements View.OnClickListener {

    private TextView statusView;

    private TextView daysView;

    /**
     * Colour for the streak number. It is set only by applySkin, and only when the skin supplies a
     * view_bg_8 attribute.
     */
    private int signDaysColor;

    private ImageView jifenImage;

    /**
     * Leaves the page at once if there is no Intent or no sign_result extra, so the cast and field
     * reads below never see a null result.
     */
    private void showSignInResult() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A value of 0, which is also the default when the extra is absent, means the user had
        // already signed in today. Any other value shows the points just earned.
        int signStatus = intent.getIntExtra("version_first", 0);
        Serializable serializable = intent.getSerializableExtra("sign_result");
        if (serializable == null) {
            finish();
            return;
        }
        SignInResult signInResult = (SignInResult) serializable;
        if (signStatus == 0) {
            statusView.setText("今天已签到");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("+ ");
            // 14 / 11 is about 1.27, so the "+ " prefix is drawn slightly larger than the base
            // text size.
            float relativeSize = (float) 14 / (float) 11;
            builder.setSpan(new RelativeSizeSpan(relativeSize), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            statusView.setText(builder);

            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            builder2.append(signInResult.score + "");
            // start marks where the number ends, so only the digits are enlarged 1.5 times. For
            // example, score 5 gives "5 积分" with the span over index 0 to 1.
            int start = builder2.length();
            builder2.append(" 积分");
            builder2.setSpan(new RelativeSizeSpan(1.5f), 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The text is appended rather than set, so the enlarged "+ " prefix stays in front of
            // the score.
            statusView.append(builder2);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("已连续签到 ");
        // For keepCount 7 the text is "已连续签到  7  天". The colour span runs from start to end1, so
        // it covers only " 7".
        int start = builder.length();
        builder.append(" " + signInResult.keepCount);
        int end1 = builder.length();
        builder.append("  天");
        builder.setSpan(new ForegroundColorSpan(signDaysColor), start, end1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        daysView.setText(builder);
        RequestManager.getInstance().loadImage(jifenImage, signInResult.url, -1, -1);
    }

    private void bindViews() {
        statusView = (TextView) findViewById(R.id.skin_sign_status);
        daysView = (TextView) findViewById(R.id.skin_sign_days);
        jifenImage = (ImageView) findViewById(R.id.skin_sign_jifen_show);

        findViewById(R.id.skin_to_see).setOnClickListener(this);
    }

    @Override
    public boolean applySkin() {
        // Skin colours are read only when the base class reports that it applied the skin.
        // Otherwise this returns false without changing signDaysColor.
        if (super.applySkin()) {
            List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
            if (attrs != null) {
                SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
                for (ConfigStore.SkinAttr attr : attrs) {
                    String at = attr.name;
                    if ("view_bg_8".equals(at)) {
                        signDaysColor = skinManager.getColor(attr.value);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.skin_to_see:
                startActivity(new Intent(this, ConvertCentreActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_detail);
        bindViews();
        showSignInResult();
    }
}
