/*
 * Shows a customer-service phone number for users who did not get a verification code, and offers
 * to dial it. The number starts from a built-in default, is replaced by the saved preference when
 * that is not blank, and is read again each time the dial item is tapped.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.comm.StringUtils;

public class UserUnReceiveVerifyCodeFragment extends BaseTitleBarFragment
	implements View.OnClickListener {
    private TextView phoneTextView; // 电话
    /**
     * Kept when the saved service phone is blank; onCreateView shows this value first.
     */
    String servicePhone = "400-123-4567";

    @Override
    protected String getPageCode() {
	return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// This runs after onCreateView, so the label is set again after this check; the dial intent reads
	// the field only when the user taps.
	String phone = UserPrefs.getServicePhone();
	// A blank or whitespace-only preference keeps the default.
	if (!StringUtils.isBlank(phone)) {
	    servicePhone = phone;
	}
	phoneTextView.setText(servicePhone);
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	    case R.id.user_phone_tv: // 呼叫
		showCallServiceDialog();
		break;
	    default:
		break;
	}
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflates, ViewGroup arg1,
	    Bundle arg2) {
	rootView = inflates.inflate(R.layout.user_unreceive_code, null);
	initTitleBar();
	phoneTextView = (TextView) rootView.findViewById(R.id.user_phone_tv);
	phoneTextView.setText(servicePhone);
	phoneTextView.setOnClickListener(this);
	return rootView;
    }

    /**
     * 拨打客服电话
     */
    private void showCallServiceDialog() {
	CommListDialog callDialog = new CommListDialog(getActivity());
	// The list has a single entry, so onItemClick ignores pos and any tap dials.
	callDialog.setDataList(new String[] { "呼叫客服" });
	callDialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
	    @Override
	    public void onItemClick(int pos) {
		// ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
		startActivity(intent);
	    }
	});
	callDialog.show();
    }

}
