/*
 * Manages the app's storage folders under obbelix (cache, images, audio, logs, events) and builds
 * file paths for cropped, camera and live-drawing images. deleteCache clears the cache, images and
 * audio folders, then wipes the upload-task records together with their draft entries.
 * getCacheSize reports the combined byte size of the same three folders. Folders come from the
 * inherited getStorageDir, which may return null; the clean, size and path-building methods treat
 * null as nothing to do or return null.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;

import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.BaseStoreUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CacheStoreUtil extends BaseStoreUtil {

    public static boolean deleteCache(Context context) throws Exception {

        // Each folder is cleaned independently: a failure is logged and turns the result false but
        // stops neither the remaining folders nor the database cleanup, so false means at least
        // one folder was not fully emptied.
        boolean flag = true;
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            try {
                // cleanDirectory deletes the folder's contents and keeps the folder itself.
                FileUtils.cleanDirectory(cacheDir);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                flag = false;
            }
        }

        File imgDir = getImagesDir(context);
        if (imgDir != null) {
            try {
                FileUtils.cleanDirectory(imgDir);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                flag = false;
            }
        }

        File recoderDir = getStorageDir(context, "/obbelix/audio", true);
		if (recoderDir != null) {
			try {
				FileUtils.cleanDirectory(recoderDir);
			} catch (Exception e) {
                BBLog.w("obbelix", e);
                flag = false;
            }
		}

        // 遍历所有的上传任务数据
        List<UploadImageTask> uploads = UploadTaskDBHelper.getInstance()
                .getAllData();
        // The task list is read before deleteAll below because the task ids are needed to remove
        // the matching draft entries; reversing the order would leave those drafts behind.
        if (uploads != null) {
            for (UploadImageTask upload : uploads) {
                // 删除草稿箱中的数据
                FeedDBHelper.getInstance().delete(upload.getTaskId());
            }

        }

        // 清除上次封面图片的url
        PrefsMgr.putString("common_prefs",
                "new_cover_image_url", null);
        UploadTaskDBHelper.getInstance().deleteAll();
        return flag;
    }

    public static File getLogsDir(Context context) {
        return getStorageDir(context, "/obbelix/logs", false);
    }

	public static File getImagesDir(Context context) {
		return getStorageDir(context, "/obbelix/images", false);
	}

	public static File getCacheDir(Context context) {
		return getStorageDir(context, "/obbelix/cache", false);
	}

    /**
     * Sums sizes in bytes, and a null folder adds 0. For example, 2,000,000 bytes of cache,
     * 500,000 of images and no audio folder give 2,500,000.
     */
    public static long getCacheSize(Context context) throws Exception {
        long size = 0;
        File cacheDir = getCacheDir(context);
        File imgDir = getImagesDir(context);
        File recoderDir = getStorageDir(context, "/obbelix/audio", false);
        if (cacheDir != null) {
            size += FileUtils.sizeOfDirectory(cacheDir);
        }
        if (imgDir != null) {
            size += FileUtils.sizeOfDirectory(imgDir);
        }
        if (recoderDir != null) {
            size += FileUtils.sizeOfDirectory(recoderDir);
        }
        return size;
    }

    /**
     * Names the file u- plus a new task id inside the images folder, creating it if absent and
     * reusing it if present. Returns null if the folder is missing, creation fails or
     * isAvailableFile rejects the file.
     */
    public static File getCropPicPath(Context context) {
        File filePic = null;
        File crop = getImagesDir(context);
        if (crop != null) {

            StringBuffer pathSB = new StringBuffer();
            pathSB.append("u-").append(UploadImageTask.createTaskId());

            File newPic = new File(crop, pathSB.toString());
            if (!newPic.exists()) {
                try {
                    if (!newPic.createNewFile()) {
                        return filePic;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return filePic;
                }
            }

            if (BaseStoreUtil.isAvailableFile(newPic)) {
                filePic = newPic;
            }
        }

        return filePic;
    }

	public static String getCameraPicPath(Context context) {
		File tempFile = getStorageDir(context, "/obbelix/images", true);

        if (null == tempFile) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Only builds the path; no file is created. Names look like camera_pic_temp<millis>.png,
        // so two calls in the same millisecond return the same path.
        sb.append(tempFile.getAbsolutePath()).append("/").append("camera_pic_temp")
                .append(System.currentTimeMillis()).append(".png");
        return sb.toString();
    }

    public static final String getLiveDrawPath(Context context, String penID, int count) {
        File liveDrawDir = getImagesDir(context);

        if (null == liveDrawDir) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // The name depends only on penID and count: penID "p1" with count 3 always gives
        // u-p1_3.png, so a repeat call points at the same file.
        sb.append(liveDrawDir.getAbsolutePath()).append("/").append("u-").append(penID).append("_").append(count)
                .append(".png");
        return sb.toString();
    }

    public static File getUserEventDir(Context context) {
        return getStorageDir(context, "/obbelix/events", false);
    }

	/**
	 * 将图片移到缓存目录
	 *
	 * @param currentImagePath
	 * @param imageFileName
	 */
	public static void moveImg(String currentImagePath, String imageFileName) {
		File imageCacheFilePath;
		// The destination name is the MD5 of imageFileName, so the same name always maps to the
		// same cache file. FileUtils.moveFile throws an IOException when that file already exists;
		// it is logged and the source stays where it was.
		String cacheImgPath = CacheStoreUtil.getCacheDir(
				ObbelixApplication.getInstance())
				+ "/" + StringUtil.md5(imageFileName);
		try {
			imageCacheFilePath = new File(cacheImgPath);
			FileUtils.moveFile(new File(currentImagePath),
					imageCacheFilePath);
			BBLog.e("ljj", "remove img success, srcPath:" + currentImagePath
					+ " ,disPath:" + cacheImgPath);
		} catch (IOException e) {
            BBLog.w("obbelix", e);
			BBLog.e("ljj", "remove img fail:" + currentImagePath
					+ " ,disPath:" + cacheImgPath);
		}
	}
}
