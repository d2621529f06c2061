/*
 * Gathers resource ids into nested classes named after Android resource types, so callers write
 * names such as ResManager.drawable.comm_bg_btn instead of reaching into Res. Each field is a
 * public static int copied from the member of the matching Res nested class, mostly under the same
 * name, with a few renamed in mipmap. The fields are not final, so they are not compile-time
 * constants: they can't serve as switch case labels, and any code may reassign them. Java
 * initializes each nested class on its own, so a group reads its values from Res only when one of
 * its fields is first used.
 */
package com.obbelix.bangbang;

import com.obbelix.res.Res;

public class ResManager {
    
    /**
     * Layout ids for shared list items, pull-more and pull-to-load views, the complaint header,
     * the detail popup and the upgrade progress view.
     */
    public static class layout {
        public static int comm_auto_text_view_listitem = Res.layout.comm_auto_text_view_listitem;
        public static int comm_pull_more_expand_view = Res.layout.comm_pull_more_expand_view;
        public static int comm_pull_to_load_footer_layout = Res.layout.comm_pull_to_load_footer_layout;
        public static int comm_complaint_header = Res.layout.comm_complaint_header;
        public static int comp_detail_popup = Res.layout.comp_detail_popup;
        public static int comm_view_upgrade_progress = Res.layout.comm_view_upgrade_progress;
    }
    
    /**
     * Animation ids for a push-in-down page transition, a no-animation transition, and zoom in and
     * zoom out.
     */
    public static class anim {
        public static int page_push_in_down = Res.anim.page_push_in_down;
        public static int page_push_no_ani = Res.anim.page_push_no_ani;
        public static int comm_zoom_in = Res.anim.comm_zoom_in;
        public static int comm_zoom_out = Res.anim.comm_zoom_out;
    }

    /**
     * String ids for collect and cancel-collect messages, no-network toasts, the live title, the
     * nickname hint, camera tips, download progress and the two gender labels.
     */
    public static class string {
        public static int collect_success = Res.string.collect_success;
        public static int convert_centre_no_network_toast = Res.string.convert_centre_no_network_toast;
        public static int comm_active_no_network = Res.string.comm_active_no_network;
        public static int comm_live_title = Res.string.comm_live_title;
        public static int cancel_collect = Res.string.cancel_collect;
        public static int profile_nick_name_hint = Res.string.profile_nick_name_hint;
        public static int tips_open_syscamera_faile = Res.string.tips_open_syscamera_faile;
        public static int tips_user_system_camera = Res.string.tips_user_system_camera;
        public static int update_download_progress = Res.string.update_download_progress;
        public static int male = Res.string.male;
        public static int female = Res.string.female;
    }

    /**
     * Holds a single style id, the popup animation style.
     */
    public static class style {
        public static int AnimationPopup = Res.style.AnimationPopup;
    }
    
    /**
     * View ids used inside shared layouts, such as the pull-to-load progress bar and text, the
     * copy and save clip entries, the popup divider and list item text.
     */
    public static class id {
        public static int comm_collect_titlebar_menu_tv = Res.id.comm_collect_titlebar_menu_tv;
        public static int comp_copy_clip = Res.id.comp_copy_clip;
        public static int comp_save_clip = Res.id.comp_save_clip;
        public static int comp_essay_popup_divider = Res.id.comp_essay_popup_divider;
        public static int item_text1 = Res.id.item_text1; 
        public static int comm_pull_to_load_pb = Res.id.comm_pull_to_load_pb;
        public static int comm_pull_to_load_tv = Res.id.comm_pull_to_load_tv;
        public static int comm_text_1 = Res.id.comm_text_1; 
    }

    /**
     * Color ids, including several selectors; each copies the Res.color member of the same name.
     */
    public static class color {
        public static int white = Res.color.white;
        public static int font_333333 = Res.color.font_333333;
        public static int view_bg_1 = Res.color.view_bg_1;
        public static int black = Res.color.black;
        public static int comm_text_selector = Res.color.comm_text_selector;
        public static int comm_search_selector = Res.color.comm_search_selector;
        public static int comm_subject_color = Res.color.comm_subject_color;
        public static int item_bg_normal_1 = Res.color.item_bg_normal_1;
        public static int comm_search_right_btn = Res.color.comm_search_right_btn;
    }
    
    /**
     * Mipmap image ids; the six update_download entries form a series numbered 1 to 6, matching
     * the six download images.
     */
    public static class mipmap {
        public static int update_download1 = Res.mipmap.update_download1;
        public static int update_download2 = Res.mipmap.update_download2;
        public static int update_download3 = Res.mipmap.update_download3;
        public static int update_download4 = Res.mipmap.update_download4;
        public static int update_download5 = Res.mipmap.update_download5;
        public static int update_download6 = Res.mipmap.update_download6;

        /**
         * Shared placeholder, empty-state, navigation, head, audio and payment icons follow.
         */
        public static int comm_camera_icon = Res.mipmap.comm_camera_icon;
        public static int comm_respage_img_empty = Res.mipmap.comm_respage_img_empty;
        public static int comm_no_picture = Res.mipmap.comm_no_picture;
        public static int comm_btn_display_selected = Res.mipmap.comm_btn_display_selected;
        public static int comm_location_fail = Res.mipmap.comm_location_fail;
        public static int comm_titilebar_back_bg = Res.mipmap.comm_titilebar_back_bg;
        public static int comm_result_more = Res.mipmap.comm_result_more;
        public static int comm_school_icon_arrow = Res.mipmap.comm_school_icon_arrow;
        public static int comm_default_head = Res.mipmap.comm_default_head;
        public static int comm_audio_icon = Res.mipmap.comm_audio_icon;
        public static int comm_back_bg = Res.mipmap.comm_back_bg;
        public static int pay_zhifubao = Res.mipmap.pay_zhifubao;
        public static int pay_wechatpay = Res.mipmap.pay_wechatpay;
        public static int comm_respage_lose_6 = Res.mipmap.comm_respage_lose_6;
        public static int comm_settingpage_regist_user_head_default = Res.mipmap.comm_settingpage_regist_user_head_default;
        public static int comm_pegion_btn = Res.mipmap.comm_pegion_btn;

        /**
         * Icons for comment lists, clearing input, collecting, arrows and the photo selector
         * background.
         */
        public static int comm_detail_comment_nomore = Res.mipmap.comm_detail_comment_nomore;
        public static int comm_icon_clear = Res.mipmap.comm_icon_clear;
        public static int comm_comp_comment_arrow_down = Res.mipmap.comm_comp_comment_arrow_down;
        public static int comm_btn_collect_default = Res.mipmap.comm_btn_collect_default;
        public static int comm_oclock_callta_detail_exer_arrow_down = Res.mipmap.comm_oclock_callta_detail_exer_arrow_down;
        public static int comm_photoselector_default_bg = Res.mipmap.comm_photoselector_default_bg;

        /**
         * This field takes a different name from its source: comm_message_no_picture reads
         * Res.mipmap.comm_no_picture_message.
         */
        public static int comm_message_no_picture = Res.mipmap.comm_no_picture_message;
        /**
         * comm_answer_no_picture reads Res.mipmap.answer_pic_default, so search for that Res name
         * when tracing where this image comes from.
         */
        public static int comm_answer_no_picture = Res.mipmap.answer_pic_default;
    }
    
    /**
     * Drawable ids, mostly selectors, shapes and backgrounds for buttons, inputs, lists, dialogs,
     * checkboxes and the progress bar.
     */
    public static class drawable {

        public static int comm_subject_selector = Res.drawable.comm_subject_selector;
        public static int comm_bg_btn = Res.drawable.comm_bg_btn;
        public static int comm_bg_btn4 = Res.drawable.comm_bg_btn4;
        public static int comm_item_bg1_selector = Res.drawable.comm_item_bg1_selector;
        public static int comm_back_select = Res.drawable.comm_back_select;
        public static int comm_back_selector = Res.drawable.comm_back_selector;
        public static int comm_clear_selector = Res.drawable.comm_clear_selector;
        public static int comm_search_container = Res.drawable.comm_search_container;
        public static int comm_list_divider = Res.drawable.comm_list_divider;
        public static int comm_input_card_bg = Res.drawable.comm_input_card_bg;
        public static int comm_comp_input_card_bg_rounded = Res.drawable.comm_comp_input_card_bg_rounded;
        public static int comm_arrow_pop_bg = Res.drawable.comm_arrow_pop_bg;
        public static int comm_list_item_selector = Res.drawable.comm_list_item_selector;
        public static int exercise_chapter_icon_arrow_selector = Res.drawable.exercise_chapter_icon_arrow_selector;
        public static int comm_exercise_chapter_list_item_selector = Res.drawable.comm_exercise_chapter_list_item_selector;
        public static int comm_submit_order_checkbox_selector = Res.drawable.comm_submit_order_checkbox_selector;
        public static int comm_rate_checkbox_selector = Res.drawable.comm_rate_checkbox_selector;
        public static int comm_bg_loading_dialog = Res.drawable.comm_bg_loading_dialog;
        public static int comm_bg_obbelix_dialog = Res.drawable.comm_bg_obbelix_dialog;
        public static int comm_input_edittext_bg = Res.drawable.comm_input_edittext_bg;
        public static int comm_progressbar = Res.drawable.comm_progressbar;
        public static int comm_subject_bg_selector = Res.drawable.comm_subject_bg_selector;
        public static int comm_collect_titlebar_menu_tv = Res.id.comm_collect_titlebar_menu_tv;
        public static int comm_result_collect_selector = Res.drawable.comm_result_collect_selector;
        public static int comm_guwen_btn_bg_selector = Res.drawable.comm_guwen_btn_bg_selector;
        public static int comm_guwen_icon_arrow_selector = Res.drawable.comm_guwen_icon_arrow_selector;
        public static int comm_list_item_bg_selector = Res.drawable.comm_list_item_bg_selector;
        public static int comm_oclock_publish_send_btn_selector = Res.drawable.comm_oclock_publish_send_btn_selector;
        public static int comm_oclock_publish_send_tag_shape = Res.drawable.comm_oclock_publish_send_tag_shape;
        public static int comm_oclock_publish_send_tag_bg_shape = Res.drawable.comm_oclock_publish_send_tag_bg_shape;
        public static int comm_result_more_selector = Res.drawable.comm_result_more_selector;
        public static int comm_pic_dialog_topiv_shape = Res.drawable.comm_pic_dialog_topiv_shape;
        public static int comm_speach_dialog = Res.drawable.comm_speach_dialog;
        public static int comm_comp_comemnt_list_icon_arrow_selector = Res.drawable.comm_comp_comemnt_list_icon_arrow_selector;
        public static int comm_shareauto_btn_collect_selector = Res.drawable.comm_shareauto_btn_collect_selector;
        public static int comm_photoselector_broken_image_bg = Res.drawable.comm_photoselector_broken_image_bg;
        public static int setting_down_selector = Res.drawable.setting_down_selector;
        public static int comm_his_share_selector = Res.drawable.comm_his_share_selector;
     }
   
}
