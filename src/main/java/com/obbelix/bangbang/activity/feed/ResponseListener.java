package com.obbelix.bangbang.activity.feed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.util.ToastUtil;

/**
 * Hears a share screen's request: handleResponse gets the answer and reportError the failure,
 * each first closing the screen's loading dialog (when the context is the screen); a failure also
 * says that the network let it down.
 */
abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {

    private final Context context;

    ResponseListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onResponse(T response) {
        handleResponse(response);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        reportError(error);
    }

    public void handleResponse(T response) {
        hideLoading();
    }

    public void reportError(VolleyError error) {
        hideLoading();
        ToastUtil.showToast(context, "网络不给力，请稍后再试");
    }

    private void hideLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoadingDialog();
        }
    }
}
