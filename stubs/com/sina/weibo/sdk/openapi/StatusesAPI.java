// Stand-in for the Weibo posting API: no Weibo service, so a post with a valid token is answered with
// the status it creates, as Weibo answers it.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusesAPI {

    private static long lastStatusId;

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        // The bitmap, lat and lon are dropped, so the answer has no picture, unlike Weibo's
        // upload.
        post(content, null, listener);
    }

    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        post(content, imageUrl, listener);
    }

    private void post(String content, String imageUrl, RequestListener listener) {
        // The listener is answered on the calling thread, where the SDK calls back after its
        // network request.
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException("invalid_access_token"));
            return;
        }
        try {
            JSONObject status = new JSONObject();
            status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
            status.put("id", ++lastStatusId);
            status.put("text", content);
            status.putOpt("original_pic", imageUrl);
            listener.onComplete(status.toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
