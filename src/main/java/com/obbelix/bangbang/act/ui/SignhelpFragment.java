/*
 * Shows the sign-in rules page. After the base setup, the title bar gets the rules title, both
 * menus are hidden, and the page at the base URL plus "sign/help" is loaded. setWebSetting is
 * overridden empty, so no web settings are applied here, and getPageCode returns null.
 */
package com.obbelix.bangbang.act.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.config2.ClientConfig;

public class SignhelpFragment extends BaseWebFragment {
	
	public SignhelpFragment(){
	}

	@Override
	protected String getPageCode() {
		return null;
	}
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		obbelixTitleBarView.setTitleBarText("签到规则");
		obbelixTitleBarView.setMenuVisible(View.GONE);
		obbelixTitleBarView.setMenu2Visible(View.GONE);
		loadUrl(ClientConfig.getBaseUrl() + "sign/help");
	}

	@Override
	protected void setWebSetting(WebSettings webSetting) {
	}
}
