/*
 * Volley request that POSTs its params as a form, or as a multipart body when a FilePart is given,
 * and turns the answer into clazz. parseNetworkResponse runs on a Volley worker thread: it
 * decrypts the body through ObbelixEncryptHandler, stores statusCode and msg in volatile fields,
 * then parses the result. deliverResponse uses those fields, and the fromCache flag kept by
 * addMarker, to choose which listener call to make. The listener serves as the error listener only
 * when it implements Response.ErrorListener, and setRequestQueue gives start-aware listeners a
 * call as the request is queued. The nested listener classes adapt Volley's two callbacks to the
 * shapes that callers use.
 */
package com.obbelix.bangbang.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.http.ObbelixRequestListener;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request to the app's server: params go as a form (POST), the JSON answer becomes
 * clazz with its @ObbelixDecrypt fields decoded. Its statusCode (0 is success) and msg are read
 * for the listeners that take them. With a file part the form goes as multipart/form-data.
 */
public class ApiRequest<T> extends Request<T> {

    /**
     * Never null: a null map is replaced with an empty one, so getBody and getParams work without
     * checks.
     */
    private final Map<String, String> params;
    private final Class<T> clazz;
    private final Response.Listener<? super T> listener;
    /**
     * Volatile because Volley's cache and network threads write it while deliverResponse reads it
     * on the delivery thread.
     */
    private volatile boolean fromCache;
    /**
     * Written in parseNetworkResponse before Response.success returns, then read in
     * deliverResponse; a statusCode of 0 means success.
     */
    private volatile int statusCode;
    private volatile String msg;
    /**
     * Not final because the third constructor sets it after delegating to this(...).
     */
    private FilePart filePart;
    /**
     * Chosen once per request; the Content-Type header and every delimiter in getBody both read
     * this field, so they always agree.
     */
    private final String boundary = "ApiRequest" + System.nanoTime();

    public ApiRequest(String url, Map<String, String> params, Class<T> clazz,
            Response.Listener<? super T> listener) {
        // A listener that is not also an ErrorListener leaves Volley with a null error listener,
        // so errors reach no callback.
        super(Method.POST, url, listener instanceof Response.ErrorListener
                ? (Response.ErrorListener) listener : null);
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * Same as a POST with no params: the body is an empty form.
     */
    public ApiRequest(String url, Class<T> clazz, Response.Listener<? super T> listener) {
        this(url, null, clazz, listener);
    }

    /** A null filePart sends the plain form. */
    public ApiRequest(String url, Map<String, String> params, FilePart filePart, Class<T> clazz,
            Response.Listener<? super T> listener) {
        this(url, params, clazz, listener);
        this.filePart = filePart;
    }

    @Override
    public String getBodyContentType() {
        // Without a file part, Volley's default form content type is used.
        return filePart == null ? super.getBodyContentType()
                : "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no file, Volley's default body, built from getParams, is sent.
        if (filePart == null) {
            return super.getBody();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each param becomes one part. For example, {a=1} with boundary B writes "--B", the
            // Content-Disposition line with name="a", a blank line, "1" and a CRLF.
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
            // Only the last path segment is sent as the filename, so "/x/y/pic.jpg" gives
            // filename="pic.jpg".
            File file = new File(filePart.path);
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + filePart.name
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + filePart.contentType
                    + "\r\n");
            // Each header entry must hold at least a name and a value, read as header[0] and
            // header[1].
            if (filePart.headers != null) {
                for (String[] header : filePart.headers) {
                    write(out, header[0] + ": " + header[1] + "\r\n");
                }
            }
            // The blank line ends the part's headers; the file bytes follow.
            write(out, "\r\n");
            // The whole file is copied into memory in 8192-byte chunks before the body is
            // returned.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // The closing delimiter ends with "--", which tells the server that no part follows.
            write(out, "\r\n--" + boundary + "--\r\n");
            return out.toByteArray();
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a read failure is wrapped in one, with
            // the file's path in the message.
            throw new AuthFailureError("file part unreadable: " + filePart.path, e);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every text piece, including param values and the file name, is encoded as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /** Volley calls this as the request is queued, on the caller's thread. */
    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // The top-level ResponseListener type named in full here is a different type from the
        // nested ResponseListener below, which deliverResponse uses by its simple name.
        if (listener instanceof com.obbelix.bangbang.net.ResponseListener) {
            ((com.obbelix.bangbang.net.ResponseListener<?>) listener).onStart();
        } else if (listener instanceof ObbelixRequestListener) {
            ((ObbelixRequestListener) listener).onPreExecute();
        }
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public void addMarker(String tag) {
        // Volley adds "cache-hit" when it answers from its cache and "network-queue-take" when a
        // network thread takes the request; whichever marker came last sets fromCache.
        if ("cache-hit".equals(tag)) {
            fromCache = true;
        } else if ("network-queue-take".equals(tag)) {
            fromCache = false;
        }
        super.addMarker(tag);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the response headers, and UTF-8 when they name none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Decryption is given clazz, so it can decode that type's marked fields before
            // anything is parsed.
            String json = ObbelixEncryptHandler.decryptJson(body, clazz);
            JSONObject envelope = JSON.parseObject(json);
            // getIntValue yields 0 when statusCode is absent, so such an answer counts as success.
            statusCode = envelope.getIntValue("statusCode");
            msg = envelope.getString("msg");
            // The decrypted JSON is parsed a second time, this time into clazz, for the result.
            T result = JsonParser.getInstance().fromJson(json, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // For example, statusCode 1003 with a Callback gives onFailure(msg, 1003) and drops the
        // result. With statusCode 0 a Callback falls through to onResponse and so to
        // onSuccess(result, 0). An OnResultListener gets onSuccess whatever the statusCode.
        if (listener instanceof Callback && statusCode != 0) {
            ((Callback<?>) listener).onFailure(msg, statusCode);
        } else if (listener instanceof ResponseListener) {
            ((ResponseListener<? super T>) listener).onResponse(response, fromCache);
        } else {
            listener.onResponse(response);
        }
    }

    private static int statusOf(VolleyError error) {
        // The value is -1 when the error carries no HTTP response, and the HTTP status code
        // otherwise.
        return error.networkResponse == null ? -1 : error.networkResponse.statusCode;
    }

    /** Hears the answer, or any error (as onErrorResponse(Exception)). */
    public abstract static class Listener<T> implements Response.Listener<T>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The cast selects the Exception overload; without it the call would resolve to this
            // same method and recurse.
            onErrorResponse((Exception) error);
        }

        /**
         * Does nothing unless a subclass overrides it.
         */
        public void onErrorResponse(Exception error) {
        }
    }

    /**
     * onSuccess for an answer with statusCode 0; onFailure with the server's msg and statusCode
     * otherwise, or with the error and its HTTP status (-1 without one).
     */
    public abstract static class Callback<T> implements Response.Listener<T>, Response.ErrorListener {

        public abstract void onSuccess(T result, int statusCode);

        public abstract void onFailure(String msg, int statusCode);

        @Override
        public void onResponse(T result) {
            // The status is 0 because ApiRequest only calls onResponse on a Callback after reading
            // a statusCode of 0.
            onSuccess(result, 0);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error passes Volley's error message, which may be null, together with the
            // HTTP status or -1.
            onFailure(error.getMessage(), statusOf(error));
        }
    }

    /** Hears the answer, or the error. */
    public abstract static class OnResultListener<T> implements Response.Listener<T>, Response.ErrorListener {

        public abstract void onSuccess(T result);

        public abstract void onFail(VolleyError error);

        @Override
        public void onResponse(T result) {
            onSuccess(result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onFail(error);
        }
    }

    /** Hears the answer and whether it came from Volley's cache, or the error. */
    public abstract static class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {

        public abstract void onResponse(T response, boolean isFromCache);

        @Override
        public void onResponse(T response) {
            // Reports false for isFromCache when called directly; ApiRequest itself calls the
            // two-argument form, passing fromCache.
            onResponse(response, false);
        }

        /**
         * Errors are ignored unless a subclass overrides this.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /** A file sent with the form: its field name, path, content type and any extra part headers. */
    public static class FilePart {
        /**
         * The fields are package-private and are read only by getBody.
         */
        final String name;
        final String path;
        final String contentType;
        final String[][] headers;

        /**
         * headers may be null, in which case no extra part headers are written.
         */
        public FilePart(String name, String path, String contentType, String[][] headers) {
            this.name = name;
            this.path = path;
            this.contentType = contentType;
            this.headers = headers;
        }
    }
}
