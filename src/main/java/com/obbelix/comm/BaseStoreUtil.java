package com.obbelix.comm;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Storage folders and file helpers of the library layer.
 */
public class BaseStoreUtil {

    /**
     * The folder path under the app's storage, made if missing; null when it can't be made.
     * shared picks the app's folder on external storage, which other apps such as the camera can
     * write to, when it is mounted; else the internal files folder.
     */
    protected static File getStorageDir(Context context, String path, boolean shared) {
        File root = null;
        if (shared && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** An existing file that can be read and written. */
    public static boolean isAvailableFile(File file) {
        return file != null && file.isFile() && file.canRead() && file.canWrite();
    }

    public static void closeObject(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    /** The text of an asset file in UTF-8; null when it can't be read. */
    public static String readTextAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            BBLog.w("BaseStoreUtil", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /** The memory state of this process, e.g. "max=256M,total=40M,free=12M". */
    public static String getAppRuntimeStatus() {
        Runtime runtime = Runtime.getRuntime();
        long mb = 1024 * 1024;
        return "max=" + runtime.maxMemory() / mb + "M,total=" + runtime.totalMemory() / mb
                + "M,free=" + runtime.freeMemory() / mb + "M";
    }
}
