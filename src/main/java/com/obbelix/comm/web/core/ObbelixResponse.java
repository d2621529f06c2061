/*
 * Adapts the library's per-request callbacks, which carry a what code, to four abstract callbacks
 * without it, and drops the code on the way. Failures are classified into a localized message and
 * a numeric error type. Each failure is logged and recorded as an app_exception user event that
 * carries the URL stored by setUrl. Only then is onExcepetion invoked. getResponseClass reads the
 * concrete generic argument through reflection.
 */
package com.obbelix.comm.web.core;

import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.R;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.e;
import com.yolanda.nohttp.rest.l;

import java.lang.reflect.ParameterizedType;
import java.net.ProtocolException;

public abstract class ObbelixResponse<T> implements e<T> {
    /**
     * Stays null unless setUrl is called, and is then recorded as null in failure events.
     */
    private String mUrl;
    /**
     * 返回数据的实体的类型
     */
    public Class<T> getResponseClass() {
        // This only works when a subclass extends this class with a concrete type, e.g. new
        // ObbelixResponse<User>(){}. Otherwise a cast throws ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        // Takes the first type argument, so for ObbelixResponse<User> this returns User.class.
        return (Class) type.getActualTypeArguments()[0];
    }

    @Override
    public void onStart(int what) {
        onStart();
    }

    @Override
    public void onSucceed(int what, l<T> response) {
        onResponse(response.b());
    }

    @Override
    public void onFailed(int what, l<T> response) {
        Exception e = response.c();
        // 0 remains the error type for any exception not matched by the checks below.
        int errorType = 0;
        String errorMessage;
        // The checks run in this order, so an exception that is an instance of several listed
        // types gets the code of the first match.
        if (e instanceof NetworkError) {
            errorMessage = APPUtil.getString(R.string.error_obbelix);
            errorType = 1;
        } else if (e instanceof TimeoutError) {
            errorMessage = APPUtil.getString(R.string.error_request_timeout);
            errorType = 9;
        } else if (e instanceof UnKnownHostError) {
            errorMessage = APPUtil.getString(R.string.error_request_unknown_host_error);
            errorType = 5;
        } else if (e instanceof URLError) {
            errorMessage = APPUtil.getString(R.string.error_request_url_error);
            errorType = 6;
        } else if (e instanceof NotFoundCacheError) {
            errorMessage = APPUtil.getString(R.string.error_request_not_found_cache_error);
            errorType = 11;
        } else if (e instanceof ProtocolException) {
            errorMessage = APPUtil.getString(R.string.error_request_protocol_exception);
            errorType = 4;
        } else if (e instanceof ParseError) {
            errorMessage = APPUtil.getString(R.string.error_response_data);
            errorType = 7;
        } else if (e instanceof ServerError) {
            errorMessage = APPUtil.getString(R.string.error_request_error_server);
            errorType = 3;
        } else {
            // Unmatched exceptions get a generic network message while errorType stays 0.
            errorMessage = APPUtil.getString(R.string.error_network);
        }
        // 打印了异常，将异常信息打印到日志中
        BBLog.e("obbelix_req", "错误：" + e.getMessage());
        // 记录异常事件
        UserEvent event = new UserEvent("app_exception");
        // Records whatever setUrl last stored for this instance.
        event.addEventArgs("url",mUrl);
        event.addEventArgs("error_code", String.valueOf(errorType));
        UserEventHandler.addEvent(event);

        // The subclass sees only the localized message; the numeric errorType goes only into the
        // recorded event.
        onExcepetion(errorMessage);
    }

    @Override
    public void onFinish(int what) {
        onFinish();
    }

    public abstract void onExcepetion(String des);

    public abstract void onResponse(T response);

    public abstract void onFinish();

    public abstract void onStart();

    /**
     * 设置接口的url
     * @param url url
     */
    public void setUrl(String url){
        this.mUrl = url;
    }

}
