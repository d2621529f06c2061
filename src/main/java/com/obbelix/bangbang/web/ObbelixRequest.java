/*
 * Builds a request to the app's server on top of BaseHttpRequest. The constructors set the URL,
 * method and response and add every parameter; the upload constructor also adds each file.
 * parseResponse turns the body back into an object of the response's class.
 */
package com.obbelix.bangbang.web;

import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.core.BaseHttpRequest;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.comm.web.core.ObbelixUploadResponse;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;
import java.util.Map;

/**
 * A request to the app's server. The JSON answer becomes the response's class, its
 * @ObbelixDecrypt fields decoded first (ObbelixEncryptHandler).
 */
public class ObbelixRequest<T> extends BaseHttpRequest<T> {

    /**
     * Kept so that parseResponse can ask it which class to build the answer as.
     */
    private final ObbelixResponse<T> response;

    public ObbelixRequest(String url, RequestMethod method, Map<String, String> params,
            ObbelixResponse<T> response) {
        super(url, method, response);
        this.response = response;
        // The response is told the URL it answers.
        response.setUrl(url);
        // A null map adds no parameters.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                add(param.getKey(), param.getValue());
            }
        }
    }

    public ObbelixRequest(String url, Map<String, String> params, ObbelixResponse<T> response) {
        // Without an explicit method, the request is a POST.
        this(url, RequestMethod.POST, params, response);
    }

    /** Sends each file of files (form name to file path) in a multipart POST. */
    public ObbelixRequest(String url, Map<String, String> params, Map<String, String> files,
            ObbelixUploadResponse<T> response) {
        // Delegating first sets the URL and adds the parameters; only then are the upload listener
        // and files added.
        this(url, RequestMethod.POST, params, response);
        setUploadListener(response);
        // A null files map sends the parameters only.
        if (files != null) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                addFile(file.getKey(), new File(file.getValue()));
            }
        }
    }

    @Override
    protected T parseResponse(byte[] body) throws Exception {
        Class<T> clazz = response.getResponseClass();
        // The body is read as UTF-8 text, and the @ObbelixDecrypt fields of clazz are decoded
        // before mapping. For example, a field holding Base64 of {"a":1} becomes that JSON object
        // unless its mode is true.
        String json = ObbelixEncryptHandler.decryptJson(new String(body, "UTF-8"), clazz);
        return JSONToBeanHandler.fromJsonString(json, clazz);
    }
}
