package com.obbelix.bangbang.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hears an ApiRequest: onPreExecute as it is queued, then onSuccess with the answer or onFailure
 * with the error's message.
 */
public abstract class ObbelixRequestListener implements Response.Listener<Object>, Response.ErrorListener {

    public abstract void onPreExecute();

    public abstract void onSuccess(Object result);

    public abstract void onFailure(String failureCase);

    @Override
    public void onResponse(Object result) {
        onSuccess(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onFailure(error.getMessage());
    }
}
