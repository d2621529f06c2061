package com.obbelix.bangbang.activity.main;

import android.content.Intent;
import android.view.View;

import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

/**
 * The setting page's title bar: its menu buys class hours, and the score is reloaded on return
 * (request code 12).
 */
class SettingTitleBarListener implements ObbelixTitleBarView.OnTitleBarClickListener {

    private final SettingFragment fragment;

    SettingTitleBarListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void backListener(View view) {
    }

    @Override
    public void menuListener(View view) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), BuyClassActivity.class);
            intent.putExtra("activity_from", 0);
            fragment.startActivityForResult(intent, 12);
        }
    }

    @Override
    public void menu2Listener(View view) {
    }
}
