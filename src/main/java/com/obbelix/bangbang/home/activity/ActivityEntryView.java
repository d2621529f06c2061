/*
 * Drives the home screen's activity entry. bindViews looks up the icon, title and container views;
 * showEntry reads the operation block of an ads response, shows its text and sets the icon
 * spinning; openEntry navigates when the entry is tapped. The title, link and hasEntry flag that
 * showEntry sets decide whether openEntry opens the detail page with those values or the general
 * activity page. bindViews must run before showEntry, because showEntry writes to the looked-up
 * views without null checks.
 */
package com.obbelix.bangbang.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.act.ui.ActivityEntryFragment;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.home.model.AdsListBean;
import com.obbelix.bangbang.home.ui.HomeFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

@SuppressLint({"SimpleDateFormat"})
public class ActivityEntryView {


    private Context context;
    private HomeFragment fragment;

    private ImageView iconView;
    private TextView titleView;
    private LinearLayout entryLayout;

    private String title;
    private String link;
    private boolean hasEntry;
    // Kept so that stopIconAnim can cancel the running rotation; it stays null until startIconAnim
    // has run.
    private RotateAnimation iconAnim;

    public ActivityEntryView(Context context, HomeFragment homeFragment) {
        this.fragment = homeFragment;
        this.context = context;
    }


    // Spins the icon from 0 to 360 degrees around its own centre (0.5f of its width and height).
    // Each turn takes 3000 ms, at constant speed and with no end. Clearing first keeps a repeated
    // showEntry from stacking a second animation.
    private void startIconAnim() {
        if (iconView != null) {
            iconView.clearAnimation();
            iconAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            iconAnim.setDuration(3000);
            iconAnim.setRepeatCount(Animation.INFINITE);
            iconAnim.setInterpolator(new LinearInterpolator());
            iconAnim.setFillAfter(true);
            iconView.setAnimation(iconAnim);
            iconAnim.startNow();
        }
    }

    // Does nothing if no animation was ever started, because iconAnim is still null.
    public void stopIconAnim() {
        if (iconView != null) {
            if (iconAnim != null) {
                iconAnim.cancel();
                iconView.clearAnimation();
            }
        }
    }


    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.home_fragment_activity_icon);
        titleView = (TextView) view.findViewById(R.id.home_fragment_activity_title);
        entryLayout = (LinearLayout) view.findViewById(R.id.home_fragment_activity);
    }


    public void showEntry(AdsListBean adsListBean) {
        if (adsListBean != null) {
            AdsListBean.AdsBean adsBean = adsListBean.getList();
            if (adsBean != null && adsBean.getOperation() != null) {
                String newTitle = adsBean.getOperation().getContent();
                String iconUrl = adsBean.getOperation().getIcon();
                String newLink = adsBean.getOperation().getLink();
                // All three strings must be non-empty, or nothing changes and the earlier title,
                // link and hasEntry stay. The icon URL is only checked here, never loaded.
                if (!TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(newLink)) {
                    title = newTitle;
                    link = newLink;
                    titleView.setText(title);
                    entryLayout.setVisibility(View.VISIBLE);
                    hasEntry = true;
                    Log.d("kkkkkkkk","startIconAnim");
                    startIconAnim();
                }
            } else {
                // A response with no operation block still shows the entry, but clears hasEntry so
                // that a tap opens the general activity page.
                entryLayout.setVisibility(View.VISIBLE);
                hasEntry = false;
            }
        }
    }

    public void openEntry() {
        ActivityEntry activityEntry = new ActivityEntry();
        activityEntry.setTitle(title);
        activityEntry.setUrl(link);
        Bundle args = new Bundle();
        // With a valid entry, the detail page gets the serialized title and link under
        // "ActivityEntry", plus a flag saying it was opened from the home fragment.
        if (fragment != null && hasEntry) {
            args.putSerializable("ActivityEntry", activityEntry);
            args.putBoolean("is_come_from_homefragment", true);
            fragment.gotoPage(ActivityEntryFragment.class.getSimpleName(), args, CoreAnim.slide, true);
        } else {
            fragment.gotoPage(ActiveFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
    }

}
