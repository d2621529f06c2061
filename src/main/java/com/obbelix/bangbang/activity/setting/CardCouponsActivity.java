/*
 * Lists the user's card coupons fetched with request "1000119", whose response goes to a
 * CardCouponsListener. The adapter starts empty, and setCards replaces its list and refreshes the
 * ListView. The title bar menu opens UserProtocolActivity with url_type 2 to show the coupon
 * rules.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.pay.UserProtocolActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.CardCouponsView;

import java.util.HashMap;
import java.util.List;

public class CardCouponsActivity extends BaseActivity3 {
    ListView cardList;
    CardCouponsAdapter adapter;
    RelativeLayout noCardLayout;
    BeatLoadingView loadingView;

    private void initViews() {
        titleBar.setMenuText("卡券规则");
        cardList = (ListView) findViewById(R.id.card_list);
        noCardLayout = (RelativeLayout) findViewById(R.id.no_card_layout);
        loadingView = (BeatLoadingView) findViewById(R.id.feed_list_loading);

        // The empty-state layout starts hidden; only the view lookups and this initial visibility
        // are handled here.
        noCardLayout.setVisibility(View.GONE);

        adapter = new CardCouponsAdapter();
        cardList.setAdapter(adapter);
        loadCards();
    }

    private void loadCards() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000119"),
                params, CardCouponsBean.class,
                new CardCouponsListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    @Override
    public void menuListener(View v) {
        Intent intent = new Intent(this, UserProtocolActivity.class);
        intent.putExtra("url_type", 2);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_coupons);
        initViews();
    }

    /**
     * getCount is 0 until setCards supplies a list; getItem returns the position rather than a
     * bean.
     */
    class CardCouponsAdapter extends BaseAdapter {
        private List<CardCouponsBean.CardCouponBean> cards;

        private CardCouponsAdapter() {
        }

        public void setCards(List<CardCouponsBean.CardCouponBean> cards) {
            this.cards = cards;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            CardCouponsView cardView;
            // Recycled rows are reused by casting convertView, so every row this adapter returns
            // must be a CardCouponsView.
            if (convertView == null) {
                cardView = new CardCouponsView(getApplicationContext());
            } else {
                cardView = (CardCouponsView) convertView;
            }
            // Both effect times are multiplied by the long literal 1000l, so the product is a
            // long: 1,500,000,000 becomes 1,500,000,000,000 with no int overflow. The maximum
            // usable value is divided by 60 with integer division, so 150 becomes 2.
            cardView.setCardInfo(cards.get(position).getType(), cards
                .get(position).getStatus(), cards.get(position)
                .getAmount(), cards.get(position).getEffectBeginTime()
                * 1000l, cards.get(position).getEffectEndTime() * 1000l,
                cards.get(position).getMaxUsableSecNum() / 60);
            return cardView;
        }
    }
}
