package com.obbelix.bangbang.kefu.ui;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.model.KefuQuestionBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * The answer of the chat init call: the page's chat user, its categories and the service phone.
 * It is kept for the next opening, shown, and the chat client is started on the page's handler.
 */
final class EmchatInitListener extends ApiRequest.Callback<KefuQuestionBean> {

    private final WeakReference<KefuMainFragment> fragmentRef;

    EmchatInitListener(KefuMainFragment fragment) {
        fragmentRef = new WeakReference<KefuMainFragment>(fragment);
    }

    @Override
    public void onSuccess(KefuQuestionBean result, int statusCode) {
        KefuChatManager.getInstance().setCachedQuestion(result);
        KefuMainFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            fragment.initData();
            fragment.handler.sendEmptyMessage(KefuMainFragment.MSG_INIT_CHAT_SDK);
        }
    }

    @Override
    public void onFailure(String msg, int statusCode) {
        KefuMainFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.convert_centre_no_network_toast));
        }
    }
}
