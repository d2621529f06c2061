/*
 * Hosts the parent-pay step. It takes the selected goods number, name, price and mode from the
 * launching intent and gives each of two BuyClassPayFragment pages a copy, one with position 1 and
 * one with position 2. The pages sit in a ViewPager whose tab strip, styled with skin colours from
 * applySkin, is placed in the title bar. An OK result for request 101 is passed back to the caller
 * as RESULT_OK before this screen closes, and ShareFactory is reset when the screen is destroyed.
 */
package com.obbelix.bangbang.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.share.manager.ShareFactory;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class BuyClassPayActivity extends BaseActivity3 {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private PayPagerAdapter pagerAdapter;
    List<BuyClassPayFragment> fragments = new ArrayList<BuyClassPayFragment>();

    /**
     * Filled by readIntentExtras from the extras BuyClassActivity sets for parent pay; a missing
     * price or status reads as 0.
     */
    private String parentKey;
    private String className;
    private float classPrice;
    private int classStatus;

    private void readIntentExtras() {
        Intent intent = getIntent();
        parentKey = intent.getStringExtra("buy_class_in_parent_key");
        className = intent.getStringExtra("current_class_name");
        classPrice = intent.getFloatExtra("current_class_price", 0);

        classStatus = intent.getIntExtra("current_class_status", 0);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Position 1 goes to the first page, titled for WeChat Pay in PayPagerAdapter, and
        // position 2 to the second page, titled for Alipay. The other arguments are identical.
        BuyClassPayFragment frament1 = new BuyClassPayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("buy_class_in_parent_key", parentKey);
        bundle.putString("current_class_name", className);
        bundle.putFloat("current_class_price", classPrice);
        bundle.putInt("position", 1);
        bundle.putInt("current_class_status", classStatus);
        frament1.setArguments(bundle);
        fragments.add(frament1);

        BuyClassPayFragment frament2 = new BuyClassPayFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("buy_class_in_parent_key", parentKey);
        bundle2.putString("current_class_name", className);
        bundle2.putFloat("current_class_price", classPrice);
        bundle2.putInt("position", 2);
        bundle2.putInt("current_class_status", classStatus);

        frament2.setArguments(bundle2);
        fragments.add(frament2);

        // viewPager初始化
        pagerAdapter = new PayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 100dp per tab in pixels, for example 200 at density 2.0.
        int pagerTabWidth = (int) (ScreenUtil.getDensity(getApplicationContext()) * 100.0F);

        // 动态添加title
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(16);
        // highlightColor, textColor and tabBackground are read here, so they hold skin values only
        // if applySkin ran earlier; otherwise they are 0 and null.
        tabStrip.setTabIndiTextColor(highlightColor);
        tabStrip.setTextColor(textColor);

        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(pagerTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setViewPager(viewPager, true, tabParams);
        tabStrip.setTextBackgroundColorDrawable(tabBackground);
        FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleBar.setCenterView(tabStrip, titleLayoutParam);
        titleBar.showCenter();

        viewPager.setOnPageChangeListener(new PayPageChangeListener(this, tabStrip));
    }

    private int highlightColor;
    private int textColor;

    private Drawable.ConstantState tabBackground;

    /**
     * Skips the skin lookup and returns false when the base class reports skins unsupported;
     * unrecognised attribute names are ignored.
     */
    @Override
    public boolean applySkin() {
        boolean supported = super.applySkin();
        if (!supported) {
            return false;
        }

        List<SkinAttr> skinItems = getSkinAttrs();
        SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
        String skinName;
        for (SkinAttr skinItem : skinItems) {
            skinName = skinItem.name;
            if ("hightColor".equals(skinName)) {
                highlightColor = skinManager.getColor(skinItem.value);
            } else if ("defaultColor".equals(skinName)) {
                textColor = skinManager.getColor(skinItem.value);
            } else if ("skin_titlebar_back".equals(skinName)) {
                tabBackground = skinManager.getDrawableState(skinItem.value);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK, so BuyClassActivity's own check on request 101 closes it
        // too and the whole purchase flow unwinds.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(-1);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_class_pay);
        StatisticsUtil.onEvent(getApplicationContext(), "100234", null);
        // readIntentExtras must come before initViews, since the fragment arguments copy its
        // fields.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base teardown, each time this screen is destroyed.
        ShareFactory.reset();
    }

    class PayPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<String>();

        public PayPagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("微信支付");
            titles.add("支付宝支付");
        }

        @Override
        public int getCount() {
            // The two titles are fixed, so the page count must stay at two for getPageTitle to
            // index them.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
