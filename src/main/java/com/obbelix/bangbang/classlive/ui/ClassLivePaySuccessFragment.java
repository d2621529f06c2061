package com.obbelix.bangbang.classlive.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.obbelix.bangbang.base.BaseWebFragment;

/**
 * The page a paid class opens with: the class's page from the order's success address. Leaving
 * it reports RESULT_OK, so the order page closes too.
 */
public class ClassLivePaySuccessFragment extends BaseWebFragment {

    @Override
    protected void initView(View v) {
        super.initView(v);
        setBarTitle(getArguments().getString("live_class_pay_title"));
        loadUrl(getArguments().getString("live_class_pay_url"));
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return false;
    }

    @Override
    public void backListener(View v) {
        close();
    }

    private void close() {
        setFragmentResult(Activity.RESULT_OK, null);
        popPage();
    }

    @Override
    protected String getPageCode() {
        return "classlive_pay_success_pv";
    }
}
