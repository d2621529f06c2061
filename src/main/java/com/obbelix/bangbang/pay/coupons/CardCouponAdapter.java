/*
 * Feeds a coupon list to a list widget and binds each entry to a PayCardCouponsView. setCoupons
 * replaces the list and refreshes it, and the select-status flag is applied to each row when it is
 * bound.
 */
package com.obbelix.bangbang.pay.coupons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbelix.bangbang.comm.model.CardCouponsBean.CardCouponBean;
import com.obbelix.bangbang.pay.views.PayCardCouponsView;
import com.obbelix.comm.ObbelixApplication;

import java.util.List;

public class CardCouponAdapter extends BaseAdapter {

    private List<CardCouponBean> coupons;

    private boolean showSelectStatus = true;

    public CardCouponAdapter() {
    }

    public void setCoupons(List<CardCouponBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    /**
     * 设置是否显示选中状态。
     * @param showSelectStatus
     */
    public void setShowSelectStatus(boolean showSelectStatus){
        // This does not call notifyDataSetChanged, so rows already on screen keep their old state
        // until they are bound again.
        this.showSelectStatus = showSelectStatus;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PayCardCouponsView view = null;
        if (convertView == null) {
            // New rows are built with the application instance rather than the parent's context,
            // and recycled rows are reused by casting convertView.
            view = new PayCardCouponsView(ObbelixApplication.getInstance());
        } else {
            view = (PayCardCouponsView) convertView;
        }
        // The flag is set again on every bind because a recycled view may still carry the previous
        // row's setting.
        view.setShowSelectStatus(showSelectStatus);
        view.setCardInfo(coupons.get(position));
        return view;
    }

}
