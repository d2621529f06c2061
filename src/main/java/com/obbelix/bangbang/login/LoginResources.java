/*
 * Mirrors the R ids used by the login pages into nested classes of plain int constants, so login
 * code refers to LoginResources.Anim, Id, Layout and so on rather than to R. Each field is
 * assigned straight from the R field of the same name; nothing is computed and no state is kept. A
 * resource renamed or removed in R therefore breaks compilation in this class, and the matching
 * constant must be changed with it.
 */
package com.obbelix.bangbang.login;

import com.obbelix.bangbang.R;

/**
 * Resource ids of the login pages, as the login code reads them; each one is the app's own R id.
 */
public final class LoginResources {

    /**
     * Animation ids, each name kept identical to its R.anim field so that a search for either one
     * finds both.
     */
    public static final class Anim {
        public static final int login_back_fragment_anim = R.anim.login_back_fragment_anim;
        public static final int login_back_ic_fragment_in = R.anim.login_back_ic_fragment_in;
        public static final int login_forward_fragment_anim = R.anim.login_forward_fragment_anim;
        public static final int login_fragment_normal_in = R.anim.login_fragment_normal_in;
        public static final int login_fragment_reverse_in = R.anim.login_fragment_reverse_in;
        public static final int login_phoneno_submit_amplify_anim = R.anim.login_phoneno_submit_amplify_anim;
        public static final int login_phoneno_submit_scale_anim = R.anim.login_phoneno_submit_scale_anim;
        public static final int login_shake = R.anim.login_shake;
        public static final int login_verify_expand_alpha_anim = R.anim.login_verify_expand_alpha_anim;
    }

    /**
     * Only these two dimensions are mirrored, so login code that needs any other dimension still
     * has to use R.dimen directly.
     */
    public static final class Dimen {
        public static final int dp20 = R.dimen.dp20;
        public static final int dp25 = R.dimen.dp25;
    }

    /**
     * A single drawable id, copied from R.drawable like the others.
     */
    public static final class Drawable {
        public static final int login_bg = R.drawable.login_bg;
    }

    /**
     * View ids for findViewById on the login layouts; these are plain ints, so looking one up in a
     * layout that lacks that view still returns null.
     */
    public static final class Id {
        public static final int login_back_iv = R.id.login_back_iv;
        public static final int login_enter_submit_prog = R.id.login_enter_submit_prog;
        public static final int login_enter_submit_tv = R.id.login_enter_submit_tv;
        public static final int login_forget_pwd_tv = R.id.login_forget_pwd_tv;
        public static final int login_hint_tv = R.id.login_hint_tv;
        /**
         * Shares its name with Layout.login_loading_view, but this is an R.id value naming a view,
         * and the two ints are generally different.
         */
        public static final int login_loading_view = R.id.login_loading_view;
        public static final int login_phoneno_layout = R.id.login_phoneno_layout;
        public static final int login_progress_loading_img = R.id.login_progress_loading_img;
        public static final int login_pwd_et = R.id.login_pwd_et;
        public static final int login_pwd_layout = R.id.login_pwd_layout;
        public static final int login_pwd_username_layout = R.id.login_pwd_username_layout;
        public static final int login_relogin_other_tv = R.id.login_relogin_other_tv;
        public static final int login_relogin_saved_btn = R.id.login_relogin_saved_btn;
        public static final int login_relogin_text_show = R.id.login_relogin_text_show;
        public static final int login_submit_btn = R.id.login_submit_btn;
        public static final int login_user_protocol_checkbox = R.id.login_user_protocol_checkbox;
        public static final int login_user_protocol_text = R.id.login_user_protocol_text;
        public static final int login_username_et = R.id.login_username_et;
        public static final int login_username_shake_layout = R.id.login_username_shake_layout;
    }

    /**
     * Layout ids for inflating the login pages; login_loading_view here is the R.layout value, not
     * the view id of the same name in Id.
     */
    public static final class Layout {
        public static final int login_loading_view = R.layout.login_loading_view;
        public static final int login_phoneno_fragment = R.layout.login_phoneno_fragment;
        public static final int login_pwd_fragment = R.layout.login_pwd_fragment;
        public static final int login_relogin_fragment = R.layout.login_relogin_fragment;
    }

    /**
     * Mixes login_ strings with comm_ and tips_ strings taken from R.string, so login code can
     * reach all of them through this one class.
     */
    public static final class Strings {
        public static final int comm_error_invalid_phone = R.string.comm_error_invalid_phone;
        public static final int comm_error_register_password = R.string.comm_error_register_password;
        public static final int login_error_invalid_phone_null = R.string.login_error_invalid_phone_null;
        public static final int login_error_password_null = R.string.login_error_password_null;
        public static final int login_hint_setpwd_string = R.string.login_hint_setpwd_string;
        public static final int login_new_pwd_string = R.string.login_new_pwd_string;
        public static final int login_phone_check_protocol_toast = R.string.login_phone_check_protocol_toast;
        public static final int tips_exit_cancel = R.string.tips_exit_cancel;
        public static final int tips_exit_hit = R.string.tips_exit_hit;
        public static final int tips_exit_ok = R.string.tips_exit_ok;
        public static final int tips_exit_stay = R.string.tips_exit_stay;
        public static final int tips_exit_sure = R.string.tips_exit_sure;
        public static final int tips_exit_title = R.string.tips_exit_title;
        public static final int tips_logout_transient_hit = R.string.tips_logout_transient_hit;
    }
}
