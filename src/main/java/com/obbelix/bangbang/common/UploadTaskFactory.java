package com.obbelix.bangbang.common;

import com.obbelix.bangbang.model.UploadImageTask;

import java.util.Map;

/**
 * Makes the picture upload tasks that the camera, live and invoke screens queue.
 */
public class UploadTaskFactory {
    /** The task type of a picture added to a live session, as PublishHelper makes them. */
    private static final int TYPE_LIVE_IMAGE = 2;

    /**
     * A new task id: the date, a random UUID and ".png".
     */
    public static String createTaskId() {
        return com.obbelix.bangbang.comm.model.UploadImageTask.createTaskId();
    }

    // A new task id under the names that other screens use.
    public static String getUploadHost() {
        return createTaskId();
    }

    public static String getDefault() {
        return createTaskId();
    }

    /**
     * A task that uploads the picture to the callback address with the parameters.
     */
    public static UploadImageTask createTask(String taskId, String uid, String imagePath, String callbackUrl,
                                             Map<String, String> params) {
        return new UploadImageTask(uid, taskId, imagePath, callbackUrl, null, params);
    }

    /**
     * A task for a picture added to a live session; the upload manager knows its address.
     */
    public static com.obbelix.bangbang.comm.model.UploadImageTask create(String taskId, String uid, String imagePath,
                                                                        String uploadUrl, Map<String, String> params) {
        return new com.obbelix.bangbang.comm.model.UploadImageTask(uid, taskId, imagePath, TYPE_LIVE_IMAGE, params);
    }
}
