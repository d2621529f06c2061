package com.obbelix.bangbang.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hears a data request: onSuccess with the answer or onFail with the error, then onComplete
 * either way. Pages override the steps they need.
 */
public abstract class LoadDataHandler<T> implements Response.Listener<T>, Response.ErrorListener {
    private static final String TAG = "LoadDataHandler";

    public void onSuccess(T response) {
    }

    public void onFail(VolleyError error) {
        Log.w(TAG, "request failed: " + error);
    }

    public void onComplete() {
    }

    @Override
    public final void onResponse(T response) {
        onSuccess(response);
        onComplete();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        onFail(error);
        onComplete();
    }
}
