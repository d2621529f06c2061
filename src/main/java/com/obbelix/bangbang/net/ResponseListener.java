package com.obbelix.bangbang.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hears an ApiRequest on the main thread: onStart when it is queued, then its answer or its
 * error (onErrorResponse, which hands on to onError unless overridden).
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {

    default void onStart() {
    }

    @Override
    default void onErrorResponse(VolleyError error) {
        onError(error);
    }

    default void onError(VolleyError error) {
    }
}
