package com.obbelix.bangbang.network;

import com.android.volley.Response;

/**
 * Hears the parsed answer of an ApiRequest.
 */
public abstract class ParseFinishListener<T> implements Response.Listener<T> {

    public abstract void onParseComplete(T response);

    @Override
    public void onResponse(T response) {
        onParseComplete(response);
    }
}
