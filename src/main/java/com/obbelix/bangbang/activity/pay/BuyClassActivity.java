/*
 * Lets the user pick a class package and pay for it either directly or through a parent. Two
 * BuyClassFragment pages, monthly first and per-lesson second, sit in a ViewPager whose tab strip
 * is placed in the title bar, and the pay buttons read the selection from currentFragment. Self
 * pay opens a dialog whose Alipay and WeChat rows queue an order request to API 1000103, while
 * parent pay hands the selection to BuyClassPayActivity. That screen and the payment result screen
 * both use request code 101, and an OK result from either closes this screen.
 */
package com.obbelix.bangbang.activity.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.AppInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyClassActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Implemented by BuyClassFragment, which stores the reported goods number, name and price as
     * its current selection.
     */
    public interface GoodSelectListener {
        public void onGoodSelected(String goodsNo, String name, float price);
    }

    /**
     * Built once, when the class loads, from the base URL; BuyClassFragment appends a tip query to
     * these to load its page.
     */
    public static final String periodsUrl = ApiUrls.getBaseUrl() + "h5/periods.html";
    public static final String vipsUrl = ApiUrls.getBaseUrl() + "h5/vips.html";

    private CheckBox protocolCheckBox;
    private Button selfPayButton;
    private Button parentPayButton;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ClassTypePagerAdapter pagerAdapter;
    /**
     * Page order: index 0 is the monthly page and index 1 the per-lesson page, matching the order
     * of titles in ClassTypePagerAdapter.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private BuyClassFragment periodsFragment;
    private BuyClassFragment vipsFragment;
    /**
     * Every pay action reads the goods number, name and price from this fragment.
     */
    BuyClassFragment currentFragment;

    private int highlightColor;
    private int defaultTextColor;
    /**
     * These skin values stay 0 or null unless applySkin has set them before initViews or
     * showPayDialog reads them.
     */
    private Drawable.ConstantState titleBarBackground;

    /**
     * Copied from the launching intent's activity_from extra. Value 1 adds extra statistics events
     * on the pay buttons, and the value is passed to both pages as title_type.
     */
    private int fromType = 0;

    /**
     * Selects the order source and statistics event codes: 0 gives source 13 for Alipay and 14 for
     * WeChat, and any other value gives 5 and 6.
     */
    int userRole = 0;

    private LinearLayout aliPayLayout;
    private LinearLayout wxPayLayout;
    private TextView aliPayText;
    private TextView wxPayText;
    private View dialogLine2;
    private int dialogTextColor = 0;
    private int dialogLineColor = 0;
    private Drawable.ConstantState dialogLayoutBackground;

    private void initViews() {
        StatisticsUtil.onEvent(getApplicationContext(), "100232", null);

        IntentFilter callbackIntentFilter = new IntentFilter();
        callbackIntentFilter.addAction("buy_class_in_wx_callback");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wxCallbackReceiver, callbackIntentFilter);

        findViewById(R.id.skin_user_procotol_text).setOnClickListener(this);

        protocolCheckBox = (CheckBox) findViewById(R.id.skin_user_procotol_checkbox);
        // The protocol box starts checked; unchecking it blocks both pay buttons.
        protocolCheckBox.setChecked(true);
        selfPayButton = (Button) findViewById(R.id.skin_buy_class_btn_self_pay);
        selfPayButton.setOnClickListener(this);
        parentPayButton = (Button) findViewById(R.id.skin_buy_class_btn_parent_pay);
        parentPayButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        periodsFragment = new BuyClassFragment();
        // Mode 0 loads the per-lesson page and mode 1 the monthly page; setMode must run before
        // the fragment creates its view.
        periodsFragment.setMode(0);

        vipsFragment = new BuyClassFragment();
        vipsFragment.setMode(1);

        // Without an intent neither fragment gets arguments, and each then loads no page.
        Intent data = getIntent();
        if (data != null) {
            fromType = data.getIntExtra("activity_from", 0);

            Bundle bundle = new Bundle();
            bundle.putInt("title_type", fromType);
            periodsFragment.setArguments(bundle);

            Bundle bundle1 = new Bundle();
            bundle1.putInt("title_type", fromType);
            vipsFragment.setArguments(bundle1);
        }

        fragments.add(vipsFragment);
        fragments.add(periodsFragment);

        // Matches the pager's first page, which is the one shown on open.
        currentFragment = vipsFragment;

        // viewPager初始化
        pagerAdapter = new ClassTypePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 100dp per tab in pixels, for example 300 at density 3.0.
        int pagerTabWidth = (int) (ScreenUtil.getDensity(getApplicationContext()) * 100.0F);

        // 动态添加title
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(16);
        tabStrip.setTabIndiTextColor(highlightColor);
        tabStrip.setTextColor(defaultTextColor);

        // Each tab gets that fixed width and fills the strip's height.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(pagerTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setViewPager(viewPager, true, tabParams);
        tabStrip.setTextBackgroundColorDrawable(titleBarBackground);
        FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The tab strip becomes the title bar's centre view, centred horizontally.
        titleBar.setCenterView(tabStrip, titleLayoutParam);
        titleBar.showCenter();

        viewPager.setOnPageChangeListener(new TabPageChangeListener(this, tabStrip));
    }

    private void showPayDialog() {

        // The price is divided by 100 for display, so through float-to-string conversion 1990
        // shows as 支付19.9元 and 2000 as 支付20.0元.
        String title = "支付" + currentFragment.getSelectedPrice() / 100.0F + "元";

        payDialog = new ObbelixDialog(this, title, R.layout.view_buy_class_self_pay_dialog, true);


        payDialog.show();
        payDialog.setPositiveSelected(false);
        // The dialog's positive button is relabelled as cancel and shown unselected.
        payDialog.setPositiveText("取消");

        aliPayLayout = (LinearLayout) payDialog.findViewById(R.id.buy_class_dialog_pay_ali_layout);
        aliPayLayout.setOnClickListener(this);
        if (dialogLayoutBackground != null) {
            // newDrawable gives each row its own Drawable from the shared skin state, so the two
            // backgrounds do not share one instance.
            aliPayLayout.setBackgroundDrawable(dialogLayoutBackground.newDrawable());
        }

        wxPayLayout = (LinearLayout) payDialog.findViewById(R.id.buy_class_dialog_pay_wx_layout);
        wxPayLayout.setOnClickListener(this);
        if (dialogLayoutBackground != null) {
            wxPayLayout.setBackgroundDrawable(dialogLayoutBackground.newDrawable());
        }

        aliPayText = (TextView) payDialog.findViewById(R.id.buy_class_dialog_pay_ali_text);
        aliPayText.setTextColor(dialogTextColor);

        wxPayText = (TextView) payDialog.findViewById(R.id.buy_class_dialog_pay_wx_text);
        wxPayText.setTextColor(dialogTextColor);
        payDialog.findViewById(R.id.buy_class_dialog_pay_line_1).setBackgroundColor(dialogLineColor);
        payDialog.findViewById(R.id.buy_class_dialog_pay_line_3).setBackgroundColor(dialogLineColor);
        dialogLine2 = payDialog.findViewById(R.id.buy_class_dialog_pay_line_2);
        dialogLine2.setBackgroundColor(dialogLineColor);

        // When WeChat is not installed, its row and the second divider line are hidden, leaving
        // only Alipay.
        boolean wxInstalled = AppInfoUtils.isAppInstalled(getApplicationContext(), "com.tencent.mm");

        if (!wxInstalled) {
            wxPayLayout.setVisibility(View.GONE);
            dialogLine2.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the result of a payment made on this screen; its RESULT_OK (request 101) closes this
     * screen too.
     */
    void openPayResult() {
        Intent intent = new Intent(this, BuyClassPayResultActivity.class);
        intent.putExtra("current_class_name", currentFragment.getSelectedName());
        intent.putExtra("current_class_price", currentFragment.getSelectedPrice());
        intent.putExtra("current_class_status", currentFragment.getMode());
        startActivityForResult(intent, 101);
    }

    /**
     * Builds an Alipay order (payType 101) for the given goods number and queues it on the shared
     * RequestManager; the reply is parsed as LivePayment and handed to AliPayCallback.
     */
    private void createAliOrder(String goodsNo) {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("goodsNo", goodsNo);
        paramMap.put("payType", "101");

        if (userRole == 0) {
            paramMap.put("source", "13");
        } else {
            paramMap.put("source", "5");
        }

        ApiRequest request = new ApiRequest(ApiUrls.getApiUrl("1000103"), paramMap, LivePayment.class,
                new AliPayCallback(this));
        RequestManager.getInstance().add(request);
    }

    /**
     * Same order request as createAliOrder, but with payType 201, the WeChat sources and
     * WxPayCallback for the reply.
     */
    private void createWxOrder(String goodsNo) {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("goodsNo", goodsNo);
        paramMap.put("payType", "201");

        if (userRole == 0) {
            paramMap.put("source", "14");
        } else {
            paramMap.put("source", "6");
        }

        ApiRequest request = new ApiRequest(ApiUrls.getApiUrl("1000103"), paramMap, LivePayment.class,
                new WxPayCallback(this));
        RequestManager.getInstance().add(request);
    }

    /**
     * Returns false and keeps the previous values when the base class reports skins unsupported.
     * Otherwise each recognised attribute name fills one colour or drawable field, and
     * unrecognised names are ignored.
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
                defaultTextColor = skinManager.getColor(skinItem.value);
            } else if ("dialogTextColor".equals(skinName)) {
                dialogTextColor = skinManager.getColor(skinItem.value);
            } else if ("dialogLineColor".equals(skinName)) {
                dialogLineColor = skinManager.getColor(skinItem.value);
            }else if("dialogLayoutColor".equals(skinName)){
                dialogLayoutBackground = skinManager.getDrawableState(skinItem.value);
            }
            else if ("skin_titlebar_back".equals(skinName)) {
                titleBarBackground = skinManager.getDrawableState(skinItem.value);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from BuyClassPayActivity and BuyClassPayResultActivity. An OK result
        // from either closes this screen as well, and other results keep it open.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly instead of going through the default back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_user_procotol_text: {
                Intent intent = new Intent(BuyClassActivity.this, UserProtocolActivity.class);
                intent.putExtra("url_type", 1);
                startActivity(intent);
                break;
            }

            case R.id.skin_buy_class_btn_parent_pay: {

                if (userRole == 1) {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100218", null);
                } else {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100266", null);
                }

                // fromType 1 records an additional event on top of the role-specific one.
                if (fromType == 1) {
                    StatisticsUtil.onEvent(getApplicationContext(), "100258", null);
                }

                // The protocol check comes before the selection check, so with neither satisfied
                // only the protocol toast shows.
                if (protocolCheckBox.isChecked()) {
                    if (currentFragment.hasSelectedItem()) {
                        // The selection and its mode travel to the parent-pay screen as extras,
                        // and an OK result for 101 closes this screen via onActivityResult.
                        Intent intent = new Intent(this, BuyClassPayActivity.class);
                        intent.putExtra("buy_class_in_parent_key", currentFragment.getSelectedGoodsNo());
                        intent.putExtra("current_class_name", currentFragment.getSelectedName());
                        intent.putExtra("current_class_price", currentFragment.getSelectedPrice());
                        intent.putExtra("current_class_status", currentFragment.getMode());
                        startActivityForResult(intent, 101);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "请先选择购买项目");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "请勾选充值用户协议");
                }

                break;
            }
            case R.id.skin_buy_class_btn_self_pay:
                if (userRole == 1) {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100219", null);
                } else {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100267", null);
                }

                if (fromType == 1) {
                    StatisticsUtil.onEvent(getApplicationContext(), "100257", null);
                }

                if (protocolCheckBox.isChecked()) {
                    if (currentFragment.hasSelectedItem()) {
                        showPayDialog();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "请先选择购买项目");
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), "请勾选充值用户协议");
                }
                break;
            // Dialog rows reach this listener because showPayDialog registers this activity on
            // them.
            case R.id.buy_class_dialog_pay_ali_layout:

                if (userRole == 1) {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100220", null);
                } else {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100268", null);
                }
                // With no selection, the click only records the event and closes the dialog.
                if (currentFragment.hasSelectedItem()) {
                    createAliOrder(currentFragment.getSelectedGoodsNo());
                }

                // The dialog is dismissed whether or not an order was created.
                dismissDialog(true);
                break;

            case R.id.buy_class_dialog_pay_wx_layout:
                if (userRole == 1) {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100221", null);
                } else {
                    StatisticsUtil.onEvent(
                            getApplicationContext(), "100269", null);
                }
                if (currentFragment.hasSelectedItem()) {
                    createWxOrder(currentFragment.getSelectedGoodsNo());
                }

                dismissDialog(true);
                break;

            default:
                break;
        }
    }

    /**
     * Created with the instance, so it already exists when initViews registers it.
     */
    private BroadcastReceiver wxCallbackReceiver = new WxCallbackReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_class);
        initViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxCallbackReceiver);
        super.onDestroy();
    }

    /**
     * The count comes from fragments while titles are fixed at two entries, so a page added to
     * fragments needs a matching title here.
     */
    class ClassTypePagerAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<String>();

        public ClassTypePagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("包月");
            titles.add("课时");
        }

        @Override
        public int getCount() {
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
