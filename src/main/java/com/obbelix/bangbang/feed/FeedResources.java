/*
 * Collects, in nested holder classes, the color, drawable, view id, layout, string and styleable
 * resource ids that the feed code reads. Each field is a plain copy of the R constant it names.
 * Holders whose names differ only in case or suffix (Id and id, Layout and layout, Drawable2 and
 * drawable) are separate classes with different fields. A caller must use the holder that declares
 * the field it needs.
 */
package com.obbelix.bangbang.feed;

import com.obbelix.bangbang.R;

/**
 * Resource ids of the feed pages, as the feed code reads them; each one is the app's own R id.
 */
public final class FeedResources {

    /**
     * Color ids; each field equals the R.color id of the same name.
     */
    public static final class Colors {
        public static final int button_bg_normal_1 = R.color.button_bg_normal_1;
        public static final int button_text_normal_1 = R.color.button_text_normal_1;
        public static final int te_text_segment_1 = R.color.te_text_segment_1;
        public static final int te_text_title_1 = R.color.te_text_title_1;
        public static final int view_bg_3 = R.color.view_bg_3;
    }

    /**
     * Drawable ids, kept apart from the lower-case drawable holder; both read R.drawable.
     */
    public static final class Drawable2 {
        public static final int comm_bg_btn = R.drawable.comm_bg_btn;
        public static final int pay_bg_buy_class_grid_item_selector = R.drawable.pay_bg_buy_class_grid_item_selector;
    }

    /**
     * Holds only the comm_pre_bg drawable; the other drawables are in Drawable2.
     */
    public static final class drawable {
        public static final int comm_pre_bg = R.drawable.comm_pre_bg;
    }

    /**
     * View ids of the search page: the three feed_ck items with their buttons, plus the bottom
     * bar, live and research layouts and the root layout.
     */
    public static final class Id {
        public static final int feed_ck_1 = R.id.feed_ck_1;
        public static final int feed_ck_2 = R.id.feed_ck_2;
        public static final int feed_ck_3 = R.id.feed_ck_3;
        public static final int feed_ck_button_1 = R.id.feed_ck_button_1;
        public static final int feed_ck_button_2 = R.id.feed_ck_button_2;
        public static final int feed_ck_button_3 = R.id.feed_ck_button_3;
        public static final int feed_search_buttom_layout = R.id.feed_search_buttom_layout;
        public static final int feed_search_buttom_live_layout = R.id.feed_search_buttom_live_layout;
        public static final int feed_search_buttom_research_layout = R.id.feed_search_buttom_research_layout;
        public static final int feed_search_buttom_research_text = R.id.feed_search_buttom_research_text;
        public static final int feed_search_root_layout = R.id.feed_search_root_layout;
    }

    /**
     * View ids of the loading view and the pre_bg background with its bar.
     */
    public static final class id {
        public static final int feed_hint_text = R.id.feed_hint_text;
        public static final int feed_loading_img = R.id.feed_loading_img;
        public static final int feed_new_anim = R.id.feed_new_anim;
        public static final int feed_wrap_layout = R.id.feed_wrap_layout;
        public static final int pre_bg = R.id.pre_bg;
        public static final int pre_bg_bar = R.id.pre_bg_bar;
    }

    /**
     * Layouts of the search result page and the feedback dialog; the loading layout is in the
     * lower-case holder.
     */
    public static final class Layout {
        public static final int feed_search_result_layout = R.layout.feed_search_result_layout;
        public static final int feed_view_feedback_dialog = R.layout.feed_view_feedback_dialog;
    }

    public static final class layout {
        public static final int feed_view_loading = R.layout.feed_view_loading;
    }

    /**
     * String ids for collect status, search progress, search errors and empty results, upload
     * failure, the three reset choices and the feedback submit button.
     */
    public static final class Strings {
        public static final int cancel_collect = R.string.cancel_collect;
        public static final int collect_success = R.string.collect_success;
        public static final int feed_detail_status_1 = R.string.feed_detail_status_1;
        public static final int feed_reset_to_camera = R.string.feed_reset_to_camera;
        public static final int feed_reset_to_redo = R.string.feed_reset_to_redo;
        public static final int feed_reset_to_upload = R.string.feed_reset_to_upload;
        public static final int feed_result_feedback_btn_submit = R.string.feed_result_feedback_btn_submit;
        public static final int feed_search_error = R.string.feed_search_error;
        public static final int feed_search_no_result = R.string.feed_search_no_result;
        public static final int feed_searching = R.string.feed_searching;
        public static final int feed_upload_fail = R.string.feed_upload_fail;
    }

    /** The loading view's attributes; its background is the shared loadingBackground attribute. */
    public static final class styleable {
        /**
         * The attribute array of the loading view, copied from R.styleable.
         */
        public static final int[] FeedLoadingView = R.styleable.FeedLoadingView;
        /**
         * Although the field is named feedLoadBackground, it holds the index of loadingBackground
         * in the array above.
         */
        public static final int FeedLoadingView_feedLoadBackground = R.styleable.FeedLoadingView_loadingBackground;
    }
}
