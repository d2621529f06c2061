/*
 * Gathers the pay pages' resource ids into nested classes, one class per kind of resource, each
 * field copying the app's own R constant of the same name. Pay code can then write
 * PayResources.PayId.pay_submit_tv where other code writes R.id.pay_submit_tv, and both give the
 * same int. Every value names an R field, so renaming or deleting a resource fails the build here
 * rather than at run time. A field is a compile-time constant, usable as a switch label, only when
 * its R field is one as well.
 */
package com.obbelix.bangbang.pay;

import com.obbelix.bangbang.R;

/**
 * Resource ids of the pay pages, as the pay code reads them; each one is the app's own R id.
 */
public final class PayResources {

    /**
     * Color resource ids, not colors. Each must go through Resources.getColor or
     * ContextCompat.getColor before it reaches a call such as setBackgroundColor or
     * setTextColor(int), which would otherwise paint the id itself as an ARGB value. The names
     * match R.color exactly, so a search for one name finds both the resource and this alias.
     */
    public static final class PayColor {
        public static final int button_bg_normal_1 = R.color.button_bg_normal_1;
        public static final int button_bg_unanble_1 = R.color.button_bg_unanble_1;
        public static final int card_coupons_top = R.color.card_coupons_top;
        public static final int coupon = R.color.coupon;
        public static final int coupon_select = R.color.coupon_select;
        public static final int coupon_unselect = R.color.coupon_unselect;
        public static final int item_bg_normal_1 = R.color.item_bg_normal_1;
        public static final int listview_line_1 = R.color.listview_line_1;
        public static final int my_gradient_start2 = R.color.my_gradient_start2;
        public static final int te_text_hint = R.color.te_text_hint;
        public static final int te_text_note_1 = R.color.te_text_note_1;
        public static final int te_text_segment_1 = R.color.te_text_segment_1;
        public static final int te_text_title_1 = R.color.te_text_title_1;
        public static final int view_bg_1 = R.color.view_bg_1;
    }

    /**
     * Ids to hand to setImageResource, setBackgroundResource and similar calls, which load the
     * drawable themselves from the id.
     */
    public static final class PayDrawable {
        public static final int comm_complaint_ok = R.drawable.comm_complaint_ok;
        public static final int comm_complaint_ok_hl = R.drawable.comm_complaint_ok_hl;
        public static final int comm_gift_line = R.drawable.comm_gift_line;
        /**
         * Taken from R.mipmap, not R.drawable. The int works the same in any call that takes a
         * drawable resource id, but the file lives in the mipmap folders, so moving the file
         * between folders changes this line. RecordResponseListener shows the same image on a
         * failed first page, reading it through R.mipmap directly.
         */
        public static final int comm_location_fail = R.mipmap.comm_location_fail;
        public static final int pay_bg_buy_class_grid_item_selector = R.drawable.pay_bg_buy_class_grid_item_selector;
        public static final int pay_by_parent_unavailable_bg = R.drawable.pay_by_parent_unavailable_bg;
        public static final int pay_card_top_bar1 = R.drawable.pay_card_top_bar1;
        public static final int pay_card_top_bar3 = R.drawable.pay_card_top_bar3;
        public static final int pay_card_top_bar4 = R.drawable.pay_card_top_bar4;
        public static final int pay_card_top_bar5 = R.drawable.pay_card_top_bar5;
        public static final int pay_shop_cart = R.drawable.pay_shop_cart;
    }

    /**
     * View ids for findViewById. A lookup finds a view only in a hierarchy inflated from a layout
     * that declares the id, and returns null otherwise. Pairing an id with the wrong PayLayout or
     * the wrong root therefore gives null rather than an error. An id is shared by every layout
     * that uses the same name, so one id can match views in several of these layouts.
     */
    public static final class PayId {
        public static final int pay_actually_paid_tv = R.id.pay_actually_paid_tv;
        public static final int pay_alipay_way_layout = R.id.pay_alipay_way_layout;
        public static final int pay_amount_tv = R.id.pay_amount_tv;
        public static final int pay_back_reason_icon_iv = R.id.pay_back_reason_icon_iv;
        public static final int pay_back_reason_in_et = R.id.pay_back_reason_in_et;
        public static final int pay_back_reason_lv = R.id.pay_back_reason_lv;
        public static final int pay_back_reason_tv = R.id.pay_back_reason_tv;
        public static final int pay_box_v = R.id.pay_box_v;
        public static final int pay_buy_class_btn_parent_btn = R.id.pay_buy_class_btn_parent_btn;
        public static final int pay_buy_class_btn_self_btn = R.id.pay_buy_class_btn_self_btn;
        public static final int pay_buy_class_buy_count_bar = R.id.pay_buy_class_buy_count_bar;
        public static final int pay_buy_class_done_btn = R.id.pay_buy_class_done_btn;
        public static final int pay_buy_class_have_count_bar = R.id.pay_buy_class_have_count_bar;
        public static final int pay_buy_class_pay_count_bar = R.id.pay_buy_class_pay_count_bar;
        public static final int pay_callta_no_record_layout = R.id.pay_callta_no_record_layout;
        public static final int pay_card_coupon_tv = R.id.pay_card_coupon_tv;
        public static final int pay_card_exchange = R.id.pay_card_exchange;
        public static final int pay_card_exchange_layout = R.id.pay_card_exchange_layout;
        public static final int pay_card_left_tv1 = R.id.pay_card_left_tv1;
        public static final int pay_card_left_tv2 = R.id.pay_card_left_tv2;
        public static final int pay_card_lv = R.id.pay_card_lv;
        public static final int pay_card_right_tv1 = R.id.pay_card_right_tv1;
        public static final int pay_card_right_tv2 = R.id.pay_card_right_tv2;
        public static final int pay_card_right_tv3 = R.id.pay_card_right_tv3;
        public static final int pay_card_selected = R.id.pay_card_selected;
        public static final int pay_card_top_bar_v = R.id.pay_card_top_bar_v;
        public static final int pay_card_unavailable = R.id.pay_card_unavailable;
        public static final int pay_child_layout = R.id.pay_child_layout;
        public static final int pay_coupon_guide = R.id.pay_coupon_guide;
        public static final int pay_coupon_number_tip = R.id.pay_coupon_number_tip;
        public static final int pay_coupon_select_tag = R.id.pay_coupon_select_tag;
        public static final int pay_desc_tv = R.id.pay_desc_tv;
        public static final int pay_edit_layout_v = R.id.pay_edit_layout_v;
        public static final int pay_feed_list_loading_v = R.id.pay_feed_list_loading_v;
        public static final int pay_feed_list_loading_view = R.id.pay_feed_list_loading_view;
        public static final int pay_giftcard_exchange_btn = R.id.pay_giftcard_exchange_btn;
        public static final int pay_giftcard_exchange_et = R.id.pay_giftcard_exchange_et;
        public static final int pay_giftcard_exchange_scan_bg_iv = R.id.pay_giftcard_exchange_scan_bg_iv;
        public static final int pay_giftcard_exchange_scan_iv = R.id.pay_giftcard_exchange_scan_iv;
        public static final int pay_giftcard_exchange_scan_tv = R.id.pay_giftcard_exchange_scan_tv;
        public static final int pay_giftcard_exchange_tv = R.id.pay_giftcard_exchange_tv;
        public static final int pay_group_layout = R.id.pay_group_layout;
        public static final int pay_group_score_tv = R.id.pay_group_score_tv;
        public static final int pay_group_type_tv = R.id.pay_group_type_tv;
        public static final int pay_is_overdue_iv = R.id.pay_is_overdue_iv;
        public static final int pay_jifen_score_tv = R.id.pay_jifen_score_tv;
        public static final int pay_layout_error_v = R.id.pay_layout_error_v;
        public static final int pay_layout_show_v = R.id.pay_layout_show_v;
        public static final int pay_line_bottom1_v = R.id.pay_line_bottom1_v;
        public static final int pay_line_bottom_view = R.id.pay_line_bottom_view;
        public static final int pay_line_last_v = R.id.pay_line_last_v;
        public static final int pay_line_middle_v = R.id.pay_line_middle_v;
        public static final int pay_line_top_footer_v = R.id.pay_line_top_footer_v;
        public static final int pay_line_top_v = R.id.pay_line_top_v;
        public static final int pay_mobile_way_layout = R.id.pay_mobile_way_layout;
        public static final int pay_no_card_rl = R.id.pay_no_card_rl;
        public static final int pay_no_record_img_iv = R.id.pay_no_record_img_iv;
        public static final int pay_no_record_tv = R.id.pay_no_record_tv;
        public static final int pay_package_price_tv = R.id.pay_package_price_tv;
        public static final int pay_parent_rl = R.id.pay_parent_rl;
        public static final int pay_part1_v = R.id.pay_part1_v;
        public static final int pay_preferential_layout = R.id.pay_preferential_layout;
        public static final int pay_preferential_value_tv = R.id.pay_preferential_value_tv;
        public static final int pay_preview_v = R.id.pay_preview_v;
        public static final int pay_refund_lv = R.id.pay_refund_lv;
        public static final int pay_result_tv = R.id.pay_result_tv;
        public static final int pay_rmb_iv = R.id.pay_rmb_iv;
        public static final int pay_scan_back_iv = R.id.pay_scan_back_iv;
        public static final int pay_score_reason_tv = R.id.pay_score_reason_tv;
        public static final int pay_select_package_name_tv = R.id.pay_select_package_name_tv;
        public static final int pay_show_title_v = R.id.pay_show_title_v;
        public static final int pay_submit_order_ali_checkbox = R.id.pay_submit_order_ali_checkbox;
        public static final int pay_submit_order_mobile_checkbox = R.id.pay_submit_order_mobile_checkbox;
        public static final int pay_submit_order_wx_checkbox = R.id.pay_submit_order_wx_checkbox;
        public static final int pay_submit_tv = R.id.pay_submit_tv;
        public static final int pay_today_date_tv = R.id.pay_today_date_tv;
        public static final int pay_today_time_tv = R.id.pay_today_time_tv;
        public static final int pay_total_value_tv = R.id.pay_total_value_tv;
        public static final int pay_use_card_coupon_layout = R.id.pay_use_card_coupon_layout;
        public static final int pay_user_procotol_checkbox = R.id.pay_user_procotol_checkbox;
        public static final int pay_user_procotol_tv = R.id.pay_user_procotol_tv;
        public static final int pay_wxpay_way_layout = R.id.pay_wxpay_way_layout;
    }

    /**
     * More drawable ids, kept apart from PayDrawable. Both classes hold the same kind of value, so
     * a field can move between them without changing how callers use it.
     */
    public static final class PayImage {
        public static final int pay_coupons_normal = R.drawable.pay_coupons_normal;
        public static final int pay_coupons_unable = R.drawable.pay_coupons_unable;
    }

    /**
     * Layout ids for LayoutInflater.inflate or setContentView. The PayId fields of a page are only
     * found in the view inflated from its layout here.
     */
    public static final class PayLayout {
        public static final int pay_card_coupons_fragment = R.layout.pay_card_coupons_fragment;
        public static final int pay_card_coupons_item_v = R.layout.pay_card_coupons_item_v;
        public static final int pay_card_list_header = R.layout.pay_card_list_header;
        public static final int pay_class_refund_foot = R.layout.pay_class_refund_foot;
        public static final int pay_class_refund_item = R.layout.pay_class_refund_item;
        public static final int pay_gift_card_exchange_fragment = R.layout.pay_gift_card_exchange_fragment;
        public static final int pay_refund_detail_fragment = R.layout.pay_refund_detail_fragment;
        public static final int pay_refund_detail_item = R.layout.pay_refund_detail_item;
        public static final int pay_refund_fragment = R.layout.pay_refund_fragment;
        public static final int pay_result_fragment = R.layout.pay_result_fragment;
        public static final int pay_submit_order_fragment = R.layout.pay_submit_order_fragment;
        public static final int pay_trans_cam_fragment = R.layout.pay_trans_cam_fragment;
    }

    /**
     * String ids for getString or setText(int). Resolving one needs a Context or Resources, so
     * code holding only these ints must go through one. Two of them, activity_title_user_protocol
     * and comm_active_no_network, do not start with pay_. RecordResponseListener reads the latter
     * through R.string directly, and it gets the same value.
     */
    public static final class PayString {
        public static final int activity_title_user_protocol = R.string.activity_title_user_protocol;
        public static final int comm_active_no_network = R.string.comm_active_no_network;
        public static final int pay_card_number_tip1 = R.string.pay_card_number_tip1;
        public static final int pay_card_number_tip2 = R.string.pay_card_number_tip2;
        public static final int pay_coupon_disallow = R.string.pay_coupon_disallow;
        public static final int pay_coupon_rule = R.string.pay_coupon_rule;
        public static final int pay_coupon_unuse = R.string.pay_coupon_unuse;
        public static final int pay_fail = R.string.pay_fail;
        public static final int pay_no_coupon = R.string.pay_no_coupon;
        public static final int pay_no_coupon_available = R.string.pay_no_coupon_available;
        public static final int pay_no_coupon_available2 = R.string.pay_no_coupon_available2;
        public static final int pay_no_wx_app = R.string.pay_no_wx_app;
        public static final int pay_please_select_agreement = R.string.pay_please_select_agreement;
        public static final int pay_success = R.string.pay_success;
        public static final int pay_time_conflict = R.string.pay_time_conflict;
        public static final int pay_time_conflict_no = R.string.pay_time_conflict_no;
        public static final int pay_time_conflict_yes = R.string.pay_time_conflict_yes;
    }

    /**
     * The lower-case classes from here on mirror R's own nested class names, so code can write
     * PayResources.color.app_blue in the same shape as R.color.app_blue. As with PayColor, the
     * value is an id to resolve, not a color.
     */
    public static final class color {
        public static final int app_blue = R.color.app_blue;
    }

    /**
     * Drawable ids in the R-shaped naming, holding the same kind of value as PayDrawable and
     * PayImage.
     */
    public static final class drawable {
        public static final int pay_ali_d = R.drawable.pay_ali_d;
        public static final int pay_wechat = R.drawable.pay_wechat;
        public static final int pay_wechat_d = R.drawable.pay_wechat_d;
    }

    /**
     * View ids in the R-shaped naming, looked up with findViewById like those in PayId.
     */
    public static final class id {
        public static final int pay_count_tv = R.id.pay_count_tv;
        public static final int pay_qrcode_img = R.id.pay_qrcode_img;
        public static final int pay_qrcode_img_logo_iv = R.id.pay_qrcode_img_logo_iv;
        public static final int pay_qrcode_tv = R.id.pay_qrcode_tv;
    }

    /**
     * A layout id in the R-shaped naming, for inflating like those in PayLayout.
     */
    public static final class layout {
        public static final int pay_parent_fragment = R.layout.pay_parent_fragment;
    }

    /**
     * A string id in the R-shaped naming, resolved with getString like those in PayString.
     */
    public static final class string {
        public static final int pay_way_mobile = R.string.pay_way_mobile;
    }
}
