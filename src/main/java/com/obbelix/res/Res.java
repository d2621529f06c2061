/*
 * Gives library code the app's resource ids through plain static fields. Each constant copies the
 * field of the same name and resource type from R. There is no import, so R here is the R class of
 * this same package. A name removed or renamed in R therefore stops this class from compiling, and
 * a name added here needs its entry in R first. Every value is a resource id and must be resolved
 * through a Context or Resources before use. None of them is a color, a string or a view.
 */
package com.obbelix.res;

/**
 * The app's resource ids that the library layer reads through ResManager, one nested class a
 * resource type, as in R.
 */
public final class Res {

    /**
     * Layout ids, of the kind LayoutInflater.inflate takes. The int alone builds no view.
     */
    public static final class layout {
        /**
         * Each field repeats its R name exactly, so a search for the name finds both the resource
         * and this alias.
         */
        public static final int comm_auto_text_view_listitem = R.layout.comm_auto_text_view_listitem;
        public static final int comm_complaint_header = R.layout.comm_complaint_header;
        public static final int comm_pull_more_expand_view = R.layout.comm_pull_more_expand_view;
        public static final int comm_pull_to_load_footer_layout = R.layout.comm_pull_to_load_footer_layout;
        public static final int comm_view_upgrade_progress = R.layout.comm_view_upgrade_progress;
        public static final int comp_detail_popup = R.layout.comp_detail_popup;
    }

    /**
     * Animation resource ids, such as AnimationUtils.loadAnimation or a fragment transaction's
     * setCustomAnimations takes. They are not the ids that CoreSwitchBean.convertAnimations uses,
     * which come from the R of another package.
     */
    public static final class anim {
        public static final int comm_zoom_in = R.anim.comm_zoom_in;
        public static final int comm_zoom_out = R.anim.comm_zoom_out;
        public static final int page_push_in_down = R.anim.page_push_in_down;
        public static final int page_push_no_ani = R.anim.page_push_no_ani;
    }

    /**
     * String ids. Text comes only from Context.getString or Resources.getString, and printing the
     * int directly shows a number, not the text.
     */
    public static final class string {
        public static final int cancel_collect = R.string.cancel_collect;
        public static final int collect_success = R.string.collect_success;
        public static final int comm_active_no_network = R.string.comm_active_no_network;
        public static final int comm_live_title = R.string.comm_live_title;
        public static final int convert_centre_no_network_toast = R.string.convert_centre_no_network_toast;
        public static final int female = R.string.female;
        public static final int male = R.string.male;
        public static final int profile_nick_name_hint = R.string.profile_nick_name_hint;
        public static final int tips_open_syscamera_faile = R.string.tips_open_syscamera_faile;
        public static final int tips_user_system_camera = R.string.tips_user_system_camera;
        public static final int update_download_progress = R.string.update_download_progress;
    }

    /**
     * Holds a single style id. A style id is applied as a theme or window animation style, not
     * looked up as a value.
     */
    public static final class style {
        public static final int AnimationPopup = R.style.AnimationPopup;
    }

    /**
     * View ids. findViewById with one of these finds a view only if the inflated layout declares
     * that id.
     */
    public static final class id {
        public static final int comm_collect_titlebar_menu_tv = R.id.comm_collect_titlebar_menu_tv;
        public static final int comm_pull_to_load_pb = R.id.comm_pull_to_load_pb;
        public static final int comm_pull_to_load_tv = R.id.comm_pull_to_load_tv;
        public static final int comm_text_1 = R.id.comm_text_1;
        public static final int comp_copy_clip = R.id.comp_copy_clip;
        public static final int comp_essay_popup_divider = R.id.comp_essay_popup_divider;
        public static final int comp_save_clip = R.id.comp_save_clip;
        public static final int item_text1 = R.id.item_text1;
    }

    /**
     * Color resource ids, not ARGB values. Drawing with the int as a color gives a wrong color, so
     * resolve it through Resources or ContextCompat first.
     */
    public static final class color {
        public static final int black = R.color.black;
        public static final int comm_search_right_btn = R.color.comm_search_right_btn;
        public static final int comm_search_selector = R.color.comm_search_selector;
        public static final int comm_subject_color = R.color.comm_subject_color;
        public static final int comm_text_selector = R.color.comm_text_selector;
        public static final int font_333333 = R.color.font_333333;
        public static final int item_bg_normal_1 = R.color.item_bg_normal_1;
        public static final int view_bg_1 = R.color.view_bg_1;
        public static final int white = R.color.white;
    }

    /**
     * Mipmap ids, resolved to drawables through Resources like drawable ids, but kept in their own
     * R type. A mipmap name therefore can't be moved to the drawable class without changing R as
     * well.
     */
    public static final class mipmap {
        public static final int answer_pic_default = R.mipmap.answer_pic_default;
        public static final int comm_audio_icon = R.mipmap.comm_audio_icon;
        public static final int comm_back_bg = R.mipmap.comm_back_bg;
        public static final int comm_btn_collect_default = R.mipmap.comm_btn_collect_default;
        public static final int comm_btn_display_selected = R.mipmap.comm_btn_display_selected;
        public static final int comm_camera_icon = R.mipmap.comm_camera_icon;
        public static final int comm_comp_comment_arrow_down = R.mipmap.comm_comp_comment_arrow_down;
        public static final int comm_default_head = R.mipmap.comm_default_head;
        public static final int comm_detail_comment_nomore = R.mipmap.comm_detail_comment_nomore;
        public static final int comm_icon_clear = R.mipmap.comm_icon_clear;
        public static final int comm_location_fail = R.mipmap.comm_location_fail;
        public static final int comm_no_picture = R.mipmap.comm_no_picture;
        public static final int comm_no_picture_message = R.mipmap.comm_no_picture_message;
        public static final int comm_oclock_callta_detail_exer_arrow_down = R.mipmap.comm_oclock_callta_detail_exer_arrow_down;
        public static final int comm_pegion_btn = R.mipmap.comm_pegion_btn;
        public static final int comm_photoselector_default_bg = R.mipmap.comm_photoselector_default_bg;
        public static final int comm_respage_img_empty = R.mipmap.comm_respage_img_empty;
        public static final int comm_respage_lose_6 = R.mipmap.comm_respage_lose_6;
        public static final int comm_result_more = R.mipmap.comm_result_more;
        public static final int comm_school_icon_arrow = R.mipmap.comm_school_icon_arrow;
        public static final int comm_settingpage_regist_user_head_default = R.mipmap.comm_settingpage_regist_user_head_default;
        public static final int comm_titilebar_back_bg = R.mipmap.comm_titilebar_back_bg;
        public static final int pay_wechatpay = R.mipmap.pay_wechatpay;
        public static final int pay_zhifubao = R.mipmap.pay_zhifubao;
        /**
         * These six ids are numbered only by name. Nothing here makes them consecutive integers,
         * so code that steps through them must use each field rather than add an offset to the
         * first id.
         */
        public static final int update_download1 = R.mipmap.update_download1;
        public static final int update_download2 = R.mipmap.update_download2;
        public static final int update_download3 = R.mipmap.update_download3;
        public static final int update_download4 = R.mipmap.update_download4;
        public static final int update_download5 = R.mipmap.update_download5;
        public static final int update_download6 = R.mipmap.update_download6;
    }

    /**
     * Drawable ids, resolved through Resources or ContextCompat.getDrawable. Like every class
     * here, these fields only mirror R, so adding one means adding the resource first.
     */
    public static final class drawable {
        public static final int comm_arrow_pop_bg = R.drawable.comm_arrow_pop_bg;
        /**
         * Two distinct fields with distinct R sources, even though their names are close. Changing
         * one has no effect on the other.
         */
        public static final int comm_back_select = R.drawable.comm_back_select;
        public static final int comm_back_selector = R.drawable.comm_back_selector;
        public static final int comm_bg_btn = R.drawable.comm_bg_btn;
        public static final int comm_bg_btn4 = R.drawable.comm_bg_btn4;
        public static final int comm_bg_loading_dialog = R.drawable.comm_bg_loading_dialog;
        public static final int comm_bg_obbelix_dialog = R.drawable.comm_bg_obbelix_dialog;
        public static final int comm_clear_selector = R.drawable.comm_clear_selector;
        public static final int comm_comp_comemnt_list_icon_arrow_selector = R.drawable.comm_comp_comemnt_list_icon_arrow_selector;
        public static final int comm_comp_input_card_bg_rounded = R.drawable.comm_comp_input_card_bg_rounded;
        public static final int comm_exercise_chapter_list_item_selector = R.drawable.comm_exercise_chapter_list_item_selector;
        public static final int comm_guwen_btn_bg_selector = R.drawable.comm_guwen_btn_bg_selector;
        public static final int comm_guwen_icon_arrow_selector = R.drawable.comm_guwen_icon_arrow_selector;
        public static final int comm_his_share_selector = R.drawable.comm_his_share_selector;
        public static final int comm_input_card_bg = R.drawable.comm_input_card_bg;
        public static final int comm_input_edittext_bg = R.drawable.comm_input_edittext_bg;
        public static final int comm_item_bg1_selector = R.drawable.comm_item_bg1_selector;
        public static final int comm_list_divider = R.drawable.comm_list_divider;
        public static final int comm_list_item_bg_selector = R.drawable.comm_list_item_bg_selector;
        public static final int comm_list_item_selector = R.drawable.comm_list_item_selector;
        public static final int comm_oclock_publish_send_btn_selector = R.drawable.comm_oclock_publish_send_btn_selector;
        public static final int comm_oclock_publish_send_tag_bg_shape = R.drawable.comm_oclock_publish_send_tag_bg_shape;
        public static final int comm_oclock_publish_send_tag_shape = R.drawable.comm_oclock_publish_send_tag_shape;
        public static final int comm_photoselector_broken_image_bg = R.drawable.comm_photoselector_broken_image_bg;
        public static final int comm_pic_dialog_topiv_shape = R.drawable.comm_pic_dialog_topiv_shape;
        public static final int comm_progressbar = R.drawable.comm_progressbar;
        public static final int comm_rate_checkbox_selector = R.drawable.comm_rate_checkbox_selector;
        public static final int comm_result_collect_selector = R.drawable.comm_result_collect_selector;
        public static final int comm_result_more_selector = R.drawable.comm_result_more_selector;
        public static final int comm_search_container = R.drawable.comm_search_container;
        public static final int comm_shareauto_btn_collect_selector = R.drawable.comm_shareauto_btn_collect_selector;
        public static final int comm_speach_dialog = R.drawable.comm_speach_dialog;
        public static final int comm_subject_bg_selector = R.drawable.comm_subject_bg_selector;
        public static final int comm_subject_selector = R.drawable.comm_subject_selector;
        public static final int comm_submit_order_checkbox_selector = R.drawable.comm_submit_order_checkbox_selector;
        public static final int exercise_chapter_icon_arrow_selector = R.drawable.exercise_chapter_icon_arrow_selector;
        public static final int setting_down_selector = R.drawable.setting_down_selector;
    }
}
