package com.obbelix.bangbang.http;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.net.ResponseListener;

/**
 * Hears an ApiRequest in three steps: before it is sent, its answer, and its failure with the
 * error's message.
 */
public abstract class ObbelixRequestListener implements ResponseListener<Object> {

    public abstract void onPreExecute();

    public abstract void onSuccess(Object result);

    public abstract void onFailure(String failureCase);

    @Override
    public void onStart() {
        onPreExecute();
    }

    @Override
    public void onResponse(Object response) {
        onSuccess(response);
    }

    @Override
    public void onError(VolleyError error) {
        onFailure(error.getMessage());
    }
}
