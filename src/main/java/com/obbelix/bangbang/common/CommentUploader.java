/*
 * Builds an upload for a share comment's picture and queues it on the shared request queue, then
 * turns the server's answer into one of two broadcasts keyed by the comment's aid. A task made by
 * createTask carries the target url, the form fields and the picture path, and submit reads them
 * back when it builds the request. On success the comment's cache entry is removed before the
 * success broadcast goes out; every other outcome goes through fail.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.data.cache.CommentCacheManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ObbelixApplication;

import java.util.Map;
import java.util.UUID;

/**
 * Sends a share comment with a picture: the picture goes with the comment's fields in one upload,
 * and the outcome is broadcast with the comment's local aid ("share_comment_upload_success"), or
 * with that aid and whether the network failed ("share_comment_upload_faile").
 */
public class CommentUploader {

    public static final String AID_KEY = "comment_aid";
    public static final String FAILE_KEY = "comment_network_error";

    /** A local id for a comment that the server hasn't numbered yet. */
    public static String generateAid() {
        // Each call gives a fresh random UUID behind the "local_" prefix.
        return "local_" + UUID.randomUUID().toString();
    }

    public static UploadImageTask createTask(String aid, String uid, String imagePath, String url,
            Map<String, String> params) {
        // The uid comes before the aid here, the reverse of this method's parameters, and the
        // argument after url is passed as null.
        return new UploadImageTask(uid, aid, imagePath, url, null, params);
    }

    public static void submit(final UploadImageTask task) {
        // The application context outlives any screen, so the broadcasts can still be sent after
        // the calling Activity has closed.
        final Context context = ObbelixApplication.getInstance();
        // The picture is sent as the form part named "file", typed as JPEG.
        ApiRequest.FilePart picture = new ApiRequest.FilePart("file", task.getImagePath(), "image/jpeg", null);
        ApiRequest<BBObject> request = new ApiRequest<BBObject>(task.getCallbackUrl(), task.getParams(), picture,
                BBObject.class, new ApiRequest.Listener<BBObject>() {
            @Override
            public void onResponse(BBObject response) {
                // A null response or one not marked as a success is reported as a failure with
                // networkError false.
                if (response != null && response.isSuccess()) {
                    CommentCacheManager.getInstance().remove(task.getTaskId());
                    Intent success = new Intent("com.obbelix.bangbang.broadcast.share_comment_upload_success");
                    success.putExtra(AID_KEY, task.getTaskId());
                    context.sendBroadcast(success);
                } else {
                    fail(context, task.getTaskId(), false);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                // Only NetworkError and TimeoutError count as network failures; any other error,
                // such as a server error reply, reports false.
                fail(context, task.getTaskId(), error instanceof NetworkError || error instanceof TimeoutError);
            }
        });
        // submit returns at once; its outcome reaches the app only through the two broadcasts.
        RequestManager.getInstance(context).addRequest(request);
    }

    private static void fail(Context context, String aid, boolean networkError) {
        Intent failure = new Intent("com.obbelix.bangbang.broadcast.share_comment_upload_faile");
        failure.putExtra(AID_KEY, aid);
        failure.putExtra(FAILE_KEY, networkError);
        context.sendBroadcast(failure);
    }
}
