package com.obbelix.bangbang.net;

import com.android.volley.Response;

/**
 * Hears an ApiRequest's answer (onResponse) or its error (onErrorResponse).
 */
public interface HttpCallback<T> extends Response.Listener<T>, Response.ErrorListener {
}
