/*
 * Shows one goods page in a CommHtmlView and remembers the item the page reports as selected. The
 * owning activity calls setMode before the view is created, and onCreateView then loads the
 * per-lesson page for mode 0 or the monthly page otherwise, using the title_type argument as the
 * tip query. When that page finishes, the loading view's setLoadingVisible(true) runs and the web
 * view is made visible. The activity reads the selection back through hasSelectedItem and the
 * getters.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.model.BuyClassListItemBean;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.CommHtmlView;

import java.util.List;

public class BuyClassFragment extends BaseFragment implements View.OnClickListener,
        BuyClassActivity.GoodSelectListener, BeatLoadingView.OnReloadListener, CommHtmlView.PageFinishedListener {

    private CommHtmlView webView;
    private BeatLoadingView loadingView;

    private String currentUrl;

    private int mode = 0;

    /**
     * Starts empty, so hasSelectedItem is false until the page reports a choice through
     * onGoodSelected.
     */
    private BuyClassListItemBean selectedItem = new BuyClassListItemBean();

    public void setMode(int currentMode) {
        mode = currentMode;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_class, null);
        loadingView = (BeatLoadingView) view.findViewById(R.id.feed_collection_list_loading);

        loadingView.setOnReloadListener(this);
        loadingView.showLoading();

        webView = (CommHtmlView) view.findViewById(R.id.good_webview);
        webView.setGoodSelectListener(this);
        webView.setOnPageFinishedListener(this);

        if (mode == 0) {
            if (getArguments() != null) {
                // A missing title_type counts as 1, which also records event 100256. For example,
                // title_type 0 loads periodsUrl + "?tip=0".
                int titleType = getArguments().getInt("title_type", 1);
                if (titleType == 1) {
                    StatisticsUtil.onEvent(getAppContext(), "100256", null);
                }

                currentUrl = BuyClassActivity.periodsUrl + "?tip=" + titleType;
                webView.loadUrl(currentUrl);
            }
        } else {
            if (getArguments() != null) {
                int titleType = getArguments().getInt("title_type", 1);

                currentUrl = BuyClassActivity.vipsUrl + "?tip=" + titleType;
                webView.loadUrl(currentUrl);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    public void onReload() {
    }

    @Override
    public void onPageFinished(String url) {
        // Only the page's own URL, compared ignoring case, counts; other pages finishing inside
        // the view leave the loading state unchanged.
        if (currentUrl.equalsIgnoreCase(url)) {
            loadingView.setLoadingVisible(true);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean refreshItems() {
        boolean allDataReady = super.refreshItems();

        // Returns false while the base reports that its data is not ready.
        if (!allDataReady) {
            return false;
        }

        List<SkinAttr> skinItems = getCachedItems();
        if (skinItems != null) {
            String skinName;
            SkinManager skinManager = SkinManager.getInstance(getAppContext());
            for (SkinAttr skinItem : skinItems) {
                skinName = skinItem.name;
            }
        }

        return true;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onGoodSelected(String goodsNo, String name, float price) {
        // A later selection overwrites the earlier one, and an empty goods number makes
        // hasSelectedItem false again.
        selectedItem.setGoodsNo(goodsNo);
        selectedItem.setName(name);
        selectedItem.setPrice(price);
    }

    boolean hasSelectedItem() {
        // A null or empty goods number both mean nothing is selected.
        return !TextUtils.isEmpty(selectedItem.getGoodsNo());
    }


    public String getSelectedGoodsNo() {
        return selectedItem.getGoodsNo();
    }

    public String getSelectedName() {
        return selectedItem.getName();
    }

    public float getSelectedPrice() {
        return selectedItem.getPrice();
    }

}
