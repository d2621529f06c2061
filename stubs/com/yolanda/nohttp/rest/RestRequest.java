/*
 * Each request goes to the network: no answer is read from or stored in a cache, whereas NoHttp
 * can serve an answer from its cache as the request's cache mode sets.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.n;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): a request whose answer body a
 * subclass turns into its result.
 */
public abstract class RestRequest<T> extends BasicRequest {

    private n uploadListener;
    private int what;

    protected RestRequest(String url, RequestMethod method) {
        super(url, method);
    }

    public void setUploadListener(n listener) {
        this.uploadListener = listener;
    }

    /** Turns the body of a successful answer into the result. */
    protected abstract T parseResponse(byte[] body) throws Exception;

    @Override
    protected void onUploadProgress(final int progress) {
        final n listener = uploadListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled()) {
                        listener.onProgress(what, progress);
                    }
                }
            });
        }
    }

    /** Runs the exchange on the calling (worker) thread and hands each step to listener. */
    void execute(final int what, final e<T> listener) {
        this.what = what;
        if (isCanceled()) {
            deliverCancel();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    listener.onStart(what);
                }
            }
        });
        try {
            checkFiles();
        } catch (final FileNotFoundException fileError) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled() && uploadListener != null) {
                        uploadListener.onError(what, fileError);
                    }
                    finish(what, listener);
                }
            });
            return;
        }
        T result = null;
        Exception error = null;
        try {
            HttpURLConnection connection = connect();
            byte[] body;
            try {
                body = readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
            try {
                result = parseResponse(body);
            } catch (Exception parseFailure) {
                error = new com.yolanda.nohttp.error.ParseError(parseFailure.toString(), parseFailure);
            }
        } catch (Exception exchangeFailure) {
            error = toError(exchangeFailure);
        }
        final l<T> response = new l<T>(result, error);
        post(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    deliverCancel();
                    return;
                }
                if (response.c() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                finish(what, listener);
            }
        });
    }

    private void finish(int what, e<T> listener) {
        if (!isCanceled()) {
            listener.onFinish(what);
        }
    }

    private void deliverCancel() {
        if (uploadListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    uploadListener.onCancel(what);
                }
            });
        }
    }
}
