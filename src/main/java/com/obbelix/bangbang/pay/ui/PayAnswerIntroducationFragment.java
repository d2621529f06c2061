/*
 * Web page that loads the pay introduction URL saved in UserPrefs. When none is saved, introUrl
 * stays null, and the base class's network check runs with NET_WORK_NOT_AVAILABLE instead.
 */
package com.obbelix.bangbang.pay.ui;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.common.UserPrefs;

public class PayAnswerIntroducationFragment extends BaseWebFragment {

    private String introUrl = null;


    @Override
    protected void initData() {
        super.initData();
        if (UserPrefs.hasPayIntroUrl()) {
            this.introUrl = UserPrefs.getPayIntroUrl();
        }
        if (this.introUrl == null) {
            checkNetWorkAvailable(NET_WORK_NOT_AVAILABLE);
        } else {
            loadUrl(this.introUrl);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }
}
