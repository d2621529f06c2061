// Stand-in for the Weibo posting API: the service is not rebuilt, so every post is refused.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo posting is not available"));
    }

    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo posting is not available"));
    }
}
