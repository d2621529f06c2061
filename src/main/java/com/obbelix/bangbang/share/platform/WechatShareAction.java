/*
 * Sends a web page link to WeChat through the WeChat SDK, with a thumbnail taken from a remote
 * image, a local file, or none. execute only parks the request in ShareManager's pending slot.
 * launch reads it back and reports WechatClientNotExistException to its listener if WeChat is
 * missing or unsupported; otherwise it loads the image and calls shareWebpage. shareWebpage builds
 * the message from the stored ShareContent, shrinks the thumbnail to a 120 by 120 PNG, and picks
 * the session or timeline scene from isTimelineScene, which subclasses override.
 */
package com.obbelix.bangbang.share.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obbelix.bangbang.share.exception.WechatClientNotExistException;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WechatShareAction extends ShareAction {

    /**
     * Set in launch and read later in shareWebpage, possibly from the image-loading callback; a
     * second launch overwrites it.
     */
    private ShareContent shareContent;
    private IWXAPI wxApi;

    /**
     * Pending request captured at launch, used only for the error callback inside launch.
     */
    private ShareRequest request;

    public WechatShareAction(Context c) {
        super(c);

        // Creates and registers the SDK API once per action instance, using the same app id for
        // both calls.
        wxApi = WXAPIFactory.createWXAPI(c, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Session scene by default; WechatTimelineShareAction overrides this to post to the timeline.
     */
    protected boolean isTimelineScene() {
        return false;
    }

    /**
     * Appends the current millis to the type, so a millis of 12345 gives "webpage12345"; a null
     * type gives the millis alone.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }

    /**
     * Reads the shareContent field, so launch must set it first. On success both the passed bitmap
     * and its scaled copy end up recycled, so callers must not reuse thumb.
     */
    private void shareWebpage(Bitmap thumb) {

        // webpage
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();

        WXMediaMessage msgX = new WXMediaMessage(webpage);
        msgX.title = shareContent.getTitle();
        msgX.description = shareContent.getDescription();

        if (thumb != null) {
            try {
                Bitmap resizedThumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                // createScaledBitmap can return the same object when the size already matches, so
                // only a distinct original is recycled here; the result is recycled in
                // bitmapToBytes.
                if (!thumb.equals(resizedThumb)) {
                    thumb.recycle();
                }
                msgX.thumbData = bitmapToBytes(resizedThumb, true);
                // Thumbnails over 32 KB (32768 bytes) are dropped, and the message is sent without
                // one.
                if (msgX.thumbData.length > 32 * 1024) {
                    msgX.thumbData = null;
                }
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("webpage");
        req.message = msgX;
        // The subclass picks the scene: session for WechatSessionShareAction, timeline for
        // WechatTimelineShareAction.
        req.scene = isTimelineScene() ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect. If isRecycle is
     * true, it recycles the bitmap before returning, so the caller must not use the bitmap
     * afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isRecycle) {
            bitmap.recycle();
        }

        byte[] bytesOfByteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        return bytesOfByteArray;
    }

    @Override
    public void execute(ShareRequest r) {
        // WeChat keeps the request in the pending slot, unlike QQ, and launch reads it back from
        // there.
        ShareManager.getInstance().setPendingRequest(r);
    }

    @Override
    public void launch(ShareContent content) {
        // Takes the latest pending request rather than a passed one, so execute must precede
        // launch, and a later execute replaces the request.
        request = ShareManager.getInstance().getPendingRequest();

        // The client check runs before the null-content check, so a missing client is reported
        // even for null content, with a source code of -1.
        if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
            if (request.getListener() != null) {
                request.getListener().onError(request.getAction(), -1,
                                              new WechatClientNotExistException());
            }
            return;
        }

        // Null content sends nothing and notifies no listener.
        if (content == null)
            return;

        shareContent = content;

        // A remote image URL takes precedence over a local path; when neither is set, nothing is
        // sent.
        if (StringUtil.isNotBlank(shareContent.getImageUrl())) {
            ObbelixImageLoader.getInstance(ObbelixApplication.getInstance()).loadImage(
                    content.getImageUrl(),
                    new ObbelixImageLoader.ObbelixImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // A null bitmap on completion sends nothing, while a load failure
                            // shares without a thumbnail.
                            if (loadedImage != null) {
                                shareWebpage(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            super.onLoadingFailed(imageUri, view);
                            shareWebpage(null);
                        }
                    });
        } else if (StringUtil.isNotBlank(shareContent.getLocalPath())) {
            // A missing file shows a toast with the path and still shares without a thumbnail.
            if (!new File(shareContent.getLocalPath()).exists()) {
                APPUtil.showToast("文件不存在 path = " + shareContent.getLocalPath());
                shareWebpage(null);
            } else {
                // decodeFile returns null for a file it cannot decode, which shareWebpage treats
                // as no thumbnail.
                Bitmap bmp = BitmapFactory.decodeFile(shareContent.getLocalPath());
                shareWebpage(bmp);
            }
        }
    }

}
