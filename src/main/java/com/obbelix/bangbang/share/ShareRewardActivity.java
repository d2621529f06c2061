/*
 * Screen where the user claims a share reward by submitting either a QQ number or the account's
 * phone number. Two tabs switch shareType (1 for QQ, 0 for phone) and reconfigure the number
 * field; the phone tab shows the masked session phone, or a button that fetches the user profile
 * when no usable phone is known. Submitting sends the channel, the type and, for QQ, the typed
 * number to the server, and the responses go to SubmitRewardCallback and UserProfileCallback, each
 * built with this activity. finishWithResult converts the channel into the platform_type that
 * ThirdPartyShareActivity reads back.
 */
package com.obbelix.bangbang.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.views.DrawableCenterTextView;

import java.util.HashMap;
import java.util.Map;

public class ShareRewardActivity extends BaseActivity3 implements View.OnClickListener {
    private DrawableCenterTextView qqTab;
    private DrawableCenterTextView phoneTab;
    private EditText numberInput;
    Button submitButton;
    private Button getPhoneButton;
    /** 0 QQ空间  1 微信朋友圈 */
    private String shareChannel = "0";

    String userPhone;

    /** 0手机号  1QQ */
    private int shareType = 1;

    /**
     * Set to RESULT_CANCELED in onCreate; finishWithResult passes on whatever value it holds when
     * called.
     */
    int resultCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_reward);
        qqTab = (DrawableCenterTextView) findViewById(R.id.skin_tab_qq);
        phoneTab = (DrawableCenterTextView) findViewById(R.id.skin_tab_phone);
        numberInput = (EditText) findViewById(R.id.skin_edt_number);
        submitButton = (Button) findViewById(R.id.skin_btn_submit);
        getPhoneButton = (Button) findViewById(R.id.skin_share_reward_get_phone);
        qqTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getPhoneButton.setOnClickListener(this);
        // Submit starts disabled; PhoneNumberWatcher, built with this activity, watches the number
        // field.
        submitButton.setEnabled(false);
        qqTab.setSelected(true);
        resultCode = RESULT_CANCELED;
        // The session phone is read once here and is later used by updatePhoneDisplay.
        userPhone = UserSession.getInstance().getPhoneNo();
        Bundle args = getIntent().getExtras();
        if(args!=null){
            shareChannel = args.getString("share_channel");
        }
        numberInput.addTextChangedListener(new PhoneNumberWatcher(this));//监听号码输入
    }

    //设置获取手机号码的显示
    final void updatePhoneDisplay(){
        // Only an 11-character phone is masked, keeping the first 3 and last 4 characters, e.g.
        // "12345678901" becomes "123****8901".
        if(StringUtils.isNotEmpty(userPhone) && userPhone.length()==11){
            numberInput.setText((userPhone.substring(0,3) + "****" +userPhone.subSequence(7,11)));
            getPhoneButton.setVisibility(View.GONE);
        }else {
            // Without a usable phone, the fetch button is shown so that requestUserProfile can be
            // triggered.
            getPhoneButton.setVisibility(View.VISIBLE);
            numberInput.setHint("");
        }
    }
    //设置提交结果
    final void finishWithResult(){
        Intent data = new Intent();
        // Channel "0" yields platform_type 2 and any other channel yields 4, which
        // ThirdPartyShareActivity maps to list indices 1 and 3; this only sets the result and does
        // not finish.
        data.putExtra("platform_type","0".equals(shareChannel)? 2:4);
        setResult(resultCode,data);
    }

    public void submitReward(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareChannel", shareChannel);
        params.put("type", String.valueOf(shareType));
        // The phone type (0) sends no number field; only the QQ type includes the trimmed input.
        if(shareType==1){
            params.put("qq", numberInput.getText().toString().trim());
        }
        String url = ApiUrls.getUrl("1000060");
        ApiRequest request = new ApiRequest(url, params, BBObject.class,new SubmitRewardCallback(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    public void requestUserProfile(){
        Map<String, String> params = new HashMap<String, String>();
        String url = ApiUrls.getUrl("1000014");
        // No parameters are sent; the UserProfile response goes to UserProfileCallback.
        ApiRequest request = new ApiRequest(url, params, UserProfile.class,
                new UserProfileCallback(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_share_reward_get_phone: {
                requestUserProfile();
                break;
            }
            case R.id.skin_tab_qq: {
                shareType = 1;
                phoneTab.setSelected(false);
                qqTab.setSelected(true);
                // Switching back to QQ clears any masked phone and makes the field editable again.
                numberInput.setText("");
                numberInput.setEnabled(true);
                getPhoneButton.setVisibility(View.GONE);
                break;
            }
            case R.id.skin_tab_phone: {
                shareType = 0;
                qqTab.setSelected(false);
                phoneTab.setSelected(true);
                // The phone tab locks the field, because its content comes from the session rather
                // than from typing.
                numberInput.setEnabled(false);
                updatePhoneDisplay();
                break;
            }
            case R.id.skin_btn_submit: {
                submitReward();
                break;
            }
        }
    }
}
