/*
 * Shows the user's bound QQ number and unbinds it. onCreateView binds the button and tip text, and
 * onActivityCreated then fills the tip with the number. A click sends an unbind request with an
 * empty qq value. On success the stored profile's QQ is cleared and saved, the page returns OK and
 * closes; otherwise the server message is shown.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;

public class UserUnBindQQFragment extends BaseTitleBarFragment implements
	View.OnClickListener {
    private TextView unbindButton;//解绑按钮
    private TextView qqTipText;
    /**
     * Empty until onActivityCreated runs; it stays empty when there are no arguments, and then
     * clicks do nothing.
     */
    private String qqNumber = "";

    @Override
    protected String getPageCode() {
	return "unbind_qq_pv";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	Bundle bundle = getArguments();
	if (bundle != null) {
	    // If the arguments lack the key, this is null; TextUtils.isEmpty still treats that as
	    // unbound.
	    qqNumber = bundle.getString("bind_qq_string");

	    UserProfile profile = UserInfo2.getCurrent();
	    if (profile != null) {
		// A current profile overrides the number passed in the arguments.
		qqNumber = profile.getQQ();
	    }

	    // The tip is filled only when arguments exist, so without them the text keeps its layout
	    // default.
	    qqTipText.setText(getResources().getString(
		    R.string.convert_unbind_qq_tip)
		    + qqNumber);
	}
    }

    @Override
    public void onClick(View view) {
	// Debounces repeated taps so the unbind request is not sent twice.
	if (ClickUtils.isFastClick())
	    return;
	switch (view.getId()) {
	    case R.id.user_unbindqq_btn: //解绑
		handleUnbindClick(qqNumber);
		break;
	    default:
		break;
	}
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup arg1,
	    Bundle arg2) {
	rootView = inflate.inflate(R.layout.user_unbind_qq, null);
	initTitleBar();
	unbindButton = (TextView) rootView.findViewById(R.id.user_unbindqq_btn);
	unbindButton.setOnClickListener(this);

	qqTipText = (TextView) rootView.findViewById(R.id.user_unbind_qq_text);

	return rootView;
    }

    /**
     * 处理解绑按钮点击事件
     * 
     * @param qqString
     */
    private void handleUnbindClick(String qqString) {
	// Returns silently when there is no number, so no request is sent.
	if (isQQUnbindable()) {
	    return;
	}
	requestUnbindQQ();
    }

    /** True when no QQ number is bound, so there is nothing to unbind. */
    private boolean isQQUnbindable() {
	return TextUtils.isEmpty(qqNumber);
    }

    
    private void requestUnbindQQ() {
    	 HashMap<String, String> params = new HashMap<String, String>();
    	 // Sends qq as an empty string, which this request uses to unbind.
    	 params.put("qq","");
		
         ApiRequest request = new ApiRequest(
                 UrlConfig.getUrl("user_10014"),
                 params, BBObject.class, new ApiRequest.ResponseListener<BBObject>() {
     			@Override
     			public void onResponse(BBObject response,
     					boolean isFromCache) {
     				// Cached replies are ignored, so only a live server answer changes the
     				// profile.
     				if (isFromCache)
     					return;
     				if (response.getError() == BBObject.ERROR_NO) {
     				    UserProfile profile = UserInfo2.getCurrent();
     				    if (profile != null) {
     				        // Clears and saves the local profile so later reads of UserInfo2 no
     				        // longer see the old number.
     				        profile.setQQ("");
     				        UserInfo2.saveUserProfile(profile);
     				    }
     				    // The caller receives OK with no data.
     				    setPageResult(Activity.RESULT_OK, null);
     				    popToBack();
     				} else {
     				    ToastUtils.show(getAppContext(), response.getMsg());
     				}
     			}

     			@Override
     			public void onErrorResponse(VolleyError error) {
     				
     			}
     		});
         RequestManager.getInstance(getAppContext()).addRequest(request);
	}
    
}
