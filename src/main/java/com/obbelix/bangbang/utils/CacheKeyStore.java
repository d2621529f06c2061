/*
 * Looks up a cache key of 32 hex digits. It tries the value held by ClientConfig first, then a key
 * file under the app's internal files directory, then the same relative path under external
 * storage. Both file paths append the ClientConfig file name twice: once as a folder and once as
 * the file inside it. readHexFile reads and validates both file sources, and the clear methods
 * delete the same stored value or files.
 */
package com.obbelix.bangbang.utils;

import android.content.Context;
import android.os.Environment;

import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CacheKeyStore {

    /**
     * Each fallback runs only when the previous source returned null; a file whose content fails
     * validation counts as absent.
     */
    public static String getCacheKey() {
        String key = getStoredKey();
        if (key == null) {
            key = readCacheKeyFromFiles(ObbelixApplication.getInstance());
            if (key == null) {
                key = readCacheKeyFromExternal();
            }
        }
        return key;
    }
    private static String appendFilesSubdir(String filesDir) {
        return filesDir + '/' + ClientConfig.getFileName("");
    }

    private static  String appendCacheSubdir(String filesSubDir) {
        return filesSubDir + '/' + ClientConfig.getFileName("");
    }


    /**
     * Reads the file with one read call into a 256-byte buffer. It accepts the text only if it is
     * exactly 32 characters, all hex digits, and returns null otherwise. When whyFailed is
     * non-null, its first slot receives the reason.
     */
    private static String readHexFile(File hexFile, String[] whyFailed) {
        String hexString = null;
        if (hexFile == null) {
            if (whyFailed != null) whyFailed[0] = "file == null";
        } else {
            FileInputStream fis = null;
            try {
                byte[] buf = new byte[256];
                fis = new FileInputStream(hexFile);
                int len = fis.read(buf);
                // Only the bytes returned by this single read are kept, so the length check sees
                // at most 256 characters.
                hexString = new String(buf, 0, len);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                if (whyFailed != null) whyFailed[0] = e.toString();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        BBLog.w("obbelix", e);
                    }
                }
            }

            if (hexString != null) {
                // A valid key is exactly 32 hex digits
                if (hexString.length() == 32) {
                    // Character.digit returns -1 for a character such as 'g', which rejects the
                    // whole key. Upper and lower case a to f both pass.
                    for (int i = 0; i < hexString.length(); ++i) {
                        if (Character.digit(hexString.charAt(i), 16) < 0) {
                            if (whyFailed != null) whyFailed[0] = "invalid content";
                            return null;
                        }
                    }
                } else {
                    if (whyFailed != null) whyFailed[0] = "len not 32";
                    hexString = null;
                }
            }
        }
        return hexString;
    }

    /**
     * A null result here sends getCacheKey on to the key files.
     */
    public static String getStoredKey() {
        String key = ClientConfig.readStoredValue("");
        return key;
    }

    public static void clearStoredKey() {
        ClientConfig.storeValue("", null);
    }

    /**
     * The path is the files directory, then the ClientConfig file name as a folder, then the same
     * name as the file.
     */
    public static String readCacheKeyFromFiles(Context context) {
        String folderName = appendFilesSubdir(context.getFilesDir().toString());
        File dir = new File(folderName);
        File file = new File(appendCacheSubdir(dir.toString()));
        return readHexFile(file, null);
    }

    /**
     * deleteQuietly does nothing when the file is absent and swallows deletion errors.
     */
    public static void clearFilesCache(Context context) {
        String folderName = appendFilesSubdir(context.getFilesDir().toString());
        File dir = new File(folderName);
        File file = new File(appendCacheSubdir(dir.toString()));
        FileUtils.deleteQuietly(file);
    }

    /**
     * Same relative path as readCacheKeyFromFiles, rooted at the external storage directory
     * instead.
     */
    public static String readCacheKeyFromExternal() {
        String folderName = appendFilesSubdir(Environment.getExternalStorageDirectory().toString());
        File dir = new File(folderName);
        File file = new File(appendCacheSubdir(dir.toString()));
        return readHexFile(file, null);
    }

    public static void clearExternalCache() {
        String folderName = appendFilesSubdir(Environment.getExternalStorageDirectory().toString());
        File dir = new File(folderName);
        File file = new File(appendCacheSubdir(dir.toString()));
        FileUtils.deleteQuietly(file);
    }
}
