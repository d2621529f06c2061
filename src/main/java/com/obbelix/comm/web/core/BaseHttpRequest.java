package com.obbelix.comm.web.core;

import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.RestRequest;
import com.yolanda.nohttp.rest.e;

/**
 * A request of the app together with the listener that its outcome goes to.
 */
public abstract class BaseHttpRequest<T> extends RestRequest<T> {

    private final e<T> responseListener;

    protected BaseHttpRequest(String url, RequestMethod method, e<T> responseListener) {
        super(url, method);
        this.responseListener = responseListener;
    }

    public e<T> getResponseListener() {
        return responseListener;
    }
}
