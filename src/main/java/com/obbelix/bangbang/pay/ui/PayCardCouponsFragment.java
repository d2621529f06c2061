/*
 * Shows the user's coupons and, when opened from PaySubmitOrderFragment, lets the user pick one
 * coupon or none and returns that choice as a fragment result. onCreateView looks up the views,
 * and onActivityCreated then picks the data source. With arguments from PaySubmitOrderFragment,
 * the list comes from the "cardCouponBean" argument, the entry matching "coupon_id" is pre-checked
 * and item clicks are enabled. In every other case the list is fetched from the server by
 * requestCoupons. Both paths fill the shared coupons list, add a header counting usable coupons
 * unless headerHidden is set, and bind CardCouponAdapter to the ListView.
 */
package com.obbelix.bangbang.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources.PayColor;
import com.obbelix.bangbang.pay.PayResources.PayDrawable;
import com.obbelix.bangbang.pay.PayResources.PayId;
import com.obbelix.bangbang.pay.PayResources.PayLayout;
import com.obbelix.bangbang.pay.PayResources.PayString;
import com.obbelix.bangbang.pay.coupons.CardCouponAdapter;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */
public class PayCardCouponsFragment extends BaseTitleBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CardCouponAdapter couponAdapter;
    private View exchangeLayout;
    private TextView exchangeText;
    private ImageView selectTagView;
    private ListView couponListView;
    private List<CardCouponsBean.CardCouponBean> coupons;
    private CommBeatLoadingView loadingView;
    private RelativeLayout noCardLayout;
    /**
     * True only when the arguments bundle exists but is empty; then addListHeader adds nothing and
     * the fetched list is shown without selection marks.
     */
    private boolean headerHidden = false;
    /**
     * Id of the coupon chosen earlier, read from "coupon_id"; Bundle.getInt gives 0 when the key
     * is absent, and -1 makes the header's tag start selected.
     */
    private int couponId;
    /**
     * Position in coupons of the checked entry, or -1 when none; onItemClick and onClick use it to
     * uncheck the previous entry before changing the choice.
     */
    private int selectedIndex = -1;

    /**
     * 将字符串中首个数字到最后一个数字之间的部分着色
     */
    private SpannableString colorDigits(String string) {
        // Returns null for null input; otherwise the text itself, with at most one span in the
        // coupon colour.
        SpannableString spannableString = null;
        if (string != null) {
            spannableString = new SpannableString(string);
            // index1 scans forward to the first digit and index2 backward to the last, e.g. "You
            // have 12 coupons" gives 9 and 10, so the span covers "12". Any non-digits between two
            // digit runs are coloured too. With no digit, index1 reaches the length and index2
            // stops at 0, so index1 > index2 and no span is set; an empty string gives 0 and -1,
            // with the same result.
            int index1 = 0, index2 = string.length() - 1;
            while (index1 < string.length() && (string.charAt(index1) < '0' || string.charAt(index1) > '9')) {
                index1++;
            }
            while (index2 > 0 && (string.charAt(index2) < '0' || string.charAt(index2) > '9')) {
                index2--;
            }
            if (index1 <= index2) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(PayColor.coupon)),
                        index1, index2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private void hideSoftInput() {
        // Hides the exchange row and the title-bar menu; its only call is on the path where the
        // list comes from PaySubmitOrderFragment.
        exchangeLayout.setVisibility(View.GONE);
        obbelixTitleBarView.setMenuVisible(View.GONE);
    }

    private void showCouponsFromArguments(Bundle bundle) {
        // The argument is cast unchecked to a list of coupon beans; a missing key gives null and
        // takes the empty branch.
        coupons = (List<CardCouponsBean.CardCouponBean>) bundle.getSerializable("cardCouponBean");
        if (coupons == null || coupons.isEmpty()) {
            noCardLayout.setVisibility(View.VISIBLE);
            loadingView.setZeroStaticBackground(PayDrawable.comm_location_fail, getString(PayString.pay_no_coupon_available));
            couponListView.setVisibility(View.GONE);
        } else {
            noCardLayout.setVisibility(View.GONE);
            // markSelectedCoupon runs before the adapter receives the list, so the preselected
            // entry is already checked when the rows are first drawn.
            markSelectedCoupon();
            addListHeader();
            couponListView.setVisibility(View.VISIBLE);
            couponAdapter.setCoupons(coupons);
            couponListView.setAdapter(couponAdapter);
        }
    }

    private void addListHeader() {
        if (!headerHidden) {
            View header = View.inflate(getApplicationContext(), PayLayout.pay_card_list_header, null);
            TextView couponNumTipText = (TextView) header.findViewById(PayId.pay_coupon_number_tip);
            selectTagView = (ImageView) header.findViewById(PayId.pay_coupon_select_tag);
            selectTagView.setOnClickListener(this);
            // The tag stands for "no coupon", so it starts selected only when couponId is -1; taps
            // on it go to onClick.
            selectTagView.setSelected(couponId == -1);
            int cardCount = countUsableCoupons();
            // With no usable coupon a fixed text is shown; otherwise the count is formatted into
            // pay_card_number_tip2 and its digits coloured, e.g. a count of 3 colours the "3".
            if (cardCount == 0) {
                couponNumTipText.setText(getResources().getString(PayString.pay_card_number_tip1));
            } else {
                SpannableString caption = colorDigits(getResources()
                    .getString(PayString.pay_card_number_tip2, cardCount));
                couponNumTipText.setText(caption);
            }
            couponListView.addHeaderView(header);
        }
    }

    private int countUsableCoupons() {
        int result = 0;
        if (coupons != null && !coupons.isEmpty()) {
            for (CardCouponsBean.CardCouponBean coupon : coupons) {
                // A coupon counts only when its type is 3 and its status is 0; a null or empty
                // list counts 0.
                if (coupon.getType() == 3 && coupon.getStatus() == 0) {
                    result++;
                }
            }
        }
        return result;
    }

    private void markSelectedCoupon() {
        for (int i = 0; coupons != null && i < coupons.size(); i++) {
            CardCouponsBean.CardCouponBean couponBean = coupons.get(i);
            // Only the first entry whose id equals couponId is checked; if none matches, nothing
            // is checked and selectedIndex keeps its value.
            if (couponBean.getId() == couponId) {
                couponBean.setChecked(true);
                selectedIndex = i;
                break;
            }
        }
    }

    private void requestCoupons() {
        // Posts an empty parameter map to the "pay_10013" endpoint; the loading view starts in
        // onStart and is ended on failure, on an unsuccessful result, or once a non-empty list is
        // shown.
        Map<String, String> paramMap = new HashMap<>();
        String url = ClientConfig.getFullUrl("pay_10013");
        ObbelixRequest obbelixRequest = new ObbelixRequest(url, paramMap, new ObbelixResponse<CardCouponsBean>() {
            @Override
            public void onStart() {
                loadingView.startLoading();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(CardCouponsBean response) {
                handleCardCoupons(response);
            }

            @Override
            public void onExcepetion(String msg) {
                // Callbacks can arrive after the page is destroyed, so views are touched only
                // while it is alive.
                if (!isPageDestroyed()) {
                    loadingView.endLoading(true);
                    APPUtil.showToast(msg);
                }
            }

            public void handleCardCoupons(CardCouponsBean cardCouponBean) {
                if (!isPageDestroyed() && cardCouponBean != null) {
                    if (cardCouponBean.isSuccess()) {
                        // The response list is copied into a new list that replaces any earlier
                        // one, and selection marks are shown only when a header is allowed.
                        coupons = new ArrayList<>();
                        for (CardCouponsBean.CardCouponBean coupon : cardCouponBean.getList()) {
                            coupons.add(coupon);
                        }
                        couponAdapter.setCoupons(coupons);
                        couponAdapter.setShowSelectStatus(!headerHidden);
                        if (coupons.isEmpty()) {
                            noCardLayout.setVisibility(View.VISIBLE);
                            // An empty server list shows pay_no_coupon, while an empty argument
                            // list shows pay_no_coupon_available.
                            loadingView.setZeroStaticBackground(PayDrawable.comm_location_fail, getString(PayString.pay_no_coupon));
                            couponListView.setVisibility(View.GONE);
                        } else {
                            noCardLayout.setVisibility(View.GONE);
                            addListHeader();
                            couponListView.setVisibility(View.VISIBLE);
                            couponListView.setAdapter(couponAdapter);
                            loadingView.endLoading(true);
                        }
                    } else {
                        loadingView.endLoading(true);
                        APPUtil.showToast(cardCouponBean.getMsg());
                    }
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(obbelixRequest);
    }

    @Override
    protected String getPageCode() {
        return "pay_card_pv";
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        obbelixTitleBarView.setMenuText(getString(PayString.pay_coupon_rule));
    }

    @Override
    public void menuListener(View v) {
        // Opens a fixed coupon-rules page under the base URL in CommWebFragment, with the same
        // title as the menu text.
        Bundle bundle = new Bundle();
        bundle.putString("web_title", getString(PayString.pay_coupon_rule));
        bundle.putString("web_url", ClientConfig.getBaseUrl() + "h5/rules-of-coupons.html");
        openPage(CommWebFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because both paths below use the adapter and onCreateView does not create
        // it.
        couponAdapter = new CardCouponAdapter();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty bundle still fetches from the server but sets headerHidden; a non-empty
            // bundle reads coupon_id and uses the argument list only when "from" names
            // PaySubmitOrderFragment.
            if (bundle.isEmpty()) {
                headerHidden = true;
                requestCoupons();
            } else {
                String lastPage = bundle.getString("from");
                couponId = bundle.getInt("coupon_id");
                if (lastPage == null || !lastPage.equals(PaySubmitOrderFragment.class.getSimpleName())) {
                    requestCoupons();
                } else {
                    // Item clicks are enabled only on this path, so only a list handed over by
                    // PaySubmitOrderFragment can be picked from.
                    couponListView.setOnItemClickListener(this);
                    hideSoftInput();
                    showCouponsFromArguments(bundle);
                }
            }
        } else {
            requestCoupons();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PayId.pay_card_exchange) {
            openPage(PayGiftCardExchangeFragment.class.getSimpleName(), null);
        } else if (id == PayId.pay_coupon_select_tag) {
            selectTagView.setSelected(true);
            if (selectedIndex >= 0) {
                coupons.get(selectedIndex).setChecked(false);
                couponAdapter.notifyDataSetChanged();
            }
            returnSelectedCard(-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(PayLayout.pay_card_coupons_fragment, container, false);
        couponListView = (ListView) rootView.findViewById(PayId.pay_card_lv);
        exchangeText = (TextView) rootView.findViewById(PayId.pay_card_exchange);
        exchangeLayout = rootView.findViewById(PayId.pay_card_exchange_layout);
        noCardLayout = (RelativeLayout) rootView.findViewById(PayId.pay_no_card_rl);
        loadingView = (CommBeatLoadingView) rootView.findViewById(PayId.pay_feed_list_loading_view);
        initTitleBar();
        // Only the exchange text is wired here; the header tag and list items get their listeners
        // once the data source is known.
        exchangeText.setOnClickListener(this);
        return rootView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id serves as the index into coupons; ListView's header wrapper reports -1 for
        // header rows, so the check skips the header.
        int index = (int) id;
        if (index >= 0) {
            CardCouponsBean.CardCouponBean selecedCard = coupons.get(index);
            // Only entries with status 0 can be picked; other taps change nothing and return
            // nothing.
            if (selecedCard.getStatus() == 0) {
                if (selectedIndex >= 0) {
                    CardCouponsBean.CardCouponBean selectedCard = coupons.get(selectedIndex);
                    selectedCard.setChecked(false);
                }
                selectedIndex = index;
                selecedCard.setChecked(true);
                selectTagView.setSelected(false);
                couponAdapter.notifyDataSetChanged();
                returnSelectedCard(index);
            }
        }
    }

    public void returnSelectedCard(final int index) {
        // Waits 50 ms on the root view before setting RESULT_OK and popping, giving the
        // notifyDataSetChanged redraw a chance to run; the caller reads the chosen list index, or
        // -1 for none, from "selected_card".
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("selected_card", index);
                setFragmentResult(Activity.RESULT_OK, intent);
                popToBack();
            }
        }, 50);
    }
}
